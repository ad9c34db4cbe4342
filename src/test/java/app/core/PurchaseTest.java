/*
 * Robolectric tests of buying themes and pro settings through the in-app billing flow of
 * FlashActivity and FlashAlertActivity. bindStore connects the app's billing bind to StoreStandIn,
 * whose static lists of owned and buyable products are reset in setUp. start destroys the previous
 * activity, wipes the saved theme file and preferences, and waits for the billing helper to finish
 * its inventory load. A purchase is traced through the activity started for result with request
 * code 1001, fed back with receiveResult. The outcome is then checked through unlocked() and the
 * flags in the "toggle_notification" preferences.
 */
package app.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.android.vending.billing.StoreStandIn;
import com.bridelio.crazy_flash.flash_alerts.FlashAlertActivity;
import com.bridelio.crazyflash.FlashActivity;
import com.bridelio.crazyflash.R;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.time.Duration;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class PurchaseTest
	{
	/**
	 * The seventeen theme indexes 0 to 16; every theme is unlocked after the all-themes purchase.
	 */
	private static final Set<Integer> ALL = themes(0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15, 16);
	private Application app;
	/**
	 * Kept so that the next start can tear down the previous activity first.
	 */
	private ActivityController<FlashActivity> controller;
	private FlashActivity activity;

	@Before
	public void setUp()
		{
		AppSettings.instance = null;
		ThemeBitmapCache.instance = null;
		AppListHelpers.BillingService.mBillingService = null;
		// Clears the owned and buyable products, so each test states which products the store
		// offers.
		StoreStandIn.reset();
		app = RuntimeEnvironment.getApplication();
		shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_FLASH, true);
		}

	private void bindStore()
		{
		// A bind to this component name is answered with the binder of a set-up StoreStandIn;
		// without this call nothing is bound.
		shadowOf(app).setComponentNameAndServiceForBindService(
				new ComponentName("com.android.vending", StoreStandIn.class.getName()),
				Robolectric.setupService(StoreStandIn.class).onBind(null));
		}

	// A first start: the previous activity (if any) closed, nothing saved; waits for the inventory the
	// billing service loads on its own thread.
	private void start(final Intent intent) throws InterruptedException
		{
		if (controller != null)
			controller.pause().stop().destroy();
		// Removing the theme file and the three preference files makes every call a first start
		// with nothing saved.
		app.deleteFile("themekey");
		for (final String prefs : new String[] { "toggle_notification", "savepath", "Review_pref_data" })
			app.getSharedPreferences(prefs, 0).edit().clear().commit();
		controller = Robolectric.buildActivity(FlashActivity.class, intent).setup();
		activity = controller.get();
		shadowOf(Looper.getMainLooper()).idle();
		// Waits up to 100 × 20 ms = 2 s while the helper is loading; mBillingService must be
		// non-null after setup, or this throws NullPointerException.
		for (int i = 0; i < 100 && AppListHelpers.BillingService.mBillingService.helper.loading; i++)
			Thread.sleep(20);
		// A second idle delivers any results the loading thread posted back to the main thread.
		shadowOf(Looper.getMainLooper()).idle();
		}

	// The theme picker, swiped to the third theme (locked at first) and tapped: its purchase dialog.
	private ThemePurchaseDialog openPurchaseDialog()
		{
		// The view with id 102 opens the theme picker.
		activity.findViewById(102).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		final ThemeFragment picker = (ThemeFragment) activity.getSupportFragmentManager()
				.findFragmentById(R.id.content_frame);
		final View flow = picker.coverFlow;
		final View screen = activity.getWindow().getDecorView();
		screen.draw(new Canvas(Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888)));
		// Each pair starts at the centre of the cover flow. An up at x 0 is a swipe of half the
		// width to the left, and an up at the centre is a tap.
		for (final float toX : new float[] { 0, 0, flow.getWidth() / 2f })
			{
			final long now = SystemClock.uptimeMillis();
			flow.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, flow.getWidth() / 2f, flow.getHeight() / 2f, 0));
			flow.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, toX, flow.getHeight() / 2f, 0));
			}
		return picker.coverFlow.dialog;
		}

	private Set<Integer> unlocked()
		{
		// Collects the themeItems indexes whose owned field is false; at a first start with
		// nothing bought that is themes 0 and 1.
		final Set<Integer> themes = new HashSet<Integer>();
		for (int i = 0; i < activity.themeItems.size(); i++)
			if (!activity.themeItems.get(i).owned)
				themes.add(i);
		return themes;
		}

	private static Set<Integer> themes(final Integer... indexes)
		{
		return new HashSet<Integer>(Arrays.asList(indexes));
		}

	private boolean flag(final String key)
		{
		return activity.getSharedPreferences("toggle_notification", 0).getBoolean(key, false);
		}

	private String sku(final int theme)
		{
		// The SKU of a theme is the entry at the same index in the theme_sku_ids array.
		return activity.getResources().getStringArray(R.array.theme_sku_ids)[theme];
		}

	@Test
	public void dialogButtonGoesToStoreAndCompletedPurchaseUnlocksItsProduct() throws Exception
		{
		bindStore();
		final int[] buttons = { R.id.purchase_BuyCurrent, R.id.purchase_christmas_btn_main,
				R.id.purchase_newyr_btn_main, R.id.purchase_buyall_btn };
		// These arrays run in step with buttons by index. The null entry stands for the SKU of
		// theme 2, the theme the dialog was opened for.
		final String[] products = { null, "christmas_combo", "newyear_combo", "all_themes_combo" };
		final Set<?>[] expected = { themes(0, 1, 2), themes(0, 1, 3, 13, 14), themes(0, 1, 2, 12, 15), ALL };
		for (int i = 0; i < buttons.length; i++)
			{
			start(null);
			final String product = products[i] == null ? sku(2) : products[i];
			// The product must be buyable before its button is pressed, or no purchase activity
			// starts.
			StoreStandIn.makeBuyable(product);
			final ThemePurchaseDialog dialog = openPurchaseDialog();
			assertTrue(dialog.isShowing());
			dialog.findViewById(buttons[i]).performClick();

			final IntentForResult purchase = shadowOf(activity).getNextStartedActivityForResult();
			assertEquals(1001, purchase.requestCode);
			assertEquals(product, new JSONObject(purchase.intent.getStringExtra("INAPP_PURCHASE_DATA")).getString("productId"));
			// Nothing may unlock before the purchase result comes back.
			assertEquals(themes(0, 1), unlocked());
			// The started intent is returned as the result data, so the purchase JSON it carries
			// reaches onActivityResult.
			shadowOf(activity).receiveResult(purchase.intent, Activity.RESULT_OK, purchase.intent);
			shadowOf(Looper.getMainLooper()).idle();

			assertEquals(expected[i], unlocked());
			assertTrue(flag("disco_purchased"));
			// purchaseSettings is only set by the all-themes combo; for example, i = 1 (christmas)
			// leaves it false.
			assertEquals(expected[i] == ALL, flag("purchaseSettings"));
			assertFalse(dialog.isShowing());
			// After a completed purchase the content frame holds the flash screen again.
			assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof FlashThemeFragment);
			}
		}

	@Test
	public void proSettingsOffersGoToStoreAndPurchaseUnlocksSettings() throws Exception
		{
		bindStore();
		StoreStandIn.makeBuyable("settings_pro");
		// The disco screen's offer, 8 s in.
		start(new Intent().putExtra("all", "disco"));
		// Moves the main looper clock forward 8 s so that the delayed offer is shown.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(8));
		ThemePurchaseDialog offer = (ThemePurchaseDialog) ShadowDialog.getLatestDialog();
		assertTrue(offer.isShowing());
		offer.findViewById(R.id.purchase_BuyCurrent).performClick();
		IntentForResult purchase = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals("settings_pro", new JSONObject(purchase.intent.getStringExtra("INAPP_PURCHASE_DATA")).getString("productId"));
		shadowOf(activity).receiveResult(purchase.intent, Activity.RESULT_OK, purchase.intent);
		assertTrue(flag("purchaseSettings"));
		assertTrue(flag("disco_purchased"));
		// settings_pro sets the settings flags but unlocks no theme.
		assertEquals(themes(0, 1), unlocked());

		// The alert settings' offer on Back, bought there: the offer closes.
		controller.pause().stop().destroy();
		// Clearing the preferences drops purchaseSettings, so the later assertion needs the second
		// purchase to write it again.
		app.getSharedPreferences("toggle_notification", 0).edit().clear().putBoolean("helpdialog", true).commit();
		final FlashAlertActivity settings = Robolectric.buildActivity(FlashAlertActivity.class).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		settings.onBackPressed();
		offer = (ThemePurchaseDialog) ShadowDialog.getLatestDialog();
		assertTrue(offer.isShowing());
		offer.findViewById(R.id.purchase_BuyCurrent).performClick();
		purchase = shadowOf(settings).getNextStartedActivityForResult();
		shadowOf(settings).receiveResult(purchase.intent, Activity.RESULT_OK, purchase.intent);
		assertTrue(flag("purchaseSettings"));
		assertFalse(offer.isShowing());
		}

	@Test
	public void inventoryLoadedAtStartUnlocksOwnedItems() throws Exception
		{
		bindStore();
		final String[] owned = { app.getResources().getStringArray(R.array.theme_sku_ids)[5], "christmas_combo",
				"newyear_combo", "all_themes_combo", "settings_pro" };
		// These arrays run in step with owned by index. The last entry shows that owning
		// settings_pro alone unlocks no theme.
		final Set<?>[] expected = { themes(0, 1, 5), themes(0, 1, 3, 13, 14), themes(0, 1, 2, 12, 15), ALL, themes(0, 1) };
		for (int i = 0; i < owned.length; i++)
			{
			// Reset on each pass so that only one product is owned per start.
			StoreStandIn.reset();
			StoreStandIn.makeOwned(owned[i]);
			start(null);
			assertEquals(owned[i], expected[i], unlocked());
			assertTrue(owned[i], flag("disco_purchased"));
			// Only i = 3 (all_themes_combo) and i = 4 (settings_pro) set purchaseSettings.
			assertEquals(owned[i], i >= 3, flag("purchaseSettings"));
			}
		}

	@Test
	public void storeRefusalsAndUnfinishedPurchasesUnlockNothing() throws Exception
		{
		bindStore();
		start(null);
		final ThemePurchaseDialog dialog = openPurchaseDialog();
		// Unpaid: the store refuses every product, so nothing starts.
		for (final int button : new int[] { R.id.purchase_BuyCurrent, R.id.purchase_christmas_btn_main,
				R.id.purchase_newyr_btn_main, R.id.purchase_buyall_btn })
			dialog.findViewById(button).performClick();
		assertNull(shadowOf(activity).getNextStartedActivityForResult());
		// A result with no purchase asked for, a cancelled purchase and a failed one.
		final Intent forged = new Intent().putExtra("INAPP_PURCHASE_DATA", "{\"productId\":\"all_themes_combo\"}");
		// onActivityResult is reached through reflection to feed it a result for request code 1001
		// when no purchase was started.
		ReflectionHelpers.callInstanceMethod(activity, "onActivityResult", ClassParameter.from(int.class, 1001),
				ClassParameter.from(int.class, Activity.RESULT_OK), ClassParameter.from(Intent.class, forged));
		StoreStandIn.makeBuyable("all_themes_combo");
		dialog.findViewById(R.id.purchase_buyall_btn).performClick();
		Intent store = shadowOf(activity).getNextStartedActivityForResult().intent;
		shadowOf(activity).receiveResult(store, Activity.RESULT_CANCELED, store);
		dialog.findViewById(R.id.purchase_buyall_btn).performClick();
		store = shadowOf(activity).getNextStartedActivityForResult().intent;
		// The result code is OK, but the data carries a non-zero RESPONSE_CODE.
		shadowOf(activity).receiveResult(store, Activity.RESULT_OK, new Intent(store).putExtra("RESPONSE_CODE", 1));

		assertEquals(themes(0, 1), unlocked());
		assertFalse(flag("disco_purchased"));
		assertFalse(flag("purchaseSettings"));
		// Since no purchase completed, the dialog stays open.
		assertTrue(dialog.isShowing());
		}

	@Test
	public void nothingBoundMeansNoPurchases() throws Exception
		{
		// The product is both owned and buyable, yet without bindStore the inventory and the
		// purchase never reach the app.
		StoreStandIn.makeOwned("all_themes_combo");
		StoreStandIn.makeBuyable("all_themes_combo");
		start(null);
		openPurchaseDialog().findViewById(R.id.purchase_buyall_btn).performClick();

		assertNull(shadowOf(activity).getNextStartedActivityForResult());
		assertEquals(themes(0, 1), unlocked());
		assertFalse(flag("disco_purchased"));
		assertFalse(flag("purchaseSettings"));
		}
	}
