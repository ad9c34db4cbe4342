package app.core;

import android.graphics.Bitmap;

/**
 * Shared cache of bitmaps keyed by index.
 */
public final class BitmapCache extends MemoryCache<Integer, Bitmap> {

	public static BitmapCache instance = null;

	public BitmapCache(int maxSizeKb) {
		// The capacity is always an eighth of the maximum heap; the maxSizeKb argument is not
		// used.
		super((int) (Runtime.getRuntime().maxMemory() / 8));
	}

}
