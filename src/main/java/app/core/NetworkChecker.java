/*
 * Reports whether a Wi-Fi or mobile network is connected, checking Wi-Fi first. A type the device
 * lacks gives a null NetworkInfo and counts as not connected; no other network types are checked.
 */
package app.core;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.bridelio.crazyflash.FlashActivity;

public final class NetworkChecker {

	/**
	 * Checks whether user is connected to Network or not
	 */
	public static boolean isOnline(FlashActivity context) {

		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

		NetworkInfo netInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		if (netInfo != null && netInfo.isConnected()) {
			return true;
		}
		netInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		if (netInfo != null && netInfo.isConnected()) {
			return true;
		}
		return false;
	}
}
