/*
 * Supplies a fixed four-row menu to an AdapterView, with Share, Feedback, Rate Us and More Apps in
 * that order, building each row as an icon beside white medium text.
 */
package app.core;

import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.core.AppListHelpers.ShareMenuItem;

import com.bridelio.crazyflash.FlashActivity;

import java.util.ArrayList;

public final class ShareMenuAdapter extends BaseAdapter
{
	private FlashActivity activity;
	private ArrayList<ShareMenuItem> items = new ArrayList<AppListHelpers.ShareMenuItem>();
	
	public ShareMenuAdapter(FlashActivity activity)
	{
		this.activity = activity;
		
		// Row positions follow this insertion order, from 0 for Share to 3 for More Apps.
		items.add(new ShareMenuItem(this, "Share", com.bridelio.crazyflash.R.drawable.share));
		items.add(new ShareMenuItem(this, "Feedback", com.bridelio.crazyflash.R.drawable.feedback));
		items.add(new ShareMenuItem(this, "Rate Us", com.bridelio.crazyflash.R.drawable.rateus));
		items.add(new ShareMenuItem(this, "More Apps", com.bridelio.crazyflash.R.drawable.moreapps));
	}
	@Override
	public final int getCount() 
	{
		return items.size();
	}

	@Override
	public final Object getItem(int position) 
	{
		return items.get(position);
	}

	@Override
	public final long getItemId(int position) 
	{
		// Every row reports id 0, so only the position tells rows apart.
		return 0;
	}

	@Override
	public final View getView(int position, View convertView, ViewGroup parent) 
	{
		final ShareMenuItem item = (ShareMenuItem) getItem(position);
		
		// convertView is ignored, so every call builds a fresh set of row views.
		final LinearLayout container = new LinearLayout(this.activity);
		container.setGravity(Gravity.CENTER_VERTICAL);
		
		final ImageView icon = new ImageView(this.activity);
		icon.setScaleType(ScaleType.CENTER);

		final TextView title = new TextView(this.activity);
		title.setGravity(Gravity.CENTER_VERTICAL);
		title.setText(item.title);

		title.setPadding(5, 0, 0, 0);
		title.setTextAppearance(this.activity, android.R.style.TextAppearance_DeviceDefault_Medium);
		title.setTextColor(Color.WHITE);
		
		// The icon is applied as a background, so ScaleType.CENTER has no effect on it.
		icon.setBackgroundResource(item.iconResId);
		container.addView(icon);
		container.addView(title);
		
		return container;
	}
}
