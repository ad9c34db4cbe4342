/*
 * Abstract supplier of bitmaps by position, with getBitmap left to subclasses.
 */
package app.core;

import android.database.DataSetObservable;
import android.graphics.Bitmap;

public abstract class BitmapSource
{
    private final DataSetObservable observers;

    public BitmapSource()
    {
        observers = new DataSetObservable();
    }

    public abstract Bitmap getBitmap(int position);
}
