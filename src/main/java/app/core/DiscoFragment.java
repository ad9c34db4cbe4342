/*
 * Shows a full-screen disco view with a bottom row of three equal-width buttons that toggle the
 * camera torch, toggle music and open a list of the device's music files. Music comes from one of
 * two routes: the shared static MusicPlayer plays the bundled disco sound, and the MediaPlay
 * service is started with a chosen file path. The fragment records which route is in use so that
 * the music toggle restarts the right one. The wake lock is acquired in onResume and released in
 * onPause, and the call listener registered in onCreateView is removed in onDestroyView. For users
 * without the disco purchase whose device has a camera flash, an 8-second timer stops the player
 * and shows a pro-settings purchase dialog, and dismissing that dialog leaves the screen.
 */
package app.core;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.hardware.Camera;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.ActionBarActivity;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.bridelio.crazyflash.FlashActivity;
import com.bridelio.crazyflash.R;
import com.bridelio.crazyflash.disco.MediaPlay;
import com.bridelio.crazyflash.flash_screen_light.FlashScreenActivity;

import java.util.ArrayList;

public final class DiscoFragment extends Fragment implements View.OnClickListener
{
    private Button songListButton;
    /**
     * Paths from the most recent opening of the song list, in the same order as the dialog rows;
     * empty until the list is first opened.
     */
    private ArrayList<String> songPaths;
    /**
     * Row of the last chosen song; it is also the preselected row when the list reopens, and it is
     * reset to 0 on detach.
     */
    private int selectedSongIndex;
    private SharedPreferences prefs;
    private Button musicButton;
    /**
     * True while music is meant to be playing; the music button label always names the opposite
     * action.
     */
    private boolean musicOn;
    private LinearLayout.LayoutParams buttonParams;
    private Button flashButton;
    /**
     * Shared AppSettings singleton whose torchOn, cameraOpened, camera and parameters fields are
     * read and set by the flash button.
     */
    private AppSettings flashHelper;
    private LinearLayout buttonRow;
    /**
     * Most recent song-list dialog, kept so the timeout can cancel it if it is still open.
     */
    private AlertDialog songDialog;
    /**
     * True until a song is picked from the list; it decides whether the music toggle replays the
     * bundled sound or restarts the service with the chosen path.
     */
    private boolean useDefaultSong;
    /**
     * Started only from onCreateView for users without the purchase who have a flash, and
     * cancelled in onDetach.
     */
    private CountDownTimer timeoutTimer;
    /**
     * Created in onCreateView right after the timer starts; the timer's onFinish calls showTheme
     * on it.
     */
    private ThemePurchaseDialog themeDialog;
    private CallStateListener callStateListener;

    public DiscoFragment() {
        this.selectedSongIndex = 0;
        this.musicOn = true;
        // Creates the shared settings singleton lazily if no instance exists yet.
        if (AppSettings.instance == null) {
            AppSettings.instance = new AppSettings();
        }
        this.flashHelper = AppSettings.instance;
        this.useDefaultSong = true;
        // Counts down 8000 ms; the 11000 ms tick interval is longer than the duration, and onTick
        // is empty anyway.
        this.timeoutTimer = new CountDownTimer(8000L, 11000L) {
            @Override
            public final void onTick(final long millisUntilFinished) {
            }

            @Override
            public final void onFinish() {
                // Frees the shared player so the bundled sound stops; errors from stop or release
                // are ignored.
                if (MusicPlayer.player != null) {
                    try {
                        MusicPlayer.player.stop();
                        MusicPlayer.player.release();
                        MusicPlayer.player = null;
                    }
                    catch (Exception ex) {}
                }
                if (DiscoFragment.this.songDialog != null) {
                    DiscoFragment.this.songDialog.cancel();
                }
                // Index 100 makes the dialog show the pro-settings images, and settings_pro
                // becomes the product for its buy-current button.
                DiscoFragment.this.themeDialog.showTheme("settings_pro", 100);
                this.cancel();
            }
        };
    }

    @Override
    public final void onResume() {
        // Acquired here and released in onPause, so each resume pairs with one pause.
        WakeLockHolder.getWakeLock(this.getActivity()).acquire();
        ((ActionBarActivity)this.getActivity()).getSupportActionBar().hide();
        super.onResume();
    }

