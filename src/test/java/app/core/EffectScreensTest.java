/*
 * Robolectric tests for the police, candle and disco effect screens of FlashActivity: each starts
 * the activity, clicks buttons by id, and checks the action bar, the camera's flash mode,
 * MusicPlayer's player, the changing frames, the song chooser and the MediaPlay service, call
 * muting and the disco pro offer. setUp clears the static singletons and the store state,
 * registers media info for the effect sounds and the song, and records each created MediaPlayer.
 * Every step that clicks idles the main looper so posted work runs before assertions.
 */
package app.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Camera;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import com.android.vending.billing.StoreStandIn;
import com.bridelio.crazyflash.FlashActivity;
import com.bridelio.crazyflash.R;
import com.bridelio.crazyflash.disco.MediaPlay;
import com.bridelio.crazyflash.flash_screen_light.FlashScreenActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowTelephonyManager;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;
import java.util.HashSet;
import java.util.Set;

/**
 * Jobs 6-8: the police, candle and disco screens, opened from the flash screen's bottom bar or by
 * FlashActivity's "all" extra.
 */
@RunWith(RobolectricTestRunner.class)
public class EffectScreensTest
	{
	/**
	 * Path of the library's one song; Songs returns it as _data, and MediaPlay is expected to
	 * receive it as the filename extra.
	 */
	private static final String SONG = "/sdcard/Music/song.mp3";
	private Application app;
	/**
	 * The most recently created MediaPlayer, set by the create listener registered in setUp.
	 */
	private MediaPlayer lastPlayer;

	/** The device's music library: one song. */
	public static final class Songs extends ContentProvider
		{
		@Override
		public boolean onCreate()
			{
			return true;
			}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort)
			{
			// Ignores every query argument and always returns this single row; chooseSong expects
			// exactly one list entry.
			final MatrixCursor cursor = new MatrixCursor(new String[] { "_id", "title", "_data" });
			cursor.addRow(new Object[] { 1, "Song", SONG });
			return cursor;
			}

		@Override
		public String getType(Uri uri)
			{
			return null;
			}

		@Override
		public Uri insert(Uri uri, ContentValues values)
			{
			return null;
			}

		@Override
		public int delete(Uri uri, String selection, String[] args)
			{
			return 0;
			}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args)
			{
			return 0;
			}
		}

	@Before
	public void setUp()
		{
		app = RuntimeEnvironment.getApplication();
		// Reports a camera flash by default so the flash buttons drive the torch; the last test
		// turns the feature off.
		shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_FLASH, true);
		// Statics outlive each test in the process, so they are cleared here; otherwise one test's
		// camera, billing service or player would carry into the next.
		AppSettings.instance = null;
		AppListHelpers.BillingService.mBillingService = null;
		StoreStandIn.reset();
		MusicPlayer.player = null;
		// ShadowMediaPlayer needs media info for each data source it prepares; each sound here
		// gets a 60000 ms duration and no preparation delay.
		for (final int sound : new int[] { R.raw.police_sound, R.raw.candle_sound, R.raw.disco_sound })
			ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://" + app.getPackageName()
					+ "/" + sound), new ShadowMediaPlayer.MediaInfo(60000, 0));
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(SONG), new ShadowMediaPlayer.MediaInfo(60000, 0));
		// Captures each player as it is made, so tests can inspect the one MediaPlay created.
		ShadowMediaPlayer.setCreateListener(new ShadowMediaPlayer.CreateListener()
			{
			@Override
			public void onCreate(MediaPlayer player, ShadowMediaPlayer shadow)
				{
				lastPlayer = player;
				}
			});
		// Registers Songs under the authority media, which MediaStore content URIs use, so the
		// song list queries reach it.
		Robolectric.setupContentProvider(Songs.class, "media");
		}

	private static FlashActivity start(String all)
		{
		final Intent intent = new Intent(RuntimeEnvironment.getApplication(), FlashActivity.class);
		// Without the extra, the activity opens on its flash screen rather than on an effect.
		if (all != null)
			intent.putExtra("all", all);
		final FlashActivity activity = Robolectric.buildActivity(FlashActivity.class, intent).setup().get();
		// Runs the fragment transactions and posted work from setup before the test reads any
		// view.
		shadowOf(Looper.getMainLooper()).idle();
		return activity;
		}

	/** The effect fragment's own view (the support library wraps it in a frame). */
	private static View screen(FlashActivity activity)
		{
		// Child 0 is where the candle test reads the background and the disco test looks for
		// DiscoView.
		return ((ViewGroup) activity.getSupportFragmentManager().findFragmentById(R.id.content_frame).getView())
				.getChildAt(0);
		}

	private static void click(FlashActivity activity, int id)
		{
		activity.findViewById(id).performClick();
		// Idling after the click lets handlers posted by it run before the caller asserts.
		shadowOf(Looper.getMainLooper()).idle();
		}

	private static String flashMode()
		{
		// Reads the mode back from the camera itself, so it checks what AppSettings applied rather
		// than its torchOn field.
		return AppSettings.instance.camera.getParameters().getFlashMode();
		}

	/** The file of the last MediaPlay start with a file, or null. */
	private String startedSong()
		{
		String song = null;
		Intent service;
		// Drains the whole queue of started services, so a later call sees only newer starts; the
		// last MediaPlay start found wins.
		while ((service = shadowOf(app).getNextStartedService()) != null)
			if (new ComponentName(app, MediaPlay.class).equals(service.getComponent()))
				song = service.getStringExtra("filename");
		return song;
		}

	/** The song list lists the library; choosing the song starts MediaPlay with its file, which plays it. */
	private void chooseSong(FlashActivity activity, int listButton)
		{
		click(activity, listButton);
		final AlertDialog list = ShadowAlertDialog.getLatestAlertDialog();
		// One entry, matching the single row Songs returns.
		assertEquals(1, list.getListView().getAdapter().getCount());
		shadowOf(list).clickOnItem(0);
		assertEquals(SONG, startedSong());
		// Robolectric does not run services the activity starts, so the test starts MediaPlay
		// itself with the same extra, with flags 0 and start id 1.
		Robolectric.buildService(MediaPlay.class, new Intent(app, MediaPlay.class).putExtra("filename", SONG))
				.create().startCommand(0, 1);
		// Confirms that MediaPlay handed the song's file to the player it created and started it.
		assertEquals(DataSource.toDataSource(SONG), shadowOf(lastPlayer).getDataSource());
		assertTrue(lastPlayer.isPlaying());
		}

	@Test
	public void policeScreenFromBottomBar() throws Exception
		{
		final FlashActivity activity = start(null);
		// The bottom-bar button this test uses to open the police screen; the effect hides the
		// action bar and starts its sound.
		click(activity, 202);
		assertFalse(activity.getActionBar().isShowing());
		assertTrue(MusicPlayer.player.isPlaying());
		// the frames change on the screen
		final ImageView frames = (ImageView) activity.findViewById(201 - 136);
		final Set<Object> shown = new HashSet<Object>();
		// Polls at most 100 times at 20 ms, about two seconds, and stops once three different
		// bitmaps have been seen.
		for (int i = 0; i < 100 && shown.size() < 3; i++)
			{
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
			if (frames.getDrawable() != null)
				shown.add(((BitmapDrawable) frames.getDrawable()).getBitmap());
			}
		assertEquals(3, shown.size());
		// The first click turns the torch on and relabels the button; the second click turns it
		// off again.
		click(activity, 401);
		assertEquals(Camera.Parameters.FLASH_MODE_TORCH, flashMode());
		assertEquals("FLASH OFF", ((Button) activity.findViewById(401)).getText().toString());
		click(activity, 401);
		assertEquals(Camera.Parameters.FLASH_MODE_OFF, flashMode());
		chooseSong(activity, 403);
		}
	
	@Test
	public void candleScreenFromExtra() throws Exception
		{
		final FlashActivity activity = start("candle");
		// With an effect extra, the effect opens at once, with the action bar hidden and its sound
		// already playing.
		assertFalse(activity.getActionBar().isShowing());
		assertTrue(MusicPlayer.player.isPlaying());
		// the frames change as the screen's background
		final View screen = screen(activity);
		final Set<Object> shown = new HashSet<Object>();
		// Same polling as the police test, but at 40 ms steps and reading the screen's background
		// instead of an image view.
		for (int i = 0; i < 100 && shown.size() < 3; i++)
			{
			Thread.sleep(40);
			shadowOf(Looper.getMainLooper()).idle();
			if (screen.getBackground() instanceof BitmapDrawable)
				shown.add(((BitmapDrawable) screen.getBackground()).getBitmap());
			}
		assertEquals(3, shown.size());
		click(activity, 601);
		assertEquals(Camera.Parameters.FLASH_MODE_TORCH, flashMode());
		click(activity, 601);
		assertEquals(Camera.Parameters.FLASH_MODE_OFF, flashMode());
		chooseSong(activity, 603);
		}

	@Test
	public void discoScreenFromExtraOffersProAndLeaves()
		{
		final FlashActivity activity = start("disco");
		assertFalse(activity.getActionBar().isShowing());
		assertTrue(MusicPlayer.player.isPlaying());
		// The disco screen's layout holds DiscoView as its first child.
		assertTrue(((ViewGroup) screen(activity)).getChildAt(0) instanceof DiscoView);
		click(activity, 301);
		assertEquals(Camera.Parameters.FLASH_MODE_TORCH, flashMode());
		click(activity, 301);
		assertEquals(Camera.Parameters.FLASH_MODE_OFF, flashMode());
		// Toggling the music off releases the player and relabels the button to offer music again;
		// toggling on plays again.
		click(activity, 304);
		assertNull(MusicPlayer.player);
		assertEquals("MUSIC  ON", ((Button) activity.findViewById(304)).getText().toString());
		click(activity, 304);
		assertTrue(MusicPlayer.player.isPlaying());
		chooseSong(activity, 303);
		// unpurchased: the pro offer after 8 s; closing it leaves the screen
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(7));
		assertFalse(ShadowDialog.getLatestDialog() instanceof ThemePurchaseDialog);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		final ThemePurchaseDialog offer = (ThemePurchaseDialog) ShadowDialog.getLatestDialog();
		assertTrue(offer.isShowing());
		// Dismissing the offer finishes the activity.
		offer.dismiss();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(activity.isFinishing());
		}
	
	@Test
	public void backFromBottomBarEffectReturnsToFlashScreen()
		{
		final FlashActivity activity = start(null);
		click(activity, 204);
		assertFalse(activity.getActionBar().isShowing());
		// Back pops the effect instead of finishing the activity, shows the action bar again and
		// releases the player.
		activity.onBackPressed();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(activity.isFinishing());
		assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof FlashThemeFragment);
		assertTrue(activity.getActionBar().isShowing());
		assertNull(MusicPlayer.player);
		}

	@Test
	public void musicToggleReplaysSirenUntilASongIsChosen()
		{
		final FlashActivity activity = start("police");
		// Before a song is chosen, the toggle stops and restarts the built-in sound, which starts
		// no MediaPlay service.
		click(activity, 404);
		assertNull(MusicPlayer.player);
		assertEquals("MUSIC  ON", ((Button) activity.findViewById(404)).getText().toString());
		click(activity, 404);
		assertTrue(MusicPlayer.player.isPlaying());
		assertNull(startedSong());
		chooseSong(activity, 403);
		// Choosing a song hands playback to MediaPlay, so the screen's own player is released.
		assertNull(MusicPlayer.player);
		click(activity, 404);
		// Once a song is chosen, toggling off stops the MediaPlay service, and toggling on starts
		// it again with the same file instead of creating a MusicPlayer.
		assertEquals(MediaPlay.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
		click(activity, 404);
		assertNull(MusicPlayer.player);
		assertEquals(SONG, startedSong());
		}

	@Test
	public void ringingCallMutesTheMusic()
		{
		start("candle");
		final AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
		final ShadowTelephonyManager phone = shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE));
		// The shadow notifies phone-state listeners, so the screen mutes the music stream while
		// ringing and unmutes it when the call goes idle.
		phone.setCallState(TelephonyManager.CALL_STATE_RINGING);
		assertTrue(audio.isStreamMute(AudioManager.STREAM_MUSIC));
		phone.setCallState(TelephonyManager.CALL_STATE_IDLE);
		assertFalse(audio.isStreamMute(AudioManager.STREAM_MUSIC));
		}

	@Test
	public void leftScreensNoLongerMuteCallsAndDiscoStopsItsColours() throws Exception
		{
		final FlashActivity activity = start(null);
		Thread colours = null;
		// Opens each of three effect screens and leaves each with back; a ColorCycleThread absent
		// before the click is taken as the disco screen's colour thread.
		for (final int button : new int[] { 202, 204, 203 })
			{
			final Set<Thread> before = new HashSet<Thread>(Thread.getAllStackTraces().keySet());
			click(activity, button);
			for (final Thread thread : Thread.getAllStackTraces().keySet())
				if (thread instanceof DiscoView.ColorCycleThread && !before.contains(thread))
					colours = thread;
			activity.onBackPressed();
			shadowOf(Looper.getMainLooper()).idle();
			}
		// After leaving, the colour thread must end within a second, and a ringing call must no
		// longer mute music, because no screen's listener is left.
		colours.join(1000);
		assertFalse(colours.isAlive());
		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setCallState(TelephonyManager.CALL_STATE_RINGING);
		assertFalse(((AudioManager) app.getSystemService(Context.AUDIO_SERVICE)).isStreamMute(AudioManager.STREAM_MUSIC));
		}

	@Test
	public void aSecondSongReleasesThePlayerOfTheFirst()
		{
		final Intent song = new Intent(app, MediaPlay.class).putExtra("filename", SONG);
		final ServiceController<MediaPlay> service = Robolectric.buildService(MediaPlay.class, song).create().startCommand(0, 1);
		final MediaPlayer first = lastPlayer;
		// A second start command, start id 2, must release the first player to state END and play
		// a new one.
		service.startCommand(0, 2);
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(first).getState());
		assertTrue(lastPlayer.isPlaying());
		}

	@Test
	public void discoOfferOnlyWhenUnpurchasedAndShown() throws InterruptedException
		{
		// unpurchased but left within 8 s: no offer afterwards
		final FlashActivity left = start(null);
		// Leaving the disco screen before 8 s must cancel the pending offer, so ten idle seconds
		// show no dialog.
		click(left, 203);
		left.onBackPressed();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
		assertNull(ShadowDialog.getLatestDialog());
		// purchased at the store: no offer, the screen stays
		Purchased.owned(app, "settings_pro");
		final FlashActivity bought = start("disco");
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
		assertNull(ShadowDialog.getLatestDialog());
		assertFalse(bought.isFinishing());
		}

	@Test
	public void withoutCameraFlashTheFlashButtonOpensScreenLight()
		{
		// Without a flash, the flash button starts FlashScreenActivity, and the camera is never
		// opened, so AppSettings holds no camera.
		shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_FLASH, false);
		final FlashActivity activity = start("police");
		click(activity, 401);
		assertEquals(FlashScreenActivity.class.getName(),
				shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		assertNull(AppSettings.instance.camera);
		}
	}
