/*
 * Drives the notification-toggle screen under Robolectric: each test opens the screen, switches
 * the master on and clicks rows to post panels. It then inflates a posted notification's
 * RemoteViews and clicks its buttons, so their pending intents run as they would on a device.
 * After every tap the main looper is idled and the notification is inflated again, because a view
 * inflated before the tap never changes. Assertions compare icons by drawable resource id and read
 * back settings, audio and radio state, toasts, broadcasts and started activities. Panels sit
 * under notification ids 3 (row 1), 2 (row 2), 4 (row 3) and 5 (row 4).
 */
package com.bridelio.crazyflash.flashWidgets;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.NotificationManager;
import android.bluetooth.BluetoothAdapter;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.hardware.Camera;
import android.media.AudioManager;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.AlarmClock;
import android.provider.MediaStore;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;

import java.util.List;

import com.bridelio.crazy_flash.flash_alerts.FlashAlertActivity;
import com.bridelio.crazy_flash.flash_light.FlashLightAlarmReceiver;
import com.bridelio.crazyflash.FlashActivity;
import com.bridelio.crazyflash.R;
import com.bridelio.crazyflash.flash_screen_light.FlashScreenActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBluetoothAdapter;
import org.robolectric.shadows.ShadowServiceManager;
import org.robolectric.shadows.ShadowToast;

import app.core.AppSettings;

/**
 * Job 16: the notification-toggle screen's clicks post the panels; each panel button is tapped on the posted
 * RemoteViews, so its PendingIntent reaches FlashLightAlarmReceiver as on a device.
 */