    @Override
    public final View onCreateView(final LayoutInflater layoutInflater, final ViewGroup viewGroup, final Bundle bundle) {
        // Opened in private mode (0); the only value read from it here is the disco_purchased
        // flag.
        this.prefs = this.getActivity().getSharedPreferences("toggle_notification", 0);
        this.songPaths = new ArrayList<String>();
        final RelativeLayout relativeLayout = new RelativeLayout(this.getActivity());
        // The disco view is added first, so the button row, pinned to the parent bottom, is drawn
        // over it.
        final DiscoView discoView = new DiscoView(this.getActivity(), this.getActivity().getWindowManager());
        relativeLayout.addView(discoView);
        final RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        this.buttonRow = new LinearLayout(this.getActivity());
        this.buttonRow.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        // A width of 0 with weight 1 on every button splits the row into three equal parts.
        this.buttonParams = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT);
        this.buttonParams.weight = 1.0f;
        this.flashButton = new Button(this.getActivity());
        // The label names the action a press will perform, based on the torch state when the view
        // is created.
        if (this.flashHelper.torchOn) {
            this.flashButton.setText("FLASH OFF");
        }
        else {
            this.flashButton.setText("FLASH  ON");
        }
        // These ids, 301, 303 and 304, are the cases onClick switches on.
        this.flashButton.setId(301);
        (this.songListButton = new Button(this.getActivity())).setId(303);
        this.songListButton.setText("SONG LIST");
        (this.musicButton = new Button(this.getActivity())).setId(304);
        this.musicButton.setText("MUSIC OFF");
        this.buttonRow.addView(this.flashButton, this.buttonParams);
        this.buttonRow.addView(this.musicButton, this.buttonParams);
        this.buttonRow.addView(this.songListButton, this.buttonParams);
        this.songListButton.setOnClickListener(this);
        this.flashButton.setOnClickListener(this);
        this.musicButton.setOnClickListener(this);
        relativeLayout.addView(this.buttonRow, layoutParams);
        // If registration fails the exception is ignored, and ringing calls then do not mute the
        // music.
        try {
            this.callStateListener = new CallStateListener(this.getActivity());
            ((TelephonyManager)this.getActivity().getSystemService(Context.TELEPHONY_SERVICE)).listen(this.callStateListener, PhoneStateListener.LISTEN_CALL_STATE);
        }
        catch (Exception ex) {}
        // The bundled sound starts at once, which matches the defaults musicOn true and
        // useDefaultSong true.
        MusicPlayer.play(this.getActivity(), R.raw.disco_sound);
        // The timeout and the purchase dialog are set up only when disco_purchased is false and
        // the device reports a camera flash.
        if (!this.prefs.getBoolean("disco_purchased", false)) {
            if (((FlashActivity)this.getActivity()).getPackageManager().hasSystemFeature("android.hardware.camera.flash")) {
                this.timeoutTimer.start();
                this.themeDialog = new ThemePurchaseDialog(this.getActivity());
                // Whenever the purchase dialog is dismissed, the activity goes back from this
                // screen.
                this.themeDialog.setOnDismissListener((DialogInterface.OnDismissListener)new DialogInterface.OnDismissListener() {
                    @Override
                    public final void onDismiss(final DialogInterface dialogInterface) {
                        DiscoFragment.this.getActivity().onBackPressed();
                    }
                });
            }
        }
        return relativeLayout;
    }

    private void showSongList() {
        // Selects only rows flagged as music and sorts them by title key; the _ID column is
        // required by the cursor-backed list in the dialog.
        final Cursor cursor = this.getActivity().getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, new String[] { MediaStore.Audio.Media._ID, MediaStore.Audio.Media.TITLE, MediaStore.Audio.Media.DATA }, MediaStore.Audio.Media.IS_MUSIC + "=1", null, MediaStore.Audio.Media.TITLE_KEY);
        // Every music file path is collected in cursor order so that a list position maps directly
        // to songPaths; the paths of an earlier opening are dropped first.
        this.songPaths.clear();
        while (cursor != null && cursor.getCount() > 0 && cursor.moveToNext()) {
            this.songPaths.add(cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.DATA)));
        }
        final AlertDialog.Builder builder = new AlertDialog.Builder(this.getActivity());
        // The dialog reuses the cursor, which the loop above left after its last row, and closes
        // it when it goes.
        builder.setSingleChoiceItems(cursor, this.selectedSongIndex, MediaStore.Audio.Media.TITLE, new DialogInterface.OnClickListener() {
            @Override
            public final void onClick(final DialogInterface dialogInterface, final int which) {
                // Both the bundled-sound player and the MediaPlay service are stopped before the
                // picked file is started, so the old playback ends first.
                if (MusicPlayer.player != null) {
                    try {
                        MusicPlayer.player.stop();
                        MusicPlayer.player.release();
                        MusicPlayer.player = null;
                    }
                    catch (Exception ex) {}
                }
                final Intent intent = new Intent(DiscoFragment.this.getActivity(), MediaPlay.class);
                DiscoFragment.this.getActivity().stopService(intent);
                // From now on the music toggle restarts this file instead of the bundled sound.
                DiscoFragment.this.useDefaultSong = false;
                // Music is now on, so the label offers to turn it off.
                DiscoFragment.this.musicButton.setText("MUSIC OFF");
                musicOn = true;
                final Intent playIntent = new Intent(DiscoFragment.this.getActivity(), MediaPlay.class);
                playIntent.putExtra("filename", DiscoFragment.this.songPaths.get(which));
                DiscoFragment.this.getActivity().startService(playIntent);
                // Stored so that the toggle can replay this song and the next opening of the list
                // shows it checked.
                DiscoFragment.this.selectedSongIndex = which;
                dialogInterface.dismiss();
            }
        });
        (this.songDialog = builder.create()).show();
        // Cancel also leads to dismiss, so the cursor is closed even when the timer cancels the
        // dialog.
        this.songDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public final void onDismiss(final DialogInterface dialogInterface) {
                if (cursor != null) {
                    cursor.close();
                }
            }
        });
    }

    @Override
    public final void onPause() {
        ((ActionBarActivity)this.getActivity()).getSupportActionBar().show();
        // Releases the lock that onResume acquired.
        WakeLockHolder.getWakeLock(this.getActivity()).release();
        super.onPause();
    }

    @Override
    public final void onDestroyView() {
        // The call listener was registered with this view, so it goes with it.
        try {
            ((TelephonyManager)this.getActivity().getSystemService(Context.TELEPHONY_SERVICE)).listen(this.callStateListener, PhoneStateListener.LISTEN_NONE);
        }
        catch (Exception ex) {}
        super.onDestroyView();
    }

    @Override
    public final void onDetach() {
        // Ends both playback routes and cancels the pending timeout, so nothing plays or fires
        // after the fragment leaves its activity.
        final Intent intent = new Intent(this.getActivity(), MediaPlay.class);
        this.getActivity().stopService(intent);
        if (MusicPlayer.player != null) {
            try {
                MusicPlayer.player.stop();
                MusicPlayer.player.release();
                MusicPlayer.player = null;
            }
            catch (Exception ex) {}
        }
        this.selectedSongIndex = 0;
        System.gc();
        if (this.timeoutTimer != null) {
            this.timeoutTimer.cancel();
        }
        super.onDetach();
    }

    @Override
    public final void onClick(final View view) {
        switch (view.getId()) {
            case 301: {
                // With a camera flash the button toggles the torch; without one it opens the
                // screen-light activity instead.
                if (this.getActivity().getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH)) {
                    if (!this.flashHelper.torchOn) {
                        // The camera is opened lazily on first use; on failure cameraOpened stays
                        // false and turnOn is still called.
                        if (!this.flashHelper.cameraOpened) {
                            final AppSettings settings = this.flashHelper;
                            try {
                                settings.camera = Camera.open(0);
                                settings.parameters = settings.camera.getParameters();
                                settings.cameraOpened = true;
                            }
                            catch (Exception e) {
                                settings.cameraOpened = false;
                            }
                        }
                        this.flashHelper.turnOn();
                        this.flashButton.setText("FLASH OFF");
                        break;
                    }
                    // Reached only when the torch is already on.
                    this.flashHelper.turnOff();
                    this.flashButton.setText("FLASH  ON");
                    break;
                }
                else {
                    this.startActivity(new Intent(this.getActivity(), FlashScreenActivity.class));
                    break;
                }
            }
            case 303: {
                this.showSongList();
                break;
            }
            case 304: {
                // A press while music is on stops both routes, and the label then offers MUSIC ON.
                if (this.musicOn) {
                    this.musicButton.setText("MUSIC  ON");
                    if (MusicPlayer.player != null) {
                        try {
                            MusicPlayer.player.stop();
                            MusicPlayer.player.release();
                            MusicPlayer.player = null;
                        }
                        catch (Exception ex) {}
                    }
                    final Intent intent = new Intent(this.getActivity(), MediaPlay.class);
                    this.getActivity().stopService(intent);
                    this.musicOn = false;
                }
                else {
                    this.musicOn = true;
                    this.musicButton.setText("MUSIC OFF");
                    // When no song has been picked, the bundled sound is replayed; the return ends
                    // the handler just as break would.
                    if (this.useDefaultSong) {
                        MusicPlayer.play(this.getActivity(), R.raw.disco_sound);
                        return;
                    }
                    final Intent playIntent = new Intent(this.getActivity(), MediaPlay.class);
                    // The index refers to the path list from the most recent opening of the song
                    // list.
                    playIntent.putExtra("filename", this.songPaths.get(this.selectedSongIndex));
                    this.getActivity().startService(playIntent);
                    break;
                }
                break;
            }
        }
    }

    /**
     * Registered with the telephony service in onCreateView and removed in onDestroyView; it keeps
     * the audio manager of the activity it was built with.
     */
    final class CallStateListener extends PhoneStateListener
    {
        private DiscoFragment fragment;
        private AudioManager audioManager;

        public CallStateListener(final FragmentActivity fragmentActivity) {
            this.fragment = DiscoFragment.this;
            this.audioManager = (AudioManager)fragmentActivity.getSystemService(Context.AUDIO_SERVICE);
        }

        @Override
        public final void onCallStateChanged(final int state, final String incomingNumber) {
            super.onCallStateChanged(state, incomingNumber);
            // Idle unmutes the music stream; ringing mutes it; off-hook changes nothing.
            switch (state) {
                case TelephonyManager.CALL_STATE_IDLE:
                    this.audioManager.setStreamMute(AudioManager.STREAM_MUSIC, false);
                    break;
                case TelephonyManager.CALL_STATE_RINGING:
                    this.audioManager.setStreamMute(AudioManager.STREAM_MUSIC, true);
                    break;
                case TelephonyManager.CALL_STATE_OFFHOOK:
                    break;
                default:
                    break;
            }
        }
    }
}
