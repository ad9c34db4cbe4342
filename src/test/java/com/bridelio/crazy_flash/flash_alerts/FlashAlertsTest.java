/*
 * Drives the flash alerts end to end. Phone-state, SMS and notification events reach the app's
 * receivers or listener, which start FlashAlertsService, and runStartedService builds that service
 * from the recorded intent as Android would. setUp turns alerts on with a duration of "2" and a
 * rate of "2", sends a sticky battery broadcast at level 50, and installs an AppSettings subclass
 * that timestamps each turnOn and turnOff into ons and offs. The service's flashing thread writes
 * those lists while the test thread reads them, which is why they are synchronized.
 * waitUntilStopped polls because the service stops itself from that thread.
 */
package com.bridelio.crazy_flash.flash_alerts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.content.Intent;
import android.content.SharedPreferences;
import android.hardware.Camera;
import android.os.Looper;
import android.os.Process;
import android.preference.PreferenceManager;
import android.service.notification.StatusBarNotification;
import android.telephony.TelephonyManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;

import app.core.AppSettings;
import app.core.PrefsHelper;

@RunWith(RobolectricTestRunner.class)
public class FlashAlertsTest
	{
	private Application app;
	private SharedPreferences prefs;
	/** Times (ms) of the torch going on and off, as the service switches it. */
	private final List<Long> ons = Collections.synchronizedList(new ArrayList<Long>());
	/**
	 * Each turnOff adds one entry here, so offs.get(i) pairs with ons.get(i) for the same flash.
	 */
	private final List<Long> offs = Collections.synchronizedList(new ArrayList<Long>());

	@Before
	public void setUp()
		{
		app = RuntimeEnvironment.getApplication();
		prefs = PreferenceManager.getDefaultSharedPreferences(app);
		// number_picker_duration is the flashing time in seconds and number_picker_list is the
		// flashes per second, as the counts in the tests show. Both are stored as strings.
		prefs.edit().putBoolean("notification_on_off", true).putString("number_picker_duration", "2")
				.putString("number_picker_list", "2").commit();
		// The subclass calls super first, so the camera really switches before the time is
		// recorded.
		AppSettings.instance = new AppSettings()
			{
			@Override
			public void turnOn()
				{
				super.turnOn();
				ons.add(System.currentTimeMillis());
				}

			@Override
			public void turnOff()
				{
				super.turnOff();
				offs.add(System.currentTimeMillis());
				}
			};
		// A level of 50 is above the cutoff that
		// nothingBelowTheBatteryLevelOrWithTheTorchAlreadyOn shows at level 9, so the battery
		// check does not block alerts by default.
		battery(50);
		}

	private void battery(int level)
		{
		// The broadcast is sticky, so a later registration for ACTION_BATTERY_CHANGED receives the
		// last level sent, which lets the level change between alerts.
		app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("level", level));
		}

	private void phone(String state)
		{
		app.sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED).putExtra(TelephonyManager.EXTRA_STATE, state));
		// Idling delivers the broadcast to its registered receivers on the main looper before the
		// caller looks for a started service.
		shadowOf(Looper.getMainLooper()).idle();
		}

	/** Runs the service the receiver asked for, as Android would; null when none was asked for. */
	private ServiceController<FlashAlertsService> runStartedService()
		{
		// A receiver that declined the event started nothing, so this is null and the method
		// returns null as well.
		Intent start = shadowOf(app).getNextStartedService();
		if (start == null)
			return null;
		assertEquals(FlashAlertsService.class.getName(), start.getComponent().getClassName());
		// startCommand(0, 1) delivers the intent with no flags and a start id of 1.
		return Robolectric.buildService(FlashAlertsService.class, start).create().startCommand(0, 1);
		}

	/** The service flashes on its own thread and stops itself when done. */
	private static void waitUntilStopped(ServiceController<FlashAlertsService> service) throws InterruptedException
		{
		// Polls for at most 200 × 50 ms = 10 s, which is enough for a 2 s alert.
		for (int i = 0; i < 200 && !shadowOf(service.get()).isStoppedBySelf(); i++)
			Thread.sleep(50);
		}

	@Test
	public void ringingCallFlashesTheSetTimesAtTheSetRate() throws Exception
		{
		prefs.edit().putBoolean("call_key", true).commit();
		phone(TelephonyManager.EXTRA_STATE_RINGING);
		ServiceController<FlashAlertsService> service = runStartedService();
		waitUntilStopped(service);

		// 2 seconds at 2 flashes a second: 4 flashes, each on and then visibly off, within about 2 s
		assertEquals(4, ons.size());
		assertEquals(4, offs.size());
		// For each of the first three flashes, the torch stays off at least 150 ms before the next
		// one begins.
		for (int i = 0; i < 3; i++)
			assertTrue("off between flashes for " + (ons.get(i + 1) - offs.get(i)) + " ms", ons.get(i + 1) - offs.get(i) >= 150);
		// From the first on to the last off takes under 3 s, which allows a second of slack beyond
		// the set 2 s.
		assertTrue(offs.get(3) - ons.get(0) < 3000);
		// Flashing ends with the camera's flash mode off.
		assertEquals(Camera.Parameters.FLASH_MODE_OFF, AppSettings.instance.camera.getParameters().getFlashMode());

		// the stopped service is destroyed, and its flashing thread ends with it
		Thread worker = ((Looper) ReflectionHelpers.getField(service.get(), "looper")).getThread();
		// Destroying the service is expected to end its looper thread. join waits up to a second,
		// after which the thread must be dead.
		service.destroy();
		worker.join(1000);
		assertFalse(worker.isAlive());
		}
	
	@Test
	public void answeringTheCallStopsTheFlashing() throws Exception
		{
		// A duration of 10 s at 2 flashes a second would give 20 flashes, so stopping early is
		// easy to see.
		prefs.edit().putBoolean("call_key", true).putString("number_picker_duration", "10").commit();
		phone(TelephonyManager.EXTRA_STATE_RINGING);
		ServiceController<FlashAlertsService> service = runStartedService();
		// Waits up to 100 × 50 ms = 5 s until the worker has flashed twice.
		for (int i = 0; i < 100 && ons.size() < 2; i++)
			Thread.sleep(50);
		phone(TelephonyManager.EXTRA_STATE_OFFHOOK);
		waitUntilStopped(service);
		// Answering the call ends the alert within a couple of flashes, so at most 4 of the 20
		// planned flashes happen.
		assertTrue(ons.size() + " of 20 flashes", ons.size() <= 4);
		assertEquals(Camera.Parameters.FLASH_MODE_OFF, AppSettings.instance.camera.getParameters().getFlashMode());
		}

	@Test
	public void smsAndChosenAppsNotificationsStartTheAlertWhenTheirKeyIsOn()
		{
		Intent sms = new Intent("android.provider.Telephony.SMS_RECEIVED");
		app.sendBroadcast(sms);
		shadowOf(Looper.getMainLooper()).idle();
		// With sms_key unset, the SMS broadcast starts no service.
		assertNull(runStartedService());
		prefs.edit().putBoolean("sms_key", true).commit();
		app.sendBroadcast(sms);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(FlashAlertsService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());

		// Only com.example.mail is saved as a chosen app, so a notification from any other package
		// must be ignored.
		PrefsHelper.save(app, "listchecked", new ArrayList<String>(Arrays.asList("com.example.mail")));
		AppNotificationListener listener = Robolectric.buildService(AppNotificationListener.class).create().get();
		listener.onNotificationPosted(notification("com.example.chat"));
		assertNull(shadowOf(app).getNextStartedService());
		listener.onNotificationPosted(notification("com.example.mail"));
		// A notification from the chosen package starts the alert service.
		assertEquals(FlashAlertsService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
		}

	private StatusBarNotification notification(String pkg)
		{
		// Builds a posted notification for pkg with an empty Notification and the current
		// process's user.
		return new StatusBarNotification(pkg, pkg, 1, null, 0, 0, new Notification(), Process.myUserHandle(), null, 0);
		}

	@Test
	public void nothingWithAlertsOffOrOutsideTheOnOffTimes()
		{
		prefs.edit().putBoolean("call_key", true).putBoolean("notification_on_off", false).commit();
		phone(TelephonyManager.EXTRA_STATE_RINGING);
		// With alerts switched off, even a ringing call with call_key set starts nothing.
		assertNull(runStartedService());

		// on and off times set: only from the on time up to the off time (across midnight too)
		prefs.edit().putBoolean("notification_on_off", true).putBoolean("set_on_time", true).putBoolean("isTimeSetOn", true)
				.putBoolean("set_off_time", true).putBoolean("isTimeSetOff", true).commit();
		Calendar now = Calendar.getInstance();
		// The current time as minutes since midnight, for example 14:20 → 860.
		int minute = now.get(Calendar.HOUR_OF_DAY) * 60 + now.get(Calendar.MINUTE);
		// The window opens an hour from now, so the call falls before the on time and is ignored.
		times(minute + 60, minute + 120);
		phone(TelephonyManager.EXTRA_STATE_RINGING);
		assertNull(runStartedService());
		// The on time is an hour ago and the off time two hours ago, so the window runs through
		// midnight and contains now.
		times(minute - 60, minute - 120);
		phone(TelephonyManager.EXTRA_STATE_RINGING);
		assertEquals(FlashAlertsService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
		// An ordinary window from an hour ago to an hour ahead contains now.
		times(minute - 60, minute + 60);
		phone(TelephonyManager.EXTRA_STATE_RINGING);
		assertEquals(FlashAlertsService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
		}

	private void times(int on, int off)
		{
		// Adding 1440 and taking the remainder wraps the value into 0..1439; for example, −30
		// becomes 1410, which is stored as 23:30.
		on = (on + 1440) % 1440;
		off = (off + 1440) % 1440;
		prefs.edit().putInt("on_hour", on / 60).putInt("on_minute", on % 60).putInt("off_hour", off / 60)
				.putInt("off_minute", off % 60).commit();
		}

	@Test
	public void nothingBelowTheBatteryLevelOrWithTheTorchAlreadyOn() throws Exception
		{
		prefs.edit().putBoolean("call_key", true).commit();
		// Level 9 is below the alert's battery threshold.
		battery(9);
		phone(TelephonyManager.EXTRA_STATE_RINGING);
		// Each refusal stops the service, so the next alert starts a fresh one that reads the level anew.
		assertTrue(shadowOf(runStartedService().get()).isStoppedBySelf());
		// Waiting 300 ms gives a flashing thread time to show up if one had started; none must
		// have.
		Thread.sleep(300);
		assertEquals(0, ons.size());

		battery(50);
		AppSettings.instance.camera = Camera.open(0);
		AppSettings.instance.parameters = AppSettings.instance.camera.getParameters();
		AppSettings.instance.cameraOpened = true;
		// The torch is switched on directly, as if the user had lit it before the call.
		AppSettings.instance.turnOn();
		// The turnOn just made is cleared, so that only flashes made by the service are counted.
		ons.clear();
		phone(TelephonyManager.EXTRA_STATE_RINGING);
		ServiceController<FlashAlertsService> service = runStartedService();
		waitUntilStopped(service);
		assertTrue(shadowOf(service.get()).isStoppedBySelf());
		assertEquals(0, ons.size() + offs.size());
		// The service switches nothing, and the torch the user lit is still in torch mode.
		assertEquals(Camera.Parameters.FLASH_MODE_TORCH, AppSettings.instance.camera.getParameters().getFlashMode());
		}
	}
