/*
 * Handles taps on a set of custom ongoing notifications and keeps those notifications in step with
 * the device. Each button's PendingIntent returns here with a view_id extra. The switch then
 * toggles a system setting or starts an activity, and rebuilds the matching notification with the
 * new icon. Four notification ids are posted: 2 for ringer, brightness, Bluetooth, Wi-Fi, data and
 * airplane; 3 for the torch and flash modes; 4 for app launchers; 5 for rotation, volume and other
 * extras. Named actions rebuild a panel, switch the torch off or reset the flash timer, and
 * Bluetooth, Wi-Fi, ringer and connectivity broadcasts only refresh panel 2. The fields are filled
 * at the start of every onReceive and the show methods read them, so those methods may run only
 * after that setup.
 */
package com.bridelio.crazy_flash.flash_light;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.provider.AlarmClock;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.v4.app.NotificationCompat;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.widget.RemoteViews;
import android.widget.Toast;

import com.bridelio.crazy_flash.flash_alerts.FlashAlertActivity;
import com.bridelio.crazyflash.FlashActivity;
import com.bridelio.crazyflash.R;
import com.bridelio.crazyflash.flashWidgets.NotificationToggle;
import com.bridelio.crazyflash.flashWidgets.WidgetUpdateService;
import com.bridelio.crazyflash.flash_screen_light.FlashScreenActivity;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import app.core.AppSettings;
import core.BaseReceiver;
import app.core.BroadcastHelper;
import app.core.FlashFloatWidget;
import app.core.MobileDataChecker;

/**
 * Receiver for button taps, panel refresh actions and system state-change broadcasts; it keeps no
 * state between broadcasts beyond what each onReceive call sets.
 */
public class FlashLightAlarmReceiver extends BaseReceiver {

	/**
	 * Same object as the shared AppSettings.instance, so torch state changed here is what other
	 * parts of the app see, and the reverse.
	 */
	private AppSettings flashController;
	private WifiManager wifiManager;
	/**
	 * May be null on a device without Bluetooth, which is why showMainNotification tests it before
	 * reading its state.
	 */
	private BluetoothAdapter bluetoothAdapter;
	private AudioManager audioManager;
	private TelephonyManager telephonyManager;
	/**
	 * The "toggle_notification" file; box3 gates rebuilding panel 2, box1 gates the in-app update
	 * broadcast, and state_toggle gates refreshing on system state changes.
	 */
	private SharedPreferences preferences;


