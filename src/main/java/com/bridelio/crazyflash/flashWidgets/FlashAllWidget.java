/*
 * Drives a home-screen widget with four buttons. onUpdate attaches a broadcast PendingIntent to
 * each button that carries the button's view id, and onReceive chooses what to do from that id.
 * The flash button turns the torch on or off through the AppSettings singleton: it opens the
 * camera on the first turn-on and releases it on turn-off, then tells the notification receiver
 * and the floating widget about the new state. The other three buttons launch FlashActivity with
 * an "all" extra that names the mode. Button looks change through partial updates, so the other
 * views in the layout keep their state.
 */
package com.bridelio.crazyflash.flashWidgets;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.hardware.Camera;
import android.preference.PreferenceManager;
import android.widget.RemoteViews;

import com.bridelio.crazy_flash.flash_light.FlashLightAlarmReceiver;
import com.bridelio.crazyflash.FlashActivity;
import com.bridelio.crazyflash.R;
import com.bridelio.crazyflash.flash_screen_light.FlashScreenActivity;

import app.core.AppSettings;
import app.core.FlashFloatWidget;

public class FlashAllWidget extends AppWidgetProvider {
    
	/**
	 * Process-wide AppSettings shared with WidgetUpdateService, so the torch and camera state set
	 * here is the state that service later redraws from.
	 */
	private AppSettings controller;

