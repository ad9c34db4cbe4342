/*
 * Creates one process-wide full wake lock on the first call and returns that same lock afterwards.
 * The method is synchronized, so concurrent first calls create only one lock. Because the lock is
 * reference counted, each acquire needs its own release.
 */
package app.core;

import android.content.Context;
import android.os.PowerManager;
import android.support.v4.app.FragmentActivity;

public final class WakeLockHolder {
	private static PowerManager.WakeLock wakeLock = null;

	public synchronized static PowerManager.WakeLock getWakeLock(FragmentActivity activity) {
		if (wakeLock == null) {
			PowerManager powerManager = (PowerManager) activity.getSystemService(Context.POWER_SERVICE);
			wakeLock = powerManager.newWakeLock(PowerManager.FULL_WAKE_LOCK, "myWkaeLock");
			wakeLock.setReferenceCounted(true);
		}
		return wakeLock;
	}
}
