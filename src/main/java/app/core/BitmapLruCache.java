package app.core;

import android.graphics.Bitmap;
import android.os.Build;
import android.util.LruCache;

/**
 * LRU cache whose size is counted in bitmap bytes, not in entries.
 */
public final class BitmapLruCache extends LruCache
{
    private BitmapLoader source;

    public BitmapLruCache(BitmapLoader bitmap, int i)
    {
        super(i);
        source = bitmap;
    }

    @Override
    protected final int sizeOf(Object key, Object obj)
    {
        Bitmap bitmap = (Bitmap) obj;
        // Before API 12 getByteCount does not exist, so bytes are row bytes times height; e.g. 100
        // x 50 ARGB_8888 is 400 x 50 = 20000.
        if(Build.VERSION.SDK_INT < 12)
        {
            return bitmap.getRowBytes() * bitmap.getHeight();
        } else
        {
            return bitmap.getByteCount();
        }
    }

    @Override
    protected final void entryRemoved(boolean flag, Object key, Object obj, Object newValue)
    {
        Bitmap bitmap = (Bitmap) obj;
        // Recycles only when the flag is true and the bitmap is not already recycled; with a false
        // flag the bitmap is not recycled here.
        if(flag && bitmap != null && !bitmap.isRecycled())
        {
            bitmap.recycle();
        }
    }
}
