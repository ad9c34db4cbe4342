package app.core;

import android.graphics.Bitmap;
import android.util.LruCache;

/**
 * Shared cache of bitmaps keyed by index.
 */
public final class BitmapCache extends LruCache<Integer, Bitmap> {

	public static BitmapCache instance = null;

	public BitmapCache(int maxSize) {
		// The capacity is always an eighth of the maximum heap; the maxSize argument is not
		// used.
		super((int) (Runtime.getRuntime().maxMemory() / 8));
	}

}
