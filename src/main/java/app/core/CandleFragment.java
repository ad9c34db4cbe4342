package app.core;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Camera;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.ActionBarActivity;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.bridelio.crazyflash.R;
import com.bridelio.crazyflash.disco.MediaPlay;
import com.bridelio.crazyflash.flash_screen_light.FlashScreenActivity;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

/**
 * Full-screen candle animation: nine cached frames cycle as the root layout background. Bottom
 * buttons toggle the flash, toggle music and pick a song. The slideshow thread is told to stop
 * when the view goes, and music stops when the fragment detaches.
 */
@SuppressLint("NewApi")
@SuppressWarnings("deprecation")
public final class CandleFragment extends Fragment implements View.OnClickListener {

	private String assetFolder = "candles";
	private String[] imageNames;
	private SlideshowThread slideshowThread;
	private RelativeLayout rootLayout;
	private Button flashButton;
	private Button songListButton;
	private Button musicButton;
	/**
	 * Uses the shared AppSettings.instance, creating it on first use, so flash and camera state
	 * are held there rather than in this fragment.
	 */
	private AppSettings flashController = ((AppSettings.instance != null) ? AppSettings.instance : (AppSettings.instance = new AppSettings()));
	private boolean musicEnabled = true;
	private LinearLayout buttonLayout;
	private ArrayList<String> songPaths;
	private int selectedSongIndex = 0;
	private LinearLayout.LayoutParams buttonParams;
	private boolean useDefaultTrack = true;
	private BitmapCache bitmapCache;
	private CallMuteListener callMuteListener;

	@Override
	public final View onCreateView(LayoutInflater inflater, ViewGroup vg, Bundle savedInstanceState) {
		// initialize bitmap cache
		if (BitmapCache.instance == null) {
			// The cache size is one eighth of the VM heap limit; with a 64 MB limit that is
			// 8,388,608.
			BitmapCache.instance = new BitmapCache((int) (Runtime.getRuntime().maxMemory() / 8));
		}
		bitmapCache = BitmapCache.instance;
		songPaths = new ArrayList<String>();
		rootLayout = new RelativeLayout(getActivity());
		rootLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		imageNames = null;
		AssetManager assetManager = getActivity().getAssets();
		try {
			// loadImages needs at least nine names here; if listing fails, imageNames stays null.
			imageNames = assetManager.list(assetFolder);// get filename list
		} catch (IOException e) {
			e.printStackTrace();
		}
		// Frames must be in the cache before the slideshow thread starts, because it reads keys
		// 0..8.
		loadImages();

		// Initialize buttons
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);// add to bottom of layout
		buttonLayout = new LinearLayout(getActivity());
		buttonLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