	@Override
	public void onReceive(Context context, Intent intent) {
		Log.e("broadcast", "broadcast");
		// Only button intents carry view_id; for named or system actions the default 0 matches no
		// case, so the switch does nothing and only the action checks below run.
		int viewId = intent.getIntExtra("view_id", 0);
		telephonyManager = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
		// Created lazily, so whichever component runs first creates the shared settings object.
		if (AppSettings.instance == null) {
			AppSettings.instance = new AppSettings();
		}
		flashController = AppSettings.instance;
		// These assignments must come before any show method, because those methods read
		// audioManager, wifiManager and bluetoothAdapter from the fields.
		wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
		bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
		audioManager = (AudioManager) context
				.getSystemService(Context.AUDIO_SERVICE);
		preferences = context.getSharedPreferences("toggle_notification",Context.MODE_PRIVATE);
		// Button taps and the named panel actions go through this block; the four system
		// state-change actions go to the else branch at the end, which only redraws panel 2.
		if( !BluetoothAdapter.ACTION_STATE_CHANGED.equals(intent.getAction()) && !WifiManager.WIFI_STATE_CHANGED_ACTION.equals(intent.getAction())
					&& !AudioManager.RINGER_MODE_CHANGED_ACTION.equals(intent.getAction()) && !ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction()) ){
		// toggles keep the notification shade open, launchers close it
		boolean closeDialogs = true;
		try {
			// Each case matches the view_id put in by bindToggleClick, so the id of the tapped
			// image picks the action.
			switch (viewId) {
			case R.id.imageViewNoti1:
				closeDialogs = false;
				// Cycles normal to vibrate, vibrate to silent and silent to normal; each step
				// reads the ringer mode again, but only one branch runs because of the else chain.
				if (audioManager.getRingerMode() == AudioManager.RINGER_MODE_NORMAL) {
					audioManager.setRingerMode(AudioManager.RINGER_MODE_VIBRATE);
					if(preferences.getBoolean("box3", false)!=false){
						// The icon for the new mode is passed in explicitly, so panel 2 shows it
						// whatever getRingerMode reports during the rebuild.
						showMainNotification(context,R.id.imageViewNoti1,R.drawable.sound_vibrate);
					}
				} else if (audioManager.getRingerMode() == AudioManager.RINGER_MODE_SILENT) {
					audioManager.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
					if(preferences.getBoolean("box3", false)!=false){
						showMainNotification(context,R.id.imageViewNoti1,R.drawable.sound_normal);
					}
				}
				else if (audioManager.getRingerMode() == AudioManager.RINGER_MODE_VIBRATE) {
					audioManager.setRingerMode(AudioManager.RINGER_MODE_SILENT);
					if(preferences.getBoolean("box3", false)!=false){
						showMainNotification(context,R.id.imageViewNoti1,R.drawable.sound_silent);
					}
				}
				break;

			case R.id.imageViewNoti2:
				closeDialogs = false;
				// Writing Settings.System needs the write-settings permission; a SecurityException
				// there is not a SettingNotFoundException, so it reaches the outer catch and its
				// toast.
				try {
					// Reading the mode throws SettingNotFoundException if the key is
					// absent; that case is only logged and nothing changes.
					if (Settings.System.getInt(context.getContentResolver(),
							Settings.System.SCREEN_BRIGHTNESS_MODE) == Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL) {
						Settings.System.putInt(context.getContentResolver(),
								Settings.System.SCREEN_BRIGHTNESS_MODE,
								Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC);
						if(preferences.getBoolean("box3", false)!=false){
							showMainNotification(context,R.id.imageViewNoti2,R.drawable.brightness_noti_auto);
						}
					} else {
						Settings.System.putInt(context.getContentResolver(),
								Settings.System.SCREEN_BRIGHTNESS_MODE,
								Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL);
						if(preferences.getBoolean("box3", false)!=false){
							showMainNotification(context,R.id.imageViewNoti2,R.drawable.brightness_noti);
						}
					}
				} catch (Settings.SettingNotFoundException e) {
					e.printStackTrace();
				}
				break;

			case R.id.imageViewNoti3:
				closeDialogs = false;
				// enable and disable are asynchronous, so panel 2 gets the target icon passed in
				// rather than relying on isEnabled during the rebuild.
				if (!bluetoothAdapter.isEnabled()) {
					bluetoothAdapter.enable();
					if(preferences.getBoolean("box3", false)!=false){
						showMainNotification(context,R.id.imageViewNoti3,R.drawable.blue_tooth_on);
					}
				} else {
					// When switching off, the panel is redrawn before disable is called; the
					// passed-in off icon replaces the still-on state that the rebuild reads.
					if(preferences.getBoolean("box3", false)!=false){
						showMainNotification(context,R.id.imageViewNoti3,R.drawable.blue_tooth_off);
					}
					bluetoothAdapter.disable();
				}
				break;
			case R.id.imageViewNoti4:
				closeDialogs = false;
				// Only the DISABLED state turns Wi-Fi on; ENABLING, DISABLING and UNKNOWN all fall
				// to the else branch and switch it off.
				if (wifiManager.getWifiState() == wifiManager.WIFI_STATE_DISABLED) {
					wifiManager.setWifiEnabled(true);
					if(preferences.getBoolean("box3", false)!=false){
						showMainNotification(context,R.id.imageViewNoti4,R.drawable.wifi_on);
					}
				} else {
					wifiManager.setWifiEnabled(false);
					if(preferences.getBoolean("box3", false)!=false){
						showMainNotification(context,R.id.imageViewNoti4,R.drawable.wifi_off);
					}
				}
				break;
				
			case R.id.imageViewNoti5:
				closeDialogs = false;
				// Data state is read once before the SIM check, so the branch picks on/off from
				// that snapshot.
				boolean mobileDataEnabled = MobileDataChecker.isMobileDataEnabled(context);
				try {
					
					boolean simAbsent = telephonyManager.getSimState() == telephonyManager.SIM_STATE_ABSENT;
					boolean simStateUnknown = telephonyManager.getSimState() == TelephonyManager.SIM_STATE_UNKNOWN;
					// A SIM counts as available in any state other than absent or unknown, for
					// example ready, locked or needing a PIN.
					boolean simAvailable = !simAbsent && !simStateUnknown;
					
					// With a SIM present, data is turned on when it is off and turned off
					// otherwise; with no usable SIM nothing changes and only the toast appears.
					if((!mobileDataEnabled)&&(simAvailable)){
						// Any reflection failure inside setMobileDataEnabled is rethrown by the
						// catch below and handled by the outer catch.
						setMobileDataEnabled(context, true);
						if(preferences.getBoolean("box3", false)!=false){
							showMainNotification(context,R.id.imageViewNoti5,R.drawable.data_on);
						}
					}
					else if(simAvailable){
						setMobileDataEnabled(context, false);
						if(preferences.getBoolean("box3", false)!=false){
							showMainNotification(context,R.id.imageViewNoti5,R.drawable.data_off);
						}
					}
					else{
						Toast.makeText(context, "Your phone doesn't contain any Sim card Please insert and try Again", Toast.LENGTH_LONG).show();		
					}
				} catch (Exception e) {
					e.printStackTrace();
					// A device that refuses the switch gets the same toast as any other refusal.
					throw e;
				}
				break;
				
			case R.id.imageViewNoti6:
				closeDialogs = false;
				// The setting is written first, then ACTION_AIRPLANE_MODE_CHANGED goes out with a
				// boolean "state" extra that carries the new value.
				Intent airplaneIntent = new Intent(
						Intent.ACTION_AIRPLANE_MODE_CHANGED);
				// A missing setting reads as 0, so the else branch runs and airplane mode is
				// switched on.
				if (Settings.System.getInt(
						context.getContentResolver(),
						Settings.System.AIRPLANE_MODE_ON, 0) == 1) {
					// turn off
					Settings.System.putInt(
							context.getContentResolver(),
							Settings.System.AIRPLANE_MODE_ON, 0);
					airplaneIntent.putExtra("state", false);
					context.sendBroadcast(airplaneIntent);
					if(preferences.getBoolean("box3", false)!=false){
						showMainNotification(context,R.id.imageViewNoti6,R.drawable.flight_mode_off);
					}
				} else {
					// turn on
					Settings.System.putInt(
							context.getContentResolver(),
							Settings.System.AIRPLANE_MODE_ON, 1);
					airplaneIntent.putExtra("state", true);
					context.sendBroadcast(airplaneIntent);
					if(preferences.getBoolean("box3", false)!=false){
						showMainNotification(context,R.id.imageViewNoti6,R.drawable.flight_mode_on);
					}
				}
				break;

			case R.id.imageViewNoti7:
				boolean hasFlash = context.getPackageManager()
						.hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH);

				// Without a camera flash, the tap opens the screen light activity instead;
				// closeDialogs stays true, so the shade closes for it.
				if (!hasFlash) {
					Intent screenLightIntent = new Intent(context,
							FlashScreenActivity.class);
					screenLightIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					context.startActivity(screenLightIntent);
					
				} else {
					closeDialogs = false;
					NotificationManager notificationManager = (NotificationManager) context
							.getSystemService(Context.NOTIFICATION_SERVICE);
					// Notification 3 is removed here and showFlashNotification posts it again
					// below with the new torch icon.
					notificationManager.cancel(3);
					if (!flashController.torchOn) {
						// The camera is opened only once; on failure cameraOpened stays false and
						// turnOn is still called, leaving what happens next to AppSettings.
						if (!flashController.cameraOpened) {
							try {
								flashController.camera = Camera.open(0);
								flashController.parameters = flashController.camera.getParameters();
								flashController.cameraOpened = true;
							} catch (Exception e) {
								flashController.cameraOpened = false;
							}
						}
						flashController.turnOn();
						showFlashNotification(context,R.id.imageViewNoti7,R.drawable.flash_on_noti);
						
					} else {
						// The off path runs only when the camera was opened and the torch is on,
						// so with a torch that was never opened no notification is redrawn.
						if (flashController.cameraOpened && flashController.torchOn) {
							flashController.turnOff();
							showFlashNotification(context,R.id.imageViewNoti7,R.drawable.flash_noti);
						}
					}
					// The torch change is passed to the in-app screens through the local
					// "my_event" broadcast only when box1 is set; the widget service always runs
					// afterward.
					if(preferences.getBoolean("box1", false)!=false){
						 Intent updatedIntent = new Intent("my_event");
						 updatedIntent.putExtra("update_current_view", "ok");
						 BroadcastHelper.getInstance(context).sendBroadcast(updatedIntent);
					}
					context.startService(new Intent(context,WidgetUpdateService.class));
					SharedPreferences shared = PreferenceManager.getDefaultSharedPreferences(context);
					// The floating widget icon is refreshed only when that widget is turned on in
					// the default preferences.
					boolean floatingWidgetOn = shared.getBoolean("float_widget_key",false);
					if(floatingWidgetOn != false){
						FlashFloatWidget.getInstance(context).refreshIcon();			}		
				}
				break;
			case R.id.imageViewNoti8:
				// Cases 8 to 10 differ only in the mode name sent to FlashActivity; they leave
				// closeDialogs true, so the shade closes.
				launchFlashActivity(context, "police");	
				break;
			case R.id.imageViewNoti9:
				launchFlashActivity(context, "candle");	
				break;
			case R.id.imageViewNoti10:
				launchFlashActivity(context, "disco");	
				break;
			// Cases 11 through 19 and 21 through 23 start activities and leave closeDialogs true
			// so the shade closes behind the new screen.
			case R.id.imageViewNoti11:
				Intent alertSettingsIntent = new Intent(context,
						FlashAlertActivity.class);
				alertSettingsIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(alertSettingsIntent);
				break;
			case R.id.imageViewNoti12:
				Intent togglesIntent = new Intent(context,
						NotificationToggle.class);
				togglesIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(togglesIntent);
				break;
			case R.id.imageViewNoti13:
				Intent setAlarmIntent = new Intent(AlarmClock.ACTION_SET_ALARM);
				setAlarmIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(setAlarmIntent);
                
				break;
			case R.id.imageViewNoti14:
				Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
				cameraIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(cameraIntent);
				break;
			case R.id.imageViewNoti15:
				 // When no gallery app is registered for the category, startActivity throws and
				 // the image picker on the external media store is opened instead.
				 try {
				    Intent intentlaunch = new Intent();
				    intentlaunch.addCategory(Intent.CATEGORY_APP_GALLERY);
				    intentlaunch.setAction(Intent.ACTION_MAIN);
				    intentlaunch.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				    context.startActivity(intentlaunch);	
	            } catch(Exception e1){
		            Intent pickImageIntent = new Intent(Intent.ACTION_PICK, Uri.parse("content://media/external/images/media"));
		            pickImageIntent.setType("image/*");
		            pickImageIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		            context.startActivity(pickImageIntent);
	        }
				break;
			case R.id.imageViewNoti16:
				    // Unlike the gallery and maps cases this launch has no fallback, so a missing
				    // music app goes to the outer catch and its toast.
				    Intent musicLaunch = new Intent();
				    musicLaunch.addCategory(Intent.CATEGORY_APP_MUSIC);
				    musicLaunch.setAction(Intent.ACTION_MAIN);
				    musicLaunch.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				    context.startActivity(musicLaunch);
				break;
			case R.id.imageViewNoti17:
				    Intent homelaunch = new Intent();
				    homelaunch.addCategory(Intent.CATEGORY_HOME);
				    homelaunch.setAction(Intent.ACTION_MAIN);
				    homelaunch.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				    context.startActivity(homelaunch);
				break;
			case R.id.imageViewNoti18:
			    Intent settingslaunch = new Intent( Settings.ACTION_SETTINGS);
			    settingslaunch.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			    context.startActivity(settingslaunch);
				break;
			case R.id.imageViewNoti19:
				 try {
					 // open recent apps through the hidden status bar service
					 Class<?> serviceManagerClass = Class.forName("android.os.ServiceManager");
					 Method getServiceMethod = serviceManagerClass.getMethod("getService", String.class);
				     Object statusBarBinder = getServiceMethod.invoke(serviceManagerClass, "statusbar");
					 Class<?> statusBarClass = Class.forName(((IBinder) statusBarBinder).getInterfaceDescriptor());
					 Object statusBarObject = statusBarClass.getClasses()[0].getMethod("asInterface", IBinder.class).invoke(null, new Object[] { statusBarBinder });	
					 Method toggleRecentAppsMethod = statusBarClass.getMethod("toggleRecentApps");
					 toggleRecentAppsMethod.setAccessible(true);
					 toggleRecentAppsMethod.invoke(statusBarObject);
				} catch (Exception e) {
					Toast.makeText(context, "This feature is not available on your device", Toast.LENGTH_SHORT).show();
					e.printStackTrace();
			}
				break;
			case R.id.imageViewNoti20:
				closeDialogs = false;
				// A missing setting reads as 0, so the else branch runs and auto-rotate is turned
				// on.
				if (Settings.System.getInt(context.getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 0) == 1) {
					Settings.System.putInt(context.getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 0);
					showExtrasNotification(context,R.id.imageViewNoti20,R.drawable.rotation_off);
					
				}
				else{
					Settings.System.putInt(context.getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 1);
					showExtrasNotification(context,R.id.imageViewNoti20,R.drawable.rotation_on);
				}
				break;
			case R.id.imageViewNoti21:
				Intent batteryUsageIntent = new Intent( Intent.ACTION_POWER_USAGE_SUMMARY);
				batteryUsageIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(batteryUsageIntent);
				break;
			case R.id.imageViewNoti22:
			    Intent calcullaunch = new Intent();
			    calcullaunch.addCategory(Intent.CATEGORY_APP_CALCULATOR);
			    calcullaunch.setAction(Intent.ACTION_MAIN);
			    calcullaunch.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			    context.startActivity(calcullaunch);
				break;
			case R.id.imageViewNoti23:
				try {
					    // If no maps-category activity exists, the fallback uses the package's
					    // launch intent; any exception there reaches the outer catch.
					    Intent mapslaunch = new Intent();
					    mapslaunch.setAction(Intent.ACTION_MAIN);
					    mapslaunch.addCategory(Intent.CATEGORY_APP_MAPS);
					    mapslaunch.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

					    context.startActivity(mapslaunch);
			            } catch (Exception e2) {
			            Intent intentMaps = context.getPackageManager()
			                    .getLaunchIntentForPackage("com.google.android.apps.maps");
						context.startActivity(intentMaps);
				}
				break;
			case R.id.imageViewNoti24:
				AudioManager am = (AudioManager)context.getSystemService(Context.AUDIO_SERVICE);
				// Only a music volume of exactly 0 counts as off; it is raised to index 10 and any
				// other level is set to 0. Flag 0 shows no volume UI.
				if (am.getStreamVolume(AudioManager.STREAM_MUSIC) == 0) {
			        am.setStreamVolume(AudioManager.STREAM_MUSIC, 10, 0);
			        showExtrasNotification(context,R.id.imageViewNoti24,R.drawable.speaker_on);
			    } else {
			        am.setStreamVolume(AudioManager.STREAM_MUSIC, 0, 0);	
			        showExtrasNotification(context,R.id.imageViewNoti24,R.drawable.speaker_off);
			    }
				break;
			}
			// Runs only when no exception came up, after whichever case ran.
			if (closeDialogs) {
				context.sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
			}
			} catch (final Exception e) {
			e.printStackTrace();
			Toast.makeText(context, "This feature cannot be controlled from here on your device", Toast.LENGTH_SHORT).show();
			context.sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
			}
		
