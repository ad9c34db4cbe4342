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

	// ---- drawer rows (issue 3) ----

	// ---- billing (issue 4) ----

	// ---- installed apps (issue 7) ----
	}
