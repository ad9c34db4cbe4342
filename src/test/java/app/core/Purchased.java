package app.core;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.os.Looper;

import com.android.vending.billing.StoreStandIn;
import com.bridelio.crazyflash.FlashActivity;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/**
 * Test support: the user owns a product at the store stand-in, and the app learns it the way it does on
 * a device, through the inventory FlashActivity's billing service loads at start.
 */
public final class Purchased
	{
	private Purchased()
		{
		}

	/**
	 * Sets up the store so sku is owned, then runs FlashActivity through start and teardown so its
	 * billing service loads that inventory. The store binding stays registered for the rest of the
	 * test.
	 */
	public static void owned(final Application app, final String sku) throws InterruptedException
		{
		StoreStandIn.makeOwned(sku);
		// Binding to the store's component now reaches StoreStandIn's binder.
		shadowOf(app).setComponentNameAndServiceForBindService(
				new ComponentName("com.android.vending", StoreStandIn.class.getName()),
				Robolectric.setupService(StoreStandIn.class).onBind(null));
		// Cleared so the activity below sets up a new billing service that asks the store again.
		AppListHelpers.BillingService.mBillingService = null;
		final ActivityController<FlashActivity> start = Robolectric.buildActivity(FlashActivity.class).setup();
		shadowOf(Looper.getMainLooper()).idle();
		// The inventory loads off the main thread. This waits at most 100 × 20 ms = 2 s, then
		// idles again so results posted to the main looper are delivered.
		for (int i = 0; i < 100 && AppListHelpers.BillingService.mBillingService.helper.loading; i++)
			Thread.sleep(20);
		shadowOf(Looper.getMainLooper()).idle();
		start.pause().stop().destroy();
		}
	}
