/*
 * Checks the flash screen's auto-off timer against Robolectric's alarm shadow. The setup turns the
 * torch on, opens the settings screen from the flash screen's settings icon, and picks "10
 * minutes" from the timer preference's list dialog. The setup expects exactly one alarm to be
 * scheduled. Each test then ends the timer in one of two ways: by firing that alarm or by closing
 * the flash screen. Either way the preference must go back to "Never", and a fired alarm must also
 * turn the torch off.
 */
package com.bridelio.crazy_flash.flash_light;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;

import com.bridelio.crazy_flash.flash_alerts.FlashAlertActivity;
import com.bridelio.crazyflash.FlashActivity;
import com.bridelio.crazyflash.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;

import app.core.AppListHelpers;
import app.core.AppSettings;
import app.core.FlashThemeFragment;

@RunWith(RobolectricTestRunner.class)
public class AutoOffTimerTest
	{
	/**
	 * The Application, its default SharedPreferences and the alarm shadow are kept so each test
	 * can inspect the timer value and scheduled alarms the setup left.
	 */
	private Application app;
	private SharedPreferences prefs;
	private ShadowAlarmManager alarms;
	/**
	 * Kept as a controller rather than the activity so a test can drive the rest of the lifecycle
	 * through pause, stop and destroy.
	 */
	private ActivityController<FlashActivity> main;

	/** Starts the flash screen with its torch on, then sets the auto-off timer to "10 minutes" in the settings. */
	@Before
	public void setUp()
		{
		app = RuntimeEnvironment.getApplication();
		// Static holders survive between tests in one JVM, so they are cleared to make each test
		// open its own camera and settings state.
		AppSettings.instance = null;
		AppListHelpers.BillingService.mBillingService = null;
		prefs = PreferenceManager.getDefaultSharedPreferences(app);
		alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
		// Without the flash feature the torch assertion below could not hold, as the torch mode is
		// only checked on a device reporting a camera flash.
		shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_FLASH, true);
		app.getSharedPreferences("toggle_notification", 0).edit().putBoolean("helpdialog", true).commit();

		main = Robolectric.buildActivity(FlashActivity.class).setup();
		// Runs work the activity posted to the main looper during setup before the fragment is
		// touched.
		shadowOf(Looper.getMainLooper()).idle();
		((FlashThemeFragment) main.get().getSupportFragmentManager().findFragmentById(R.id.content_frame)).onRotateStart();
		// Confirms the torch is on before the timer is set, so the later FLASH_MODE_OFF check
		// shows a real change.
		assertEquals(Camera.Parameters.FLASH_MODE_TORCH, AppSettings.instance.camera.getParameters().getFlashMode());

		main.get().findViewById(R.id.imageSettings).performClick();
		// The settings icon only records the intent it started, so that intent is used to build
		// and set up the settings activity by hand.
		FlashAlertActivity settings = Robolectric.buildActivity(FlashAlertActivity.class,
				shadowOf(main.get()).getNextStartedActivity()).setup().get();
		PreferenceScreen screen = settings.getPreferenceScreen();
		// The preference's position in the list is found by matching the root adapter's items
		// against the preference object, and that position is clicked to open its list dialog.
		for (int i = 0; i < screen.getRootAdapter().getCount(); i++)
			if (screen.getRootAdapter().getItem(i) == screen.findPreference("flash_timer_key"))
				settings.getListView().performItemClick(null, i, 0);
		shadowOf(Looper.getMainLooper()).idle();
		((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 2, 0);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("10 minutes", prefs.getString("flash_timer_key", null));
		// Choosing a timer value schedules exactly one alarm, which the tests below either fire or
		// expect to be cancelled.
		assertEquals(1, alarms.getScheduledAlarms().size());
		}

	@Test
	public void firedAlarmResetsTheTimerAndTurnsTheTorchOff() throws Exception
		{
		// Sending the alarm's PendingIntent directly stands in for the ten minutes passing; the
		// idle lets the resulting broadcast handling run.
		alarms.getNextScheduledAlarm().operation.send();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("Never", prefs.getString("flash_timer_key", null));
		assertEquals(Camera.Parameters.FLASH_MODE_OFF, AppSettings.instance.camera.getParameters().getFlashMode());
		}

	@Test
	public void closingTheFlashScreenCancelsThePendingAlarm()
		{
		// Destroying the flash screen is expected both to cancel the alarm and to reset the
		// preference, so a later launch sees no timer left running.
		main.pause().stop().destroy();
		assertEquals(0, alarms.getScheduledAlarms().size());
		assertEquals("Never", prefs.getString("flash_timer_key", null));
		}
	}
