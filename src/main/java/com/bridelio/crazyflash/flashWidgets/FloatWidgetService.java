/*
 * Runs a background loop that checks every two seconds which app owns the top task. When that
 * changes, it posts a message to a Handler on the main thread, which shows or removes the floating
 * flash widget. The overlay is shown when another app is in front and the purchase flag is set,
 * and removed when this app comes back to the front. hidden remembers the last message sent, and
 * running lets onDestroy end the loop.
 */
package com.bridelio.crazyflash.flashWidgets;

import android.app.ActivityManager;
import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;

import java.util.List;

import app.core.FlashFloatWidget;

public class FloatWidgetService extends Service
{
	ActivityManager activityManager; 
	FloatHandler handler;
	private Thread thread;
	/**
	 * Volatile so that the false written by onDestroy on the main thread is seen by the loop,
	 * which then exits after its current sleep.
	 */
	volatile boolean running;
	boolean hidden;
	
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
		
		// Created in onCreate so the handler is bound to the main looper, and handleMessage runs
		// on the UI thread where the window views can be changed.
		handler = new FloatHandler();
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Repeated start commands reuse the one loop thread instead of starting another.
		if ( thread == null && !running )
		{
			running = true;
			activityManager = (ActivityManager)getSystemService( ACTIVITY_SERVICE );
			
			thread = new Thread(new Runnable(){
				@Override
				public void run(){
					while ( running )
					{
						Log.e( "widget", "update" );
						
					    try 
					    {
							Thread.sleep(2000);
							
						}
					    catch (InterruptedException e1) {
							
							e1.printStackTrace();
						} 
					    
						// Asks for at most one task, the one in front.
						List< ActivityManager.RunningTaskInfo > taskInfo = activityManager.getRunningTasks(1);
						
						// hidden keeps show and remove from repeating: a message is sent only when
						// the foreground state changes. No task listed means this app has none.
						if ( ( taskInfo.isEmpty() || !taskInfo.get( 0 ).topActivity.getPackageName().equals( "com.bridelio.crazyflash" ) ) && !hidden )
						{
						    Message msg = handler.obtainMessage();
						    msg.arg1 = 1;
						   
							boolean savePurchasePrefs = getSharedPreferences("toggle_notification", 0).getBoolean("purchaseSettings", false);
						    // Without the purchase flag nothing is sent and hidden stays false, so
						    // the same check runs again every cycle.
						    if(savePurchasePrefs)
						    {
						    	handler.sendMessage(msg);
							    hidden = true;
						    }
						    
						}
						else 
						{
							if ( !taskInfo.isEmpty() && taskInfo.get( 0 ).topActivity.getPackageName().equals( "com.bridelio.crazyflash" ) && hidden )
							{
							    Message msg = handler.obtainMessage();
							    msg.arg1 = 0;
								handler.sendMessage(msg);
								hidden = false;
							}
						}
					}
				}
			});
			thread.start();
		}
		
		// START_STICKY asks the system to recreate the service after it is killed, and the
		// recreated service starts the loop again.
		return Service.START_STICKY;
	}
	
	@Override
	public void onDestroy() {
		Log.e( "ondes", "" + hidden );
		running = false;
		super.onDestroy();
	}
	
	final class FloatHandler extends Handler 
	{
		private FlashFloatWidget overlay;
		private FloatWidgetService service;
		private FloatHandler(){
			overlay	= FlashFloatWidget.getInstance( FloatWidgetService.this );
			service = FloatWidgetService.this;
		}
		@Override
		public final void handleMessage(Message msg) 
		{
			Log.e( "package", "" + service.activityManager.getRunningTasks(1) );
			
			if ( msg.arg1 == 1 )
			{
				overlay.show();
			}
			else if ( msg.arg1 == 0 )
			{
				// take the floating view off the window
				try
				{
					// The icon is removed only if one exists, and any exception from removeView is
					// ignored.
					if ( overlay.icon != null )
					{
						overlay.windowManager.removeView( overlay.icon );
					}
				}
				catch (Exception e1)
				{
				}
			}
		} 
	}
}