	/**
	 * The instance is created lazily the first time any receiver or the update service runs, and
	 * reused afterwards, so torch state lasts across separate taps.
	 */
	public FlashAllWidget()
	{
		if(AppSettings.instance == null)
		{
			AppSettings.instance = new AppSettings();
		}
		this.controller = AppSettings.instance;
	}
	

	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) 
	{
		final ComponentName thisWidget = new ComponentName(context, FlashAllWidget.class);
		// Every placed instance of this widget is rebuilt, not just the ids passed in, so each
		// copy gets the same four click intents.
		int[] allWidgetIds = appWidgetManager.getAppWidgetIds(thisWidget);
		for (int widgetId : allWidgetIds) 
		{
			RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.all_widget_layout);
			setupClickIntent(context, remoteViews, "flash", R.id.flash_image_view);

			setupClickIntent(context, remoteViews, "police", R.id.police_image_view);
			
			setupClickIntent(context, remoteViews, "candle", R.id.candle_image_view);
			
			setupClickIntent(context, remoteViews, "disco", R.id.disco_imageView);
			
			appWidgetManager.updateAppWidget(widgetId, remoteViews);
		}
	}


	@Override
	public void onReceive(Context context, Intent intent) 
	{
		super.onReceive(context, intent);
		// A broadcast without a "viewid" extra yields 0, which matches no case, so system
		// broadcasts such as widget updates end here after super.onReceive has handled them.
		int viewid = intent.getIntExtra("viewid", 0);
		
		switch(viewid)
		{
		case R.id.flash_image_view :
			
			// Devices without a camera flash fall back to a full-screen light activity. The button
			// is lit, the activity starts, and the button is set back straight away, so the
			// highlight is only brief.
			final boolean hasFlash = context.getPackageManager().hasSystemFeature( PackageManager.FEATURE_CAMERA_FLASH );
			if(hasFlash == false)
			{
					updateButtonState(context, R.id.flash_imageview_border, "#4df3ff", R.drawable.flashlight_f, R.id.flash_image_view);
					Intent screenLightIntent = new Intent(context, FlashScreenActivity.class);
					screenLightIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					context.startActivity(screenLightIntent);
					updateButtonState(context, R.id.flash_imageview_border, "#4c4c4c", R.drawable.flashlight_nf, R.id.flash_image_view);
					return;
			}
			
			// torchOn in the shared singleton decides the direction. When the torch is off, the
			// camera is opened if needed and the torch turned on; when it is on, the torch is
			// turned off and the camera freed.
			if( controller.torchOn == false )
	        {
				if(controller.cameraOpened == false)
				{
					try
					{
						controller.camera = Camera.open(0);
						controller.parameters = controller.camera.getParameters();
						controller.cameraOpened = true;
					}
					catch (Exception e)
					{
						// On failure cameraOpened stays false, but turnOn is still called below.
						controller.cameraOpened = false;
					}
				}
				
				
				controller.turnOn();
				updateButtonState(context, R.id.flash_imageview_border, "#4df3ff", R.drawable.flashlight_f, R.id.flash_image_view);
				
			
	        }
	        else
	        {
	        	controller.turnOff();
	        	
	        	// The camera is released only when cameraOpened is set, and the flag is then
	        	// cleared so the next turn-on opens the camera again.
	        	if(controller.cameraOpened)
				{
					try
					{
						controller.camera.stopPreview();
						controller.camera.release();
						controller.cameraOpened = false;
					}
					catch (Exception e)
					{
					}
				}
				
	        	
	        	updateButtonState(context, R.id.flash_imageview_border, "#4c4c4c", R.drawable.flashlight_nf, R.id.flash_image_view);
	        	
	        }
		
	        //Notification toggle
			
	        SharedPreferences prefs = context.getSharedPreferences("toggle_notification", 0);
			
	        // The refresh broadcast goes out only when box1 (the FlashLight toggle), the master
	        // switch and the purchase flag are all true, all three written by NotificationToggle
	        // into the same preferences.
	        if(prefs.getBoolean("box1", false) && prefs.getBoolean("state_toggle", false) && prefs.getBoolean("purchaseSettings", false)) 
	        {
	        	Intent updateFlashIntent = new Intent(context, FlashLightAlarmReceiver.class);
				updateFlashIntent.setAction("updateFlash");
				context.sendBroadcast(updateFlashIntent);
			}
	        
	        // The floating widget's icon is redrawn only when its setting is on, so it matches the
	        // new torch state.
	        boolean floatWdgtOn = PreferenceManager.getDefaultSharedPreferences(context).getBoolean("float_widget_key", false);
	        
	        if(floatWdgtOn)
	        {
	        	FlashFloatWidget.getInstance(context).refreshIcon();
	        }
			break;
			
		case R.id.police_image_view :
			
			
			// Each mode button shows its lit look while FlashActivity is launched with "all" set
			// to the mode, then goes back to its unlit look.
			updateButtonState(context, R.id.police_imageView_border, "#4df3ff", R.drawable.police_f, R.id.police_image_view);
			Intent policeIntent = new Intent(context, FlashActivity.class);
			policeIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			policeIntent.putExtra("all", "police");
			context.startActivity(policeIntent);
			updateButtonState(context, R.id.police_imageView_border, "#4c4c4c", R.drawable.police_nf, R.id.police_image_view);
			break;
			
		case R.id.candle_image_view:
			
			updateButtonState(context, R.id.candle_imageView_border, "#4df3ff", R.drawable.candle_f, R.id.candle_image_view);
			Intent candleIntent = new Intent(context, FlashActivity.class);
			candleIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			candleIntent.putExtra("all", "candle");
			context.startActivity(candleIntent);
			updateButtonState(context, R.id.candle_imageView_border, "#4c4c4c", R.drawable.candle_nf, R.id.candle_image_view);
			break;
			
		case R.id.disco_imageView:
					
			updateButtonState(context, R.id.disco_imageView_border, "#4df3ff", R.drawable.disco_f, R.id.disco_imageView);
			Intent discoIntent = new Intent(context, FlashActivity.class);
			discoIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			discoIntent.putExtra("all", "disco");
			context.startActivity(discoIntent);
			updateButtonState(context, R.id.disco_imageView_border, "#4c4c4c", R.drawable.disco_nf, R.id.disco_imageView);
			break;
		}
	
		
	}
	
	/**
	 * Builds a fresh RemoteViews holding only the border colour and the image, and applies it to
	 * every instance with partiallyUpdateAppWidget, so the click intents set in onUpdate are kept.
	 */
	private static void updateButtonState(Context context, int idToUpdate, String color, int drawableResourceId, int imageViewId) {
		RemoteViews remoteViews = new RemoteViews(context.getPackageName(),
				R.layout.all_widget_layout);
		ComponentName thisWidget = new ComponentName(context, FlashAllWidget.class);

		remoteViews.setInt(idToUpdate, "setBackgroundColor", Color.parseColor(color));
		remoteViews.setImageViewResource(imageViewId, drawableResourceId);

		AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
		appWidgetManager.partiallyUpdateAppWidget(appWidgetManager.getAppWidgetIds(thisWidget), remoteViews);
	}

	private static void setupClickIntent(Context context, RemoteViews remoteViews, String intentAction, int viewId) {
		Intent intent = new Intent(context, FlashAllWidget.class);
		intent.setAction(intentAction);
		intent.putExtra("viewid", viewId);
		// Request code and flags are 0 for all four buttons. The distinct actions keep the
		// PendingIntents apart, because intents that differ only in extras count as equal and
		// would share the first one's viewid.
		PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, intent, 0);
		remoteViews.setOnClickPendingIntent(viewId, pendingIntent);
	}
}