		buttonParams = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT);
		buttonParams.weight = 1;// equal width buttons

		flashButton = new Button(getActivity());
		// onClick switches on ids 601, 603 and 604, so change them together.
		flashButton.setId(601);
		// Each label names the action the next tap takes, so "FLASH OFF" shows while the flash is
		// on.
		if (flashController.torchOn)
			flashButton.setText("FLASH OFF");
		else
			flashButton.setText("FLASH  ON");

		songListButton = new Button(getActivity());
		songListButton.setId(603);
		songListButton.setText("SONG LIST");

		musicButton = new Button(getActivity());
		musicButton.setId(604);
		// The bundled track starts below, so the button starts as "MUSIC OFF", matching
		// musicEnabled = true.
		musicButton.setText("MUSIC OFF");
		buttonLayout.addView(flashButton, buttonParams);
		buttonLayout.addView(musicButton, buttonParams);
		buttonLayout.addView(songListButton, buttonParams);

		rootLayout.addView(buttonLayout, params);

		flashButton.setOnClickListener(this);
		songListButton.setOnClickListener(this);
		musicButton.setOnClickListener(this);

		try {
			// muting music when receiving a call
			callMuteListener = new CallMuteListener(getActivity());
			TelephonyManager mgr = (TelephonyManager) getActivity().getSystemService(Context.TELEPHONY_SERVICE);
			// Any failure is swallowed, and the fragment then runs without muting on incoming
			// calls.
			mgr.listen(callMuteListener, PhoneStateListener.LISTEN_CALL_STATE);
		} catch (Exception e) {

		}
		// start playing default background track
		MusicPlayer.play(getActivity(), R.raw.candle_sound);
		// The thread posts frames to rootLayout, so it starts only after the layout is built.
		slideshowThread = new SlideshowThread(rootLayout);
		slideshowThread.start();
		return rootLayout;
	}

	// load frames or candle images from assets and store in bitmap cache for
	// later use. Scaling and cropping done so that images looks appropriate for
	// display in any device.
	private void loadImages() {
		DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
		// There are exactly nine frames, cached under keys 0..8 in the order the asset listing
		// returns. Each is scaled to the full screen size with CENTER scaling.
		for (int i = 0; i < 9; i++)
			bitmapCache.put(i, BitmapUtils.scaleBitmap(loadBitmap(imageNames[i]), displayMetrics.widthPixels, displayMetrics.heightPixels, BitmapUtils.ScaleType.CENTER));
	}

	@Override
	public final void onResume() {
		super.onResume();
		((ActionBarActivity) getActivity()).getSupportActionBar().hide();
		// acquire wakelock so that screen stay on
		WakeLockHolder.getWakeLock(getActivity()).acquire();
	}

	@Override
	public final void onStop() {
		super.onStop();
		((ActionBarActivity) getActivity()).getSupportActionBar().show();
	}

	@Override
	public final void onDestroyView() {
		// The slideshow and the call listener belong to this view, so they end with it.
		slideshowThread.running = false;
		try {
			TelephonyManager mgr = (TelephonyManager) getActivity().getSystemService(Context.TELEPHONY_SERVICE);
			mgr.listen(callMuteListener, PhoneStateListener.LISTEN_NONE);
		} catch (Exception e) {

		}
		super.onDestroyView();
	}

	@Override
	public final void onDetach() {
		// The thread exits after its current sleep, at most about 200 ms later. Frames already
		// posted skip the change because they check running.
		if (slideshowThread != null) {
			Log.e("candle", "stoppeed");
			slideshowThread.running = false;
			slideshowThread = null;
		}

		// Both players stop here: the MediaPlay service for picked songs and MusicPlayer for the
		// bundled track.
		Intent intent = new Intent(getActivity(), MediaPlay.class);
		getActivity().stopService(intent);
		if (MusicPlayer.player != null) {
			try {
				MusicPlayer.player.stop();
				MusicPlayer.player.release();
				MusicPlayer.player = null;
			} catch (Exception e) {
			}
		}
		System.gc();
		super.onDetach();

	}

	// function to get songs stored in phone and show in alert dialog.
	private void showSongDialog() {

		String selection = MediaStore.Audio.Media.IS_MUSIC + "=1";
		String musicPath = null;
		String[] columnList = { MediaStore.Audio.Media._ID, MediaStore.Audio.Media.TITLE, MediaStore.Audio.Media.DATA };
		ContentResolver resolver = getActivity().getContentResolver();
		final Cursor musicCursor = resolver.query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, columnList, selection, null, MediaStore.Audio.Media.TITLE_KEY);

		// The dialog lists rows of this same cursor in the same title order, so a clicked position
		// indexes songPaths, which holds this opening's paths only.
		songPaths.clear();
		while (musicCursor != null && musicCursor.getCount() > 0 && musicCursor.moveToNext()) {
			musicPath = musicCursor.getString(musicCursor.getColumnIndex(MediaStore.Audio.Media.DATA));
			songPaths.add(musicPath);
		}
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		// selectedSongIndex pre-checks the last song picked.
		builder.setSingleChoiceItems(musicCursor, selectedSongIndex, MediaStore.Audio.Media.TITLE, new DialogInterface.OnClickListener() {
			// handle click of song by stopping current song and starting
			// musicplayer using temporary service.
			@Override
			public final void onClick(DialogInterface dialog, int position) {
				if (MusicPlayer.player != null) {
					try {
						MusicPlayer.player.stop();
						MusicPlayer.player.release();
						MusicPlayer.player = null;
					} catch (Exception e) {
					}
				}
				Intent intent = new Intent(getActivity(), MediaPlay.class);
				getActivity().stopService(intent);
				// From now on, turning music back on replays the picked song instead of the
				// bundled track.
				useDefaultTrack = false;
				musicButton.setText("MUSIC OFF");
				musicEnabled = true;
				Intent service = new Intent(getActivity(), MediaPlay.class);
				service.putExtra("filename", songPaths.get(position));
				getActivity().startService(service);
				selectedSongIndex = position;
				dialog.dismiss();
			}

		});
		AlertDialog dialog = builder.create();
		dialog.show();
		// The cursor is closed when the dialog goes.
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public final void onDismiss(DialogInterface d) {
				if (musicCursor != null)
					musicCursor.close();
			}
		});

	}

	@Override
	public final void onPause() {
		super.onPause();
		WakeLockHolder.getWakeLock(getActivity()).release();
	}

	private Bitmap loadedBitmap;

	// function to load images from assets.
	private Bitmap loadBitmap(String filename) {
		AssetManager assetManager = getActivity().getAssets();
		loadedBitmap = null;
		try {
			InputStream stream = assetManager.open(assetFolder + "/" + filename);
			loadedBitmap = BitmapFactory.decodeStream(stream);
			stream.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return loadedBitmap;
	}

	// thread for slideshow functionality in background. change bitmap
	// periodically with delay to show candle like effect.
	final class SlideshowThread extends Thread {

		volatile boolean running;

		private long frameDelay = 200;
		private RelativeLayout layout;
		private int frameIndex;

		public SlideshowThread(RelativeLayout layout) {
			this.running = true;

			this.layout = layout;
		}

		@SuppressLint("NewApi")
		// need to mute API 16 related errors. It checks SDK version so no
		// error occurs
		@Override
		public final void run() {
			while (this.running) {
				// frameIndex wraps after 8, so frames loop 0, 1, ..., 8, 0.
				if (this.frameIndex == 9)
					this.frameIndex = 0;

				if (this.frameIndex < 9) {

					final Bitmap bitmap = bitmapCache.get(this.frameIndex++);
					final RelativeLayout target = this.layout;
					// Background changes must run on the UI thread, so each frame is posted to the
					// layout.
					this.layout.post(new Runnable() {
						@Override
						public final void run() {
							// running is checked again here because the post may run after
							// onDetach has cleared it.
							if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
								// set background of layout using API level 16.
								if (target != null && running)
									target.setBackground(new BitmapDrawable(getResources(), bitmap));
							} else {
								// set background of layout using API below 16.
								if (target != null && running)
									target.setBackgroundDrawable(new BitmapDrawable(getResources(), bitmap));
							}
						}
					});

				}
				// At 200 ms per frame the nine-frame loop repeats about every 1.8 s.
				try {
					Thread.sleep(frameDelay);
				} catch (InterruptedException e) {
					// An interrupt only ends the sleep early; the loop continues until running is
					// false.
					e.printStackTrace();
				}

			}

		}
	}

	// function for button click listener
	@Override
	public final void onClick(View v) {
		switch (v.getId()) {
		case 601: // Flash button click
			// Devices without a camera flash get the screen-light activity instead.
			if (getActivity().getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH)) {
				if (!flashController.torchOn) {
					// The camera is opened once and kept in the shared settings; if opening fails,
					// cameraOpened stays false.
					if (!flashController.cameraOpened) {
						// open the camera so that the flash can be used
						AppSettings settings = flashController;
						try {
							settings.camera = Camera.open(0);
							settings.parameters = settings.camera.getParameters();
							settings.cameraOpened = true;
						} catch (Exception e) {
							settings.cameraOpened = false;
						}
					}
					flashController.turnOn();
					flashButton.setText("FLASH OFF");
				} else {
					flashController.turnOff();
					flashButton.setText("FLASH  ON");
				}
			} else
				startActivity(new Intent(getActivity(), FlashScreenActivity.class));
			break;
		case 603:// show song list
			showSongDialog();
			break;
		case 604:// enable / disable music
			// musicEnabled tracks whether music should be playing.
			if (musicEnabled) {
				musicButton.setText("MUSIC  ON");
				if (MusicPlayer.player != null) {
					try {
						MusicPlayer.player.stop();
						MusicPlayer.player.release();
						MusicPlayer.player = null;
					} catch (Exception e) {
					}
				}
				Intent intent = new Intent(getActivity(), MediaPlay.class);
				getActivity().stopService(intent);

				musicEnabled = false;
			} else {
				// play theme song when enabled by checking using boolean flag
				// (indicates whether default track or song from list to be
				// played)
				musicEnabled = true;
				musicButton.setText("MUSIC OFF");
				if (useDefaultTrack)
					MusicPlayer.play(getActivity(), R.raw.candle_sound);
				else {
					Intent intent = new Intent(getActivity(), MediaPlay.class);
					// songPaths was filled when the song dialog was shown.
					intent.putExtra("filename", songPaths.get(selectedSongIndex));
					getActivity().startService(intent);
				}
			}
			break;

		}
	}

	/**
	 * Mutes the music stream while ringing and unmutes it when the call state returns to idle. An
	 * answered (offhook) call leaves the mute unchanged.
	 */
	final class CallMuteListener extends PhoneStateListener {

		private AudioManager audioManager;

		public CallMuteListener(FragmentActivity activity) {
			super();
			audioManager = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
		}

		@Override
		public final void onCallStateChanged(int state, String incomingNumber) {
			super.onCallStateChanged(state, incomingNumber);
			switch (state) {
			case TelephonyManager.CALL_STATE_IDLE:
				audioManager.setStreamMute(AudioManager.STREAM_MUSIC, false);
				break;
			case TelephonyManager.CALL_STATE_OFFHOOK:
				break;
			case TelephonyManager.CALL_STATE_RINGING:
				// mute music while the phone is ringing
				audioManager.setStreamMute(AudioManager.STREAM_MUSIC, true);
				break;
			}
		}
	}

}
