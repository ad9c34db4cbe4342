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

    public BitmapLruCache(BitmapLoader loader, int maxSize)
    {
        super(maxSize);
        source = loader;
    }

    @Override
    protected final int sizeOf(Object key, Object value)
    {
        Bitmap bitmap = (Bitmap) value;
        // Before API 12 getByteCount does not exist, so bytes are row bytes times height; e.g. 100
        // x 50 ARGB_8888 is 400 x 50 = 20000.
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB_MR1)
        {
            return bitmap.getRowBytes() * bitmap.getHeight();
        } else
        {
            return bitmap.getByteCount();
        }
    }

    @Override
    protected final void entryRemoved(boolean evicted, Object key, Object oldValue, Object newValue)
    {
        Bitmap bitmap = (Bitmap) oldValue;
        // Recycles only an evicted bitmap that is not already recycled; a removed or replaced one is
        // left as it is.
        if(evicted && bitmap != null && !bitmap.isRecycled())
        {
            bitmap.recycle();
        }
    }
}
