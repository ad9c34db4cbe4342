/*
 * Exercises the alert settings screen opened from FlashActivity's settings icon. The helpers copy
 * user input: click finds a preference's position in the root adapter and clicks that row, pick
 * then chooses an entry in the list dialog that opens, and setTime fills the time picker dialog
 * and presses its positive button. Tests cover the first-visit help dialog, stored times and
 * summaries, the auto-off alarm with its replacement and cancellation, the floating widget
 * service, and Back. Back shows a ThemePurchaseDialog and turns alerts off unless the
 * "settings_pro" product is owned. setUp clears the singletons and StoreStandIn so ownership set
 * in one test does not carry into the next.
 */
package com.bridelio.crazy_flash.flash_alerts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.widget.TimePicker;

import com.bridelio.crazy_flash.flash_light.FlashLightAlarmReceiver;
import com.bridelio.crazyflash.FlashActivity;
import com.bridelio.crazyflash.R;
import com.bridelio.crazyflash.flashWidgets.FloatWidgetService;
import com.bridelio.crazyflash.flashWidgets.NotificationToggle;

import com.android.vending.billing.StoreStandIn;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import app.core.AppListHelpers;
import app.core.AppSettings;
import app.core.ThemePurchaseDialog;

@RunWith(RobolectricTestRunner.class)
public class FlashAlertActivityTest
	{
	private Application app;
	private SharedPreferences prefs;

	@Before
	public void setUp()
		{
		app = RuntimeEnvironment.getApplication();
		// Static instances persist across tests in one process, so settings and the billing helper
		// are cleared to be built fresh.
		AppSettings.instance = null;
		AppListHelpers.BillingService.mBillingService = null;
		StoreStandIn.reset();
		// The default shared preferences are where the preference screen stores its values, which
		// the tests read back directly.
		prefs = PreferenceManager.getDefaultSharedPreferences(app);
		}

	/** Taps the preference row as the user does (a list preference then shows its choices). */
	private static void click(FlashAlertActivity activity, String key)
		{
		PreferenceScreen screen = activity.getPreferenceScreen();
		// Rows are matched by preference identity in the root adapter. A key that is not on the
		// screen clicks nothing and raises no error.
		for (int i = 0; i < screen.getRootAdapter().getCount(); i++)
			if (screen.getRootAdapter().getItem(i) == screen.findPreference(key))
				activity.getListView().performItemClick(null, i, 0);
		shadowOf(Looper.getMainLooper()).idle();
		}

	/** Taps a row, then the choice at index in the list preference's dialog. */
	private static void pick(FlashAlertActivity activity, String key, int index)
		{
		click(activity, key);
		((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, index, 0);
		// Idling lets the choice's change listener and anything it posts run before the caller
		// asserts.
		shadowOf(Looper.getMainLooper()).idle();
		}

	private void setTime(FlashAlertActivity activity, String key, int hour, int minute)
		{
		click(activity, key);
		// The latest alert dialog must be the time dialog that click just opened, or the picker
		// lookup finds no TimePicker.
		AlertDialog picker = ShadowAlertDialog.getLatestAlertDialog();
		TimePicker timePicker = (TimePicker) picker.findViewById(R.id.timePickerFlash);
		timePicker.setCurrentHour(hour);
		timePicker.setCurrentMinute(minute);
		// The values are stored only when the positive button is pressed. Setting the picker alone
		// saves nothing.
		picker.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		}

	/** The user's way in: the flash screen's settings icon (on a device with a camera flash). */
	private FlashAlertActivity openSettings()
		{
		// The flash feature has to be declared before FlashActivity is built, so the activity sees
		// a device that has a camera flash.
		shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_FLASH, true);
		FlashActivity main = Robolectric.buildActivity(FlashActivity.class).setup().get();
		main.findViewById(R.id.imageSettings).performClick();
		Intent opened = shadowOf(main).getNextStartedActivity();
		// The settings icon must launch FlashAlertActivity. The screen is then built from that
		// very intent.
		assertEquals(FlashAlertActivity.class.getName(), opened.getComponent().getClassName());
		FlashAlertActivity activity = Robolectric.buildActivity(FlashAlertActivity.class, opened).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		return activity;
		}

	@Test
	public void settingsIconOpensAlertSettingsThatStoreAndShowChoices()
		{
		FlashAlertActivity activity = openSettings();

		// first visit: the help dialog; its button keeps the screen
		AlertDialog help = ShadowAlertDialog.getLatestAlertDialog();
		// "helpdialog" is unset on a first visit, so the help dialog is already showing when the
		// screen opens.
		assertTrue(help.isShowing());
		help.findViewById(R.id.help_dialog_btn).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(help.isShowing());
		// Closing help with its own button keeps the screen open, unlike cancelling it in
		// closingHelpOtherwiseLeaves.
		assertFalse(activity.isFinishing());

		setTime(activity, "set_on_time", 7, 30);
		setTime(activity, "set_off_time", 22, 5);
		// The hour and minute are stored as separate ints under on_hour and on_minute.
		assertEquals(7, prefs.getInt("on_hour", 0));
		assertEquals(30, prefs.getInt("on_minute", 0));
		assertEquals("7:30", activity.findPreference("set_on_time").getSummary());
		// The minute is not zero-padded: 22:05 is shown as "22:5".
		assertEquals("22:5", activity.findPreference("set_off_time").getSummary());

		pick(activity, "number_picker_list", 3);
		pick(activity, "number_picker_duration", 3);
		// Index 3 gives the summary "4" in one list and "5" in the other, so the two lists map
		// positions to different entries.
		assertEquals("4", activity.findPreference("number_picker_list").getSummary());
		assertEquals("5", activity.findPreference("number_picker_duration").getSummary());
		// The battery saver summary stays the fixed string resource and does not change with the
		// choices above.
		assertEquals(app.getString(R.string.pref_battery_summary), activity.findPreference("battery_saver").getSummary());

		// auto-off timer: "30 minutes" sets the receiver's alarm 30 minutes ahead
		long before = System.currentTimeMillis();
		// Index 4 is the "30 minutes" entry of the auto-off list.
		pick(activity, "flash_timer_key", 4);
		ShadowAlarmManager.ScheduledAlarm alarm = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE))
				.getNextScheduledAlarm();
		assertEquals(AlarmManager.RTC_WAKEUP, alarm.getType());
		// The alarm must fire within 5 s of 30 × 60 × 1000 = 1,800,000 ms after the choice, which
		// leaves room for the time the test itself takes.
		assertTrue(Math.abs(alarm.getTriggerAtMs() - before - 30 * 60 * 1000) < 5000);
		// The alarm's PendingIntent carries the action "alertalarm" and is aimed at
		// FlashLightAlarmReceiver.
		Intent fired = shadowOf(alarm.operation).getSavedIntent();
		assertEquals("alertalarm", fired.getAction());
		assertEquals(FlashLightAlarmReceiver.class.getName(), fired.getComponent().getClassName());
		assertEquals("FlashLight will automatically off after 30 minutes", ShadowToast.getTextOfLatestToast());
		assertEquals("30 minutes", prefs.getString("flash_timer_key", null));

		// Earlier started services are cleared, so getNextStartedService returns the one that the
		// widget toggle starts.
		shadowOf(app).clearStartedServices();
		click(activity, "float_widget_key");
		assertEquals(FloatWidgetService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
		// A second click on the same toggle stops the service that the first click started.
		click(activity, "float_widget_key");
		assertEquals(FloatWidgetService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());

		click(activity, "notification_toggle_key");
		// The notification toggle opens the NotificationToggle activity instead of starting a
		// service.
		assertEquals(NotificationToggle.class.getName(),
				shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		}

	@Test
	public void choosingAnotherTimerReplacesItsAlarm()
		{
		FlashAlertActivity activity = openSettings();
		pick(activity, "flash_timer_key", 4);
		long before = System.currentTimeMillis();
		// Index 1 is "5 minutes". This choice is made after the 30-minute one, so the check below
		// shows the old alarm was replaced.
		pick(activity, "flash_timer_key", 1);
		ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
		// Exactly one alarm remains, set 5 × 60 × 1000 = 300,000 ms ahead, within the same 5 s
		// tolerance.
		assertEquals(1, alarms.getScheduledAlarms().size());
		assertTrue(Math.abs(alarms.getNextScheduledAlarm().getTriggerAtMs() - before - 5 * 60 * 1000) < 5000);
		assertEquals("FlashLight will automatically off after 5 minutes", ShadowToast.getTextOfLatestToast());
		assertEquals("5 minutes", prefs.getString("flash_timer_key", null));

		// "Never" cancels it
		pick(activity, "flash_timer_key", 0);
		// Choosing "Never" at index 0 cancels the pending alarm, so no alarm is left scheduled.
		assertEquals(0, alarms.getScheduledAlarms().size());
		}

	@Test
	public void closingHelpOtherwiseLeaves()
		{
		FlashAlertActivity activity = openSettings();
		// Cancelling the help dialog, for instance with Back or a tap outside it, finishes the
		// settings screen.
		ShadowAlertDialog.getLatestAlertDialog().cancel();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(activity.isFinishing());
		}

	@Test
	public void backWithoutPurchaseShowsProOfferAndLeavingResets()
		{
		app.getSharedPreferences("toggle_notification", 0).edit().putBoolean("helpdialog", true).commit();
		FlashAlertActivity activity = openSettings();
		// With help already seen and nothing owned, opening the screen shows no dialog at all.
		assertNull(ShadowDialog.getLatestDialog());
		click(activity, "notification_on_off");
		click(activity, "call_key");
		// The click toggles the checkbox, and the preference writes the new value to the default
		// preferences at once.
		assertTrue(prefs.getBoolean("notification_on_off", false));

		activity.onBackPressed();
		shadowOf(Looper.getMainLooper()).idle();
		// Without a purchase, Back shows the pro offer instead of leaving straight away.
		ThemePurchaseDialog offer = (ThemePurchaseDialog) ShadowDialog.getLatestDialog();
		assertTrue(offer.isShowing());
		offer.dismiss();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(activity.isFinishing());
		// Dismissing the offer finishes the screen and turns alerts back off.
		assertFalse(prefs.getBoolean("notification_on_off", true));
		}

	@Test
	public void withProSettingsNoHelpNoOfferAndSettingsKept()
		{
		// The product is marked owned and the binder bound before the screen opens, so the
		// purchase check made while opening finds it.
		StoreStandIn.makeOwned("settings_pro");
		shadowOf(app).setComponentNameAndServiceForBindService(
				new ComponentName("com.android.vending", StoreStandIn.class.getName()),
				Robolectric.setupService(StoreStandIn.class).onBind(null));
		FlashAlertActivity activity = openSettings();
		// The owned purchase is recorded as "purchaseSettings" in the "toggle_notification"
		// preferences.
		assertTrue(app.getSharedPreferences("toggle_notification", 0).getBoolean("purchaseSettings", false));
		// Even though "helpdialog" was never set, owning the product also skips the help dialog.
		assertNull(ShadowDialog.getLatestDialog());
		click(activity, "notification_on_off");
		click(activity, "sms_key");

		activity.onBackPressed();
		// idleFor runs main-looper tasks delayed by up to a second, so an offer posted with a
		// delay would still appear before the check below.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertNull(ShadowDialog.getLatestDialog());
		assertTrue(activity.isFinishing());
		assertTrue(prefs.getBoolean("notification_on_off", false));
		}
	}
