/*
 * Shows five asset images in a loop over a dark background, plays a bundled sound on creation, and
 * offers buttons to toggle the camera torch, toggle music and pick a song from the device's music
 * library. Torch state sits in the shared AppSettings instance, bitmaps in the shared BitmapCache,
 * and the default-track player in static MusicPlayer.player, so they outlive the fragment; picked
 * songs play through the MediaPlay service. onCreateView starts a SlideshowThread and a call
 * listener that mutes music from ringing until idle, and onDestroyView stops both. The wake lock
 * is held between onResume and onPause.
 */
package app.core;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.hardware.Camera;
import android.media.AudioManager;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.ActionBarActivity;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.bridelio.crazyflash.R;
import com.bridelio.crazyflash.disco.MediaPlay;
import com.bridelio.crazyflash.flash_screen_light.FlashScreenActivity;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

public final class PoliceFragment extends Fragment implements View.OnClickListener{

	private Button flashButton, songListButton, musicButton;
	private LinearLayout controlRow;
	private String[] policeImages;
	private SlideshowThread slideshow;
	private BitmapCache bitmapCache;
	private ImageView imageView;
	/**
	 * Position in songPaths of the picked song, and also the checked row when the song list opens;
	 * it is reset to 0 on detach.
	 */
	private int selectedSong = 0;
	private AppSettings flashController;
	private ArrayList<String> songPaths;
	/**
	 * Starts true because onCreateView starts the police sound. The music button's label names the
	 * action, so it reads MUSIC OFF while this is true.
	 */
	private boolean musicOn = true;
	private LinearLayout.LayoutParams weightParams;
	private CallMuteListener callMuteListener;

	@SuppressWarnings("boxing")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		// The cache is created once per process and shared by every fragment instance. Its size
		// argument is one eighth of the maximum heap in bytes, for example 32 MB for a 256 MB
		// heap.
		if (BitmapCache.instance == null){
			BitmapCache.instance = new BitmapCache((int)(Runtime.getRuntime().maxMemory()/8));
		}
		bitmapCache = BitmapCache.instance;

		// prepare list of songs
		this.songPaths = new ArrayList<String>();

		// prepare police images
		AssetManager assets = this.getActivity().getAssets();
		try {
			// On IOException policeImages stays null, and loadImages below needs at least five
			// entries here.
			this.policeImages = assets.list("police");
		} catch (IOException e1) {
			e1.printStackTrace();
		}

		// prepare root view layout
		RelativeLayout root_layout = new RelativeLayout(this.getActivity());
		root_layout.setLayoutParams(new LayoutParams(
				LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT));

		// prepare sliding image view
		this.imageView = new ImageView(this.getActivity());
		this.imageView.setId(201 - 136);
		// Runs before the slideshow starts so that keys 0 to 4 are in the cache when
		// SlideshowThread reads them.
		this.loadImages();

		// prepare control buttons at the bottom
		RelativeLayout.LayoutParams controlRowParams = new RelativeLayout.LayoutParams(
				LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);
		controlRowParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		this.controlRow = new LinearLayout(this.getActivity());
		this.controlRow.setLayoutParams(new LayoutParams(
				LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT));

