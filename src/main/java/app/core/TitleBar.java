package app.core;

import android.app.ActionBar;

/**
 * The window's action bar as the screens use it: the main screen's custom title view, and
 * ą()/Ą() hiding and showing the bar while an effect runs.
 */
public final class TitleBar
	{
	private final ActionBar actionBar;

	public TitleBar(ActionBar actionBar)
		{
		this.actionBar = actionBar;
		}

	public void setHomeEnabled(boolean enabled)
		{
		actionBar.setHomeButtonEnabled(enabled);
		}

	public void hideHome()
		{
		actionBar.setDisplayShowHomeEnabled(false);
		}

	public void hideTitle()
		{
		actionBar.setDisplayShowTitleEnabled(false);
		}

	public void showCustomView()
		{
		actionBar.setDisplayShowCustomEnabled(true);
		}

	public void setCustomView(int resId)
		{
		actionBar.setCustomView(resId);
		}

	public void ą()
		{
		actionBar.hide();
		}

	public void Ą()
		{
		actionBar.show();
		}
	}
