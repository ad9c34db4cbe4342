/*
 * Forwards each call unchanged to MenuItem's own action-bar methods; the two setActionView
 * overloads take either a ready view or a layout resource id.
 */
package app.core;

import android.view.MenuItem;
import android.view.View;

/**
 * Static forwarders to the platform MenuItem's action-bar calls (API 11).
 */
class MenuItemCompatHelper
	{
	public static void setShowAsAction(MenuItem item, int actionEnum)
		{
		item.setShowAsAction(actionEnum);
		}

	public static MenuItem setActionView(MenuItem item, View view)
		{
		return item.setActionView(view);
		}

	public static MenuItem setActionView(MenuItem item, int resId)
		{
		return item.setActionView(resId);
		}

	public static View getActionView(MenuItem item)
		{
		return item.getActionView();
		}
	}
