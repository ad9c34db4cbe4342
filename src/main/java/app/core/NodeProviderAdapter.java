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
      public AccessibilityNodeInfo createAccessibilityNodeInfo(int i) {
        return (AccessibilityNodeInfo) nodeProviderDelegate.createNodeInfo(i);
      }

      @Override
      public List<AccessibilityNodeInfo> findAccessibilityNodeInfosByText(
          String text, int i) {
        return (List<AccessibilityNodeInfo>) (List) nodeProviderDelegate.findNodesByText(text, i);
      }

      @Override
      public boolean performAction(int i, int i1, Bundle bundle) {
        return nodeProviderDelegate.performNodeAction(i, i1, bundle);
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
      Object createNodeInfo(int i);

      /**
       * Finds a list of objects modelled after AccessibilityNodeInfo.
       */
      List<Object> findNodesByText(String text, int i);

      /**
       * Performs an action on the given object.
       */
      boolean performNodeAction(int i, int i1, Bundle bundle);

  }
}
