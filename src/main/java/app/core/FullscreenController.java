package app.core;

import android.annotation.TargetApi;
import android.os.Build;
import android.view.View;
import android.view.WindowManager;

import com.bridelio.crazyflash.flash_screen_light.FlashScreenActivity;

/**
 * Hides the system UI in low-profile mode and reports visibility changes to the listener.
 */
@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public final class FullscreenController extends LegacySystemUiController {
	private boolean systemUiVisible = true;
	private int showFlags = View.SYSTEM_UI_FLAG_VISIBLE;
	private int hideFlags = View.SYSTEM_UI_FLAG_LOW_PROFILE;
	private int watchFlags = View.SYSTEM_UI_FLAG_LOW_PROFILE;

	private final View.OnSystemUiVisibilityChangeListener visibilityListener = new View.OnSystemUiVisibilityChangeListener() {

		@Override
		public final void onSystemUiVisibilityChange(final int visibility) {
			// The system UI counts as hidden when any watched flag is set. Below API 16 the action
			// bar and window fullscreen flag are toggled as well.
			if ((visibility & watchFlags) != 0) {
				if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
					activity.getActionBar().hide();
					activity.getWindow().setFlags(
							WindowManager.LayoutParams.FLAG_FULLSCREEN,
							WindowManager.LayoutParams.FLAG_FULLSCREEN);
				}
				listener.onVisibilityChanged(false);
				systemUiVisible = false;
			} else {
				// When the system UI becomes visible, the show flags are reapplied so the layout
				// flags stay in effect.
				view.setSystemUiVisibility(showFlags);
				if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
					activity.getActionBar().show();
					activity.getWindow()
							.setFlags(
									0,
									WindowManager.LayoutParams.FLAG_FULLSCREEN);
				}
				listener.onVisibilityChanged(true);
				systemUiVisible = true;
			}
		}
	};

	protected FullscreenController(FlashScreenActivity activity, View view,
			int flags) {
		// The flags argument is ignored and 6 is always passed up, so both branches below run once
		// the superclass stores it in this.mode.
		super(activity, view, 6);

		// Bit 2 adds status-bar fullscreen to the layout and hide flags.
		if ((this.mode & 2) != 0) {
			showFlags |= View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
			hideFlags |= View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
					| View.SYSTEM_UI_FLAG_FULLSCREEN;
		}
		// Mask 6 covers bits 2 and 4, so either bit also hides the navigation bar and watches it.
		if ((this.mode & 6) != 0) {
			showFlags |= View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION;
			hideFlags |= View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
					| View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
			watchFlags |= View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
		}
	}

	/**
	 * Enabling only registers the listener; hiding is applied in disable.
	 */
	@Override
	public final void enable() {
		view.setOnSystemUiVisibilityChangeListener(visibilityListener);
	}

	@Override
	public final void disable() {
		// Applying the hide flags triggers the listener, which then reports the system UI as
		// hidden.
		view.setSystemUiVisibility(hideFlags);
	}

	/**
	 * Applying the show flags brings the system UI back; the listener then reports it as shown.
	 */
	@Override
	public final void show() {
		view.setSystemUiVisibility(showFlags);
	}
}
