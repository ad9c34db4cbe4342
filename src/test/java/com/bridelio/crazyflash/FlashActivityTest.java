/*
 * Launches the main activity with a saved theme value and checks its action bar and flash screen.
 * The action bar must show only its custom view, which holds the title, the drawer icon and the
 * settings icon. The content frame's fragment must show a PigiView with the camera opened. Pausing
 * the activity must hide both icons, and resuming must show them again.
 */
package com.bridelio.crazyflash;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActionBar;
import android.app.Application;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import app.core.AppListHelpers;
import app.core.AppSettings;
import app.core.FlashThemeFragment;
import app.core.PigiView;

/**
 * The launcher: the action bar's custom view and the saved theme's flash screen.
 */
@RunWith(RobolectricTestRunner.class)
public class FlashActivityTest
	{
	private Application app;

	@Before
	public void setUp()
		{
		app = RuntimeEnvironment.getApplication();
		shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_FLASH, true);
		// Static holders are cleared so the launch opens its own camera and settings holder.
		AppSettings.instance = null;
		AppListHelpers.BillingService.mBillingService = null;
		}

	@Test
	public void launcherShowsTheActionBarAndTheSavedThemesFlashScreen()
		{
		// Stores 9 as the saved "path" before launch; the assertions below expect this value to
		// bring up a PigiView.
		app.getSharedPreferences("savepath", Context.MODE_PRIVATE).edit().putInt("path", 9).commit();
		final ActivityController<FlashActivity> controller = Robolectric.buildActivity(FlashActivity.class).setup();
		shadowOf(Looper.getMainLooper()).idle();
		final FlashActivity activity = controller.get();

		final ActionBar bar = activity.getActionBar();
		assertTrue(bar.isShowing());
		// Masks three display flags, so the check passes only when the custom view is shown and
		// both the title and home flags are off.
		assertEquals(ActionBar.DISPLAY_SHOW_CUSTOM, bar.getDisplayOptions()
				& (ActionBar.DISPLAY_SHOW_CUSTOM | ActionBar.DISPLAY_SHOW_TITLE | ActionBar.DISPLAY_SHOW_HOME));
		assertEquals("Crazy Flash", ((TextView) bar.getCustomView().findViewById(R.id.textTitleHeader)).getText());
		assertEquals(View.VISIBLE, bar.getCustomView().findViewById(R.id.imageDrawerIcon).getVisibility());
		assertEquals(View.VISIBLE, bar.getCustomView().findViewById(R.id.imageSettings).getVisibility());

		final FlashThemeFragment screen = (FlashThemeFragment) activity.getSupportFragmentManager()
				.findFragmentById(R.id.content_frame);
		assertTrue(screen.currentView instanceof PigiView);
		assertTrue(screen.currentView.isShown());
		// The camera is opened once the flash screen is up.
		assertNotNull(AppSettings.instance.camera);

		// Leaving for another app hides the bar's icons; coming back shows them again.
		controller.pause();
		assertEquals(View.INVISIBLE, activity.findViewById(R.id.imageDrawerIcon).getVisibility());
		assertEquals(View.INVISIBLE, activity.findViewById(R.id.imageSettings).getVisibility());
		controller.resume();
		assertEquals(View.VISIBLE, activity.findViewById(R.id.imageDrawerIcon).getVisibility());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.imageSettings).getVisibility());
		}
	}
