/*
 * Static helpers that pass each call straight to the matching View method for animation-timed
 * posting, invalidation and accessibility importance, keeping those calls in one place.
 */
package app.core;

import android.view.View;
import android.view.ViewParent;

class ViewCompatHelper {
  public static void postOnAnimationCompat(View view, Runnable r) {
    view.postOnAnimation(r);
  }

  public static void postInvalidateAnimated(View view) {
    view.postInvalidateOnAnimation();
  }

  public static void postInvalidateRect(View view, int left, int top, int right, int bottom) {
    // postInvalidate queues a redraw of just this rectangle through the view's message queue
    // rather than drawing at once.
    view.postInvalidate(left, top, right, bottom);
  }

  public static int getAccessibilityImportance(View view) {
    return view.getImportantForAccessibility();
  }

  public static void setAccessibilityImportance(View view, int importance) {
    view.setImportantForAccessibility(importance);
  }

  public static ViewParent getParentForAccessibility(View view) {
    return view.getParentForAccessibility();
  }
}
