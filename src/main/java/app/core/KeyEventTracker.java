/*
 * Static helper that calls startTracking on the given key event.
 */
package app.core;

import android.view.KeyEvent;

class KeyEventTracker {
    public static void startTracking(KeyEvent event) {
      event.startTracking();
    }
  }