		// prepare layout parameters to allow the buttons the same sizes
		this.weightParams = new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT);
		this.weightParams.weight = 1;

		// prepare flash on/off button
		this.flashButton = new Button(this.getActivity());
		// These ids are the case labels in onClick, so changing one means changing its case as
		// well.
		this.flashButton.setId(400+1);
		// flashController is set in the constructor, so this label reflects torch state kept from
		// earlier fragments.
		if (flashController.torchOn == true){
			this.flashButton.setText("FLASH OFF");
		}
		else{
			this.flashButton.setText("FLASH  ON");
		}

		// prepare song list button
		this.songListButton = new Button(this.getActivity());
		this.songListButton.setId(400+3);
		this.songListButton.setText("SONG LIST");

		// prepare music on/off button
		this.musicButton = new Button(this.getActivity());
		this.musicButton.setId(400+4);
		this.musicButton.setText("MUSIC OFF");

		// add buttons to control row layout
		this.controlRow.addView(this.flashButton, this.weightParams);
		this.controlRow.addView(this.musicButton, this.weightParams);
		this.controlRow.addView(this.songListButton, this.weightParams);

		// add control to root layout
		root_layout.addView(controlRow, controlRowParams);

		// set click listeners for control buttons
		this.flashButton.setOnClickListener(this);
		this.songListButton.setOnClickListener(this);
		this.musicButton.setOnClickListener(this);

		// prepare image view layout to fit its parent
		imageView.setLayoutParams(new LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

		// add image and slideshow to root layout
		root_layout.addView(imageView);
		root_layout.setBackgroundColor(Color.parseColor("#1c1c1c"));
		// A new thread is started each time the view is created; onDestroyView ends it by clearing
		// running.
		this.slideshow  = new SlideshowThread(imageView);
		this.slideshow.start();

		// prepare call mute listener
		try{
			// Any failure while registering is swallowed, and the fragment then runs without call
			// muting.
			callMuteListener = new CallMuteListener(this.getActivity());
			TelephonyManager phoneManager = (TelephonyManager) this.getActivity().getSystemService(Context.TELEPHONY_SERVICE);
			phoneManager.listen(callMuteListener, PhoneStateListener.LISTEN_CALL_STATE);
		} catch (Exception e){ }

		// play police sound
		MusicPlayer.play(this.getActivity(), R.raw.police_sound);

		return root_layout;
	}

	/**
	 * Load a set of images to the cache
	 */
	private void loadImages() {
		DisplayMetrics displaymetrics = this.getResources().getDisplayMetrics();

		// Cache keys 0 to 4 hold the first five names from assets.list, each scaled to the screen
		// size with CENTER scaling.
		for (int i=0;i<5;i++){
			bitmapCache.put(i, BitmapUtils.scaleBitmap(this.loadBitmap(this.policeImages[i]), displaymetrics.widthPixels, displaymetrics.heightPixels,BitmapUtils.ScaleType.CENTER));
		}
	}

	@Override
	public void onResume() {
		super.onResume();		
		((ActionBarActivity) getActivity()).getSupportActionBar().hide();
		// Must stay balanced with the release in onPause, since each runs once per resume cycle.
		WakeLockHolder.getWakeLock(this.getActivity()).acquire();
	}

	@Override
	public void onStop() {
		super.onStop();
		((ActionBarActivity) getActivity()).getSupportActionBar().show();
	}

	@Override
	public void onPause() {
		super.onPause();
		WakeLockHolder.getWakeLock(this.getActivity()).release();
	}

	@SuppressWarnings("deprecation")
	private void showSongList() {
		// list of songs
		final Cursor cursor = this.getActivity().getContentResolver().query(android.provider.MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
				new String[] {
					android.provider.MediaStore.Audio.Media._ID,
					android.provider.MediaStore.Audio.Media.TITLE,
					android.provider.MediaStore.Audio.Media.DATA  }, 
					android.provider.MediaStore.Audio.Media.IS_MUSIC + "=1", null, android.provider.MediaStore.Audio.Media.TITLE_KEY);

		// songPaths is refilled from the same cursor the dialog lists, so the dialog's position
		// which indexes it directly; a null or empty cursor leaves it empty.
		songPaths.clear();
		while (cursor != null && cursor.getCount() > 0 && cursor.moveToNext()) {
			songPaths.add(cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.DATA)));
		}

		// show song list
		AlertDialog.Builder builder = new AlertDialog.Builder(this.getActivity());
		// The cursor is handed to the dialog unclosed because the list reads titles from it; it is
		// closed only when the dialog is dismissed.
		builder.setSingleChoiceItems(cursor, this.selectedSong, android.provider.MediaStore.Audio.Media.TITLE,new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				// play selected song
				if (MusicPlayer.player != null){
					// Stops the default-track player first so it does not play alongside the
					// service; errors while stopping are ignored.
					try { MusicPlayer.player.stop();MusicPlayer.player.release();MusicPlayer.player = null;
					} catch (Exception e2) { }
				}
				// stop player
				Intent playerIntent = new Intent(getActivity(), MediaPlay.class);
				getActivity().stopService(playerIntent);
				// From now on, turning music back on restarts this file rather than the bundled
				// sound.
				useDefaultTrack = false;
				musicButton.setText("MUSIC OFF");
				musicOn = true;

				// open selected file 
				playerIntent = new Intent(getActivity(), MediaPlay.class);
				playerIntent.putExtra("filename", songPaths.get(which));
				getActivity().startService(playerIntent);
				selectedSong = which;
				dialog.dismiss();
			}
		});
		AlertDialog dialog = builder.create();
		dialog.show();		
		// the list's cursor is closed with the dialog
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			public void onDismiss(DialogInterface dialog) {
				if (cursor != null){
					cursor.close();
				}
			}
		});
	}

	private Bitmap currentBitmap;
	/**
	 * Load image from asset path
	 */
	private Bitmap loadBitmap(String bitmap_path) {
		AssetManager assets = this.getActivity().getAssets();
		InputStream is;
		try {
			is = assets.open("police/"+bitmap_path);
			// The decoded bitmap is kept in currentBitmap, so if opening fails the method returns
			// the bitmap from the previous call, or null on the first call.
			currentBitmap = BitmapFactory.decodeStream(is);
			is.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return currentBitmap;
	}

	/**
	 * This thread loads images from the cache and displays
	 * in imageview. Together create a slideshow.
	 */
	@SuppressWarnings("boxing")
	final class SlideshowThread extends Thread {

		/**
		 * Volatile so that clearing it from the UI thread is seen by the loop, which then exits
		 * after at most one more 100 ms sleep. Frames that are already posted also check it, so
		 * none are drawn after it is cleared.
		 */
		volatile boolean running;
		private ImageView target;
		private int frameIndex;
		private long delay;

		public SlideshowThread(ImageView target) {
			this.running = true;
			this.delay = 100;
			this.target = target;
		}

		@Override
		public void run() {
			while (running){
				// frameIndex runs 0 to 4, and after frame 4 is read it holds 5, so the next pass
				// resets it; with a 100 ms delay a full cycle takes about 500 ms.
				if (this.frameIndex == 5){
					this.frameIndex = 0;
				}
				if (this.frameIndex<5){
					final Bitmap bitmap = bitmapCache.get(this.frameIndex++);
					final ImageView view = this.target;
					// The view is updated through post because only the UI thread may touch it.
					this.target.post(new Runnable() {
						@Override
						public void run() {
							if (view!= null && running){
								view.setImageBitmap(bitmap);								
							}
						}
					});

				}
				try {
					Thread.sleep(this.delay);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}						
			}
		}
	}

	@Override
	public void onDestroyView() {
		// the slideshow and the call mute listener belong to this view
		this.slideshow.running = false;
		try{
			TelephonyManager phoneManager = (TelephonyManager) this.getActivity().getSystemService(Context.TELEPHONY_SERVICE);
			// LISTEN_NONE unregisters the listener added in onCreateView; a failure here is
			// ignored.
			phoneManager.listen(callMuteListener, PhoneStateListener.LISTEN_NONE);
		} catch (Exception e){ }
		super.onDestroyView();
	}

	@Override
	public void onDetach() {
		// release image slideshow
		if (this.slideshow != null){
			this.slideshow.running = false;
			this.slideshow = null;
		}
		// release music player
		Intent playerIntent = new Intent(getActivity(), MediaPlay.class);
		// Both the MediaPlay service and the default-track player are stopped, since either may be
		// the one playing.
		getActivity().stopService(playerIntent);
		if (MusicPlayer.player != null){
			try {
				MusicPlayer.player.stop();
				MusicPlayer.player.release();
				MusicPlayer.player = null;
			} catch (Exception e) { }
		}
		this.selectedSong = 0;
		System.gc();
		super.onDetach();
	}

	@Override
	public void onClick(View view) {
		// handle clicks
		switch (view.getId()){
		case 400+1:
			// flash on/off
			PackageManager pm = getActivity().getPackageManager();    
			// Without a camera flash the torch is not used, and FlashScreenActivity is shown
			// instead.
			if (pm.hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH)) {
				if (flashController.torchOn == false){
					// Camera 0 is opened only once and kept in the shared settings, so later
					// toggles reuse it; if opening throws, cameraOpened stays false and turnOn is
					// still called.
					if (flashController.cameraOpened == false){
						// open the back camera
						try {
							flashController.camera = Camera.open(0);
							flashController.parameters = flashController.camera.getParameters();
							flashController.cameraOpened = true;
						} catch (Exception e) {
							flashController.cameraOpened = false;
						}
					}
					flashController.turnOn();
					this.flashButton.setText("FLASH OFF");
				}
				else{
					// turn off
					flashController.turnOff();
					this.flashButton.setText("FLASH  ON");
				}
			}
			else{
				// launch flash-screen
				startActivity(new Intent(getActivity(), FlashScreenActivity.class));
			}
			break;
		case 400+3:
			// launch song list
			this.showSongList();
			break;
		case 400+4:
			// toggle music on/off
			if (this.musicOn == false){
				// Turning music on replays the bundled sound until a song has been picked, and
				// after that restarts the picked file through the service.
				this.musicOn = true;
				this.musicButton.setText("MUSIC OFF");
				if (this.useDefaultTrack == true){
					MusicPlayer.play(this.getActivity(), R.raw.police_sound);
				}
				else{
					Intent playerIntent = new Intent(getActivity(), MediaPlay.class);
					playerIntent.putExtra("filename", this.songPaths.get(selectedSong));
					getActivity().startService(playerIntent);
				}
			}
			else{
				// Turning music off stops both possible sources, the static player and the
				// MediaPlay service.
				this.musicButton.setText("MUSIC  ON");
				// release music player
				if (MusicPlayer.player != null){
					try {
						MusicPlayer.player.stop();
						MusicPlayer.player.release();
						MusicPlayer.player = null;
					} catch (Exception e) { }
				}
				Intent playerIntent = new Intent(getActivity(), MediaPlay.class);
				getActivity().stopService(playerIntent);
				this.musicOn = false;
			}
			break;
		}
	}
	/**
	 * Call Mute Listener
	 */
	final class CallMuteListener extends PhoneStateListener{

		private AudioManager audioManager;

		public CallMuteListener(FragmentActivity fragmentActivity) {
			super();
			this.audioManager = (AudioManager) fragmentActivity.getSystemService(Context.AUDIO_SERVICE);
		}

		@Override
		public void onCallStateChanged(int state, String incomingNumber) {
			super.onCallStateChanged(state, incomingNumber);

			// Ringing mutes the music stream and idle unmutes it. Off-hook changes nothing, so the
			// stream stays muted through an answered call.
			switch (state) {
			case TelephonyManager.CALL_STATE_RINGING:
				// if there is an incoming call - mute the sound
				audioManager.setStreamMute(AudioManager.STREAM_MUSIC, true);
				break;
			case TelephonyManager.CALL_STATE_OFFHOOK:
				break;
			case TelephonyManager.CALL_STATE_IDLE:
				// if there is no calls in queue - unmute sound
				audioManager.setStreamMute(AudioManager.STREAM_MUSIC, false);
				break;
			}
		}
	}

	public PoliceFragment() {
		super();
		// Runs before onCreateView, which reads flashController.torchOn, and makes every instance
		// share one AppSettings.
		if (AppSettings.instance == null){
			AppSettings.instance = new AppSettings();
		}
		flashController = AppSettings.instance;
	}

	/**
	 * True until a song is picked from the list; it decides whether turning music on replays the
	 * bundled sound or the picked file.
	 */
	private boolean useDefaultTrack = true;
}
