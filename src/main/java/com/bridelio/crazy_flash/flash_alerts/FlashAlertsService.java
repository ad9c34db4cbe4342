/*
 * Blinks the camera flash on a background thread. Each start is first checked against the
 * "battery_saver" threshold; if it passes, a message goes to a HandlerThread. The handler opens
 * the camera through the shared AppSettings instance when needed, does nothing while the torch is
 * on, and then toggles the flash. It stops after maxCount flashes, when stopLoop is called, or,
 * with "force_button", once the screen is off. maxCount and looping are static, so setMaxCount
 * must be called before starting; left at 0, no flash happens. counter is never reset, so the
 * limit covers every start during the service's life.
 */
package com.bridelio.crazy_flash.flash_alerts;

import android.app.Service;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.hardware.Camera;
import android.os.BatteryManager;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.PowerManager;
import android.os.Process;
import android.preference.PreferenceManager;

import app.core.AppSettings;

public class FlashAlertsService extends Service {

	private Looper looper;
	private ServiceHandler handler;
	private static volatile boolean looping;
	private int counter;
	private static int maxCount;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		HandlerThread handlerThread = new HandlerThread("ServiceStartArguments", Process.THREAD_PRIORITY_BACKGROUND);
		handlerThread.start();

		looper = handlerThread.getLooper();

		handler = new ServiceHandler(looper);
		// The sticky battery intent is read once here, so later starts compare against the level
		// from creation time.
		batteryStatus = registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
		prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());

	}



	private SharedPreferences prefs;
	private Intent batteryStatus;
	private PowerManager powerManager;
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {			

		// The threshold is stored as a string; with the default "10", a level of 8 stops this
		// start at once.
		int saverLevel = Integer.parseInt(prefs.getString("battery_saver", "10"));
		int level = batteryStatus.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
		if(level < saverLevel){
			stopSelf(startId);
			return START_STICKY_COMPATIBILITY;
		}

		powerManager = 	(PowerManager)getSystemService(POWER_SERVICE);

		Message msg = handler.obtainMessage();
		msg.arg1 = startId;
		handler.sendMessage(msg);		

		return START_STICKY; 
	}


	final class ServiceHandler extends Handler {

		private FlashAlertsService service;

		public ServiceHandler(Looper looper) {

			super(looper);		
			service = FlashAlertsService.this;


		}

		@Override
		public final void handleMessage(final Message msg) {
			
			if (AppSettings.instance == null) {
				AppSettings.instance = new AppSettings();
			}
			AppSettings appSettings = AppSettings.instance;
			if (!appSettings.cameraOpened) {
				try {
					appSettings.camera = Camera.open(0);
					appSettings.parameters = appSettings.camera.getParameters();
					appSettings.cameraOpened = true;
				}catch (Exception e) {
					appSettings.cameraOpened = false;
				}
			}
			if (appSettings.torchOn) {
				service.stopSelf(msg.arg1);
				return;
			}
			// Set on every message, so a stopLoop call made before the message runs has no effect.
			looping = true;
			boolean forceButton = service.prefs.getBoolean("force_button", false);
			// Post-increment: with maxCount 3, counter values 0, 1 and 2 pass, giving three
			// flashes. A failed check still increments counter.
			while (looping && service.counter++ < maxCount) {

				synchronized (this) {
					if (forceButton) {
						if (!powerManager.isScreenOn()) {
							// Only ends the loop after this iteration's flash completes.
							looping = false;
						}
					}	

					try {
						appSettings.turnOn();
					}catch(Exception e){
						service.stopSelf(msg.arg1);
						return;
					}								

					try {
						// Each flash lasts 1000 / n ms, half on and half off; the default of 2 gives
						// 250 ms on, 250 ms off.
						Thread.sleep((500/Integer.parseInt(service.prefs.getString("number_picker_list", "2"))));
					} catch (InterruptedException e) {
						e.printStackTrace();
					}


					appSettings.turnOff();
					try {
						Thread.sleep((500/Integer.parseInt(service.prefs.getString("number_picker_list", "2"))));
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}	
			}

			
			service.stopSelf(msg.arg1);

		}
	}

	/**
	 * Stops the loop after its current flash. The field is volatile so the flashing thread sees
	 * the change.
	 */
	public static void stopLoop(){
		looping = false;
	}
	
	/**
	 * Maximum number of on/off cycles, counted across all starts of one service instance.
	 */
	public static void setMaxCount(int max)     {
		maxCount = max;
	}

	@Override
	public void onDestroy() {
		// The flashing thread ends after the message it is running.
		looper.quit();
		super.onDestroy();
	}


}
