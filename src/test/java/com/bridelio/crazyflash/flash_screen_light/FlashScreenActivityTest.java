/*
 * Checks the screen light under Robolectric: FlashScreenActivity must open a full-brightness,
 * white, full-window view that stays on and toggles the system bars on tap, and FlashActivity on a
 * device without a flash must show the mode-select fragment and start the screen light.
 */
package com.bridelio.crazyflash.flash_screen_light;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.bridelio.crazyflash.FlashActivity;
import com.bridelio.crazyflash.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.core.AppListHelpers;
import app.core.AppSettings;
import app.core.ModeSelectFragment;

@RunWith(RobolectricTestRunner.class)
public class FlashScreenActivityTest
	{
	@Before
	public void setUp()
		{
		// Clears both static singletons so settings or a billing connection from earlier tests
		// cannot leak into these.
		AppSettings.instance = null;
		AppListHelpers.BillingService.mBillingService = null;
		}

	@Test
	public void opensBrightFullScreenAndTapTogglesSystemBars()
		{
		FlashScreenActivity activity = Robolectric.buildActivity(FlashScreenActivity.class).setup().get();
		WindowManager.LayoutParams l = activity.getWindow().getAttributes();
		// The window overrides brightness to full and keeps the screen on.
		assertEquals(WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_FULL, l.screenBrightness, 0f);
		assertTrue((l.flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
		// The first child of the content frame is the activity's own root view, which must be
		// white and as large as the decor view.
		View screen = ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
		View decor = activity.getWindow().getDecorView();
		assertEquals(Color.WHITE, ((ColorDrawable) screen.getBackground()).getColor());
		assertEquals(decor.getWidth(), screen.getWidth());
		assertEquals(decor.getHeight(), screen.getHeight());

		// the first tap hides the status and navigation bars; the second shows them only if the
		// controller's listener heard that they went
		int bars = View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
		screen.performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// Masking with bars isolates the two flags: both set gives bars, both cleared gives 0.
		assertEquals(bars, screen.getSystemUiVisibility() & bars);
		screen.performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(0, screen.getSystemUiVisibility() & bars);
		}

	@Test
	public void deviceWithoutFlashGetsModeSelectAndScreenLight()
		{
		// No camera-flash feature is declared here, so FlashActivity takes its no-flash path.
		FlashActivity activity = Robolectric.buildActivity(FlashActivity.class).setup().get();
		// Lets the fragment transaction commit before the content frame is looked up.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof ModeSelectFragment);
		assertEquals(View.INVISIBLE, activity.findViewById(R.id.imageSettings).getVisibility());
		// The screen light is started on open, without any tap.
		Intent started = shadowOf(activity).getNextStartedActivity();
		assertEquals(FlashScreenActivity.class.getName(), started.getComponent().getClassName());

		// the mode-select screen's power button opens the screen light again
		activity.findViewById(465).performClick();
		// A second start is queued after the first was taken at open, so the same queue yields it
		// next.
		assertEquals(FlashScreenActivity.class.getName(),
				shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		}
	}
