/*
 * Backs a checkable list of ListItem entries taken from the shared AppListHelpers.AppInfoLoader,
 * creating that loader on first use. visibleApps is the loader's own list object, while allApps is
 * a copy made at construction. checkedPositions holds indices into allApps and is filled by
 * outside code. getView inflates a new row for each call and ticks its box when some checked entry
 * has the same title, and getSelectedPackageNames restores the full list before turning the
 * checked indices into labels.
 */
package app.core;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.bridelio.crazy_flash.flash_alerts.AppListActivity;
import com.bridelio.crazyflash.R;

import java.util.ArrayList;

public final class AppListAdapter extends BaseAdapter {
	public ArrayList<ListItem> allApps;
	private CheckBox checkBox;
	public ArrayList<Integer> checkedPositions;
	private AppListHelpers.AppInfoLoader appListSource;
	public ArrayList visibleApps;

	public AppListAdapter(AppListActivity ctx) {
		this.checkedPositions = new ArrayList<Integer>();
		this.allApps = new ArrayList<ListItem>();
		if(AppListHelpers.AppInfoLoader.instance == null) {
			AppListHelpers.AppInfoLoader.instance = new AppListHelpers.AppInfoLoader(ctx);
		}
		this.appListSource = AppListHelpers.AppInfoLoader.instance;
		// Same list object as the loader's apps, so clearing or refilling visibleApps changes the
		// loader's list too.
		this.visibleApps = appListSource.apps;
		this.allApps.addAll(visibleApps);
	}

	@Override
	public final int getCount() {
		return visibleApps.size();
	}

	@Override
	public final Object getItem(int position) {
		return visibleApps.get(position);
	}

	@Override
	public final long getItemId(int position) {
		return position;
	}

	@Override
	public final View getView(int position, View convertView, ViewGroup parent) {
		int i;
		ListItem info = (ListItem) getItem(position);
		LayoutInflater mInflater = (LayoutInflater) parent.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// A new row is inflated on every call and convertView is ignored, so no state carries over
		// from an earlier row.
		View row = mInflater.inflate(R.layout.app_list_row_view, null);
		TextView name_Text = (TextView) row.findViewById(R.id.app_name_text);
		ImageView image_view = (ImageView) row.findViewById(R.id.imageViewAppIcon);
		this.checkBox = (CheckBox) row.findViewById(R.id.checkBoxApp);
		name_Text.setText(info.title);
		image_view.setImageDrawable(info.icon);
		int size = this.checkedPositions.size();
		i = 0;
		// With no checked positions the loop never runs and the box keeps the state set in the
		// layout.
		while (i < size) {
			if (this.allApps.get(this.checkedPositions.get(i).intValue()).title.equals(((ListItem) this.visibleApps.get(position)).title)) {
				this.checkBox.setChecked(true);
				break;
			}
			this.checkBox.setChecked(false);
			i++;
		}
		return row;
	}

	public final ArrayList<String> getSelectedPackageNames() {
		// Puts every entry back, so indices in checkedPositions, which refer to allApps, again
		// match visibleApps after any narrowing of the list.
		this.visibleApps.clear();
		this.visibleApps.addAll(this.allApps);
    
		ArrayList<String> packageNames = new ArrayList<String>();
		for (int position : checkedPositions) {
			// Returns each entry's label field, not its title.
			packageNames.add(((ListItem) this.visibleApps.get(position)).label);
		}
		return packageNames;
	}
}
