/*
 * Checks the per-app alert list reached from the settings screen. Installed launcher apps are
 * listed by name, a tap checks an app, and leaving saves the checked package names to the
 * "listchecked" file. A new list restores those checks, and the settings screen's Back behaviour
 * depends on the choice. setUp clears the singletons, declares a camera flash, marks the settings
 * help as already seen and registers three launcher apps out of order. openSettings, click and row
 * follow the user's path: the flash screen's settings icon, then a tap on a preference row, then
 * finding an app row's checkbox by its title.
 */
package com.bridelio.crazy_flash.flash_alerts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.preference.PreferenceScreen;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.bridelio.crazyflash.FlashActivity;
import com.bridelio.crazyflash.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;

import app.core.AppListHelpers;
import app.core.AppSettings;
import app.core.BitmapLoader;
import app.core.ThemePurchaseDialog;

@RunWith(RobolectricTestRunner.class)
public class AppListActivityTest
	{
	private Application app;

	@Before
	public void setUp()
		{
		app = RuntimeEnvironment.getApplication();
		// Static instances persist between tests in one process, so they are cleared to make each
		// test build fresh settings, billing and app-info state.
		AppSettings.instance = null;
		AppListHelpers.BillingService.mBillingService = null;
		AppListHelpers.AppInfoLoader.instance = null;
		shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_FLASH, true);
		// the settings' help was seen on an earlier visit
		app.getSharedPreferences("toggle_notification", 0).edit().putBoolean("helpdialog", true).commit();
		// The names are registered in the order Zeta, Mail, Alpha, so the alphabetical check below
		// cannot pass just because of registration order.
		for (String name : new String[] { "Zeta", "Mail", "Alpha" })
			{
			ResolveInfo info = new ResolveInfo();
			// nonLocalizedLabel gives each app a label without any resources, and the list shows
			// that label as its title.
			info.nonLocalizedLabel = name;
			info.activityInfo = new ActivityInfo();
			// The packages become com.example.zeta, com.example.mail and com.example.alpha, and
			// the saved list is checked against the mail one.
			info.activityInfo.packageName = "com.example." + name.toLowerCase();
			info.activityInfo.name = "Main";
			info.activityInfo.applicationInfo = new ApplicationInfo();
			info.activityInfo.applicationInfo.packageName = info.activityInfo.packageName;
			// Each app is registered for the MAIN/LAUNCHER intent, so a query for launcher
			// activities returns all three.
			shadowOf(app.getPackageManager()).addResolveInfoForIntent(
					new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER), info);
			}
		}

	/** The user's way in: the flash screen's settings icon. */
	private FlashAlertActivity openSettings()
		{
		FlashActivity main = Robolectric.buildActivity(FlashActivity.class).setup().get();
		main.findViewById(R.id.imageSettings).performClick();
		// The settings activity is built from the intent that the icon click recorded, as Android
		// would launch it.
		FlashAlertActivity settings = Robolectric.buildActivity(FlashAlertActivity.class,
				shadowOf(main).getNextStartedActivity()).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		return settings;
		}

	private static void click(FlashAlertActivity settings, String key)
		{
		PreferenceScreen screen = settings.getPreferenceScreen();
		// The loop finds the row by comparing preference objects in the root adapter and clicks
		// that position. An unknown key clicks nothing, and no error is raised.
		for (int i = 0; i < screen.getRootAdapter().getCount(); i++)
			if (screen.getRootAdapter().getItem(i) == screen.findPreference(key))
				settings.getListView().performItemClick(null, i, 0);
		shadowOf(Looper.getMainLooper()).idle();
		}

	private static CheckBox row(ListView list, String title)
		{
		// populateItems creates the ListView's child views from its adapter. Without it,
		// getChildCount can be 0 and no title would match.
		shadowOf(list).populateItems();
		for (int i = 0; i < list.getChildCount(); i++)
			if (((TextView) list.getChildAt(i).findViewById(R.id.app_name_text)).getText().equals(title))
				return (CheckBox) list.getChildAt(i).findViewById(R.id.checkBoxApp);
		// Reaching this line means no row had the title, so the test fails and the message names
		// the missing app.
		throw new AssertionError(title + " not listed");
		}

	@Test
	public void listsLaunchableAppsAndSavesTheChecksTheSettingsRead()
		{
		FlashAlertActivity settings = openSettings();
		click(settings, "app_list_key");
		Intent opened = shadowOf(settings).getNextStartedActivity();
		assertEquals(AppListActivity.class.getName(), opened.getComponent().getClassName());

		ActivityController<AppListActivity> picker = Robolectric.buildActivity(AppListActivity.class, opened).setup();
		// The list is the first child of android.R.id.content, which suggests AppListActivity sets
		// the ListView itself as its content.
		ListView list = (ListView) ((ViewGroup) picker.get().findViewById(android.R.id.content)).getChildAt(0);
		shadowOf(list).populateItems();
		ArrayList<String> titles = new ArrayList<String>();
		for (int i = 0; i < list.getChildCount(); i++)
			titles.add(((TextView) list.getChildAt(i).findViewById(R.id.app_name_text)).getText().toString());
		assertTrue(titles.containsAll(Arrays.asList("Alpha", "Mail", "Zeta")));
		// The three indices must rise Alpha < Mail < Zeta, which shows the list is sorted by label
		// and not by registration order.
		assertTrue(titles.indexOf("Alpha") < titles.indexOf("Mail") && titles.indexOf("Mail") < titles.indexOf("Zeta"));
		assertFalse(row(list, "Mail").isChecked());

		// a tap checks the app; leaving saves the choice
		list.performItemClick(null, titles.indexOf("Mail"), 0);
		assertTrue(row(list, "Mail").isChecked());
		// The choice is saved only when the activity is taken down. Afterwards the file holds
		// exactly the list ["com.example.mail"].
		picker.pause().stop().destroy();
		assertEquals(Arrays.asList("com.example.mail"), BitmapLoader.loadObjectFromFile(app, "listchecked"));

		// reopened, the check is back
		ActivityController<AppListActivity> again = Robolectric.buildActivity(AppListActivity.class, opened).setup();
		list = (ListView) ((ViewGroup) again.get().findViewById(android.R.id.content)).getChildAt(0);
		// A fresh activity built from the same intent shows Mail checked again, so the saved file
		// is read back, while Zeta stays unchecked.
		assertTrue(row(list, "Mail").isChecked());
		assertFalse(row(list, "Zeta").isChecked());

		// the settings screen reads the choice: with alerts on but no call or SMS alert, a chosen app
		// lets Back go on to the pro offer instead of asking for an alert first
		settings = openSettings();
		// This turns alerts on with neither the call nor the SMS alert set, so the chosen app is
		// the only alert source.
		click(settings, "notification_on_off");
		settings.onBackPressed();
		shadowOf(Looper.getMainLooper()).idle();
		// Back ends on the pro offer, a ThemePurchaseDialog, instead of asking the user to choose
		// an alert first.
		assertTrue(ShadowDialog.getLatestDialog() instanceof ThemePurchaseDialog);
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		}
	}
