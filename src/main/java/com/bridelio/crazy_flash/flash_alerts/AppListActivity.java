package com.bridelio.crazy_flash.flash_alerts;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import java.util.ArrayList;

import app.core.AppListAdapter;
import app.core.BitmapLoader;
import app.core.PrefsHelper;

/**
 * Picks the apps whose notifications flash: the launchable apps with checkboxes, a tap toggles
 * one. Leaving the screen saves the chosen packages under "listchecked".
 */
public class AppListActivity extends Activity implements AdapterView.OnItemClickListener {

	private AppListAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		adapter = new AppListAdapter(this);
		// The saved choice comes back as checks on the apps still installed.
		ArrayList<String> saved = (ArrayList<String>) BitmapLoader.loadObjectFromFile(this, "listchecked");
		// With no saved list every app starts unchecked.
		if (saved != null) {
			for (int i = 0; i < adapter.allApps.size(); i++) {
				// Saved entries are matched against each app's label, so checks follow the app
				// rather than its position.
				if (saved.contains(adapter.allApps.get(i).label)) {
					adapter.checkedPositions.add(i);
				}
			}
		}
		ListView listView = new ListView(this);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
		setContentView(listView);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Boxed so remove(Object) is called; remove(int) would drop the entry at that index
		// instead.
		Integer index = Integer.valueOf(position);
		if (!adapter.checkedPositions.remove(index)) {
			adapter.checkedPositions.add(index);
		}
		adapter.notifyDataSetChanged();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Saved on every pause, so the choice survives however the screen is left.
		PrefsHelper.save(this, "listchecked", adapter.getSelectedPackageNames());
	}
}
