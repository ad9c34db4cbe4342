package com.bridelio.crazy_flash.flash_alerts;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;

import java.util.Calendar;

/**
 * Starts the flash alert for a ringing call ("call_key") or an incoming SMS ("sms_key"); answering
 * or ending the call stops it.
 */
public class CallSmsReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		if (TelephonyManager.ACTION_PHONE_STATE_CHANGED.equals(intent.getAction())) {
			// Only the ringing state starts the alert.
			if (TelephonyManager.EXTRA_STATE_RINGING.equals(intent.getStringExtra(TelephonyManager.EXTRA_STATE))) {
				startAlert(context, prefs.getBoolean("call_key", false));
			} else {
				// Answered or idle: the flashing ends after its current flash.
				FlashAlertsService.stopLoop();
			}
		} else if ("android.provider.Telephony.SMS_RECEIVED".equals(intent.getAction())) {
			startAlert(context, prefs.getBoolean("sms_key", false));
		}
	}

	/**
	 * The rule for every alert (calls, SMS, the chosen apps' notifications): it flashes when its own
	 * choice is on, alerts are on ("notification_on_off") and, when both the on and the off time are
	 * set, the time of day is from the on time up to the off time (past midnight when the off time
	 * is the earlier one). The service flashes "number_picker_duration" seconds times
	 * "number_picker_list" flashes per second.
	 */
	static void startAlert(Context context, boolean chosen) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		if (!chosen || !prefs.getBoolean("notification_on_off", false)) {
			return;
		}
		if (prefs.getBoolean("set_on_time", false) && prefs.getBoolean("isTimeSetOn", false)
				&& prefs.getBoolean("set_off_time", false) && prefs.getBoolean("isTimeSetOff", false)) {
			Calendar now = Calendar.getInstance();
			// Minutes since midnight: 22:30 is 1350.
			int minute = now.get(Calendar.HOUR_OF_DAY) * 60 + now.get(Calendar.MINUTE);
			int on = prefs.getInt("on_hour", 1) * 60 + prefs.getInt("on_minute", 1);
			int off = prefs.getInt("off_hour", 1) * 60 + prefs.getInt("off_minute", 1);
			// On 22:00 (1320) and off 06:00 (360) wrap midnight, so 23:00 and 05:00 are inside and
			// 12:00 is not. Equal times take the wrapping branch, which lets every minute through.
			boolean inside = on < off ? minute >= on && minute < off : minute >= on || minute < off;
			if (!inside) {
				return;
			}
		}
		// Both pickers are stored as strings; "2" and "2" give 4 flashes. A value that is not a
		// number throws NumberFormatException.
		FlashAlertsService.setMaxCount(Integer.parseInt(prefs.getString("number_picker_duration", "2"))
				* Integer.parseInt(prefs.getString("number_picker_list", "2")));
		context.startService(new Intent(context, FlashAlertsService.class));
	}
}
