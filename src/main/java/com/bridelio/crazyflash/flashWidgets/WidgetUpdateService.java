/*
 * Redraws the flash button on every placed FlashAllWidget from the torch state in the shared
 * AppSettings singleton, handling each request on the IntentService worker thread. Only the border
 * colour and the image are changed, by partial update, so the click intents set by FlashAllWidget
 * stay in place.
 */
package com.bridelio.crazyflash.flashWidgets;

import android.app.IntentService;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Color;
import android.widget.RemoteViews;

import com.bridelio.crazyflash.R;

import app.core.AppSettings;

public class WidgetUpdateService extends IntentService
{
	private AppSettings controller;

	public WidgetUpdateService()
	{
		super("WidgetUpdateService"); // Name each background thread

		// Creates the singleton if no receiver has done so yet, so controller is never null when
		// onHandleIntent reads torchOn.
		if (AppSettings.instance == null)
		{
			AppSettings.instance = new AppSettings();
		}

		this.controller = AppSettings.instance;
	}

	@Override
	protected void onHandleIntent(Intent intent)
	{
		ComponentName thisWidget = new ComponentName(this, FlashAllWidget.class); // our widget

		AppWidgetManager manager = AppWidgetManager.getInstance(this);

																					// Here we get all the widgets of our
																					// widget provider
		int[] appWidgetIds = manager.getAppWidgetIds(thisWidget);
		for (int widgetId : appWidgetIds)
		{
			RemoteViews view = new RemoteViews(getPackageName(), R.layout.all_widget_layout);

			// Lit colour and image when the torch is on, unlit ones otherwise, the same pairs
			// FlashAllWidget sets after a tap.
			if (controller.torchOn)
			{
				view.setInt(R.id.flash_imageview_border, "setBackgroundColor", Color.parseColor("#4df3ff"));
				view.setImageViewResource(R.id.flash_image_view, R.drawable.flashlight_f);
			}
			else
			{
				view.setInt(R.id.flash_imageview_border, "setBackgroundColor", Color.parseColor("#4c4c4c"));
				view.setImageViewResource(R.id.flash_image_view, R.drawable.flashlight_nf);

			}

			AppWidgetManager.getInstance(this).partiallyUpdateAppWidget(widgetId, view);
		}

	}
}
