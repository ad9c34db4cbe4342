package app.core;

import android.widget.Toast;

/**
 * Shows message as a short toast (duration 0) using host.context.
 */
public final class ToastRunnable2 implements Runnable {
	private AppListHelpers.ServiceConnector host;
	private final String message;

	public ToastRunnable2(AppListHelpers.ServiceConnector host, String s) {
		this.host = host;
		message = s;
	}

	@Override
	public final void run() {
		Toast.makeText(host.context, message, 0).show();

	}
}
