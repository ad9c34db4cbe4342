package com.bridelio.crazy_flash.flash_alerts;

import android.service.notification.NotificationListenerService;
import android.service.notification.StatusBarNotification;

import java.util.ArrayList;

import app.core.BitmapLoader;

/**
 * Starts the flash alert for a notification of an app chosen in AppListActivity ("listchecked").
 */
public class AppNotificationListener extends NotificationListenerService {

	@Override
	public void onNotificationPosted(StatusBarNotification sbn) {
		// The file is read again for every notification, so a change saved in AppListActivity
		// applies to the next one.
		ArrayList<String> chosen = (ArrayList<String>) BitmapLoader.loadObjectFromFile(this, "listchecked");
		// An app not chosen, or no saved list, passes false, so it never flashes.
		CallSmsReceiver.startAlert(this, chosen != null && chosen.contains(sbn.getPackageName()));
	}
}
