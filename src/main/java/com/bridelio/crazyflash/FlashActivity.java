/*
 * Runs the app's main screen. It holds a navigation drawer with share, feedback, rate and
 * more-apps actions. Its content frame shows an effect fragment picked by the launching intent's
 * "all" extra, a flash theme fragment on devices with a camera flash, or a mode selector with
 * FlashScreenActivity started on top. onCreate wires the drawer, registers a local torch receiver,
 * loads themeItems and gets the shared BillingService, and onDestroy undoes each of these.
 * Inventory and purchase callbacks change the owned flags in themeItems, save the list under
 * "themekey" and set flags in the "toggle_notification" preferences. Torch broadcasts reach the
 * visible flash view through the fragment's torchUpdateListener.
 */
package com.bridelio.crazyflash;

import android.app.AlarmManager;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.flurry.android.FlurryAgent;
import com.bridelio.crazy_flash.flash_alerts.FlashAlertActivity;
import com.bridelio.crazy_flash.flash_light.FlashLightAlarmReceiver;
import com.bridelio.crazyflash.flash_screen_light.FlashScreenActivity;

import java.util.ArrayList;
import java.util.List;

import app.core.AppListHelpers.AppInfoLoader;
import app.core.AppListHelpers.BillingService;
import app.core.AppListHelpers.ServiceConnector;
import app.core.AppSettings;
import app.core.BroadcastHelper;
import app.core.Callbacks;
import app.core.CandleFragment;
import app.core.DiscoFragment;
import app.core.ShareMenuAdapter;
import app.core.FloatHolder;
import app.core.FlashThemeFragment;
import app.core.Inventory;
import app.core.NetworkChecker;
import app.core.ModeSelectFragment;
import app.core.PoliceFragment;
import app.core.PrefsHelper;
import app.core.ReviewDialog;
import app.core.BillingListener;
import app.core.ThemeFragment;
import app.core.ThemeItem;
import app.core.ThemePurchaseDialog;
import app.core.TorchUpdateListener;

