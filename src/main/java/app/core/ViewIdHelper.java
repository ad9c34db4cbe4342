/*
 * Casts an opaque node to AccessibilityNodeInfo and returns its view id resource name.
 */
package app.core;

import android.view.accessibility.AccessibilityNodeInfo;

class ViewIdHelper {
    public static String getViewIdName(Object nativeNodeInfo) {
      return ((AccessibilityNodeInfo)nativeNodeInfo).getViewIdResourceName();
    }
  }