@RunWith(RobolectricTestRunner.class)
public class NotificationToggleTest
	{
	Application app;
	NotificationManager manager;
	ContentResolver resolver;
	/**
	 * The screen's own preferences file, where "state_toggle" holds the saved master switch.
	 */
	SharedPreferences prefs;

	@Before
	public void setUp()
		{
		// Clears the static singleton so camera or torch state from an earlier test does not carry
		// over; later asserts read it back once the code under test has filled it.
		AppSettings.instance = null;
		app = RuntimeEnvironment.getApplication();
		manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		resolver = app.getContentResolver();
		prefs = app.getSharedPreferences("toggle_notification", 0);
		}

	/** Opens the screen, switches the master on and clicks the given rows. */
	NotificationToggle open(int... rows)
		{
		// setup() takes the activity through create, start and resume, so its layout is inflated
		// and can be clicked.
		NotificationToggle screen = Robolectric.buildActivity(NotificationToggle.class).setup().get();
		// The master goes on before any row is clicked; masterSwitchAndRows shows the row
		// checkboxes disabled once it is off.
		screen.findViewById(R.id.btn_toggle_main).performClick();
		for (int row : rows)
			screen.findViewById(row).performClick();
		// Runs whatever the clicks queued on the main looper before the caller reads notifications
		// or toasts.
		shadowOf(Looper.getMainLooper()).idle();
		return screen;
		}

	/** The panel as posted under notification id. */
	View panel(int id)
		{
		// apply() inflates the notification currently posted under id into a fresh View with no
		// parent, so findViewById and performClick work on it; each call reflects the latest
		// repost.
		return shadowOf(manager).getNotification(id).contentView.apply(app, null);
		}

	/** Taps a button of the posted panel and returns the panel as posted after. */
	View tap(int id, int viewId)
		{
		panel(id).findViewById(viewId).performClick();
		// Lets the broadcast from the button's pending intent be delivered and the panel be
		// reposted before it is read again.
		shadowOf(Looper.getMainLooper()).idle();
		// Inflates again rather than returning the clicked view, which keeps the icons it had
		// before the tap.
		return panel(id);
		}

	/**
	 * Taps a button and takes the next activity start off the app's queue; each call removes one
	 * entry, so each pass of a loop sees the intent from its own tap.
	 */
	Intent launched(int id, int viewId)
		{
		tap(id, viewId);
		return shadowOf(app).getNextStartedActivity();
		}

	static int icon(View panel, int viewId)
		{
		// Compares icons by the resource id their drawable was created from, so panel states match
		// R.drawable constants.
		return shadowOf(((ImageView) panel.findViewById(viewId)).getDrawable()).getCreatedFromResId();
		}

	@Test
	public void flashlightPanel()
		{
		// With a camera flash present, the torch button switches the camera torch;
		// panelFollowsTorchTurnedElsewhere shows that without it the button opens the screen light
		// instead.
		shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_FLASH, true);
		open(R.id.layoutToggle1);
		assertEquals("FlashLight Toggle is active see notification", ShadowToast.getTextOfLatestToast());
		// The panel starts with the torch-off icon.
		assertEquals(R.drawable.flash_noti, icon(panel(3), R.id.imageViewNoti7));

		assertEquals(R.drawable.flash_on_noti, icon(tap(3, R.id.imageViewNoti7), R.id.imageViewNoti7));
		// The icon and the camera's flash mode must agree: one tap gives torch mode, the next
		// turns it off again.
		assertEquals(Camera.Parameters.FLASH_MODE_TORCH, AppSettings.instance.camera.getParameters().getFlashMode());
		assertEquals(R.drawable.flash_noti, icon(tap(3, R.id.imageViewNoti7), R.id.imageViewNoti7));
		assertEquals(Camera.Parameters.FLASH_MODE_OFF, AppSettings.instance.camera.getParameters().getFlashMode());

		// Parallel arrays: button i must open FlashActivity with extra "all" set to names[i], for
		// example imageViewNoti9 with "candle".
		int[] effects = { R.id.imageViewNoti8, R.id.imageViewNoti9, R.id.imageViewNoti10 };
		String[] names = { "police", "candle", "disco" };
		for (int i = 0; i < effects.length; i++)
			{
			Intent started = launched(3, effects[i]);
			assertEquals(FlashActivity.class.getName(), started.getComponent().getClassName());
			assertEquals(names[i], started.getStringExtra("all"));
			}
		// The last two buttons open activities rather than effects: imageViewNoti11 opens
		// FlashAlertActivity and imageViewNoti12 opens this toggle screen.
		assertEquals(FlashAlertActivity.class.getName(), launched(3, R.id.imageViewNoti11).getComponent().getClassName());
		assertEquals(NotificationToggle.class.getName(), launched(3, R.id.imageViewNoti12).getComponent().getClassName());
		}

	@Test
	public void connectivityPanel()
		{
		// Brightness starts in manual, so one tap on the brightness button must switch it to
		// automatic.
		Settings.System.putInt(resolver, Settings.System.SCREEN_BRIGHTNESS_MODE, Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL);
		AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
		WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
		open(R.id.layoutToggle2);
		assertEquals("Connectivity Toggle is active see notification", ShadowToast.getTextOfLatestToast());
		// The default ringer mode is normal, which the first icon reflects.
		assertEquals(R.drawable.sound_normal, icon(panel(2), R.id.imageViewNoti1));

		// the ringer cycles normal -> vibrate -> silent -> normal
		assertEquals(R.drawable.sound_vibrate, icon(tap(2, R.id.imageViewNoti1), R.id.imageViewNoti1));
		assertEquals(AudioManager.RINGER_MODE_VIBRATE, audio.getRingerMode());
		assertEquals(R.drawable.sound_silent, icon(tap(2, R.id.imageViewNoti1), R.id.imageViewNoti1));
		assertEquals(AudioManager.RINGER_MODE_SILENT, audio.getRingerMode());
		assertEquals(R.drawable.sound_normal, icon(tap(2, R.id.imageViewNoti1), R.id.imageViewNoti1));
		assertEquals(AudioManager.RINGER_MODE_NORMAL, audio.getRingerMode());

		assertEquals(R.drawable.brightness_noti_auto, icon(tap(2, R.id.imageViewNoti2), R.id.imageViewNoti2));
		assertEquals(Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC,
				Settings.System.getInt(resolver, Settings.System.SCREEN_BRIGHTNESS_MODE, -1));

		// The starting Bluetooth state is read rather than assumed, so the test holds either way;
		// a tap must invert it, and the icon shows the new state (was on gives blue_tooth_off).
		boolean bluetoothWasOn = BluetoothAdapter.getDefaultAdapter().isEnabled();
		View after = tap(2, R.id.imageViewNoti3);
		assertEquals(!bluetoothWasOn, BluetoothAdapter.getDefaultAdapter().isEnabled());
		assertEquals(bluetoothWasOn ? R.drawable.blue_tooth_off : R.drawable.blue_tooth_on, icon(after, R.id.imageViewNoti3));

		boolean wifiWasOn = wifi.isWifiEnabled();
		after = tap(2, R.id.imageViewNoti4);
		assertEquals(!wifiWasOn, wifi.isWifiEnabled());
		assertEquals(wifiWasOn ? R.drawable.wifi_off : R.drawable.wifi_on, icon(after, R.id.imageViewNoti4));

		// With no SIM, the fifth button refuses with a toast instead of changing anything.
		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setSimState(TelephonyManager.SIM_STATE_ABSENT);
		tap(2, R.id.imageViewNoti5);
		assertEquals("Your phone doesn't contain any Sim card Please insert and try Again", ShadowToast.getTextOfLatestToast());

		// Airplane mode is written to the setting as 1 and announced by a broadcast whose "state"
		// extra is true.
		assertEquals(R.drawable.flight_mode_on, icon(tap(2, R.id.imageViewNoti6), R.id.imageViewNoti6));
		assertEquals(1, Settings.System.getInt(resolver, Settings.System.AIRPLANE_MODE_ON, 0));
		// The broadcast list holds everything sent so far, so only its last entry belongs to this
		// tap.
		List<Intent> sent = shadowOf(app).getBroadcastIntents();
		assertEquals(Intent.ACTION_AIRPLANE_MODE_CHANGED, sent.get(sent.size() - 1).getAction());
		assertTrue(sent.get(sent.size() - 1).getBooleanExtra("state", false));
		}

	@Test
	public void personalizationPanel()
		{
		open(R.id.layoutToggle3);
		assertEquals("Personalization Toggle is active see notification", ShadowToast.getTextOfLatestToast());
		assertEquals(AlarmClock.ACTION_SET_ALARM, launched(4, R.id.imageViewNoti13).getAction());
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, launched(4, R.id.imageViewNoti14).getAction());
		assertTrue(launched(4, R.id.imageViewNoti15).hasCategory(Intent.CATEGORY_APP_GALLERY));
		assertTrue(launched(4, R.id.imageViewNoti16).hasCategory(Intent.CATEGORY_APP_MUSIC));
		assertTrue(launched(4, R.id.imageViewNoti17).hasCategory(Intent.CATEGORY_HOME));
		assertEquals(Settings.ACTION_SETTINGS, launched(4, R.id.imageViewNoti18).getAction());
		// After the settings button, the last broadcast sent is the request to close system
		// dialogs.
		List<Intent> sent = shadowOf(app).getBroadcastIntents();
		assertEquals(Intent.ACTION_CLOSE_SYSTEM_DIALOGS, sent.get(sent.size() - 1).getAction());

		// no gallery app: the image picker opens instead
		ResolveInfo picker = new ResolveInfo();
		picker.activityInfo = new ActivityInfo();
		picker.activityInfo.packageName = "some.app";
		picker.activityInfo.name = "some.app.Picker";
		shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_PICK).setType("image/*"), picker);
		// With activity checking on, starting an intent that nothing resolves fails; the
		// gallery-category intent then has no target, and the code falls back to ACTION_PICK.
		shadowOf(app).checkActivities(true);
		assertEquals(Intent.ACTION_PICK, launched(4, R.id.imageViewNoti15).getAction());
		}

	@Test
	public void utilitiesPanel()
		{
		AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
		// Music volume 5 and rotation 1 before opening, so both icons start in their on state.
		audio.setStreamVolume(AudioManager.STREAM_MUSIC, 5, 0);
		Settings.System.putInt(resolver, Settings.System.ACCELEROMETER_ROTATION, 1);
		open(R.id.layoutToggle4);
		assertEquals("Utilities Toggle is active see notification", ShadowToast.getTextOfLatestToast());
		assertEquals(R.drawable.rotation_on, icon(panel(5), R.id.imageViewNoti20));
		assertEquals(R.drawable.speaker_on, icon(panel(5), R.id.imageViewNoti24));

		// The toast text is still the one from opening, which shows the tap itself raised no
		// toast.
		tap(5, R.id.imageViewNoti19); // the status bar opens the recent apps
		assertEquals("Utilities Toggle is active see notification", ShadowToast.getTextOfLatestToast());
		// With the status bar service unavailable, the same button must toast the refusal instead.
		ShadowServiceManager.setServiceAvailability("statusbar", false);
		tap(5, R.id.imageViewNoti19);
		assertEquals("This feature is not available on your device", ShadowToast.getTextOfLatestToast());
		// Turning rotation off writes 0 to ACCELEROMETER_ROTATION.
		assertEquals(R.drawable.rotation_off, icon(tap(5, R.id.imageViewNoti20), R.id.imageViewNoti20));
		assertEquals(0, Settings.System.getInt(resolver, Settings.System.ACCELEROMETER_ROTATION, 0));
		assertEquals(Intent.ACTION_POWER_USAGE_SUMMARY, launched(5, R.id.imageViewNoti21).getAction());
		assertTrue(launched(5, R.id.imageViewNoti22).hasCategory(Intent.CATEGORY_APP_CALCULATOR));
		assertTrue(launched(5, R.id.imageViewNoti23).hasCategory(Intent.CATEGORY_APP_MAPS));
		// Speaker off sets music volume to 0; switching it on again sets 10, not the 5 set at the
		// start.
		assertEquals(R.drawable.speaker_off, icon(tap(5, R.id.imageViewNoti24), R.id.imageViewNoti24));
		assertEquals(0, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
		assertEquals(R.drawable.speaker_on, icon(tap(5, R.id.imageViewNoti24), R.id.imageViewNoti24));
		assertEquals(10, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
		}

	@Test
	public void masterSwitchAndRows()
		{
		// Rows 2 and 3 post notifications 2 and 4.
		NotificationToggle screen = open(R.id.layoutToggle2, R.id.layoutToggle3);
		assertNotNull(shadowOf(manager).getNotification(2));
		assertNotNull(shadowOf(manager).getNotification(4));

		// reopened with the master on, the checked rows are read back and their cleared panels posted again
		manager.cancelAll();
		// A fresh screen with the master saved on reads back the checked rows and posts their
		// panels again after cancelAll removed them.
		screen = Robolectric.buildActivity(NotificationToggle.class).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(((CheckBox) screen.findViewById(R.id.check_box2Toggle)).isChecked());
		assertTrue(((CheckBox) screen.findViewById(R.id.check_box3Toggle)).isChecked());
		// Row 1 was never clicked, so its checkbox stays clear.
		assertFalse(((CheckBox) screen.findViewById(R.id.check_box1Toggle)).isChecked());
		assertNotNull(shadowOf(manager).getNotification(2));
		assertNotNull(shadowOf(manager).getNotification(4));

		// Clicking a checked row cancels only its own panel and leaves the others posted.
		screen.findViewById(R.id.layoutToggle2).performClick();
		assertNull(shadowOf(manager).getNotification(2));
		assertNotNull(shadowOf(manager).getNotification(4));
		// Switching the master off cancels every panel, saves false and disables the row
		// checkboxes.
		screen.findViewById(R.id.btn_toggle_main).performClick();
		assertEquals(0, shadowOf(manager).size());
		assertFalse(prefs.getBoolean("state_toggle", true));
		assertFalse(screen.findViewById(R.id.check_box3Toggle).isEnabled());
		}

	@Test
	public void panelFollowsTorchTurnedElsewhereAndNoFlashOpensScreenLight()
		{
		shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_FLASH, true);
		// Presets the singleton with an opened camera and the torch on before the screen opens, so
		// the panel's first draw must show the torch-on icon.
		AppSettings torch = AppSettings.instance = new AppSettings();
		torch.camera = Camera.open(0);
		torch.parameters = torch.camera.getParameters();
		torch.cameraOpened = true;
		torch.turnOn();
		open(R.id.layoutToggle1);
		assertEquals(R.drawable.flash_on_noti, icon(panel(3), R.id.imageViewNoti7));
		// a screen that turns the torch off sends "updateFlash"
		torch.turnOff();
		// An explicit broadcast to the receiver with action "updateFlash" makes the panel redraw
		// from the torch's current state.
		app.sendBroadcast(new Intent(app, FlashLightAlarmReceiver.class).setAction("updateFlash"));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(R.drawable.flash_noti, icon(panel(3), R.id.imageViewNoti7));

		// Once the flash feature is gone, the torch button opens FlashScreenActivity and the torch
		// stays off.
		shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_FLASH, false);
		assertEquals(FlashScreenActivity.class.getName(), launched(3, R.id.imageViewNoti7).getComponent().getClassName());
		assertFalse(torch.torchOn);
		}

	@Test
	public void connectivityPanelFollowsSystemChangesAndToastsRefusals()
		{
		WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
		// Wi-Fi is on before opening, so the panel starts with the wifi_on icon.
		wifi.setWifiEnabled(true);
		open(R.id.layoutToggle2);
		assertEquals(R.drawable.wifi_on, icon(panel(2), R.id.imageViewNoti4));
		// Wi-Fi switched off elsewhere: the system's broadcast redraws the panel
		wifi.setWifiEnabled(false);
		// Sending the system's Wi-Fi state broadcast is enough to make the panel redraw.
		app.sendBroadcast(new Intent(WifiManager.WIFI_STATE_CHANGED_ACTION));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(R.drawable.wifi_off, icon(panel(2), R.id.imageViewNoti4));

		// With Bluetooth unsupported, the Bluetooth button shows a toast instead of toggling.
		ShadowBluetoothAdapter.setIsBluetoothSupported(false);
		tap(2, R.id.imageViewNoti3);
		assertEquals("This feature cannot be controlled from here on your device", ShadowToast.getTextOfLatestToast());
		}

	@Test
	public void backWithMasterOnAndNothingCheckedAsksFirst()
		{
		// The master goes on but no row is checked.
		NotificationToggle screen = open();
		// Back in this state does not finish the screen; it shows a dialog first.
		screen.onBackPressed();
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		assertFalse(screen.isFinishing());

		// The negative button saves the master as off, opens FlashAlertActivity and finishes the
		// screen.
		dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(prefs.getBoolean("state_toggle", true));
		assertEquals(FlashAlertActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
		assertTrue(screen.isFinishing());
		}

	@Test
	public void leavingWithoutPurchaseResetsEverything()
		{
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(app);
		// Preset values that leaving the screen must reset.
		settings.edit().putBoolean("notification_on_off", true).putBoolean("float_widget_key", true)
				.putString("flash_timer_key", "10 minutes").commit();
		// A controller is kept so the test can drive pause and stop itself.
		ActivityController<NotificationToggle> controller = Robolectric.buildActivity(NotificationToggle.class).setup();
		controller.get().findViewById(R.id.btn_toggle_main).performClick();
		controller.get().findViewById(R.id.layoutToggle4).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertNotNull(shadowOf(manager).getNotification(5));

		// Pausing and stopping the screen resets the preset values, cancels panel 5, saves the
		// master as off, stops FloatWidgetService and finishes the activity.
		controller.pause().stop();
		assertFalse(settings.getBoolean("notification_on_off", true));
		assertFalse(settings.getBoolean("float_widget_key", true));
		// The timer preference is reset to the string "Never", not removed.
		assertEquals("Never", settings.getString("flash_timer_key", null));
		assertNull(shadowOf(manager).getNotification(5));
		assertFalse(prefs.getBoolean("state_toggle", true));
		assertEquals(FloatWidgetService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
		assertTrue(controller.get().isFinishing());
		}
	}
