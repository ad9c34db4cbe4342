/*
 * Builds a screen with a cover flow of theme bitmaps and a lock icon in the bottom-left corner.
 * Theme items come from the hosting activity, which loads them from the "themekey" file on first
 * use. When the cache has no bitmap at index 0, each file in the "reference" asset folder is
 * scaled to the screen and cached under its index. Every bitmap request from the cover flow starts
 * a LockVisibilityTask unless one is pending, so the lock icon follows whether the selected theme
 * is owned.
 */
package app.core;

import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import app.core.BitmapUtils.ScaleType;

import com.bridelio.crazyflash.FlashActivity;
import com.bridelio.crazyflash.R;
import com.bridelio.crazyflash.select_theme_fragment.CoverFlowView;

import java.io.IOException;
import java.util.ArrayList;

public final class ThemeFragment extends Fragment {

	private RelativeLayout rootLayout;
	public CoverFlowView<BitmapSource> coverFlow;
	ImageView lockIcon;
	ArrayList<ThemeItem> themes;
	private String[] themeFiles;
	private String assetDir;
	/**
	 * Set when a LockVisibilityTask starts and cleared by that task on the UI thread, so rapid
	 * bitmap requests start only one task at a time.
	 */
	protected boolean lockPending;

	@Override
	public final View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		final ThemeFragment fragment = this;

		int screenWidth = getActivity().getWindowManager().getDefaultDisplay()
				.getWidth();
		int screenHeight = getActivity().getWindowManager()
				.getDefaultDisplay().getHeight();

		// The host must be a FlashActivity, which shares the theme list across fragment instances.
		FlashActivity mainActivity =(FlashActivity) getActivity();
		if (mainActivity.themeItems == null) {
			mainActivity.themeItems = (ArrayList<ThemeItem>) BitmapLoader.loadObjectFromFile(
					mainActivity, "themekey");
		}
		themes = mainActivity.themeItems;

		rootLayout = new RelativeLayout(getActivity());
		rootLayout.setLayoutParams(new RelativeLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

		RelativeLayout.LayoutParams lockParams = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

		lockParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		lockParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);

		// The cache budget is an eighth of the maximum heap.
		final long memory = (Runtime.getRuntime().maxMemory() / 8);

		if (ThemeBitmapCache.instance == null)
			ThemeBitmapCache.instance = new ThemeBitmapCache((int) memory);

		// Because the cache is static, a bitmap at index 0 shows that the assets were loaded by an
		// earlier fragment, so loading is skipped.
		if (ThemeBitmapCache.instance.get(0) == null) {
			AssetManager mngr = getActivity().getAssets();
			assetDir = "reference";
			try {
				themeFiles = mngr.list(assetDir);
			} catch (IOException e) {
				e.printStackTrace();
			}
			loadThemeBitmaps();
		}

		lockIcon = new ImageView(getActivity());
		lockIcon.setImageResource(R.drawable.lock);

		// The lock icon is inset from the left and bottom edges. On a 1080x1920 screen that is 83
		// px left and 128 px bottom.
		lockIcon.setPadding(screenWidth / 13, 0, 0, screenHeight / 15);

		coverFlow = new CoverFlowView<BitmapSource>(getActivity());
		BitmapSource adapter = new

		BitmapSource() {
			@Override
			public final Bitmap getBitmap(int position) {
				// The lock check runs on every bitmap request, including those caused by
				// scrolling, so the icon updates after the selection changes.
				if (!lockPending) {
					new Thread(new LockVisibilityTask(fragment)).start();
					lockPending = true;
				}
				if (ThemeBitmapCache.instance == null)
					ThemeBitmapCache.instance = new ThemeBitmapCache((int) memory);

				// Returns the cached bitmap for the position, or null when that position has not
				// been cached.
				return ThemeBitmapCache.instance.get(position);
			}
		};

		coverFlow.setAdapter(adapter);

		coverFlow.setPadding(screenWidth / 15, screenHeight / 15,
				screenWidth / 15, screenHeight / 15);
		rootLayout.addView(coverFlow);
		rootLayout.addView(lockIcon, lockParams);

		return rootLayout;
	}


	/**
	 * Keys follow the order of the asset listing, so cover-flow position i shows file i. Each
	 * bitmap is scaled with FILL to the full display size in pixels.
	 */
	private void loadThemeBitmaps() {
		for (int i = 0; i < themeFiles.length; i++) {
			DisplayMetrics metrics = getResources().getDisplayMetrics();
			final long memory = (Runtime.getRuntime().maxMemory() / 8);

			if (ThemeBitmapCache.instance == null)
				ThemeBitmapCache.instance = new ThemeBitmapCache((int) memory);
			ThemeBitmapCache.instance.put(i, BitmapUtils.scaleBitmap(AssetBitmapLoader.loadAsset(
					themeFiles[i],getActivity() , assetDir), metrics.widthPixels,
					metrics.heightPixels, ScaleType.FILL));
		}
	}
}
