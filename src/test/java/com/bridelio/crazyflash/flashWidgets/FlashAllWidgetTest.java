/*
 * Tests the all-in-one home-screen widget through Robolectric's widget manager. A custom shadow
 * applies partial widget updates onto the inflated widget view, so each test can read the widget's
 * border color and icon after a click or a service run. The tests cover four paths: tapping the
 * flash button toggles the torch and its look; each mode button starts the main activity with a
 * mode extra; without a flash, the button opens the screen light; and a torch change made on the
 * flash screen reaches the widget through WidgetUpdateService.
 */
package com.bridelio.crazyflash.flashWidgets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.hardware.Camera;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RemoteViews;

import com.bridelio.crazyflash.FlashActivity;
import com.bridelio.crazyflash.R;
import com.bridelio.crazyflash.flash_screen_light.FlashScreenActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAppWidgetManager;

import app.core.AppSettings;
import app.core.FlashThemeFragment;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = FlashAllWidgetTest.PartialUpdateShadow.class)
public class FlashAllWidgetTest
	{
	/** Robolectric's widget manager lacks partial updates: apply them onto the widget's view, as a launcher does. */
	@Implements(AppWidgetManager.class)
	public static class PartialUpdateShadow extends ShadowAppWidgetManager
		{
		/**
		 * Reapplies the RemoteViews onto the view Robolectric inflated for each id. Without this,
		 * changes sent by partial update would never reach the view the tests inspect.
		 */
		@Implementation
		protected void partiallyUpdateAppWidget(int[] ids, RemoteViews views)
			{
			for (int id : ids)
				views.reapply(RuntimeEnvironment.getApplication(), getViewFor(id));
			}

		@Implementation
		protected void partiallyUpdateAppWidget(int id, RemoteViews views)
			{
			// Single-id form; it wraps the id in an array and uses the array form.
			partiallyUpdateAppWidget(new int[] { id }, views);
			}
		}

	/**
	 * Border colors the widget is expected to show with the torch on (CYAN) and with it off
	 * (GREY).
	 */
	private static final int CYAN = Color.parseColor("#4df3ff"), GREY = Color.parseColor("#4c4c4c");

	private Application app;
	private View widget;

	@Before
	public void setUp()
		{
		app = RuntimeEnvironment.getApplication();
		// Robolectric keeps one FlashAllWidget per run, made with the app, holding AppSettings.instance as it
		// was then: keep that holder (one process-wide holder, as on a device) and only turn its torch state off.
		if (AppSettings.instance == null)
			AppSettings.instance = new AppSettings();
		// Only the torch fields are reset, so the holder the widget took at startup stays the one
		// the tests read.
		AppSettings.instance.torchOn = false;
		AppSettings.instance.cameraOpened = false;
		ShadowAppWidgetManager manager = shadowOf(AppWidgetManager.getInstance(app));
		// createWidget runs the provider for a new widget id, and getViewFor returns the view
		// inflated for it. That view is the one the shadow above updates.
		widget = manager.getViewFor(manager.createWidget(FlashAllWidget.class, R.layout.all_widget_layout));
		}

	private void tap(int id)
		{
		widget.findViewById(id).performClick();
		// The click fires the widget's pending intent; idling lets the resulting broadcast and its
		// update run.
		shadowOf(Looper.getMainLooper()).idle();
		}

	/**
	 * Checks the look by comparing the border's ColorDrawable color and the resource id the icon
	 * drawable was created from.
	 */
	private void assertLook(int border, int icon)
		{
		assertEquals(border, ((ColorDrawable) widget.findViewById(R.id.flash_imageview_border).getBackground()).getColor());
		assertEquals(icon, shadowOf(((ImageView) widget.findViewById(R.id.flash_image_view)).getDrawable()).getCreatedFromResId());
		}

	@Test
	public void flashButtonTogglesTorchAndItsLook()
		{
		// With the flash feature present, the tap drives the camera torch; the test below covers
		// the case without it.
		shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_FLASH, true);
		tap(R.id.flash_image_view);
		Camera camera = AppSettings.instance.camera;
		assertEquals(Camera.Parameters.FLASH_MODE_TORCH, camera.getParameters().getFlashMode());
		assertLook(CYAN, R.drawable.flashlight_f);

		// the partial update left the click intent in place: the same button turns it off
		tap(R.id.flash_image_view);
		assertEquals(Camera.Parameters.FLASH_MODE_OFF, camera.getParameters().getFlashMode());
		// Turning the torch off also releases the camera.
		assertTrue(shadowOf(camera).isReleased());
		assertLook(GREY, R.drawable.flashlight_nf);
		}

	@Test
	public void modeButtonsOpenTheirScreens()
		{
		int[] buttons = { R.id.police_image_view, R.id.candle_image_view, R.id.disco_imageView };
		String[] modes = { "police", "candle", "disco" };
		// For each mode button, the tap must start FlashActivity with that mode's name in the
		// "all" extra, and the button must still have its click listener afterwards.
		for (int i = 0; i < 3; i++)
			{
			tap(buttons[i]);
			Intent started = shadowOf(app).getNextStartedActivity();
			assertEquals(FlashActivity.class.getName(), started.getComponent().getClassName());
			assertEquals(modes[i], started.getStringExtra("all"));
			assertTrue(widget.findViewById(buttons[i]).hasOnClickListeners());
			}
		}

	@Test
	public void withoutFlashTheFlashButtonOpensScreenLight()
		{
		// No flash feature is set in this test, so the tap opens FlashScreenActivity and the torch
		// state and look stay off.
		tap(R.id.flash_image_view);
		assertEquals(FlashScreenActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
		assertFalse(AppSettings.instance.torchOn);
		assertLook(GREY, R.drawable.flashlight_nf);
		}

	@Test
	public void updateServiceRedrawsFlashButtonAfterTorchChangesElsewhere() throws Exception
		{
		// the user turns the torch on with the flash screen's control, which asks the widgets to redraw
		shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_FLASH, true);
		FlashActivity activity = Robolectric.buildActivity(FlashActivity.class).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		View control = ((FlashThemeFragment) activity.getSupportFragmentManager().findFragmentById(R.id.content_frame)).currentView;
		// Clears earlier service starts so the next started service is the one caused by the touch
		// below.
		shadowOf(app).clearStartedServices();
		DisplayMetrics screen = app.getResources().getDisplayMetrics();
		// A down and an up just above the screen center toggle the control; the assertion below
		// shows the torch is on afterwards.
		control.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, screen.widthPixels / 2, screen.heightPixels / 2 - 50, 0));
		control.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, screen.widthPixels / 2, screen.heightPixels / 2 - 50, 0));
		assertTrue(AppSettings.instance.torchOn);
		Intent update = shadowOf(app).getNextStartedService();
		assertEquals(WidgetUpdateService.class.getName(), update.getComponent().getClassName());
		// The service is built from the captured intent and started.
		WidgetUpdateService service = Robolectric.buildService(WidgetUpdateService.class, update)
				.create().startCommand(0, 1).get();
		// an IntentService works on its own thread and stops itself when done
		for (int i = 0; i < 250 && !shadowOf(service).isStoppedBySelf(); i++)
			Thread.sleep(20);
		assertLook(CYAN, R.drawable.flashlight_f);
		// The redraw must keep the flash button's click listener, so the widget still responds
		// after the update.
		assertTrue(widget.findViewById(R.id.flash_image_view).hasOnClickListeners());
		}
	}