public class FlashActivity extends ActionBarActivity implements View.OnClickListener ,
AdapterView.OnItemClickListener, app.core.ThemePurchaseDialog.OnThemeSelectedListener, Callbacks.Callback, BillingListener
	{
	/**
	 * Set by the drawer toggle's open and close callbacks; onClick reads it to decide whether the
	 * drawer icon opens or closes the drawer.
	 */
	boolean 					drawerOpen;
	/**
	 * While true, onBackPressed first updates the review counter in "Review_pref_data" and may
	 * show the review dialog instead of leaving.
	 */
	public boolean 				exitConfirmPending=true;
	/**
	 * Assigned only on the camera-flash path of onCreate and stays null on the other paths, so
	 * each use in this class checks it for null first.
	 */
	FlashThemeFragment 			flashFragment;
	android.widget.ListView 	drawerList;
	private ActionBarDrawerToggle drawerToggle;
	private String 				currentScreen;
	/**
	 * One entry per SKU in R.array.theme_sku_ids, in the same order. The combo handlers index 2,
	 * 3, 12, 13, 14 and 15 directly, so the list needs at least 16 entries on those paths.
	 */
	public ArrayList<ThemeItem> themeItems;
	private BillingService billingService;
	/**
	 * Registered for "my_event" in onCreate and unregistered in onDestroy. On the
	 * "update_current_view" ok branch it only tells the current view whether the torch is on. On
	 * every other intent it first turns the torch off if it is on, then reports it as off.
	 */
	private final BroadcastReceiver torchReceiver = new BroadcastReceiver()
		{
		@Override
		public void onReceive(final Context context, final Intent intent)
			{
			// Creates the shared AppSettings on demand so cameraOpened and torchOn can be read
			// even if nothing else has created it yet.
			if (AppSettings.instance== null)
				AppSettings.instance= new AppSettings();
			final AppSettings appSettings = AppSettings.instance;
			if (intent != null && intent.getStringExtra("update_current_view") == "ok")
				{
				if (appSettings.cameraOpened && appSettings.torchOn)
					{
					if (flashFragment != null)
						{
						// The listener is taken again from currentView on every broadcast, so it
						// follows whichever view the fragment shows now. A null view leaves it
						// null and the update is skipped.
						flashFragment.torchUpdateListener = (TorchUpdateListener) flashFragment.currentView;
						if (flashFragment.torchUpdateListener != null)
							try{flashFragment.torchUpdateListener.setTorchUpdate(true);}catch (final Exception e){}
						}
					}
				else
					if (flashFragment != null)
						{
						flashFragment.torchUpdateListener = (TorchUpdateListener) flashFragment.currentView;
						if (flashFragment.torchUpdateListener != null)
							try{flashFragment.torchUpdateListener.setTorchUpdate(false);}catch (final Exception e){}
						}
				}
			else
				{
				// Turning the hardware off before reporting false keeps the torch and the view in
				// the same state.
				if (appSettings.cameraOpened && appSettings.torchOn)
					appSettings.turnOff();
				if (flashFragment != null)
					{
					flashFragment.torchUpdateListener = (TorchUpdateListener) flashFragment.currentView;
					if (flashFragment.torchUpdateListener != null)
						try{flashFragment.torchUpdateListener.setTorchUpdate(false);}catch (final Exception e){}
					}
				}
			}
		};
	@Override
	protected void onCreate(final Bundle savedInstanceState)
		{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		// Paired with the unregister in onDestroy through the same BroadcastHelper instance.
		BroadcastHelper.getInstance(this).register(torchReceiver, new IntentFilter("my_event"));
		getWindow().setBackgroundDrawableResource(R.drawable.window_back_gradient);

		final ShareMenuAdapter listAdapter = new ShareMenuAdapter(
				this);
		final DrawerLayout drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
		drawerList = (android.widget.ListView) findViewById(R.id.title_list_drawer);
		drawerLayout.setDrawerShadow(R.drawable.drawer_shadow, Gravity.START);

		drawerList.setAdapter(listAdapter);
		drawerList.setOnItemClickListener(this);

		final ActionBar ab = getSupportActionBar();
		ab.setHomeButtonEnabled(false);
		ab.setDisplayShowHomeEnabled(false);
		ab.setDisplayShowTitleEnabled(false);
		ab.setDisplayShowCustomEnabled(true);
		ab.setCustomView(R.layout.action_bar_layout);

		((TextView) findViewById(R.id.textTitleHeader))
				.setTypeface(Typeface.createFromAsset(getAssets(), "champagne_limousines.ttf"));
		((ImageView) findViewById(R.id.imageDrawerIcon)).setOnClickListener(this);
		final ImageView imageSettings = (ImageView) findViewById(R.id.imageSettings);
		imageSettings.setOnClickListener(this);

		// ActionBarDrawerToggle ties together the the proper interactions
		// between the sliding drawer and the action bar app icon
		drawerToggle = new ActionBarDrawerToggle(this, /* host Activity */
		drawerLayout, /* DrawerLayout object */
		R.drawable.ic_drawer, /* nav drawer image to replace 'Up' caret */
		R.string.drawer_open, /* "open drawer" description for accessibility */
		R.string.drawer_close /* "close drawer" description for accessibility */
		) {
			// Start position for the next pre-Honeycomb animation. TranslateAnimation needs a from
			// value, which setTranslationX does not.
			private float lastTranslate = 0.0f;
			@Override
			public void onDrawerClosed(final View view)
				{
				drawerOpen = false;
				}
			@Override
			public void onDrawerOpened(final View drawerView)
				{
				drawerOpen = true;
				}
			@Override
			public void onDrawerSlide(final View drawerView, final float slideOffset)
				{
				// The content slides by the drawer width times slideOffset. For example, a 300 px
				// drawer at offset 0.5 moves the content 150 px.
				float moveFactor = drawerList.getWidth() * slideOffset;
				if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB)
					findViewById(R.id.content_frame).setTranslationX(moveFactor);
				else
					{
					// A zero-length animation with fillAfter leaves the content held at moveFactor
					// on older versions.
					final TranslateAnimation anim = new TranslateAnimation(lastTranslate, moveFactor, 0.0f,
							0.0f);
					anim.setDuration(0);
					anim.setFillAfter(true);
					findViewById(R.id.content_frame).startAnimation(anim);

					lastTranslate = moveFactor;
					}
				}
			};
		drawerLayout.setDrawerListener(drawerToggle);
		currentScreen="Flash/FlashA";
		final Intent intent = getIntent();
		if (intent != null)
			{
			// With the "all" extra, "police" picks PoliceFragment, "candle" picks CandleFragment
			// and any other non-null value picks DiscoFragment. Without the extra, the camera
			// flash feature decides which screen to show.
			final String intentData = intent.getStringExtra("all");
			if (intentData != null)
				{
				Fragment fragment=null;
				if(intentData.equals("police"))
					fragment=new PoliceFragment();
				else
					if(intentData.equals("candle"))
					fragment=new CandleFragment();
				else 
					fragment=new DiscoFragment();
				getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, fragment).commit();
				}
			else
				if (getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH))
					{
					flashFragment = new FlashThemeFragment();
					getSupportFragmentManager().beginTransaction()
							.replace(R.id.content_frame, flashFragment).commit();
					// Builds the shared AppInfoLoader off the main thread, and only if none exists
					// yet.
					new Thread(new Runnable() {
						public void run()
							{
							if (AppInfoLoader.instance == null)
								AppInfoLoader.instance = new AppInfoLoader(
										FlashActivity.this);
							}
					}).start();
					}
				else
					{
					// With no camera flash, the settings icon is hidden, the mode selector fills
					// the frame and FlashScreenActivity is started on top.
					imageSettings.setVisibility(TextView.INVISIBLE);
					getSupportFragmentManager().beginTransaction()
					.replace(R.id.content_frame, new ModeSelectFragment()).commit();
					startActivity(new Intent(this,FlashScreenActivity.class));
					}
			}
		FlurryAgent.onStartSession(this, getResources().getString(R.string.flurry_key));
		loadThemes();
		// BillingService.mBillingService is reused across activity instances until onDestroy sets
		// it back to null.
		if (BillingService.mBillingService == null)
			BillingService.mBillingService = new BillingService(this,
					this);
		billingService = BillingService.mBillingService;
		}
	/**
	 * Restores themeItems from the object saved under "themekey" when one exists. Otherwise it
	 * builds defaults from theme_sku_ids, saves them and asks billing for the inventory, whose
	 * result is applied in onInventoryLoaded.
	 */
	private void loadThemes()
		{
		if (themeItems != null)
			themeItems.clear();
		if (app.core.BitmapLoader.loadObjectFromFile(this, "themekey") != null)
			themeItems = (ArrayList<ThemeItem>) app.core.BitmapLoader.loadObjectFromFile(this, "themekey");
		else
			{
			final String[] skuList = getResources().getStringArray(R.array.theme_sku_ids);
			themeItems = new ArrayList<ThemeItem>();
			boolean owned;
			for (int i = 0; i < skuList.length; i++)
				{
				// With 16 SKUs, indexes 0 and 1 start with owned false and indexes 2 to 15 with
				// owned true.
				if (i == 0 || i == 1)
					owned = false;
				else
					owned = true;
				themeItems.add(new ThemeItem(i, skuList[i], owned));
				}
			PrefsHelper.save(this, "themekey", themeItems);
			// Exceptions from the inventory query are swallowed, so a failed query leaves only the
			// saved defaults.
			try{billingService.queryInventory(this);}
			catch (final Exception e){}
			}
		}
	/**
	 * Stores the current window brightness in FloatHolder.value for onDestroy to restore, then
	 * sets the override to full. It also shows the icons again that onPause hid, with settings
	 * shown only when a camera flash exists.
	 */
	@Override
	protected void onResume()
		{
		super.onResume();
		final WindowManager.LayoutParams params = getWindow().getAttributes();
		FloatHolder.value = params.screenBrightness;
		params.screenBrightness = WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_FULL;
		findViewById(R.id.imageDrawerIcon).setVisibility(View.VISIBLE);
		if (getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH))
			findViewById(R.id.imageSettings).setVisibility(View.VISIBLE);
			
		}

	/**
	 * Drawer positions map to 0 share, 1 feedback mail, 2 rate and 3 more apps, and positions 1 to
	 * 3 need NetworkChecker to report online. Any exception skips checking the row and closing the
	 * drawer, and shows a toast instead.
	 */
	@Override
	public void onItemClick(final AdapterView<?> parent, final View view, final int position,
			final long id)
		{
		try
			{
			switch (position)
				{
				case 0:
					final String message = getResources().getString(R.string.share_msg)
							+ "\n Download it today from :\n http://play.google.com/store/apps/details?id="
							+ getPackageName();

					final String subject = "Download my new Flash light "
							+ getResources().getString(R.string.app_name);

					final Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
					shareIntent.setType("text/plain");
					shareIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, subject);
					shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, message);

					// The chooser is started with FLAG_ACTIVITY_NEW_TASK.
					final Intent chooseIntent = Intent.createChooser(shareIntent, "Share File");
					chooseIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(chooseIntent);
					break;
				case 1:
					if (app.core.NetworkChecker.isOnline(this))
						{
						final Intent mailIntent = new Intent(Intent.ACTION_SEND);
						mailIntent.putExtra(Intent.EXTRA_EMAIL, new String[] { "feedback@mail.example" });

						// Falls back to "Unknown" when the package info lookup fails.
						String version = "Unknown";
						try
							{
							version = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
							}
						catch (final Exception e){}
						mailIntent.putExtra(Intent.EXTRA_SUBJECT, "" + "CrazyFlash" + "  " + version);
						// The mail body carries the device's SDK level, manufacturer and model.
						mailIntent.putExtra(Intent.EXTRA_TEXT, "SDK : "
								+ android.os.Build.VERSION.SDK
								+ "\nMANUFACTURER : "
								+ android.os.Build.MANUFACTURER + "\nMODEL : "
								+ android.os.Build.MODEL);
						mailIntent.setType("message/rfc822");
						mailIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						// Starts the intent only if some activity resolves it; otherwise a toast
						// explains why nothing opened.
						final List<ResolveInfo> list = getPackageManager().queryIntentActivities(mailIntent,
								0);
						final boolean isIntentSafe = list != null && list.size() > 0;
						if (isIntentSafe)
							startActivity(mailIntent);
						else
							{
							Toast.makeText(this, "No Email Application Found", Toast.LENGTH_LONG)
									.show();
							}
						}
					else
						{
						Toast.makeText(this, "No Internet Connection", Toast.LENGTH_SHORT).show();
						}
					break;
				case 2:
					if (app.core.NetworkChecker.isOnline(this))
						{
						// No resolver check here, so with no market handler startActivity throws
						// and the outer catch shows its toast.
						final Intent rate = new Intent(Intent.ACTION_VIEW);
						rate.setData(Uri.parse("market://details?id=" + getPackageName()));
						startActivity(rate);
						}
					else
						Toast.makeText(this, "No Internet Connection", Toast.LENGTH_SHORT).show();
					break;
				case 3:
					if (app.core.NetworkChecker.isOnline(this))
						{
						final Intent appstore = new Intent(Intent.ACTION_VIEW, Uri
								.parse("https://play.google.com/store/search?q=pub:Example+Publisher"));
						final List<ResolveInfo> list = getPackageManager().queryIntentActivities(
								appstore, 0);
						final boolean isIntentSafe = list != null && list.size() > 0;
						if (isIntentSafe)
							startActivity(appstore);
						else
							Toast.makeText(this, "Network Error", Toast.LENGTH_LONG).show();
						}
					else
						Toast.makeText(this, "No Internet Connection", Toast.LENGTH_SHORT).show();
					break;
				default:
					break;
				}
			// Reached only when the selected case did not throw.
			drawerList.setItemChecked(position, true);
			((DrawerLayout) findViewById(R.id.drawer_layout)).closeDrawer(drawerList);
			}
		catch (final Exception e)
			{
			Toast.makeText(this, "No events are defined", Toast.LENGTH_SHORT).show();
			} 
		}
	/**
	 * Hides both action bar icons; onResume shows them again.
	 */
	@Override
	protected void onPause()
		{
		super.onPause();
		findViewById(R.id.imageDrawerIcon).setVisibility(View.INVISIBLE);
		findViewById(R.id.imageSettings).setVisibility(View.INVISIBLE);
		}
	/**
	 * Logs a Flurry event and restores the brightness saved in onResume. It cancels a pending
	 * flash timer alarm and resets its preference to "Never", unregisters the torch receiver,
	 * tears down billing and ends the Flurry session.
	 */
	@Override
	protected void onDestroy()
		{
		FlurryAgent.logEvent("Crazy Flash");
		final WindowManager.LayoutParams params = getWindow().getAttributes();
		params.screenBrightness = FloatHolder.value;
		if (PreferenceManager.getDefaultSharedPreferences(this).getString("flash_timer_key", "Never")
				!= "Never")
			{
			final AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
			final Intent timerIntent = new Intent(this, FlashLightAlarmReceiver.class);
			timerIntent.setAction("alertalarm");
			// The PendingIntent matches the one FlashAlertActivity scheduled the alarm with (same
			// receiver, "alertalarm" action, request code 0), so cancel finds it.
			alarmManager.cancel(PendingIntent.getBroadcast(this, 0, timerIntent, 0));
			PreferenceManager.getDefaultSharedPreferences(this).edit()
					.putString("flash_timer_key", "Never").commit();
			}
		BroadcastHelper.getInstance(this).unregister(torchReceiver);
		// release the billing connection
		final BillingService service = billingService;
		// Unbinds the billing service connection if one is bound and clears the connector's
		// references. Clearing mBillingService makes the next onCreate build a new BillingService.
		if (service.helper != null)
			{
			final ServiceConnector connector = service.helper;
			connector.setupDone = false;
			if (connector.serviceConnection != null)
				{
				if (connector.context != null)
					connector.context.unbindService(connector.serviceConnection);
				connector.serviceConnection = null;
				connector.service = null;
				connector.purchaseListener = null;
				}
			}
		service.started = false;
		service.helper = null;
		BillingService.mBillingService = null;
		service.release();
		service.purchasing = false;
		FlurryAgent.onEndSession(this);
		super.onDestroy();
		}
	/**
	 * The drawer icon toggles the drawer based on drawerOpen. The settings icon logs a Flurry
	 * event and opens FlashAlertActivity.
	 */
	@Override
	public void onClick(final View v)
		{
		switch (v.getId())
			{
			case R.id.imageDrawerIcon:
				if (drawerOpen == false)
					((DrawerLayout) findViewById(R.id.drawer_layout)).openDrawer(drawerList);
				else
					((DrawerLayout) findViewById(R.id.drawer_layout)).closeDrawer(drawerList);
				break;
			case R.id.imageSettings:
				FlurryAgent.logEvent("Flash settings");
				startActivity(new Intent(this,
								FlashAlertActivity.class));
				break;
			default: break;
			}
		}
	@Override
	public void onBackPressed()
		{
		boolean showReviewDialog = false;
		if (exitConfirmPending)
			{
			// The counter goes up once per back press while it is 3 or less, so it stops at 4: 0,
			// 1, 2, 3, 4.
			if (getSharedPreferences("Review_pref_data", Context.MODE_PRIVATE).getInt("count", 0) <= 3)
				{
				final SharedPreferences pref = getSharedPreferences("Review_pref_data", Context.MODE_PRIVATE);
				final SharedPreferences.Editor edit = pref.edit();
				edit.putInt("count", pref.getInt("count", 0) + 1);
				edit.commit();
				}
			if (getSharedPreferences("Review_pref_data", Context.MODE_PRIVATE).getBoolean("ReviewDone", false) == true)
				showReviewDialog = false;
			else
				{
				final ConnectivityManager cm = (ConnectivityManager) this
				.getSystemService(CONNECTIVITY_SERVICE);
				final NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
				final boolean isConnected = activeNetwork != null && activeNetwork.isConnectedOrConnecting();
				// The dialog appears only when the count reads exactly 2 after the increment, the
				// review is not marked done and a network is connected or connecting. In practice
				// that is the second counted back press.
				if (isConnected){if (getSharedPreferences("Review_pref_data", Context.MODE_PRIVATE).getInt("count", 0) == 2)
					showReviewDialog = true;
					}
				}
			// Showing dialog 100 uses up this back press, so the activity stays open.
			if (showReviewDialog)
				showDialog(100);
			else
				{
				exitConfirmPending = true;
				super.onBackPressed();
				}
			}
		else
			{
			exitConfirmPending = true;
			super.onBackPressed();
			}
		}
	/**
	 * Returns a ReviewDialog for any id, with this activity as its callback. It cannot be
	 * cancelled, and onTrigger finishes the activity.
	 */
	@Override
	protected Dialog onCreateDialog(final int id)
		{
		final ReviewDialog dialog = new ReviewDialog(this,
				this);
		dialog.setCancelable(false);
		return dialog;
		}
	@Override
	public final void onTrigger()
		{
		finish();
		}
	@Override
	protected void onActivityResult(final int requestCode, final int resultCode, final Intent data)
		{
		// Only request code 1001 is passed on to billing; other results are ignored.
		if (requestCode == 1001)
			{
			billingService.handleActivityResult(requestCode, resultCode, data);
			}
		}
	/**
	 * A null inventory returns without changes. "all_themes_combo" sets owned false on every item
	 * and sets both flags, then returns early, which skips the save and the "settings_pro" check.
	 * Only one of the christmas or newyear combos is applied, then each item whose themeName is a
	 * purchase key is cleared. The list is saved, and "settings_pro" sets both flags.
	 */
	@Override
	public final void onInventoryLoaded(final Inventory inventory)
		{
		final SharedPreferences torchNotificationPreferences = getSharedPreferences(
				"toggle_notification", 0);
		
		if (inventory == null)
			return;
		if (inventory.purchases.containsKey("all_themes_combo"))
			{
			for(ThemeItem item:themeItems)
				item.owned=false;
			torchNotificationPreferences.edit().putBoolean("disco_purchased", true).commit();
			torchNotificationPreferences.edit().putBoolean("purchaseSettings", true).commit();
			return;
			}
		if (inventory.purchases.containsKey("christmas_combo"))
			{
			themeItems.get(3).owned=false;
			themeItems.get(13).owned=false;
			themeItems.get(14).owned=false;
			torchNotificationPreferences.edit().putBoolean("disco_purchased", true).commit();
			}
		else
			if (inventory.purchases.containsKey("newyear_combo"))
				{
				themeItems.get(2).owned=false;
				themeItems.get(12).owned=false;
				themeItems.get(15).owned=false;
				torchNotificationPreferences.edit().putBoolean("disco_purchased", true).commit();
				}
		for(ThemeItem item:themeItems)
			if (inventory.purchases.containsKey(item.themeName))
				{
				item.owned=false;
				torchNotificationPreferences.edit().putBoolean("disco_purchased", true).commit();
				}
		PrefsHelper.save(this, "themekey", themeItems);
		if (inventory.purchases.containsKey("settings_pro"))
			{
			torchNotificationPreferences.edit().putBoolean("purchaseSettings", true).commit();
			torchNotificationPreferences.edit().putBoolean("disco_purchased", true).commit();
			}
		}
	/**
	 * Starts the purchase flow for the sku with this activity as listener; billing results come
	 * back through onActivityResult.
	 */
	@Override
	public final void onThemeSelected(final String sku)
		{
		billingService.launchPurchase(this, sku,this);
		}
	/**
	 * Applies one purchased sku. "settings_pro" sets both flags and returns without saving the
	 * list. "all_themes_combo" clears every item and the combos clear their fixed indexes. A plain
	 * sku clears only the first item whose themeName matches. The list is then saved, and an open
	 * cover-flow dialog in a ThemeFragment is dismissed.
	 */
	@Override
	public final void onProductPurchased(final String sku)
		{
		final SharedPreferences torchNotificationPreferences = getSharedPreferences(
				"toggle_notification", 0);
		
		if (sku.equals("settings_pro"))
			{
			torchNotificationPreferences.edit().putBoolean("purchaseSettings", true).commit();
			torchNotificationPreferences.edit().putBoolean("disco_purchased", true).commit();
			return;
			}
		if (sku.equals("all_themes_combo"))
			{
			for(ThemeItem item:themeItems)
				item.owned=false;
			torchNotificationPreferences.edit().putBoolean("disco_purchased", true).commit();
			torchNotificationPreferences.edit().putBoolean("purchaseSettings", true).commit();
			}
		else
			if (sku.equals("christmas_combo"))
				{
				themeItems.get(3).owned=false;
				themeItems.get(13).owned=false;
				themeItems.get(14).owned=false;
				torchNotificationPreferences.edit().putBoolean("disco_purchased", true).commit();
				}
		else
			if (sku.equals("newyear_combo"))
				{
				themeItems.get(2).owned=false;
				themeItems.get(12).owned=false;
				themeItems.get(15).owned=false;
				torchNotificationPreferences.edit().putBoolean("disco_purchased", true).commit();
				}
		else
			for(ThemeItem item:themeItems)
			if (sku.equals(item.themeName))
				{
				item.owned=false;
				torchNotificationPreferences.edit().putBoolean("disco_purchased", true).commit();
				break;
				}
		PrefsHelper.save(this, "themekey", themeItems);
		if(flashFragment!=null&&flashFragment.contentFragment!=null)
			{
			if(flashFragment.contentFragment instanceof ThemeFragment)
				{
				ThemeFragment themeFragment=(ThemeFragment) flashFragment.contentFragment;
				if(themeFragment.coverFlow!=null && 
					 themeFragment.coverFlow.dialog!=null)
					themeFragment.coverFlow.dialog.dismiss();
				}
			}
		// Goes through the review-counter logic, so it can show the review dialog or leave the
		// activity.
		onBackPressed();
		}
	}
