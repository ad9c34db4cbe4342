package app.core;

import android.view.View;
import android.view.WindowManager;

import com.bridelio.crazyflash.flash_screen_light.FlashScreenActivity;

/**
 * The system-UI controller for platforms without system UI flags: the window is laid out over the
 * whole screen and the status bar is hidden or shown through the window's fullscreen flag.
 * FullscreenController extends it for the platforms that have the flags.
 */
public class LegacySystemUiController extends SystemUiController
	{
	/**
	 * The mode argument is not used; the base constructor always sets 6.
	 */
	protected LegacySystemUiController(FlashScreenActivity activity, View view, int mode)
		{
		super(activity, view, mode);
		}

	/**
	 * Unless mode bit 1 is set, lays the window out in the whole screen.
	 */
	public void enable()
		{
		// 6 is binary 110, bit 1 clear, so this branch always runs.
		if ((mode & 1) == 0)
			{
			activity.getWindow().setFlags(
					WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
							| WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS,
					WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
							| WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
			}
		}

	/**
	 * Hides the system UI: with mode bit 2 the window goes fullscreen.
	 */
	public void disable()
		{
		// Bit 2 is set in 6, so the status bar is hidden.
		if ((mode & 2) != 0)
			{
			activity.getWindow().setFlags(
					WindowManager.LayoutParams.FLAG_FULLSCREEN,
					WindowManager.LayoutParams.FLAG_FULLSCREEN);
			}
		// The listener hears false even when mode leaves the flags untouched.
		listener.onVisibilityChanged(false);
		}

	/**
	 * Shows the system UI again.
	 */
	@Override
	public void show()
		{
		if ((mode & 2) != 0)
			{
			// Value 0 with mask FLAG_FULLSCREEN clears only that flag.
			activity.getWindow().setFlags(0, WindowManager.LayoutParams.FLAG_FULLSCREEN);
			}
		listener.onVisibilityChanged(true);
		}

	/**
	 * Hides the system UI, as disable does.
	 */
	@Override
	public void hide()
		{
		disable();
		}
	}
