package app.core;

import android.os.Bundle;
import android.view.accessibility.AccessibilityNodeInfo;
import android.view.accessibility.AccessibilityNodeProvider;

import java.util.List;

class NodeProviderAdapter {
  /**
   * Wraps a NodeProviderDelegate in an AccessibilityNodeProvider.
   */
  public static Object wrap(final NodeProviderDelegate nodeProviderDelegate) {
    return new AccessibilityNodeProvider() {
      @Override
      public AccessibilityNodeInfo createAccessibilityNodeInfo(int virtualViewId) {
        // The delegate must return an AccessibilityNodeInfo or null. Any other object throws
        // ClassCastException here.
        return (AccessibilityNodeInfo) nodeProviderDelegate.createNodeInfo(virtualViewId);
      }

      @Override
      public List<AccessibilityNodeInfo> findAccessibilityNodeInfosByText(
          String text, int virtualViewId) {
        // This is an unchecked cast through a raw List. A non-AccessibilityNodeInfo element only
        // fails when a caller reads it.
        return (List<AccessibilityNodeInfo>) (List) nodeProviderDelegate.findNodesByText(text, virtualViewId);
      }

      @Override
      public boolean performAction(int virtualViewId, int action, Bundle arguments) {
        return nodeProviderDelegate.performNodeAction(virtualViewId, action, arguments);
      }
    };
  }

  /**
   * Provides methods to satisfy the functionality of AccessibilityNodeProvider, but without the
   * use of AccessibilityNodeInfo objects.
   */
  interface NodeProviderDelegate {

      /**
       * Creates an object modelled after AccessibilityNodeInfo.
       */
      Object createNodeInfo(int virtualViewId);

      /**
       * Finds a list of objects modelled after AccessibilityNodeInfo.
       */
      List<Object> findNodesByText(String text, int virtualViewId);

      /**
       * Performs an action on the given object.
       */
      boolean performNodeAction(int virtualViewId, int action, Bundle arguments);

  }
}
