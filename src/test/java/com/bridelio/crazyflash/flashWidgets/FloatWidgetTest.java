/*
 * Runs the floating overlay service and checks its single overlay window. The front helper sets
 * the task Robolectric's ActivityManager reports as on top, and the service's polling thread shows
 * or removes the overlay from that. The overlayWhen helper waits up to 6 s for the window manager
 * to hold the expected number of views. The tests tap the overlay to toggle the torch, wait for it
 * to dim, drag it, and bring this app back to the front. The overlay appears only after the
 * "settings_pro" purchase is recorded and the float widget preference is on.
 */
package com.bridelio.crazyflash.flashWidgets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import com.android.vending.billing.StoreStandIn;
import com.bridelio.crazyflash.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.util.ReflectionHelpers;

import java.util.Collections;
import java.util.List;

import app.core.AppSettings;
import app.core.FlashFloatWidget;
import app.core.Purchased;

@RunWith(RobolectricTestRunner.class)
public class FloatWidgetTest
	{
	private Application app;
	private ServiceController<FloatWidgetService> service;

	@Before
	public void setUp()
		{
		// StoreStandIn state, the settings holder and FlashFloatWidget's private static instance
		// are cleared so nothing from an earlier test carries over.
		StoreStandIn.reset();
		app = RuntimeEnvironment.getApplication();
		AppSettings.instance = null;
		ReflectionHelpers.setStaticField(FlashFloatWidget.class, "instance", null);
		// The float widget preference is turned on for every test; whether the overlay shows then
		// depends on the purchase.
		PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("float_widget_key", true).commit();
		}

	@After
	public void tearDown() throws InterruptedException
		{
		// the polling thread ends after its current 2 s sleep
		service.destroy();
		((Thread) ReflectionHelpers.getField(service.get(), "thread")).join(3000);
		}

	/** The app on top, as ActivityManager reports it. */
	private void front(String packageName)
		{
		// Reports a single task whose top activity belongs to the given package.
		ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
		task.topActivity = new ComponentName(packageName, "Top");
		shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(task));
		}

	/** The overlay's windows after the service's 2 s polls (up to 6 s). */
	private List<View> overlayWhen(int count) throws InterruptedException
		{
		// Polls at most 60 × 100 ms = 6 s, idling the main looper each time so window changes
		// posted there take effect. It returns the current views even if the count was never
		// reached, leaving the failure to the caller's assertion.
		ShadowWindowManagerImpl windows = Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE));
		for (int i = 0; i < 60 && windows.getViews().size() != count; i++)
			{
			Thread.sleep(100);
			shadowOf(Looper.getMainLooper()).idle();
			}
		return windows.getViews();
		}

	private static int image(View icon)
		{
		// Identifies the icon's state by the resource id its drawable was created from.
		return shadowOf(((ImageView) icon).getDrawable()).getCreatedFromResId();
		}

	private static void touch(View icon, int action, float x, float y)
		{
		// Down time and event time are both set to the current uptime for each touch.
		long now = SystemClock.uptimeMillis();
		icon.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
		shadowOf(Looper.getMainLooper()).idle();
		}

	@Test
	public void overlayShowsOutsideTheAppTogglesTorchMovesAndDims() throws Exception
		{
		Purchased.owned(app, "settings_pro");
		// The holder is cleared after recording the purchase, so no holder from before the
		// purchase carries over into the service.
		AppSettings.instance = null;
		front("com.other.app");
		service = Robolectric.buildService(FloatWidgetService.class, new Intent(app, FloatWidgetService.class)).create().startCommand(0, 1);
		List<View> shown = overlayWhen(1);
		assertEquals(1, shown.size());
		View icon = shown.get(0);
		assertEquals(R.drawable.flash_wid_off, image(icon));

		// a tap turns the torch on, another turns it off
		touch(icon, MotionEvent.ACTION_DOWN, 10, 10);
		touch(icon, MotionEvent.ACTION_UP, 10, 10);
		Camera camera = AppSettings.instance.camera;
		assertEquals(Camera.Parameters.FLASH_MODE_TORCH, camera.getParameters().getFlashMode());
		assertEquals(R.drawable.flash_wid_on, image(icon));
		touch(icon, MotionEvent.ACTION_DOWN, 10, 10);
		touch(icon, MotionEvent.ACTION_UP, 10, 10);
		assertEquals(Camera.Parameters.FLASH_MODE_OFF, camera.getParameters().getFlashMode());
		assertEquals(R.drawable.flash_wid_off, image(icon));

		// 3 s after the last touch with the torch off it dims
		for (int i = 0; i < 60 && image(icon) != R.drawable.float_icon_blur; i++)
			{
			Thread.sleep(100);
			shadowOf(Looper.getMainLooper()).idle();
			}
		assertEquals(R.drawable.float_icon_blur, image(icon));

		// a drag (past the first ten events) moves it to the finger
		touch(icon, MotionEvent.ACTION_DOWN, 10, 10);
		// Twelve moves (i from 0 to 11) pass the first ten events, so the overlay's position
		// changes.
		for (int i = 0; i <= 11; i++)
			touch(icon, MotionEvent.ACTION_MOVE, 100 + i, 300 + i);
		WindowManager.LayoutParams at = (WindowManager.LayoutParams) icon.getLayoutParams();
		// After the drag the overlay sits at a positive x and y, and the icon is undimmed again.
		assertTrue(at.x > 0 && at.y > 0);
		assertEquals(R.drawable.flash_wid_off, image(icon));

		// this app back on top: the overlay goes
		front("com.bridelio.crazyflash");
		// With this app's package on top, the overlay is removed.
		assertEquals(0, overlayWhen(0).size());
		}

	@Test
	public void overlayShowsWhenTheAppHasNoTaskLeft() throws Exception
		{
		Purchased.owned(app, "settings_pro");
		// An empty task list also counts as this app not being on top, so the overlay shows.
		shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE))
				.setTasks(Collections.<ActivityManager.RunningTaskInfo> emptyList());
		service = Robolectric.buildService(FloatWidgetService.class, new Intent(app, FloatWidgetService.class)).create().startCommand(0, 1);
		assertEquals(1, overlayWhen(1).size());
		}

	@Test
	public void withoutThePurchaseNoOverlay() throws Exception
		{
		front("com.other.app");
		service = Robolectric.buildService(FloatWidgetService.class, new Intent(app, FloatWidgetService.class)).create().startCommand(0, 1);
		// Waits the full 6 s for a window that should not appear; without the purchase the count
		// stays at 0.
		assertEquals(0, overlayWhen(1).size());
		}
	}
