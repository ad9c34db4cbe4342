package app.core;

/**
 * Small helper classes shared by the app's screens, nested under one name.
 */
public final class AppListHelpers
	{
	private AppListHelpers()
		{
		}

	// ---- torch strobe ----

	/**
	 * One strobe on the shared torch: task runs every period (two delays: on for one delay, off
	 * for the other) on timer until cancelled; strobing false keeps a running cycle from
	 * turning the light off.
	 */
	public static final class FlashTimerTask
		{
		public java.util.Timer timer;
		public StrobeTask task;
		public int period;
		public int delay;
		/**
		 * Read once when the object is built, so AppSettings.instance must be set first; a later
		 * replacement is not seen.
		 */
		public AppSettings flash = AppSettings.instance;
		/**
		 * Volatile so a change made on another thread is seen by the timer's thread.
		 */
		public volatile boolean strobing = true;

		/**
		 * period is twice delay: with delay 100 the light is on 100 ms and off 100 ms, one cycle
		 * every 200 ms.
		 */
		public FlashTimerTask(int delay, java.util.Timer timer)
			{
			this.delay = delay;
			this.period = delay * 2;
			this.timer = timer;
			this.task = new StrobeTask(this);
			}

		/**
		 * Cancels only this object's task; the shared timer is left alone.
		 */
		public void cancel()
			{
			task.cancel();
			}
		}

	// ---- drawer rows ----

	/**
	 * One row of ShareMenuAdapter: its title and icon.
	 */
	public static final class ShareMenuItem
		{
		public String title;
		public int iconResId;

		/**
		 * The adapter is not kept.
		 */
		public ShareMenuItem(ShareMenuAdapter adapter, String title, int iconResId)
			{
			this.title = title;
			this.iconResId = iconResId;
			}
		}

	// ---- billing ----

	/**
	 * The app's one billing service, shared through mBillingService: it binds to the store and, once
	 * set up, loads the inventory for the listener (null on failure). launchPurchase asks the store to
	 * sell a product; the store's answer (request 1001) goes through handleActivityResult to the
	 * listener given with the purchase.
	 */
	public static final class BillingService
		{
		private static final String TAG = "BillingService";
		public static BillingService mBillingService;
		public ServiceConnector helper;
		public boolean started;
		/**
		 * True only between opening the store's purchase screen and handling its answer.
		 */
		public boolean purchasing;

		/**
		 * Setup is asynchronous: the constructor returns before the store answers, and the
		 * listener hears the outcome once, as an inventory or as null.
		 */
		public BillingService(android.app.Activity activity, final BillingListener listener)
			{
			helper = new ServiceConnector(activity);
			helper.startSetup(new ResultCallback()
				{
				@Override
				public void onResult(BillingResult result)
					{
					// Only response 0 counts as started; any other code reports a null inventory.
					started = result.response == 0;
					if (started)
						queryInventory(listener);
					else
						listener.onInventoryLoaded(null);
					}
				});
			}

		public void queryInventory(final BillingListener listener)
			{
			// Both fields are set before the thread starts; the main-looper Handler is passed to
			// the task for handing back its result.
			helper.loading = true;
			helper.lastStatus = "refresh inventory";
			new Thread(new InventoryRefreshTask(helper, true, null,
					new android.os.Handler(android.os.Looper.getMainLooper()), new InventoryCallback()
				{
				@Override
				public void onResult(BillingResult result, Inventory inventory)
					{
					android.util.Log.d(TAG, result.toString());
					listener.onInventoryLoaded(inventory);
					}
				})).start();
			}

		public void launchPurchase(android.app.Activity activity, String sku, BillingListener listener)
			{
			// Without a set-up store the purchase is only logged and the listener never hears
			// back.
			if (helper == null || !helper.setupDone)
				{
				android.util.Log.w(TAG, "Billing is not set up; " + sku + " cannot be bought.");
				return;
				}
			try
				{
				android.os.Bundle answer = helper.service.getBuyIntent(3, activity.getPackageName(), sku, "inapp", "");
				int response = answer.getInt("RESPONSE_CODE");
				if (response != 0)
					{
					android.util.Log.w(TAG, "The store refused " + sku + ": " + new BillingResult(response, null));
					return;
					}
				android.app.PendingIntent buyIntent = answer.getParcelable("BUY_INTENT");
				// The listener and purchasing are set before the store screen opens, so
				// handleActivityResult can match the answer.
				helper.purchaseListener = listener;
				purchasing = true;
				// 1001 must match the request code checked in handleActivityResult; only answers
				// forwarded there reach the listener.
				activity.startIntentSenderForResult(buyIntent.getIntentSender(), 1001, new android.content.Intent(),
						0, 0, 0);
				}
			catch (android.os.RemoteException | android.content.IntentSender.SendIntentException e)
				{
				// Clearing purchasing makes a later answer with 1001 be ignored.
				purchasing = false;
				android.util.Log.e(TAG, "Buying " + sku + " failed.", e);
				}
			}

		public void handleActivityResult(int requestCode, int resultCode, android.content.Intent data)
			{
			// Other request codes, and answers with no purchase pending, are ignored; purchasing
			// is cleared before the checks so one answer settles one purchase.
			if (requestCode != 1001 || !purchasing)
				return;
			purchasing = false;
			// A missing response code counts as OK, as the store sends it.
			if (resultCode != android.app.Activity.RESULT_OK || data == null
					|| data.getIntExtra("RESPONSE_CODE", 0) != 0 || data.getStringExtra("INAPP_PURCHASE_DATA") == null)
				{
				android.util.Log.w(TAG, "Purchase not completed, result " + resultCode + ".");
				return;
				}
			try
				{
				// The productId in the purchase JSON is the sku handed to the listener.
				String sku = new org.json.JSONObject(data.getStringExtra("INAPP_PURCHASE_DATA")).getString("productId");
				if (helper != null && helper.purchaseListener != null)
					helper.purchaseListener.onProductPurchased(sku);
				}
			catch (org.json.JSONException e)
				{
				android.util.Log.e(TAG, "Unreadable purchase data.", e);
				}
			}

		/**
		 * After release launchPurchase only logs and handleActivityResult reaches no listener,
		 * since helper is null.
		 */
		public void release()
			{
			if (helper != null && helper.serviceConnection != null)
				helper.context.unbindService(helper.serviceConnection);
			helper = null;
			started = false;
			purchasing = false;
			}
		}

	/**
	 * The store session: binds to the store's billing service and asks it for the owned items.
	 */
	public static final class ServiceConnector
		{
		public android.content.Context context;
		public boolean setupDone;
		public android.content.ServiceConnection serviceConnection;
		public com.android.vending.billing.IInAppBillingService service;
		public BillingListener purchaseListener;
		String lastStatus = "";
		boolean loading;

		/**
		 * Keeps the application context, so the binding is not tied to the activity's lifetime.
		 */
		ServiceConnector(android.content.Context context)
			{
			this.context = context.getApplicationContext();
			}

		void startSetup(final ResultCallback done)
			{
			serviceConnection = new android.content.ServiceConnection()
				{
				@Override
				public void onServiceConnected(android.content.ComponentName name, android.os.IBinder binder)
					{
					// A connection already let go of is not set up.
					if (serviceConnection != this)
						return;
					service = com.android.vending.billing.IInAppBillingService.Stub.asInterface(binder);
					// Starts at 3 (Billing Unavailable in responses) so a null binder is reported
					// as unavailable; 6 (Error) stands for a remote failure.
					int response = 3;
					try
						{
						if (service != null)
							response = service.isBillingSupported(3, context.getPackageName(), "inapp");
						}
					catch (android.os.RemoteException e)
						{
						response = 6;
						}
					// setupDone is true only when the store supports in-app items at API version
					// 3.
					setupDone = response == 0;
					done.onResult(new BillingResult(response, null));
					}

				@Override
				public void onServiceDisconnected(android.content.ComponentName name)
					{
					// After a disconnect the session reports not set up until onServiceConnected
					// runs again.
					setupDone = false;
					service = null;
					}
				};
			android.content.Intent intent = new android.content.Intent("com.android.vending.billing.InAppBillingService.BIND");
			intent.setPackage("com.android.vending");
			// When binding fails the connection is dropped and done hears 3 at once, on the
			// caller's thread.
			if (!context.bindService(intent, serviceConnection, android.content.Context.BIND_AUTO_CREATE))
				{
				serviceConnection = null;
				done.onResult(new BillingResult(3, "Billing service unavailable on device."));
				}
			}

		// The session keeps no inventory of its own, so every fetch, forced or not, asks the store.
		Inventory fetchInventory(boolean forceReload) throws ResultException
			{
			// Read once, so a disconnect during the call cannot null it between the check and the
			// use.
			com.android.vending.billing.IInAppBillingService store = service;
			if (!setupDone || store == null)
				throw new ResultException(3, "Billing service is not set up.");
			try
				{
				android.os.Bundle owned = store.getPurchases(3, context.getPackageName(), "inapp", null);
				int response = owned.getInt("RESPONSE_CODE");
				if (response != 0)
					throw new ResultException(response, "Error refreshing inventory.");
				java.util.ArrayList<String> skus = owned.getStringArrayList("INAPP_PURCHASE_ITEM_LIST");
				java.util.ArrayList<String> data = owned.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
				Inventory inventory = new Inventory();
				// The two lists are paired by index: skus.get(i) owns data.get(i).
				for (int i = 0; i < skus.size(); i++)
					inventory.purchases.put(skus.get(i), data.get(i));
				return inventory;
				}
			catch (android.os.RemoteException e)
				{
				// Remote failures become code 6, as in setup.
				throw new ResultException(6, "Remote exception while refreshing inventory.", e);
				}
			}
		}

	/**
	 * The texts of the store's response codes.
	 */
	public static final class responses
		{
		private static final String[] TEXTS = { "OK", "User Canceled", "Service Unavailable",
				"Billing Unavailable", "Item unavailable", "Developer Error", "Error", "Item Already Owned",
				"Item not owned" };

		public static String describe(int code)
			{
			// describe(7) gives "7:Item Already Owned"; describe(-1) and describe(9) give
			// "Unknown".
			return code + ":" + (code >= 0 && code < TEXTS.length ? TEXTS[code] : "Unknown");
			}
		}

	// ---- installed apps ----

	/**
	 * The launchable apps installed on the device, sorted by title. One loader is kept per process
	 * in instance.
	 */
	public static final class AppInfoLoader
		{
		/**
		 * The constructor does not fill instance.
		 */
		public static AppInfoLoader instance;
		public java.util.ArrayList<ListItem> apps = new java.util.ArrayList<ListItem>();

		/**
		 * Builds the whole list on the calling thread, loading every app's label and icon.
		 */
		public AppInfoLoader(android.content.Context context)
			{
			android.content.pm.PackageManager pm = context.getPackageManager();
			android.content.Intent launcher = new android.content.Intent(android.content.Intent.ACTION_MAIN);
			launcher.addCategory(android.content.Intent.CATEGORY_LAUNCHER);
			for (android.content.pm.ResolveInfo info : pm.queryIntentActivities(launcher, 0))
				{
				ListItem item = new ListItem();
				item.title = info.loadLabel(pm).toString();
				item.packageName = info.activityInfo.packageName;
				// AppListAdapter hands out label as the package name.
				item.label = info.activityInfo.packageName;
				item.icon = info.loadIcon(pm);
				apps.add(item);
				}
			// compareTo is case-sensitive, so "Zoo" sorts before "apple".
			java.util.Collections.sort(apps, new AppTitleComparator(this));
			}
		}
	}
