/*
 * Drives the main activity's navigation drawer and its Back handling under controlled network and
 * package-manager state. The online helper swaps the active network between connected Wi-Fi and
 * none. The handled helper registers an installed app for a given intent, so a row either starts
 * an activity or falls back to a toast. The rows are, in order, Share, Feedback, Rate Us and More
 * Apps. The review tests seed the count and the ReviewDone flag in the review preferences before
 * launch, then check when Back shows the review dialog and whether the activity finishes.
 */
package com.bridelio.crazyflash;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import app.core.AppListHelpers;
import app.core.AppSettings;
import app.core.ReviewDialog;

/**
 * Jobs 9-10: the drawer's share/feedback/rate/more-apps rows and the review dialog on Back.
 */
@RunWith(RobolectricTestRunner.class)
public class DrawerAndReviewTest
	{
	/**
	 * Search address that the More Apps row is expected to open. It is also registered as a
	 * handled intent so that row can start an activity.
	 */
	private static final String PUBLISHER = "https://play.google.com/store/search?q=pub:Example+Publisher";
	private Application app;

	@Before
	public void setUp()
		{
		app = RuntimeEnvironment.getApplication();
		shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_FLASH, true);
		// Static holders are cleared so each test starts a fresh activity state in this JVM.
		AppSettings.instance = null;
		AppListHelpers.BillingService.mBillingService = null;
		// Tests start online; offline cases switch the network off explicitly.
		online(true);
		}

	/**
	 * Replaces the Wi-Fi info with a connected or disconnected one, removes the mobile network,
	 * and sets the active network to Wi-Fi or null. Code that checks the active network then sees
	 * exactly the state the test asked for.
	 */
	private void online(boolean online)
		{
		final ShadowConnectivityManager cm = shadowOf((ConnectivityManager) app
				.getSystemService(Context.CONNECTIVITY_SERVICE));
		final NetworkInfo wifi = ShadowNetworkInfo.newInstance(online ? NetworkInfo.DetailedState.CONNECTED
				: NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, online);
		cm.setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifi);
		cm.setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
		cm.setActiveNetworkInfo(online ? wifi : null);
		}

	/** Lets an installed app answer the intent. */
	private void handled(Intent intent)
		{
		final ResolveInfo info = new ResolveInfo();
		info.activityInfo = new ActivityInfo();
		info.activityInfo.packageName = "some.app";
		info.activityInfo.name = "some.app.Main";
		// With a resolve entry the package manager reports a handler for the intent; without one
		// the row under test takes its no-handler path.
		shadowOf(app.getPackageManager()).addResolveInfoForIntent(intent, info);
		}

	private static FlashActivity start()
		{
		final FlashActivity activity = Robolectric.buildActivity(FlashActivity.class).setup().get();
		// The idle runs posted startup work, so the drawer is ready when the test taps it.
		shadowOf(Looper.getMainLooper()).idle();
		return activity;
		}

	/** Taps the drawer row and returns the activity it started, or null. */
	private static Intent tapRow(FlashActivity activity, int position)
		{
		final ListView drawer = (ListView) activity.findViewById(R.id.title_list_drawer);
		// performItemClick is given a freshly built row view, as the list would pass its real
		// child. The idle then runs whatever the click posted.
		drawer.performItemClick(drawer.getAdapter().getView(position, null, drawer), position, 0);
		shadowOf(Looper.getMainLooper()).idle();
		// getNextStartedActivity returns the next recorded intent and consumes it, or returns null
		// when the tap started nothing.
		return shadowOf(activity).getNextStartedActivity();
		}

	private SharedPreferences review()
		{
		// The review state is kept here: "count" tracks exits and "ReviewDone" marks a finished
		// review, as the tests below seed them.
		return app.getSharedPreferences("Review_pref_data", 0);
		}

	@Test
	public void drawerRowsShareFeedbackRateAndMoreApps()
		{
		// Both handlers are registered before launch so the Feedback and More Apps rows can start
		// activities.
		handled(new Intent(Intent.ACTION_SEND).setType("message/rfc822"));
		handled(new Intent(Intent.ACTION_VIEW, Uri.parse(PUBLISHER)));
		final FlashActivity activity = start();
		final ListView drawer = (ListView) activity.findViewById(R.id.title_list_drawer);
		// The expected labels in order. Each row's label is read from child 1 of its view.
		final String[] rows = { "Share", "Feedback", "Rate Us", "More Apps" };
		for (int i = 0; i < rows.length; i++)
			assertEquals(rows[i], ((TextView) ((android.view.ViewGroup) drawer.getAdapter().getView(i, null, drawer))
					.getChildAt(1)).getText().toString());

		// Share wraps its SEND intent in a chooser, so the real intent is read from EXTRA_INTENT.
		final Intent chooser = tapRow(activity, 0);
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		final Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, share.getAction());
		assertEquals(activity.getString(R.string.share_msg)
				+ "\n Download it today from :\n http://play.google.com/store/apps/details?id=com.bridelio.crazyflash",
				share.getStringExtra(Intent.EXTRA_TEXT));

		final Intent mail = tapRow(activity, 1);
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		assertEquals("message/rfc822", mail.getType());
		assertEquals("feedback@mail.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);

		// Rate Us opens the app's market page, and More Apps opens the publisher search address.
		assertEquals(Uri.parse("market://details?id=com.bridelio.crazyflash"), tapRow(activity, 2).getData());
		assertEquals(Uri.parse(PUBLISHER), tapRow(activity, 3).getData());
		}

	@Test
	public void drawerOfflineOrWithoutHandlerToasts()
		{
		final FlashActivity activity = start();
		// online, but no mail app and no store
		assertNull(tapRow(activity, 1));
		assertEquals("No Email Application Found", ShadowToast.getTextOfLatestToast());
		assertNull(tapRow(activity, 3));
		assertEquals("Network Error", ShadowToast.getTextOfLatestToast());
		// offline: each row but Share says so
		online(false);
		for (int row = 1; row <= 3; row++)
			{
			// The toast shadow is reset each pass so the assertion reads the toast from this tap,
			// not one left from a previous row.
			ShadowToast.reset();
			assertNull(tapRow(activity, row));
			assertEquals("No Internet Connection", ShadowToast.getTextOfLatestToast());
			}
		// Share still opens its chooser while offline.
		assertEquals(Intent.ACTION_CHOOSER, tapRow(activity, 0).getAction());
		}

	@Test
	public void reviewOnSecondExitYesOpensStore()
		{
		final FlashActivity first = start();
		// The first exit finishes directly, with no review dialog.
		first.onBackPressed();
		assertTrue(first.isFinishing());
		assertNull(ShadowDialog.getLatestDialog());

		// A new activity reads the count the first exit stored, so this second exit shows the
		// review dialog instead of finishing.
		final FlashActivity second = start();
		second.onBackPressed();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(second.isFinishing());
		final ReviewDialog dialog = (ReviewDialog) ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		// Choosing yes opens the market page and then finishes the activity.
		dialog.findViewById(R.id.review_btn_yes).performClick();
		final Intent store = shadowOf(second).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, store.getAction());
		assertEquals(Uri.parse("market://details?id=com.bridelio.crazyflash"), store.getData());
		assertTrue(second.isFinishing());
		}

	@Test
	public void reviewYesWithoutAStoreAppStillFinishes()
		{
		// With activity checking on, Robolectric throws ActivityNotFoundException for intents that
		// nothing resolves, which reproduces a device without a store app.
		shadowOf(app).checkActivities(true);
		// Seeding count 1 makes the first Back of this test act as the second exit.
		review().edit().putInt("count", 1).commit();
		final FlashActivity activity = start();
		activity.onBackPressed();
		shadowOf(Looper.getMainLooper()).idle();
		ShadowDialog.getLatestDialog().findViewById(R.id.review_btn_yes).performClick();
		assertNull(shadowOf(activity).getNextStartedActivity());
		assertTrue(activity.isFinishing());
		}

	@Test
	public void reviewLaterResetsCountAndFinishes()
		{
		review().edit().putInt("count", 1).commit();
		final FlashActivity activity = start();
		activity.onBackPressed();
		shadowOf(Looper.getMainLooper()).idle();
		final ReviewDialog dialog = (ReviewDialog) ShadowDialog.getLatestDialog();
		dialog.findViewById(R.id.btn_review_later).performClick();
		// Choosing later sets the count back to 0, so the dialog is not shown again on the very
		// next exit.
		assertEquals(0, review().getInt("count", -1));
		assertNull(shadowOf(activity).getNextStartedActivity());
		assertTrue(activity.isFinishing());
		}

	/**
	 * Covers three cases where Back finishes at once: offline at the second exit, already
	 * reviewed, and a count of 4.
	 */
	@Test
	public void backLeavesWithoutReviewWhenOfflineReviewedOrPastTheCount()
		{
		// offline at the second exit
		review().edit().putInt("count", 1).commit();
		online(false);
		final FlashActivity offline = start();
		offline.onBackPressed();
		assertTrue(offline.isFinishing());
		// reviewed already
		online(true);
		review().edit().putInt("count", 1).putBoolean("ReviewDone", true).commit();
		final FlashActivity reviewed = start();
		reviewed.onBackPressed();
		assertTrue(reviewed.isFinishing());
		// the count stops at 4
		review().edit().putInt("count", 4).putBoolean("ReviewDone", false).commit();
		final FlashActivity later = start();
		later.onBackPressed();
		assertTrue(later.isFinishing());
		// At 4 the count is left unchanged and no dialog has been shown.
		assertEquals(4, review().getInt("count", 0));
		assertNull(ShadowDialog.getLatestDialog());
		}
	}
