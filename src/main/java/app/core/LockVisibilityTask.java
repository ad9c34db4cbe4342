/*
 * Waits 100 ms on its own thread, then posts to the lock icon's UI thread a check of the cover
 * flow's selected theme. The icon is shown when that theme is owned and hidden otherwise, and the
 * fragment's lockPending flag is cleared so a new check can start.
 */
package app.core;

import android.view.View;

final class LockVisibilityTask implements Runnable {
   final ThemeFragment fragment;
	
	LockVisibilityTask(ThemeFragment themeFragment) {
		fragment = themeFragment;
	}
	
	@Override
	public final void run() {
		try {
			Thread.sleep(100);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		fragment.lockIcon.post(new Runnable() {
			
			@Override
			public void run() {
				if (!fragment.themes.get(
						fragment.coverFlow.selectedPosition).owned) {
					fragment.lockIcon.setVisibility(View.INVISIBLE);
				} else {
					fragment.lockIcon.setVisibility(View.VISIBLE);
				}
				fragment.lockPending = false;
			}
		});
	
	}
}
