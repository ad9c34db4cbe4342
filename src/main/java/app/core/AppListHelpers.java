package app.core;

/**
 * Small helper classes shared by the app's screens, nested under one name.
 */
public final class AppListHelpers
	{
	private AppListHelpers()
		{
		}

	// ---- torch strobe (issue 3) ----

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
		public AppSettings flash = AppSettings.instance;
		public volatile boolean strobing = true;

		public FlashTimerTask(int delay, java.util.Timer timer)
			{
			this.delay = delay;
			this.period = delay * 2;
			this.timer = timer;
			this.task = new StrobeTask(this);
			}

		public void cancel()
			{
			task.cancel();
			}
		}

	// ---- drawer rows (issue 3) ----

	/**
	 * One row of ShareMenuAdapter: its title and icon.
	 */
	public static final class ShareMenuItem
		{
		public String title;
		public int iconResId;

		public ShareMenuItem(ShareMenuAdapter adapter, String title, int iconResId)
			{
			this.title = title;
			this.iconResId = iconResId;
			}
		}

	// ---- billing (issue 4) ----

	// ---- installed apps (issue 7) ----

	/**
	 * The launchable apps installed on the device, sorted by title. One loader is kept per process
	 * in applicationPacakageManager.
	 */
	public static final class AppInfoLoader
		{
		public static AppInfoLoader applicationPacakageManager;
		public java.util.ArrayList<ListItem> apps = new java.util.ArrayList<ListItem>();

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
			java.util.Collections.sort(apps, new SkuIdComparator(this));
			}
		}
	}
