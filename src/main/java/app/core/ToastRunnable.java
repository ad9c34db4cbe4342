/*
 * Runnable that shows a fixed message as a short toast, using the context held by the given
 * connector; run it on a thread with a looper, such as the main thread.
 */
package app.core;

import android.widget.Toast;

/**
 * Shows message as a short toast using host.context.
 */
public final class ToastRunnable implements Runnable {

    private AppListHelpers.ServiceConnector host;
    private final String message;

    public ToastRunnable(AppListHelpers.ServiceConnector host, String message) {
      this.host = host;
      this.message = message;
    }

    @Override
    public final void run() {
      Toast.makeText(host.context, message, Toast.LENGTH_SHORT).show();
    }
  }
