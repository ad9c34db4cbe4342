/*
 * Robolectric tests that drive the flash screen through FlashActivity and check the camera torch
 * after synthetic touches. Each test clears the static singletons in setUp. It then starts the
 * activity with start(path), which stores the theme index before the activity reads it, and taps
 * the fragment's currentView. The torch state is read back from the flash mode of the camera held
 * by AppSettings.instance. The strobe switches the flash on another thread, so strobe checks poll
 * with seen instead of asserting once. The compass tests register shadow sensors before the start,
 * and the fragment's view with id 101 switches between the normal dial and the compass dial.
 */
package app.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.LocationManager;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bridelio.crazyflash.FlashActivity;
import com.bridelio.crazyflash.R;
import com.bridelio.crazyflash.flashWidgets.WidgetUpdateService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;
import org.robolectric.shadows.ShadowToast;

/**
 * The flash screen's themes: each theme's control switches the camera torch; the dial themes strobe
 * above speed 1; the mode button swaps in the compass dial.
 */
@RunWith(RobolectricTestRunner.class)
public class FlashThemeFragmentTest
	{
	private Application app;
	/**
	 * Display size in pixels; every touch coordinate is derived from these, so the taps scale with
	 * the configured screen.
	 */
	private int w, h;

	@Before
	public void setUp()
		{
		app = RuntimeEnvironment.getApplication();
		// Reports a camera flash to the app.
		shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_FLASH, true);
		// These statics keep their values from one test to the next, so each is cleared and the
		// next start builds its own.
		AppSettings.instance = null;
		AppListHelpers.BillingService.mBillingService = null;
		MusicPlayer.player = null;
		final DisplayMetrics m = app.getResources().getDisplayMetrics();
		w = m.widthPixels;
		h = m.heightPixels;
		}

	/** Starts the launcher with the theme index saved where the theme picker writes it. */
	private FlashThemeFragment start(final int path)
		{
		// commit writes before it returns, so the activity built on the next line reads the chosen
		// theme.
		app.getSharedPreferences("savepath", Context.MODE_PRIVATE).edit().putInt("path", path).commit();
		final FlashActivity activity = Robolectric.buildActivity(FlashActivity.class).setup().get();
		// Runs main-thread work still queued after setup, such as fragment transactions, so
		// findFragmentById sees the theme fragment.
		shadowOf(Looper.getMainLooper()).idle();
		return (FlashThemeFragment) activity.getSupportFragmentManager().findFragmentById(R.id.content_frame);
		}

	/** A touch as the framework delivers it: the up follows only a down the view took. */
	private static void touch(final View view, final float x, final float y)
		{
		// dispatchTouchEvent returns false when no view consumed the down; in that case no up is
		// sent, as the framework would do.
		if (view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0)))
			view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, y, 0));
		}

	/** A touch on the ring at an angle (degrees, 0 straight up, 90 to the left) from the screen centre. */
	private void touchRing(final View view, final double angle, final float distance)
		{
		// Screen y grows downward. At angle 0 the point is distance above the centre, and at 90 it
		// is (w/2 - distance, h/2), which is left of the centre.
		touch(view, w / 2 - distance * (float) Math.sin(Math.toRadians(angle)),
				h / 2 - distance * (float) Math.cos(Math.toRadians(angle)));
		}

	private static String flashMode()
		{
		// AppSettings.instance must already hold an opened camera, or this throws
		// NullPointerException.
		return AppSettings.instance.camera.getParameters().getFlashMode();
		}

	/** Whether the flash mode is the given one at some moment within the time (the strobe runs on a timer thread). */
	private static boolean seen(final String mode, final long millis) throws InterruptedException
		{
		// Polls every 2 ms and returns on the first match, so a false answer always costs the
		// whole wait, for example 500 ms.
		for (final long end = System.currentTimeMillis() + millis; System.currentTimeMillis() < end; Thread.sleep(2))
			if (mode.equals(flashMode()))
				return true;
		return false;
		}

	@Test
	public void eachThemeControlTurnsTheTorchOnAndOff()
		{
		// Covers theme indexes 0 to 16, which is seventeen themes.
		for (int path = 0; path <= 16; path++)
			{
			// Cleared on each pass so that every start opens its own settings and camera.
			AppSettings.instance = null;
			final View control = start(path).currentView;
			// Where each theme's view takes its tap: the pink pigi's eye sits at a third of the
			// height, the New Year dial's zero left of the centre, the others just above the centre.
			final float x = path == 15 ? w / 2 - w / 11 : w / 2;
			// On a 320 by 480 screen, theme 15 taps at (160 - 29, 192), because w / 11 uses
			// integer division; theme 5 taps at y = 150, and the rest at (160, 190).
			final float y = path == 5 ? h / 3 - 10 : path == 15 ? h / 2.5f : h / 2 - 50;
			touch(control, x, y);
			assertEquals("theme " + path, Camera.Parameters.FLASH_MODE_TORCH, flashMode());
			// The same point tapped again must switch the torch back off.
			touch(control, x, y);
			assertEquals("theme " + path, Camera.Parameters.FLASH_MODE_OFF, flashMode());
			}
		}

	@Test
	public void dialAboveSpeedOneStrobesAndSpeedOneIsSteady() throws Exception
		{
		final View dial = start(0).currentView;
		// The ring radius is 0.55 of the shorter side, so a 320-wide screen gives 176 px from the
		// centre.
		final float ring = Math.min(w, h) * 0.55f;
		// The ring answers only while the torch is on.
		touchRing(dial, 330, ring);
		assertEquals(" Please Tap on the button first ", ShadowToast.getTextOfLatestToast());
		// The refused ring touch must not have switched the torch on.
		assertFalse(AppSettings.instance.torchOn);

		touch(dial, w / 2, h / 2 - 50);
		// At 330 degrees the sine is -0.5, so the touch lands to the right of and above the
		// centre; the assertion messages call this speed 19.
		touchRing(dial, 330, ring);
		assertTrue("speed 19 strobes", seen(Camera.Parameters.FLASH_MODE_OFF, 2000));
		// Seeing both modes proves the flash toggles, rather than just staying off.
		assertTrue("speed 19 strobes", seen(Camera.Parameters.FLASH_MODE_TORCH, 2000));
		// At 55 degrees the touch is above and to the left; the messages call this speed 1.
		touchRing(dial, 55, ring);
		assertFalse("speed 1 is steady", seen(Camera.Parameters.FLASH_MODE_OFF, 500));

		touchRing(dial, 330, ring);
		assertTrue(seen(Camera.Parameters.FLASH_MODE_OFF, 2000));
		touch(dial, w / 2, h / 2 - 50);
		// The same centre tap that started the torch also stops the strobe; no torch frame may
		// appear afterwards.
		assertFalse("stopping ends the strobe", seen(Camera.Parameters.FLASH_MODE_TORCH, 500));
		}

	@Test
	public void monsterBrowTurnsOnlyFromItsRing() throws Exception
		{
		final View monster = start(6).currentView;
		touch(monster, w / 2, h / 2 - 50);
		assertEquals(Camera.Parameters.FLASH_MODE_TORCH, flashMode());
		// A corner of the screen is outside the brow's ring: the light stays steady.
		touch(monster, w - 5, 5);
		// No OFF frame within 500 ms means no strobe was started.
		assertFalse(seen(Camera.Parameters.FLASH_MODE_OFF, 500));
		// The ring's upper right turns the brow up to a strobe.
		touch(monster, w / 2 + w / 12, h / 2 - w * 0.32f);
		assertTrue(seen(Camera.Parameters.FLASH_MODE_OFF, 2000));
		// A closing centre tap, the same one that switched the torch on.
		touch(monster, w / 2, h / 2 - 50);
		}

	@Test
	public void theme12WheelTurnsAndShowsTheBlastFramesWhileLit() throws Exception
		{
		// Cleared so that the blast frames are loaded during this test.
		BitmapCache.instance = null;
		final WheelView wheel = (WheelView) start(12).currentView;
		// An offscreen canvas the size of the screen, which lets the wheel be drawn without a
		// window.
		final Canvas canvas = new Canvas(Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888));
		touch(wheel, w / 2, h / 2 - 50);
		// Drawing the lit wheel starts its spin thread, which loads the ten blast frames first.
		wheel.draw(canvas);
		// Waits up to 100 × 50 ms = 5 s for the spin thread to show the overlay and move the
		// angle.
		for (int i = 0; i < 100 && !(wheel.showOverlay && wheel.angle > 0); i++)
			Thread.sleep(50);
		assertTrue(wheel.showOverlay);
		assertTrue(wheel.angle > 0);
		// Index 9 is the tenth blast frame, so its presence means all ten were loaded.
		assertNotNull(wheel.bitmapCache.get(9));
		touch(wheel, w / 2, h / 2 - 50);
		// A draw after the torch goes off lets the wheel stop animating.
		wheel.draw(canvas);
		assertFalse(wheel.animating);
		}

	@Test
	public void closingTheScreenWithTheTorchOnTurnsItOffAndFreesTheCamera()
		{
		// Built without start(), so the activity opens with whatever theme the saved preferences
		// give.
		final ActivityController<FlashActivity> controller = Robolectric.buildActivity(FlashActivity.class).setup();
		shadowOf(Looper.getMainLooper()).idle();
		final FlashThemeFragment fragment = (FlashThemeFragment) controller.get().getSupportFragmentManager()
				.findFragmentById(R.id.content_frame);
		// Drops the services started during setup, so the next started service is the one caused
		// by the tap.
		shadowOf(app).clearStartedServices();
		touch(fragment.currentView, w / 2, h / 2 - 50);
		// The widgets are told to redraw the torch.
		assertEquals(WidgetUpdateService.class.getName(),
				shadowOf(app).getNextStartedService().getComponent().getClassName());
		// The reference is kept before teardown, so the later release check and identity check use
		// this camera.
		final Camera camera = AppSettings.instance.camera;
		controller.pause().stop().destroy();
		// The flash mode is read after destroy, so it must have been switched off before the
		// camera was released.
		assertEquals(Camera.Parameters.FLASH_MODE_OFF, flashMode());
		assertTrue(shadowOf(camera).isReleased());

		// The next start opens the camera again and its torch works.
		final View dial = start(0).currentView;
		touch(dial, w / 2, h / 2 - 50);
		// A different camera object proves the next start reopened the camera instead of reusing
		// the released one.
		assertNotSame(camera, AppSettings.instance.camera);
		assertEquals(Camera.Parameters.FLASH_MODE_TORCH, flashMode());
		}

	@Test
	public void modeButtonSwapsInTheCompassWithHeadingFromTheSensors()
		{
		// The sensors must be added before start, so the fragment finds both of them when the
		// compass is switched on.
		final ShadowSensorManager sensors = shadowOf((SensorManager) app.getSystemService(Context.SENSOR_SERVICE));
		final Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
		final Sensor magnetometer = ShadowSensor.newInstance(Sensor.TYPE_MAGNETIC_FIELD);
		sensors.addSensor(accelerometer);
		sensors.addSensor(magnetometer);
		final ShadowLocationManager gps = shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE));
		final FlashThemeFragment fragment = start(0);
		final View dial = fragment.currentView;
		// The common parent lets the test see which dial is attached at each step.
		final View content = (View) dial.getParent();
		touch(dial, w / 2, h / 2 - 50);

		fragment.getView().findViewById(101).performClick();
		assertEquals("Compass mode enabled", ShadowToast.getTextOfLatestToast());
		final CompassTorchView compass = child(content, CompassTorchView.class);
		assertNotNull(compass);
		assertNull(dial.getParent());
		// Compass mode registers exactly one location listener.
		assertEquals(1, gps.getLocationUpdateListeners().size());
		// The torch carries over to the compass dial.
		assertTrue(compass.torchOn);
		assertEquals(Camera.Parameters.FLASH_MODE_TORCH, flashMode());

		// Device flat, its top pointing east.
		sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(accelerometer)
				.setValues(new float[] { 0, 0, 9.81f }).setTimestamp(1).build());
		sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(magnetometer)
				.setValues(new float[] { -30, 0, -40 }).setTimestamp(2).build());
		final TextView heading = child(content, TextView.class);
		assertEquals(View.VISIBLE, heading.getVisibility());
		// The expected text is built from the same AzimuthHolder.azimuth, so this checks the
		// format (degree sign and direction letter) and that the heading is visible.
		assertEquals(AzimuthHolder.azimuth + "\u00b0 E", heading.getText().toString());

		// The auto-off alarm's event turns the torch off, and the compass dial follows.
		BroadcastHelper.getInstance(app).sendBroadcast(new Intent("my_event"));
		// The broadcast is handled on the main looper, so it must be idled before the torch is
		// checked.
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(compass.torchOn);
		assertEquals(Camera.Parameters.FLASH_MODE_OFF, flashMode());

		fragment.getView().findViewById(101).performClick();
		assertEquals("Normal mode enabled", ShadowToast.getTextOfLatestToast());
		// Switching back reattaches the original dial object.
		assertSame(content, dial.getParent());
		assertNull(child(content, CompassTorchView.class));
		assertEquals(View.INVISIBLE, heading.getVisibility());
		// Returning to normal mode unregisters the fragment from the sensors and removes the
		// location listener.
		assertFalse(sensors.hasListener(fragment));
		assertTrue(gps.getLocationUpdateListeners().isEmpty());
		assertEquals(Camera.Parameters.FLASH_MODE_OFF, flashMode());
		}

	@Test
	public void leavingInCompassModeStopsTheSensorsAndGps()
		{
		final ShadowSensorManager sensors = shadowOf((SensorManager) app.getSystemService(Context.SENSOR_SERVICE));
		sensors.addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
		sensors.addSensor(ShadowSensor.newInstance(Sensor.TYPE_MAGNETIC_FIELD));
		final FlashThemeFragment fragment = start(0);
		final FlashActivity activity = (FlashActivity) fragment.getActivity();
		fragment.getView().findViewById(101).performClick();
		assertTrue(sensors.hasListener(fragment));
		// The view with id 202 opens PoliceFragment, leaving the flash screen while the compass is
		// still on.
		fragment.getView().findViewById(202).performClick();
		// Runs the fragment transaction so the replacement is in place before the checks.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof PoliceFragment);
		assertFalse(sensors.hasListener(fragment));
		assertTrue(shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE))
				.getLocationUpdateListeners().isEmpty());
		}

	@Test
	public void withoutMagnetometerModeButtonSaysSoAndStaysNormal()
		{
		// Only an accelerometer is registered; with no magnetic field sensor the compass is
		// refused.
		shadowOf((SensorManager) app.getSystemService(Context.SENSOR_SERVICE))
				.addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
		final FlashThemeFragment fragment = start(0);
		final View content = (View) fragment.currentView.getParent();
		fragment.getView().findViewById(101).performClick();
		assertEquals("Compass sensor not available on your device", ShadowToast.getTextOfLatestToast());
		assertSame(content, fragment.currentView.getParent());
		assertNull(child(content, CompassTorchView.class));
		// The heading text stays INVISIBLE because compass mode was never entered.
		assertEquals(View.INVISIBLE, child(content, TextView.class).getVisibility());
		assertFalse(shadowOf((SensorManager) app.getSystemService(Context.SENSOR_SERVICE)).hasListener(fragment));
		}

	/**
	 * Returns the first direct child of the given type, or null; grandchildren are not searched,
	 * and a parent that is not a ViewGroup throws ClassCastException.
	 */
	private static <T extends View> T child(final View parent, final Class<T> type)
		{
		final ViewGroup group = (ViewGroup) parent;
		for (int i = 0; i < group.getChildCount(); i++)
			if (type.isInstance(group.getChildAt(i)))
				return type.cast(group.getChildAt(i));
		return null;
		}
	}
