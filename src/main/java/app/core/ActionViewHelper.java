package app.core;

import android.view.MenuItem;

/**
 * Static forwarders to the platform MenuItem's action-view expansion (API 14).
 */
class ActionViewHelper
	{
	/**
	 * Requires API 14 or later; the result is the platform's own.
	 */
	public static boolean expandActionView(MenuItem item)
		{
		return item.expandActionView();
		}

	/**
	 * Requires API 14 or later.
	 */
	public static boolean isActionViewExpanded(MenuItem item)
		{
		return item.isActionViewExpanded();
		}
	}
