/*
 * Settings screen for four notification toggles and a master switch, stored as booleans in the
 * "toggle_notification" preferences that the widget and the float service also read. Each toggle
 * that gets checked is announced to FlashLightAlarmReceiver with its own action, and each toggle
 * that gets unchecked has its notification cancelled by id. The master switch enables or disables
 * the rows, and turning it off cancels all four notifications. Leaving the screen without the
 * purchase flag undoes these settings and related default preferences, and stops the floating
 * widget service.
 */
package com.bridelio.crazyflash.flashWidgets;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bridelio.crazy_flash.flash_alerts.FlashAlertActivity;
import com.bridelio.crazy_flash.flash_light.FlashLightAlarmReceiver;
import com.bridelio.crazyflash.R;

public class NotificationToggle extends Activity {

	private RelativeLayout toggleRow1, toggleRow2, toggleRow3, toggleRow4;
	
	private CheckBox checkBox1, checkBox2, checkBox3, checkBox4;
	private ImageView mainButton;

	SharedPreferences prefs;
	private NotificationManager notificationManager;
	private SharedPreferences defaultPrefs;
	/**
	 * Set by the dialog's Later button so the second onBackPressed call skips the empty-selection
	 * check and exits.
	 */
	boolean skipExitCheck;

	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_notification_toggle);

		Typeface font = Typeface.createFromAsset(getAssets(), "champagne_limousines.ttf");
		((TextView)findViewById(R.id.textViewToggle1)).setTypeface(font);
		((TextView)findViewById(R.id.textViewToggle2)).setTypeface(font);
		((TextView)findViewById(R.id.textViewToggle3)).setTypeface(font);
		((TextView)findViewById(R.id.textView4Toggle)).setTypeface(font);
		((TextView)findViewById(R.id.textView5Toggle)).setTypeface(font);
		
		prefs = getSharedPreferences("toggle_notification", 0);
		notificationManager = (NotificationManager)getSystemService(NOTIFICATION_SERVICE);
		
		checkBox1 = (CheckBox) findViewById(R.id.check_box1Toggle);
		checkBox2 = (CheckBox) findViewById(R.id.check_box2Toggle);
		checkBox3 = (CheckBox) findViewById(R.id.check_box3Toggle);
		checkBox4 = (CheckBox) findViewById(R.id.check_box4Toggle);
		
		mainButton = (ImageView) findViewById(R.id.btn_toggle_main);
		
		toggleRow1 = (RelativeLayout) findViewById(R.id.layoutToggle1);
		toggleRow2 = (RelativeLayout) findViewById(R.id.layoutToggle2);
		toggleRow3 = (RelativeLayout) findViewById(R.id.layoutToggle3);
		toggleRow4 = (RelativeLayout) findViewById(R.id.layoutToggle4);
		
		// Check boxes map to keys out of order: checkBox1 to "box1", checkBox2 to "box3",
		// checkBox3 to "box2" and checkBox4 to "box4". onClick uses the same pairing, so the two
		// places must change together.
		if(prefs.getBoolean("box1", false)) {
			checkBox1.setChecked(true);
		}
		
		if(prefs.getBoolean("box3", false)) {
			checkBox2.setChecked(true);
		}
		
		if(prefs.getBoolean("box2", false)) {
			checkBox3.setChecked(true);
		}
		
		if(prefs.getBoolean("box4", false)) {
			checkBox4.setChecked(true);
		}
		
		// With the master switch on, the checked toggles are broadcast again on every create, so
		// their notifications are posted again.
		if(prefs.getBoolean("state_toggle", false)){
			mainButton.setImageResource(R.drawable.btn_not_on);
			broadcastCheckedToggles();
			enableToggles();
		} else {
			disableToggles();
			mainButton.setImageResource(R.drawable.btn_not_off);
		}
		
	}

	private void enableToggles()
	{
		toggleRow1.setClickable(true);
		toggleRow2.setClickable(true);
		toggleRow3.setClickable(true);
		toggleRow4.setClickable(true);
		
		checkBox1.setEnabled(true);
		checkBox2.setEnabled(true);
		checkBox3.setEnabled(true);
		checkBox4.setEnabled(true);
	}
	
	private void disableToggles() {
		
		toggleRow1.setClickable(false);
		toggleRow2.setClickable(false);
		toggleRow3.setClickable(false);
		toggleRow4.setClickable(false);
		
		checkBox1.setEnabled(false);
		checkBox2.setEnabled(false);
		checkBox3.setEnabled(false);
		checkBox4.setEnabled(false);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.notification_toggle, menu);
		return true;
	}
	
	public void onClick(View view)
	{
		// One intent is prepared up front. A case that checks a box sets its action and falls
		// through to the broadcast at the end, while unchecking a box and the master button return
		// early, so they send nothing.
		Intent intent = new Intent(this, FlashLightAlarmReceiver.class);
		
		switch(view.getId()) 
		{
			// Turning the master switch on enables the rows and announces the toggles already
			// checked. Turning it off disables the rows and cancels ids 2 to 5, the ids the four
			// toggles use.
			case R.id.btn_toggle_main:
				if(!prefs.getBoolean("state_toggle", false))
				{
					enableToggles();
					broadcastCheckedToggles();
					mainButton.setImageResource(R.drawable.btn_not_on);
					prefs.edit().putBoolean("state_toggle", true).commit();
				}
				else
				{
					disableToggles();
					notificationManager.cancel(2);
					notificationManager.cancel(3);
					notificationManager.cancel(4);
					notificationManager.cancel(5);
					mainButton.setImageResource(R.drawable.btn_not_off);
					prefs.edit().putBoolean("state_toggle", false).commit();
				}
				return;
			// Each row case cancels one id and sends one action: row 1 uses id 3 and
			// notification2_event_update, row 2 id 2 and notification1, row 3 id 4 and
			// notification3, row 4 id 5 and notification4.
			case R.id.layoutToggle1: 
				
				if(checkBox1.isChecked())
				{
					notificationManager.cancel(3);
					checkBox1.setChecked(false);
					prefs.edit().putBoolean("box1", false).commit();
					return;
					
				}else 
				{
					checkBox1.setChecked(true);
					prefs.edit().putBoolean("box1", true).commit();
					intent.setAction("notification2_event_update");
					Toast.makeText(this, "FlashLight Toggle is active see notification", Toast.LENGTH_SHORT).show();
					
				} 
				
				break;
			
			case R.id.layoutToggle2:
				
				if(checkBox2.isChecked())
				{
					notificationManager.cancel(2);
					checkBox2.setChecked(false);
					prefs.edit().putBoolean("box3", false).commit();
					return;
					
				}else 
				{
					checkBox2.setChecked(true);
					prefs.edit().putBoolean("box3", true).commit();
					intent.setAction("notification1_event_update");
					Toast.makeText(this, "Connectivity Toggle is active see notification", Toast.LENGTH_SHORT).show();
					
				} 
				
				break;
				
			case R.id.layoutToggle3: 
				
				if(checkBox3.isChecked())
				{
					checkBox3.setChecked(false);
					prefs.edit().putBoolean("box2", false).commit();
					notificationManager.cancel(4);
					return;
					
				}else 
				{
					checkBox3.setChecked(true);
					prefs.edit().putBoolean("box2", true).commit();
					intent.setAction("notification3_event_update");
					Toast.makeText(this, "Personalization Toggle is active see notification", Toast.LENGTH_SHORT).show();
					
				} 
				
				break;
				
			case R.id.layoutToggle4: 
				
				if(checkBox4.isChecked())
				{
					checkBox4.setChecked(false);
					prefs.edit().putBoolean("box4", false).commit();
					notificationManager.cancel(5);
					return;
					
				}else 
				{
					checkBox4.setChecked(true);
					prefs.edit().putBoolean("box4", true).commit();
					intent.setAction("notification4_event_update");
					Toast.makeText(this, "Utilities Toggle is active see notification", Toast.LENGTH_SHORT).show();
					
				} 
				
				break;
			default:
				break;
		}
		
		//Send Intent broadcast for the Toggle pressed if it is checked
		sendBroadcast(intent);
		 
	}
	
	@Override
	public void onBackPressed()
    {
        // The exit check fires only when the master switch is on and no toggle is checked. Ok just
        // closes the dialog and stays here; Later turns the master switch off and repeats the back
        // press.
        if(!skipExitCheck && !checkBox1.isChecked() && !checkBox2.isChecked() && !checkBox3.isChecked() && !checkBox4.isChecked() && prefs.getBoolean("state_toggle", false))
        {
        	AlertDialog.Builder builder = new AlertDialog.Builder(this);
        	builder.setTitle("No notification selected ");
        	builder.setMessage("Please select atleast one notification toggle.");
        	builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) 
				{
					
				}
			});
        	
        	builder.setNegativeButton("Later", new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) 
				{
					prefs.edit().putBoolean("state_toggle", false).commit();
					skipExitCheck = true;
					onBackPressed();
				}
			});
        	
        	builder.create().show();
        }
        else
        {
        	// Without the purchase flag, FlashAlertActivity is opened before this screen finishes.
        	boolean isPurchased = prefs.getBoolean("purchaseSettings", false);
        	if(isPurchased == false)
        	{
        		Intent intent = new Intent(this, FlashAlertActivity.class);
        		startActivity(intent);
        	}
        	super.onBackPressed();
        }
    }
	
	/**
	 * Sends one broadcast for each checked box, with the same action per box as onClick, so
	 * FlashLightAlarmReceiver can post each notification.
	 */
	private void broadcastCheckedToggles()
	{
		if(checkBox1.isChecked())
		{
			Intent intent = new Intent(this, FlashLightAlarmReceiver.class);
			
			intent.setAction("notification2_event_update");
			
			sendBroadcast(intent);
		}
		if(checkBox2.isChecked())
		{
			Intent intent = new Intent(this, FlashLightAlarmReceiver.class);
			
			intent.setAction("notification1_event_update");
			
			sendBroadcast(intent);		}
		if(checkBox3.isChecked()){
			
			Intent intent = new Intent(this, FlashLightAlarmReceiver.class);
			
			intent.setAction("notification3_event_update");
			
			sendBroadcast(intent);		}
		if(checkBox4.isChecked()){
			
			Intent intent = new Intent(this, FlashLightAlarmReceiver.class);
			
			intent.setAction("notification4_event_update");
			
			sendBroadcast(intent);
		}
		
		
	}
	
	
	@Override
	protected void onStop() 
	{
		// onStop also runs when the screen merely goes to the background. So without the purchase
		// flag, every pass resets the notification switch, the float widget and the timer
		// ("Never") defaults, cancels ids 2 to 5, turns the master switch off, stops
		// FloatWidgetService and finishes the activity.
		boolean isPurchased = prefs.getBoolean("purchaseSettings", false);
    	if(isPurchased == false)
    	{
			defaultPrefs = PreferenceManager.getDefaultSharedPreferences(this);
			defaultPrefs.edit().putBoolean("notification_on_off", false).commit();
			defaultPrefs.edit().putBoolean("float_widget_key", false).commit();
			defaultPrefs.edit().putString("flash_timer_key", "Never").commit();
			 
			NotificationManager notificationManager = (NotificationManager)getSystemService(NOTIFICATION_SERVICE);
			notificationManager.cancel(2);
			notificationManager.cancel(3);
			notificationManager.cancel(4);
			notificationManager.cancel(5);
			
			
			prefs.edit().putBoolean("state_toggle", false).commit();
			
			stopService(new Intent(this, FloatWidgetService.class));
			
			finish();
    	}
		
		super.onStop();
	}
}
