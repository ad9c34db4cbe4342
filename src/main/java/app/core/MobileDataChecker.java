/*
 * Reads the mobile-data setting by calling getMobileDataEnabled on the connectivity service
 * through reflection.
 */
package app.core;

import android.content.Context;
import android.net.ConnectivityManager;

import java.lang.reflect.Method;

public final class MobileDataChecker {
	/**
	 * Checks through reflection whether mobile data is enabled
	 */
	public static boolean isMobileDataEnabled(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

		try {
			Class<?> c = Class.forName(cm.getClass().getName());
			// getDeclaredMethod looks only at the service's concrete class. If the method is
			// absent or the call throws, the trace is printed and false returned.
			Method m = c.getDeclaredMethod("getMobileDataEnabled");
			m.setAccessible(true);
			return (Boolean) m.invoke(cm);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return false;
	}
}
