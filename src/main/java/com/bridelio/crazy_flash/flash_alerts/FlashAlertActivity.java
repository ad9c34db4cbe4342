/*
 * Shows the flash-alert settings screen and acts on its changes. The list slides in from the
 * right, and when the slide ends a help dialog appears unless it was already acknowledged or the
 * pro settings are owned. Preference changes open time pickers, schedule or cancel an auto-off
 * alarm through FlashLightAlarmReceiver, and start or stop FloatWidgetService. Without the
 * "purchaseSettings" flag in the "toggle_notification" preferences, leaving the screen in any way
 * (stop, destroy, back, or dismissing the purchase dialog) runs resetSettings, which switches
 * these features off again. Billing callbacks are what set that flag.
 */
package com.bridelio.crazy_flash.flash_alerts;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.support.v4.app.NotificationCompat;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.bridelio.crazy_flash.flash_light.FlashLightAlarmReceiver;
import com.bridelio.crazyflash.R;
import com.bridelio.crazyflash.flashWidgets.FloatWidgetService;

import java.util.ArrayList;

import app.core.AppListHelpers;
import app.core.BillingListener;
import app.core.Inventory;
import app.core.BitmapLoader;
import app.core.ThemePurchaseDialog;

public class FlashAlertActivity extends PreferenceActivity implements SharedPreferences.OnSharedPreferenceChangeListener, ThemePurchaseDialog.OnThemeSelectedListener, BillingListener{

	private View mView;
	private static final String notificationToggleKey = "notification_toggle_key";
	private AlarmManager alarmMgr;
	private PendingIntent alarmIntent;
	public static String allPackagesNamesKey = "all_packages_names";
	/**
	 * Becomes true when the saved "listchecked" list is non-empty or the user picks Later. It is
	 * never cleared, so the "no notification" prompt is skipped for the rest of this instance.
	 */
	protected boolean listChecked;
	private TranslateAnimation anim;
	/**
	 * Set when the exit slide starts, so a back press during the slide leaves at once.
	 */
	private boolean exitAllowed;
	protected boolean helpClicked;
	protected AlertDialog mAlertDialog;
	SharedPreferences mFlashPreferences,mTogglePrefs;
	private ThemePurchaseDialog mDialog;
	/**
	 * Keeps the pro purchase prompt to one showing per activity instance.
	 */
	private boolean proPromptShown;
	/**
	 * One billing service is shared through a static field, so this reuses any instance an earlier
	 * screen created.
	 */
	private AppListHelpers.BillingService mService;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		anim = new TranslateAnimation(
			    TranslateAnimation.RELATIVE_TO_SELF, 1.0f, TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
			    TranslateAnimation.RELATIVE_TO_SELF, 0,TranslateAnimation.RELATIVE_TO_SELF, 0);
		anim.setDuration(1000);
		getListView().startAnimation(anim);
		addPreferencesFromResource(R.xml.alerts_preference);
		
		mFlashPreferences = PreferenceManager.getDefaultSharedPreferences(this);
		// Private store for the flags "purchaseSettings", "helpdialog" and "state_toggle", kept
		// apart from the preference screen's values.
		mTogglePrefs = getSharedPreferences("toggle_notification",Context.MODE_PRIVATE);
		getListView().setBackgroundColor(Color.parseColor("#d6000000"));

		if(AppListHelpers.BillingService.mBillingService == null){
			AppListHelpers.BillingService.mBillingService = new AppListHelpers.BillingService(this,this);
		}
		mService = AppListHelpers.BillingService.mBillingService;
		
		anim.setAnimationListener(new Animation.AnimationListener() {
			
			@Override
			public void onAnimationStart(Animation animation) {
				
			}
			
			@Override
			public void onAnimationRepeat(Animation animation) {
				
				
			}
			
			@Override
			public void onAnimationEnd(Animation animation) {
				// The help is shown only when both flags are false; owning the pro settings
				// suppresses it just as acknowledging it does.
				if(mTogglePrefs.getBoolean("helpdialog", false)||mTogglePrefs.getBoolean("purchaseSettings", false)){
					
				}else{
					showHelpDialog();	
				}
				
			}
		});
		
