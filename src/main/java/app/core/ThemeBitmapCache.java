/*
 * A shared LRU cache of theme bitmaps keyed by position, held in a static instance.
 */
package app.core;

import android.graphics.Bitmap;
import android.util.LruCache;

public final class ThemeBitmapCache extends LruCache<Integer, Bitmap>{
	
	public static ThemeBitmapCache instance;

	public ThemeBitmapCache(int maxSize) {
		super((int) (Runtime.getRuntime().maxMemory() / 8));
	}
}
