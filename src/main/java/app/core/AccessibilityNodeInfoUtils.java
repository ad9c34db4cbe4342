/*
 * Static helpers that take node info as a plain Object, cast it to AccessibilityNodeInfo and
 * forward to its visibility, movement-granularity and accessibility-focus getters and setters. Any
 * non-node argument throws ClassCastException.
 */
package app.core;

import android.view.accessibility.AccessibilityNodeInfo;

class AccessibilityNodeInfoUtils {

	public static boolean isVisibleToUser(Object info) {
		return ((AccessibilityNodeInfo) info).isVisibleToUser();
	}

	public static void setVisibleToUser(Object info, boolean visible) {
		((AccessibilityNodeInfo) info).setVisibleToUser(visible);
	}

	/**
	 * granularities is a bit mask built from the AccessibilityNodeInfo MOVEMENT_GRANULARITY_*
	 * flags.
	 */
	public static void setMovementGranularities(Object info, int granularities) {
		((AccessibilityNodeInfo) info).setMovementGranularities(granularities);
	}

	public static int getMovementGranularities(Object info) {
		return ((AccessibilityNodeInfo) info).getMovementGranularities();
	}

	public static boolean isAccessibilityFocused(Object info) {
		return ((AccessibilityNodeInfo) info).isAccessibilityFocused();
	}

	public static void setAccessibilityFocused(Object info,
			boolean isAccessibilityFocused) {
		((AccessibilityNodeInfo) info).setAccessibilityFocused(isAccessibilityFocused);
	}

}
