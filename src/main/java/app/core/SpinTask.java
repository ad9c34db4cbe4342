/*
 * Runs on a background thread started from WheelView.onDraw and loops until the wheel's animating
 * flag is false. If slot 0 of the shared cache is empty, it clears the cache and fills slots 0 to
 * 9 from the first ten entries of the blast asset folder, fitted to half the screen width. Every
 * 50 ms it turns the centre image 3 degrees, wrapping to 1 past 360, and requests a redraw with
 * postInvalidate.
 */
package app.core;

import android.content.Context;
import android.content.res.AssetManager;
import android.util.Log;

import app.core.BitmapUtils.ScaleType;

import java.io.IOException;

final class SpinTask implements Runnable {
	private WheelView wheel;
	private int tick;

	SpinTask(WheelView wheel) {
		this.wheel = wheel;
	}

	@Override
	public final void run() {
		final Context context = wheel.context;
		String[] list = null;

		if (wheel.bitmapCache.get(0) == null) {
			final AssetManager am = context.getAssets();
			wheel.assetFolder = "blast";
			try {
				list = am.list(wheel.assetFolder);
			} catch (IOException e) {
				e.printStackTrace();
			}
			wheel.bitmapCache.evictAll();
			for (int i = 0; i < 10; i++) {
				wheel.bitmapCache.put(i, BitmapUtils.scaleBitmap(AssetBitmapLoader.loadAsset(list[i], context, wheel.assetFolder), wheel.screenWidth / 2, wheel.screenWidth / 2, ScaleType.CENTER));
			}
		}
		wheel.showOverlay = true;
		while (wheel.animating) {
			try {
				Thread.sleep(50);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			Log.e("angle", "" + wheel.angle);
			if (wheel.angle > 360)
				wheel.angle = 1;
			else
				wheel.angle += 3;
			// tick runs 0, 1, 2, so the frame advances every third pass and shows indexes 0 to 8.
			// After 8 the overlay toggles and jumps to 0 to 3 fifths of the screen on each axis.
			if (tick++ > 1) {
				if (wheel.overlayIndex < 8)
					wheel.overlayIndex++;
				else {
					wheel.overlayIndex = 0;
					wheel.showOverlay = !wheel.showOverlay;
					wheel.overlayX = wheel.screenWidth / 5 * wheel.random.nextInt(4);
					wheel.overlayY = wheel.screenHeight / 5 * wheel.random.nextInt(4);
				}
				tick = 0;
			}
			wheel.postInvalidate();
		}
	}

}