		// A tap on the body of any panel sends this action; panel 2 is rebuilt only when box3 is
		// set, with no forced icon.
		if ("notification1_event_update".equals(intent.getAction())) {
			if(preferences.getBoolean("box3", false)!=false){
				showMainNotification(context, 0, 0);
				
			}
		} 
		else if ("notification2_event_update".equals(intent.getAction())) {
			showFlashNotification(context, 0, 0);
		} 
		else if ("notification3_event_update".equals(intent.getAction())) {
			
			// Builds the launcher panel, id 4, for buttons 13 to 18; these only start activities,
			// so no icon depends on state.
			NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
		    builder.setSmallIcon(R.drawable.notification_icon);
		    builder.setContentTitle("Notification live");
		    builder.setContentText("Touch to remove");
			
		    RemoteViews customRemoteView = new RemoteViews(context.getPackageName(), R.layout.notification3);
		    bindToggleClick(context, customRemoteView,13+"", R.id.imageViewNoti13);
			bindToggleClick(context, customRemoteView,14+"", R.id.imageViewNoti14);
			bindToggleClick(context, customRemoteView,15+"", R.id.imageViewNoti15);
			bindToggleClick(context, customRemoteView,16+"", R.id.imageViewNoti16);
			bindToggleClick(context, customRemoteView,17+"", R.id.imageViewNoti17);
			bindToggleClick(context, customRemoteView,18+"", R.id.imageViewNoti18);

	        builder.setContent(customRemoteView);
	        builder.setOngoing(true);
			        
	        Intent switchIntent = new Intent(context, FlashLightAlarmReceiver.class);
		    switchIntent.setAction("notification1_event_update");
		    // FLAG_UPDATE_CURRENT keeps the same PendingIntent and updates its extras in place;
		    // the action makes it equal to the body intents of the other panels.
		    PendingIntent pendingSwitchIntent = PendingIntent.getBroadcast(context, 0,switchIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		    builder.setContentIntent(pendingSwitchIntent);
		    NotificationManager notificationManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
		    notificationManager.notify(4, builder.build());	
		}
		else if ("notification4_event_update".equals(intent.getAction())) {
			showExtrasNotification(context, 0, 0) ;
		}
		
		else if ("updateFlash".equals(intent.getAction())) {
			showFlashNotification(context, 0, 0) ;
		}
		else if ("notification_event".equals(intent.getAction())) {
			// Turns the torch off if it is on, then removes notification 1.
			if (AppSettings.instance == null) {
				AppSettings.instance = new AppSettings();
			}
			if (AppSettings.instance.torchOn) {
				if (AppSettings.instance == null) {
					AppSettings.instance = new AppSettings();
				}
				AppSettings.instance.turnOff();
			}
			NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
		    builder.setSmallIcon(R.drawable.ic_flash_light);
		    builder.setContentTitle("FlashLight Is On");
		    Intent notificationIntent = new Intent(context, FlashLightAlarmReceiver.class);
		    PendingIntent notificationPendingIntent = PendingIntent.getBroadcast(context, 0, notificationIntent, 0);
			builder.addAction(R.drawable.ic_flash_light , "ok", notificationPendingIntent);
			NotificationManager notificationManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
			notificationManager.cancel(1);
		}
		// mark the flash timer as off
		else if ("alertalarm".equals(intent.getAction())) {
			// commit writes to storage before returning, so the change is saved before my_event
			// tells listeners to reread it.
			PreferenceManager.getDefaultSharedPreferences(context).edit().putString("flash_timer_key", "Never").commit();
			//broadcast to notify about the change
			BroadcastHelper.getInstance(context).sendBroadcast(new Intent("my_event"));		
		}
		}
		else if (preferences.getBoolean("state_toggle", false) && preferences.getBoolean("box3", false)) {
			if(preferences.getBoolean("box3", false)!=false){
				showMainNotification(context, 0, 0);
			}
			Log.e("2", "connectivity");
		}
	}

	/**
	 * Opens FlashActivity in a new task, or brings it to the top by clearing activities above it,
	 * with the mode name in the "all" extra.
	 */
	private static void launchFlashActivity(Context context, String type) {
		Intent intent = new Intent(context, FlashActivity.class);
    	intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
    	intent.putExtra("all", type);
    	
		context.startActivity(intent);
	}

	//SHOW ALL THE NOTIFICATIONS 

	private void showMainNotification(Context context, final int viewId, final int imageId) 
	{
		NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
	    builder.setSmallIcon(R.drawable.notification_icon);
	    builder.setContentTitle("Notification live");
	    builder.setContentText("Touch to remove");
		
	    RemoteViews customRemoteView = new RemoteViews(context.getPackageName(), R.layout.notification4);
		
	    // Any mode other than normal or silent gets the vibrate icon.
	    if (audioManager.getRingerMode() == AudioManager.RINGER_MODE_NORMAL) {
	    	customRemoteView.setImageViewResource(R.id.imageViewNoti1, R.drawable.sound_normal);
	    }
	    else if (audioManager.getRingerMode() == AudioManager.RINGER_MODE_SILENT) {
	    	customRemoteView.setImageViewResource(R.id.imageViewNoti1,
	    			R.drawable.sound_silent);
	    }
	    else {
	    	customRemoteView.setImageViewResource(R.id.imageViewNoti1,
	    			R.drawable.sound_vibrate);
	    }
		
		// If the brightness mode cannot be read, that image keeps whatever the layout defines.
		try {
			if (Settings.System
					.getInt(context.getContentResolver(),
							Settings.System.SCREEN_BRIGHTNESS_MODE) ==Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL) {
				customRemoteView.setImageViewResource(R.id.imageViewNoti2,R.drawable.brightness_noti);
			}
			else{
				customRemoteView.setImageViewResource(R.id.imageViewNoti2,R.drawable.brightness_noti_auto);
			}
		} catch (Settings.SettingNotFoundException e1) {
			e1.printStackTrace();
		}
	
		if (bluetoothAdapter != null && bluetoothAdapter.isEnabled()) {
			customRemoteView.setImageViewResource(R.id.imageViewNoti3,R.drawable.blue_tooth_on);
	    }
	    else {
	    	customRemoteView.setImageViewResource(R.id.imageViewNoti3,R.drawable.blue_tooth_off);
	    }
       
	    // As in the toggle, every Wi-Fi state except DISABLED shows the on icon, ENABLING
	    // included.
	    if (wifiManager.getWifiState() == wifiManager.WIFI_STATE_DISABLED) {
	    	customRemoteView.setImageViewResource(R.id.imageViewNoti4,R.drawable.wifi_off);
        }
        else { 
        	customRemoteView.setImageViewResource(R.id.imageViewNoti4,R.drawable.wifi_on);
        }
	    if(MobileDataChecker.isMobileDataEnabled(context) ){
	    			customRemoteView.setImageViewResource(R.id.imageViewNoti5,R.drawable.data_on);
	    }
	    else{
	    				customRemoteView.setImageViewResource(R.id.imageViewNoti5,R.drawable.data_off);
	    }
		if ( Settings.System.getInt(context.getContentResolver(), Settings.System.AIRPLANE_MODE_ON, 0) == 1) {
			customRemoteView.setImageViewResource(R.id.imageViewNoti6,R.drawable.flight_mode_on);
		}
		else{
			customRemoteView.setImageViewResource(R.id.imageViewNoti6,R.drawable.flight_mode_off);
		}
		bindToggleClick(context, customRemoteView, 1+"", R.id.imageViewNoti1);
		bindToggleClick(context, customRemoteView, 2+"", R.id.imageViewNoti2);
		bindToggleClick(context, customRemoteView, 3+"", R.id.imageViewNoti3);
		bindToggleClick(context, customRemoteView, 4+"", R.id.imageViewNoti4);
		bindToggleClick(context, customRemoteView, 5+"", R.id.imageViewNoti5);
		bindToggleClick(context, customRemoteView, 6+"", R.id.imageViewNoti6);
		// The override runs last so it wins over the state just read; it is skipped when either id
		// is 0, as for plain refreshes.
		if((viewId !=0) && (imageId !=0)){
			customRemoteView.setImageViewResource(viewId, imageId);
		}
		
		builder.setContent(customRemoteView);
        builder.setOngoing(true);
		        
		Intent switchIntent = new Intent(context, FlashLightAlarmReceiver.class);
	    switchIntent.setAction("notification1_event_update");
	    // Flag 0 reuses any existing matching PendingIntent unchanged; this intent has no extras,
	    // so nothing stale can be carried along.
	    PendingIntent pendingSwitchIntent = PendingIntent.getBroadcast(context, 0,switchIntent, 0);
	    builder.setContentIntent(pendingSwitchIntent);
	    
	    NotificationManager notificationManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
	    // Reposting id 2 replaces the previous panel in place rather than adding a second one.
	    notificationManager.notify(2, builder.build());	
	}	
	
	/**
	 * Builds panel 3: the torch icon comes from the shared AppSettings state, then buttons 7 to 12
	 * are bound and the passed icon is applied.
	 */
	private void showFlashNotification(Context context, final int viewId, final int imageId) 
	{	
		NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
	    builder.setSmallIcon(R.drawable.ic_flash_light);
	    builder.setContentTitle("Notification live");
	    builder.setContentText("Touch to remove");
		
	    RemoteViews customRemoteView = new RemoteViews(context.getPackageName(), R.layout.notification2);
	    
	    // The on icon needs both an opened camera and torchOn, which matches the check in the
	    // toggle's off path.
	    if (flashController.cameraOpened && flashController.torchOn) {
	    	customRemoteView.setImageViewResource(R.id.imageViewNoti7, R.drawable.flash_on_noti);
		} else {
			customRemoteView.setImageViewResource(R.id.imageViewNoti7, R.drawable.flash_noti);
		}	
	    bindToggleClick(context,customRemoteView,7+"", R.id.imageViewNoti7);
	    bindToggleClick(context, customRemoteView,8+"", R.id.imageViewNoti8);
		bindToggleClick(context, customRemoteView,9+"", R.id.imageViewNoti9);
		bindToggleClick(context, customRemoteView,10+"", R.id.imageViewNoti10);
		bindToggleClick(context, customRemoteView,11+"", R.id.imageViewNoti11);
		bindToggleClick(context, customRemoteView,12+"", R.id.imageViewNoti12);
	    
		// This override is applied whatever the arguments are, including the 0, 0 that the refresh
		// actions pass.
		customRemoteView.setImageViewResource(viewId, imageId);
		builder.setContent(customRemoteView);
        builder.setOngoing(true);
        Intent switchIntent = new Intent(context, FlashLightAlarmReceiver.class);
	    switchIntent.setAction("notification1_event_update");
	    PendingIntent pendingSwitchIntent = PendingIntent.getBroadcast(context, 0,switchIntent,PendingIntent.FLAG_UPDATE_CURRENT);
	    builder.setContentIntent(pendingSwitchIntent);
	    NotificationManager notificationManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
	    notificationManager.notify(3, builder.build());	
	}
	
	/**
	 * Every button PendingIntent uses request code 0 and the same component, so each needs its own
	 * action string; intents that differ only in extras would match, and all buttons would share
	 * the first view_id.
	 */
	private static void bindToggleClick(Context context,RemoteViews customRemoteView, String action, int viewId) {
		Intent intent = new Intent(context, FlashLightAlarmReceiver.class);
		intent.setAction(action);
		//put extra for view id
		intent.putExtra("view_id", viewId);
		// With flag 0 an existing matching PendingIntent is returned unchanged; since action and
		// view_id go together, its extra is the same value anyway.
		PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, intent, 0);
		customRemoteView.setOnClickPendingIntent(viewId, pendingIntent);
	}
	
	/**
	 * Builds panel 5 for buttons 19 to 24; only the rotation-on and speaker-on icons come from
	 * system state, otherwise the layout's own images stay until the final override.
	 */
	private void showExtrasNotification(Context context, final int viewId, final int viewImageId) {
		NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
	    builder.setSmallIcon(R.drawable.notification_icon);
	    builder.setContentTitle("Notification live");
	    builder.setContentText("Touch to remove");
		
	    RemoteViews customRemoteView = new RemoteViews(context.getPackageName(), R.layout.notification5);
	    bindToggleClick(context, customRemoteView,19+"", R.id.imageViewNoti19);
		bindToggleClick(context, customRemoteView,20+"", R.id.imageViewNoti20);
		bindToggleClick(context, customRemoteView,21+"", R.id.imageViewNoti21);
		bindToggleClick(context, customRemoteView,22+"", R.id.imageViewNoti22);
		bindToggleClick(context, customRemoteView,23+"", R.id.imageViewNoti23);
		bindToggleClick(context, customRemoteView,24+"", R.id.imageViewNoti24);
		if (Settings.System.getInt(
				context.getContentResolver(),
				Settings.System.ACCELEROMETER_ROTATION, 0) == 1) {
			customRemoteView.setImageViewResource(R.id.imageViewNoti20, R.drawable.rotation_on);
		}		
		// Any music volume above 0 counts as on, the inverse of the toggle's "exactly 0 means off"
		// test.
		if (audioManager.getStreamVolume(AudioManager.STREAM_MUSIC) >0) {
			customRemoteView.setImageViewResource(R.id.imageViewNoti24, R.drawable.speaker_on);
		}	

		builder.setContent(customRemoteView);
        builder.setOngoing(true);
		Intent switchIntent = new Intent(context,FlashLightAlarmReceiver.class);
        switchIntent.setAction("notification1_event_update");
        // The override comes after the state-based icons, so the icon passed from a toggle wins
        // over a state that was just read.
        customRemoteView.setImageViewResource(viewId, viewImageId);
        PendingIntent pendingSwitchIntent = PendingIntent.getBroadcast(context, 0,switchIntent,PendingIntent.FLAG_UPDATE_CURRENT);
        builder.setContentIntent(pendingSwitchIntent);
	    NotificationManager notificationManager = (NotificationManager)context.getSystemService( Context.NOTIFICATION_SERVICE);
	    // Reposting id 5 replaces the extras panel in place.
	    notificationManager.notify(5, builder.build());
	}		
	
	//MOBILE DATA CONTROL
	
	private static void setMobileDataEnabled(Context context, boolean enabled)
		throws ClassNotFoundException, IllegalAccessException,NoSuchFieldException, NoSuchMethodException,
		InvocationTargetException {
	    System.out.println("DataConnectionService.setMobileDataEnabled() enabled " + enabled);
		final ConnectivityManager conman = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		
		// reach the hidden connectivity service through reflection
		@SuppressWarnings("rawtypes")
		Class conmanClass = Class.forName(conman.getClass().getName());
		
		
		Field iConnectivityManagerField = conmanClass.getDeclaredField("mService");
					// setAccessible is required because the field and the method are not public;
					// without it get and invoke throw IllegalAccessException.
					iConnectivityManagerField.setAccessible(true);
		
		Object iConnectivityManager = iConnectivityManagerField.get(conman);
		
		// The method is looked up on the concrete class of the service object, since
		// getDeclaredMethod finds only methods that class declares itself.
		Class iConnectivityManagerClass =  Class.forName(iConnectivityManager.getClass().getName());
		
		Method setMobileDataEnabledMethod = iConnectivityManagerClass.getDeclaredMethod("setMobileDataEnabled",Boolean.TYPE);
		 			setMobileDataEnabledMethod.setAccessible(true);
		 	
		 			// Errors thrown inside the target call come wrapped in
		 			// InvocationTargetException, which onReceive catches and rethrows to its outer
		 			// handler.
		 			setMobileDataEnabledMethod.invoke(iConnectivityManager,enabled);
	}
}
