/*
 * Wraps a callback that deals only in plain Objects as a platform AccessibilityNodeProvider. Each
 * provider method passes its view id, text or action straight to the callback and casts the result
 * back to node-info types.
 */
package app.core;

import android.os.Bundle;
import android.view.accessibility.AccessibilityNodeInfo;
import android.view.accessibility.AccessibilityNodeProvider;

import java.util.List;

class AccessibilityNodeProviderBridge {

	public static Object createProvider(final NodeProviderCallback callback) {
		return new AccessibilityNodeProvider() {
			@Override
			public final AccessibilityNodeInfo createAccessibilityNodeInfo(int virtualViewId) {
				return (AccessibilityNodeInfo) callback.createNodeInfo(virtualViewId);
			}

			@Override
			public final List<AccessibilityNodeInfo> findAccessibilityNodeInfosByText(String text,
					int virtualViewId) {
				// The cast through List<?> relabels the same list without copying it, so a
				// non-node element fails only when a caller reads it.
				return (List<AccessibilityNodeInfo>) (List<?>) callback.findNodesByText(text,
						virtualViewId);
			}

			@Override
			public final boolean performAction(int virtualViewId, int action, Bundle arguments) {
				return callback.performAction(virtualViewId, action, arguments);
			}
		};
	}

	interface NodeProviderCallback {
		public Object createNodeInfo(int virtualViewId);

		public List<Object> findNodesByText(String text,
				int virtualViewId);

		public boolean performAction(int virtualViewId, int action,
				Bundle arguments);
	}

}
