/*
 * Checks the theme picker reached from FlashActivity. setUp clears the static singletons and the
 * billing service, binds StoreStandIn's binder for the billing component and starts the activity.
 * openPicker clicks into the picker and settle draws the screen and pumps the main looper until
 * the picker's lockPending flag clears, so that assertions on selectedPosition and the lock icon
 * see a finished update. touch sends a down/up pair: in these tests a 300-pixel horizontal drag
 * moves the selection by one theme, and a drag of zero distance taps the middle theme.
 */
package app.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.android.vending.billing.StoreStandIn;
import com.bridelio.crazyflash.FlashActivity;
import com.bridelio.crazyflash.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/**
 * Native graphics mode gives Canvas drawing and Bitmap.sameAs real pixels, which the draw in
 * settle and the bitmap comparisons in both tests depend on.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ThemePickerTest
	{
	private FlashActivity activity;

	@Before
	public void setUp()
		{
		// Static instances outlive a single test in the same process, so clearing them keeps one
		// test's settings, cached theme bitmaps or billing helper out of the next.
		AppSettings.instance = null;
		ThemeBitmapCache.instance = null;
		AppListHelpers.BillingService.mBillingService = null;
		// StoreStandIn keeps static state, so it is reset before its binder is bound below.
		StoreStandIn.reset();
		final Application app = RuntimeEnvironment.getApplication();
		// Declares a camera flash on the device before the activity is built, so the activity
		// starts as it would on hardware that has one.
		shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_FLASH, true);
		// Binding to this component name now returns StoreStandIn's binder, so billing setup
		// during activity start connects to it.
		shadowOf(app).setComponentNameAndServiceForBindService(
				new ComponentName("com.android.vending", StoreStandIn.class.getName()),
				Robolectric.setupService(StoreStandIn.class).onBind(null));
		// setup() runs the lifecycle through resume and makes the activity visible, and idling the
		// looper then runs the work that start posted.
		activity = Robolectric.buildActivity(FlashActivity.class).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		}

	// Draws the screen, as the next frame would (Robolectric draws nothing itself), and runs the main
	// looper until the lock icon's update, which the cover flow's draw starts, has landed.
	private void settle(final ThemeFragment picker) throws InterruptedException
		{
		final View screen = activity.getWindow().getDecorView();
		// The bitmap only has to match the decor view's size; what is drawn into it is never read.
		screen.draw(new Canvas(Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888)));
		// The loop waits at most 100 × 20 ms = 2 s. Sleeping lets background work progress, and
		// idling delivers whatever it posted to the main thread. The loop ends early once
		// lockPending is false.
		for (int i = 0; i < 100 && picker.lockPending; i++)
			{
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
			}
		}

	private static void touch(final View view, final float fromX, final float toX)
		{
		final long now = SystemClock.uptimeMillis();
		final float y = view.getHeight() / 2f;
		// Both events share the same downTime, and the up event comes 50 ms later at the same
		// height. When fromX equals toX the pair acts as a tap.
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, fromX, y, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, toX, y, 0));
		shadowOf(Looper.getMainLooper()).idle();
		}

	private ThemeFragment openPicker() throws InterruptedException
		{
		// The cast below only holds if clicking the view with id 102 puts a ThemeFragment into
		// content_frame.
		activity.findViewById(102).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		final ThemeFragment picker = (ThemeFragment) activity.getSupportFragmentManager()
				.findFragmentById(R.id.content_frame);
		settle(picker);
		return picker;
		}

	@Test
	public void themeIconOpensCoverFlowAndTapAppliesUnlockedTheme() throws Exception
		{
		final ThemeFragment picker = openPicker();
		final View flow = picker.coverFlow;
		final float middle = flow.getWidth() / 2f;
		// The picker opens on theme 0 with the lock hidden, so the first theme counts as unlocked.
		assertEquals(0, picker.coverFlow.selectedPosition);
		assertEquals(View.INVISIBLE, picker.lockIcon.getVisibility());

		// Swiping left brings theme 1 (unlocked) to the middle; tapping it applies it.
		touch(flow, middle + 150, middle - 150);
		settle(picker);
		assertEquals(1, picker.coverFlow.selectedPosition);
		assertEquals(View.INVISIBLE, picker.lockIcon.getVisibility());
		touch(flow, middle, middle);

		// The "savepath" preferences hold the applied theme's index under "path". Here it is 1
		// after tapping theme 1; the default 0 would mean nothing was saved.
		assertEquals(1, activity.getSharedPreferences("savepath", 0).getInt("path", 0));
		final FlashThemeFragment flash = (FlashThemeFragment) activity.getSupportFragmentManager()
				.findFragmentById(R.id.content_frame);
		// After a theme is applied, content_frame holds a FlashThemeFragment. The background of
		// its currentView's parent must show the same pixels as bg.png loaded from the
		// Flash/FlashB asset folder.
		final Bitmap shown = ((BitmapDrawable) ((View) ((View) flash.currentView).getParent()).getBackground())
				.getBitmap();
		assertTrue(shown.sameAs(AssetBitmapLoader.loadAsset("bg.png", activity, "Flash/FlashB")));
		}

	@Test
	public void lockedThemeShowsLockAndOpensPurchaseDialog() throws Exception
		{
		final ThemeFragment picker = openPicker();
		final View flow = picker.coverFlow;
		final float middle = flow.getWidth() / 2f;
		touch(flow, middle + 150, middle - 150);
		touch(flow, middle + 150, middle - 150);
		settle(picker);
		// Two left swipes from theme 0 reach theme 2, which is locked, so the lock icon shows.
		assertEquals(2, picker.coverFlow.selectedPosition);
		assertEquals(View.VISIBLE, picker.lockIcon.getVisibility());
		// Swiping right goes back, and not past the first theme.
		touch(flow, middle - 150, middle + 150);
		touch(flow, middle - 150, middle + 150);
		// Three right swipes from theme 2 would go one past the start, so landing on 0 shows that
		// the flow stops at the first theme.
		touch(flow, middle - 150, middle + 150);
		settle(picker);
		assertEquals(0, picker.coverFlow.selectedPosition);
		assertEquals(View.INVISIBLE, picker.lockIcon.getVisibility());
		touch(flow, middle + 150, middle - 150);
		touch(flow, middle + 150, middle - 150);

		// Tapping the locked middle theme opens the purchase dialog instead of applying the theme.
		touch(flow, middle, middle);
		final ThemePurchaseDialog dialog = picker.coverFlow.dialog;
		assertTrue(dialog.isShowing());
		assertEquals(dialog, ShadowDialog.getLatestDialog());
		final Bitmap preview = ((BitmapDrawable) ((ImageView) dialog.findViewById(R.id.purchase_current_bg))
				.getDrawable()).getBitmap();
		final int width = activity.getResources().getDisplayMetrics().widthPixels;
		final int height = activity.getResources().getDisplayMetrics().heightPixels;
		// The preview must equal cached theme 2 scaled without filtering to a third of the screen,
		// using integer division. For example, a 480×800 screen gives 160×266.
		assertTrue(preview.sameAs(Bitmap.createScaledBitmap(ThemeBitmapCache.instance.get(2), width / 3, height / 3, false)));
		// "path" is still the default 0, so choosing a locked theme applied nothing.
		assertEquals(0, activity.getSharedPreferences("savepath", 0).getInt("path", 0));
		}
	}