		mDialog = new ThemePurchaseDialog(this);

		// Any dismissal resets and closes the screen. This includes the one onProductPurchased
		// triggers after a purchase.
		mDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

			@Override
			public void onDismiss(DialogInterface dialog) {
				resetSettings();
				finish();
			}
		});

		
	}

	

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.flash_alerts, menu);
		return true;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Changes are handled only while resumed, so updateSummaries runs here to show anything
		// written while paused.
		getPreferenceScreen().getSharedPreferences()
				.registerOnSharedPreferenceChangeListener(this);
		updateSummaries();


	}

	@Override
	public void onPause() {
		super.onPause();
		getPreferenceScreen().getSharedPreferences()
				.unregisterOnSharedPreferenceChangeListener(this);
	}

	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences,
			String key) {

		if (key.equals("notification_on_off")) {
		} else if (key.equals("number_picker_list")) {
			updateSummaries();

		} else if (key.equals("number_picker_duration")) {
			updateSummaries();

		} else if (key.equals("set_on_time")) {

			// Only switching the option on opens the picker. Switching it off leaves the stored
			// time and summary as they were.
			boolean isTimeSetOn = sharedPreferences.getBoolean("set_on_time",
					false);

			if (isTimeSetOn) {

				showTimePickerDialog(true);

			}

		} else if (key.equals("set_off_time")) {

			boolean isTimeSetOff = sharedPreferences.getBoolean("set_off_time",
					false);

			if (isTimeSetOff) {

				showTimePickerDialog(false);

			}

		} else if(key.equals("battery_saver")){
			
			
		}else if (key.equals("flash_timer_key")) {
			
			// Any earlier timer is cancelled first so only one auto-off alarm is pending.
			cancelFlashAlarm();
			// Worked example: an entry such as "30 minutes" gives num "30", tens 3, and an alarm
			// 30 minutes ahead. "5 minutes" gives tens 0, which uses the fixed 5-minute branch.
			// Values of 60 or more give tens of 6 or more, so no alarm is set once the old one is
			// cancelled. An entry that starts with no digit and isn't "Never" leaves num empty,
			// and parseInt throws.
			String minutes = sharedPreferences.getString("flash_timer_key",
					"Never");
			if (!minutes.contains("Never")) {

				String num = "";

				// collect the leading digits of the chosen entry
				for (int i = 0; i < minutes.length()
						&& minutes.charAt(i) >= '0' && minutes.charAt(i) <= '9'; i++) {
					num +=  minutes.charAt(i);
					Log.i("num", "" + minutes.charAt(i));
				}
				int tens = Integer.parseInt(num);
				tens = tens / 10;
				cancelFlashAlarm();

				if (tens < 6) {
					// Both are kept in fields so cancelFlashAlarm can later cancel this exact
					// broadcast.
					alarmMgr = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
					Intent intent = new Intent(this,FlashLightAlarmReceiver.class);
					intent.setAction("alertalarm");
					alarmIntent = PendingIntent.getBroadcast(this, 0,
							intent, 0);
					if(tens==0){
						alarmMgr.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + 5*60*1000, alarmIntent);
						
					}else{
						// With tens 3 this is 3*10*1000*60 = 1,800,000 ms.
						alarmMgr.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis()+ (tens*10*1000*60*1), alarmIntent);

					}

					if(tens==0){
					Toast.makeText(this,
							"FlashLight will automatically off after " + 5
									+ " minutes", Toast.LENGTH_SHORT).show();
				
					}else
					Toast.makeText(this,
							"FlashLight will automatically off after " + tens*10
									+ " minutes", Toast.LENGTH_SHORT).show();
				}
			} else {
				cancelFlashAlarm();
			}

		}else if(key.equals("float_widget_key")){
			
			boolean isWidget = sharedPreferences.getBoolean("float_widget_key", false);
			if(isWidget){
				startService(new Intent(this,FloatWidgetService.class));
			}else{
				
				// Turning the widget off also removes notification 1 before stopping the service.
				cancelFlashOnNotification(this);
				stopService(new Intent(this,FloatWidgetService.class));
			}
			
		}

	

	}

	private void updateSummaries() {

		// "ON" needs both the toggle state and the pro purchase. Without the purchase the summary
		// reads "OFF" whatever the toggle holds.
		if(mTogglePrefs.getBoolean("state_toggle", false)&&mTogglePrefs.getBoolean("purchaseSettings", false)){
			getPreferenceScreen().findPreference(notificationToggleKey).setSummary("ON");

		}else{
			getPreferenceScreen().findPreference(notificationToggleKey).setSummary("OFF");

		}

		
		boolean isTimeSet = mFlashPreferences.getBoolean(
				"isTimeSetOn", false);

		if (isTimeSet) {

			// Hour and minute are joined without padding, so 07:05 shows as "7:5".
			getPreferenceScreen().findPreference("set_on_time").setSummary(
					mFlashPreferences.getInt("on_hour",1) + ":"
							+ mFlashPreferences.getInt("on_minute",1));
		}
		if(mFlashPreferences.getBoolean(
				"isTimeSetOff", false)){
			
			getPreferenceScreen().findPreference("set_off_time").setSummary(
					mFlashPreferences.getInt("off_hour",1) + ":"
							+ mFlashPreferences.getInt("off_minute",1));
		}
		// Both summaries show the stored string, or "2" if nothing is stored yet.
		getPreferenceManager().findPreference("number_picker_list").setSummary(
				mFlashPreferences.getString("number_picker_list", "2"));
		getPreferenceManager().findPreference("number_picker_duration")
				.setSummary(
						mFlashPreferences.getString("number_picker_duration",
								"2"));
	}

	private void cancelFlashAlarm() {
		// Until this screen has set an alarm there is nothing to cancel. The stored timer value is
		// left alone: it holds the choice being applied.
		if(alarmMgr!=null){
			alarmMgr.cancel(alarmIntent);
		}
		
	}

	private void showTimePickerDialog(final boolean isOn) {

		AlertDialog.Builder builder = new AlertDialog.Builder(this);

		// A fresh layout is inflated for each dialog and kept in mView so the OK handler reads
		// this dialog's picker.
		mView = getLayoutInflater().inflate(R.layout.time_picker_dialog_preference,
				null);

		builder.setView(mView);
		builder.setTitle("Set Time");

		builder.setPositiveButton("ok", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				TimePicker timePicker = (TimePicker) mView
						.findViewById(R.id.timePickerFlash);

				SharedPreferences.Editor editor = getPreferenceScreen()
						.getSharedPreferences().edit();

				if(isOn){
					editor.putInt("on_hour", timePicker.getCurrentHour());
					editor.putInt("on_minute", timePicker.getCurrentMinute());
					// The flag is written only on OK, and updateSummaries shows a time only once
					// it is set. Cancel leaves the switch on with no time stored.
					editor.putBoolean("isTimeSetOn", true);
					
				}
				else {
					editor.putInt("off_hour", timePicker.getCurrentHour());
					editor.putInt("off_minute", timePicker.getCurrentMinute());
					editor.putBoolean("isTimeSetOff", true);
					
				}
				editor.commit();

				updateSummaries();

			}
		});

		builder.setNegativeButton("Cancel",
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {

					}
				});

		builder.create().show();

	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		// Only request 1001 is forwarded to the billing service; other results are dropped.
		if(requestCode == 1001){
			mService.handleActivityResult(requestCode, resultCode, data);
		}
	}
	
	@Override
	public void onBackPressed() {
		// Back press runs up to three gates: the notification check, the one-time pro prompt, then
		// the slide-out that finally leaves.
		final ArrayList<String> list = (ArrayList<String>) BitmapLoader.loadObjectFromFile(this, "listchecked");
			
		if(list!=null){
			if(list.size()>0){
				listChecked = true;
			}
		}
		if(!listChecked){
			// The warning fires only when no app list was saved, calls and SMS flashing are both
			// off, and the master switch is on.
			if(!mFlashPreferences.getBoolean("call_key", false)&&!mFlashPreferences.getBoolean("sms_key", false)&&mFlashPreferences.getBoolean("notification_on_off", false)){
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				
				builder.setTitle("No notification Enabled");
				builder.setMessage("Select atleast one flash notification for SMS or Incoming call.");
				
				builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						
					}
				});
				
				builder.setNegativeButton("Later", new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						mFlashPreferences.edit()
						.putBoolean("notification_on_off", false).commit();
						listChecked =true;
						// Re-entering the method with listChecked now true skips this check and
						// goes on to the later steps.
						onBackPressed();
						
					}
				});
				
				builder.create().show();
				return;
			}
		}
		
		
		if(exitAllowed){
			// Leaving during the slide resets unless purchased, matching onStop and onDestroy.
			if(!mTogglePrefs.getBoolean("purchaseSettings", false)){
				resetSettings();
			}	
			super.onBackPressed();
			overridePendingTransition(0, 0);
		}
		if(mTogglePrefs.getBoolean("purchaseSettings", false)||proPromptShown){
			
		}else{
			// The first back press without the purchase only shows the prompt. Dismissing it then
			// closes the screen through the listener set in onCreate.
			mDialog.showTheme("settings_pro", 100);
			proPromptShown = true;
			return;
			
		}
		// Slides the list out to the right over 500 ms. Exiting at its end through
		// super.onBackPressed bypasses these checks.
		anim = new TranslateAnimation(
			    TranslateAnimation.RELATIVE_TO_SELF, 0.0f, TranslateAnimation.RELATIVE_TO_SELF, 1.0f,
			    TranslateAnimation.RELATIVE_TO_SELF, 0,TranslateAnimation.RELATIVE_TO_SELF, 0);
		anim.setDuration(500);

		getListView().startAnimation(anim);
		
		
		
		anim.setAnimationListener(new Animation.AnimationListener() {
			
			@Override
			public void onAnimationStart(Animation animation) {
				exitAllowed = true;
				
			}
			
			@Override
			public void onAnimationRepeat(Animation animation) {
				
			}
			
			@Override
			public void onAnimationEnd(Animation animation) {
				// Calls the superclass directly so this override's checks don't run a second time.
				FlashAlertActivity.super.onBackPressed();
				overridePendingTransition(0, 0);
				
			}
		});
		
		
	}
	
	private static void cancelFlashOnNotification(FlashAlertActivity flashAlert) {

		NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(
				flashAlert);
		mBuilder.setSmallIcon(R.drawable.ic_launcher);
		mBuilder.setContentTitle("FlashLight Is On");

		Intent resultIntent = new Intent(flashAlert, FlashLightAlarmReceiver.class);

		PendingIntent resultPendingIntent = PendingIntent.getBroadcast(flashAlert,
				0, resultIntent, 0);

		mBuilder.addAction(R.drawable.ic_launcher, "ok", resultPendingIntent);

		// Gets an instance of the NotificationManager service
		NotificationManager mNotifyMgr = (NotificationManager) flashAlert.getSystemService(Service.NOTIFICATION_SERVICE);
		// Removes the notification posted under id 1.
		mNotifyMgr.cancel(1);

	}
	
	/**
	 * Turns the master switch and widget off, clears notifications 1 to 5, returns the timer to
	 * "Never", clears the toggle state and stops the widget service. Each step only writes the
	 * same values or cancels, so repeated calls from onStop and onDestroy leave the same result.
	 */
	private void resetSettings(){
		mFlashPreferences.edit().putBoolean("notification_on_off", false).commit();
		mFlashPreferences.edit().putBoolean("float_widget_key", false).commit();

			cancelFlashOnNotification(FlashAlertActivity.this);
			NotificationManager nm;
			nm = (NotificationManager) getSystemService(Service.NOTIFICATION_SERVICE);
						
			nm.cancel(2);
			nm.cancel(3);
			nm.cancel(4);
			nm.cancel(5);	
			mFlashPreferences.edit().putString("flash_timer_key", "Never").commit();
			// The listener may be gone by now, so the timer's alarm is cancelled here too.
			cancelFlashAlarm();
			mTogglePrefs.edit().putBoolean("state_toggle", false).commit();

			stopService(new Intent(FlashAlertActivity.this,FloatWidgetService.class));



	}
	
	@Override
	protected void onDestroy() {
		// This runs again after onStop for non-purchasers, with the same outcome.
		if(!mTogglePrefs.getBoolean("purchaseSettings", false)){
			resetSettings();
		}
		super.onDestroy();
	}

	@Override
	public void onProductPurchased(String sku) {
		SharedPreferences togglePrefs = getSharedPreferences(
				"toggle_notification", Context.MODE_PRIVATE);
		if (sku.equals("settings_pro")) {
			// Buying "settings_pro" also marks "disco_purchased".
			togglePrefs.edit().putBoolean("purchaseSettings", true).commit();
			togglePrefs.edit().putBoolean("disco_purchased", true).commit();
		}
		if(mDialog!=null){
			// Dismissing fires the dialog's listener from onCreate, which resets and finishes the
			// screen.
			mDialog.dismiss();
		}
	}



	@Override
	public void onInventoryLoaded(Inventory inventay) {
		SharedPreferences togglePrefs = getSharedPreferences(
				"toggle_notification", Context.MODE_PRIVATE);

		// A null inventory changes nothing. Flags are only ever set here, never cleared.
		if (inventay == null)
			return;

		if (inventay.purchases.containsKey("settings_pro")) {
			togglePrefs.edit().putBoolean("purchaseSettings", true).commit();
			togglePrefs.edit().putBoolean("disco_purchased", true).commit();

		}
	}
	
	private void showHelpDialog() {

		View helpView = getLayoutInflater().inflate(R.layout.help_settings_dialog, null, false);
		
		  Typeface helpFont =Typeface.createFromAsset(getAssets(), "camton.otf");
		  ((TextView)helpView.findViewById(R.id.textViewHelpContent)).setTypeface(helpFont);

		  Typeface font3 =Typeface.createFromAsset(getAssets(), "champagne_limousines.ttf");
		  ((TextView)helpView.findViewById(R.id.textViewHelpBtn)).setTypeface(helpFont);
		  ((TextView)helpView.findViewById(R.id.textViewHeader)).setTypeface(helpFont);

		  
		helpView.findViewById(R.id.help_dialog_btn).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				helpClicked = true;
				// The stored flag keeps the help from being shown on later visits, and helpClicked
				// lets the dismiss listener below keep the screen open.
				mTogglePrefs.edit().putBoolean("helpdialog", true).commit();
				mAlertDialog.dismiss();
				
			}
		});

		AlertDialog.Builder builder= new AlertDialog.Builder(this);
		builder.setView(helpView);
		mAlertDialog = builder.create();

		mAlertDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			
			@Override
			public void onDismiss(DialogInterface dialog) {
				// closing the help without its button leaves the screen
				if(!helpClicked)
				finish();
			}
		});
		mAlertDialog.show();
		
		
	}



	@Override
	public void onThemeSelected(String themeToPurchase) {
		// Starts the purchase flow for the chosen SKU with this activity as the billing listener.
		mService.launchPurchase(this, themeToPurchase, this);
		
	}

	

	
	@Override
	protected void onStop() {
		// Without the purchase, features set here last only while the screen is visible: stopping
		// it resets them and finishes.
		if(!mTogglePrefs.getBoolean("purchaseSettings", false)){
			resetSettings();
			finish();
		}
		super.onStop();
	}
}
