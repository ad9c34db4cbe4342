/*
 * Produces ARGB_8888 bitmaps sized for a target area. decodeScaledResource reads only a resource's
 * bounds and picks a power-of-two sample size with calculateInSampleSize. That size is the largest
 * that keeps both sides at or above the target, or 1 for a smaller image. It then decodes the
 * sampled image and hands it to scaleBitmap. scaleBitmap draws the source into a new bitmap
 * through a Matrix chosen by ScaleType, using a filtering, anti-aliased, dithered paint, and then
 * recycles the source.
 */
package app.core;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;

/**
 * Loads bitmaps out of Android's resource system with specific scales.
 */
public final class BitmapUtils {
    public enum ScaleType {
        /** Keeps the image in its natural width/height if it fits, otherwise halves it. */
        NONE,
        /** Keeps the image in its natural size if it fits, otherwise scales it down to fit the target area. */
        CENTER,
        /** Keeps the image's aspect ratio intact until it fits aspect ratio of target area. */
        FIT,
        /** Keeps the image's aspect ratio intact and always uses up the entire area. */
        FILL,
        /** Stretches the image to fit the target area. */
        STRECH
    }

    /**
     * Returns a new bitmap. For NONE and CENTER, a source that already fits comes back as a
     * mutable copy and src is left as is. On every other path src is recycled after drawing, so
     * callers must not use it again.
     */
    public static Bitmap scaleBitmap(Bitmap src, int destWidth, int destHeight, ScaleType scaleType) {
        final int srcWidth = src.getWidth();
        final int srcHeight = src.getHeight();

        Bitmap destBitmap = null;
        Matrix matrix = new Matrix();
        Paint paint = null;

        switch (scaleType) {
            case NONE:
                if ((srcWidth <= destWidth) && (srcHeight <= destHeight)) {
                    return src.copy(Bitmap.Config.ARGB_8888, true);
                }
                // Halving truncates, so a 301x201 source gives 150x100. The scale is taken from
                // the widths only, here 150/301.
                destBitmap = Bitmap.createBitmap(((int) (srcWidth / 2.0f)), ((int) (srcHeight / 2.0f)), Bitmap.Config.ARGB_8888);
                float s = ((float) destBitmap.getWidth()) / src.getWidth();
                matrix.setScale(s, s);
                paint = new Paint(Paint.FILTER_BITMAP_FLAG);
                break;
            case CENTER:
                if ((srcWidth <= destWidth) && (srcHeight <= destHeight)) {
                    return src.copy(Bitmap.Config.ARGB_8888, true);
                }
                // Comparing aspect ratios finds the side that limits the fit. Example: 400x200
                // into 100x100 has target ratio 1, below 2, so the result is 100x50 at scale 0.25.
                if (destWidth / ((float) destHeight) < srcWidth / ((float) srcHeight)) {
                    destBitmap = Bitmap.createBitmap(destWidth, ((int) ((srcHeight / ((float) srcWidth)) * destWidth)), Bitmap.Config.ARGB_8888);
                    s = destWidth / ((float) src.getWidth());
                } else {
                    destBitmap = Bitmap.createBitmap(((int) ((srcWidth / ((float) srcHeight)) * destHeight)), destHeight, Bitmap.Config.ARGB_8888);
                    s = destHeight / ((float) src.getHeight());
                }
                matrix.setScale(s, s);
                paint = new Paint(Paint.FILTER_BITMAP_FLAG);
                break;
            // FIT has no early return, so it also enlarges sources smaller than the target.
            case FIT:
                if (destWidth / ((float) destHeight) < srcWidth / ((float) srcHeight)) {
                    destBitmap = Bitmap.createBitmap(destWidth, ((int) ((srcHeight / ((float) srcWidth)) * destWidth)), Bitmap.Config.ARGB_8888);
                    s = destWidth / ((float) src.getWidth());
                } else {
                    destBitmap = Bitmap.createBitmap(((int) ((srcWidth / ((float) srcHeight)) * destHeight)), destHeight, Bitmap.Config.ARGB_8888);
                    s = destHeight / ((float) src.getHeight());
                }
                matrix.setScale(s, s);
                paint = new Paint(Paint.FILTER_BITMAP_FLAG);
                break;
            case FILL:
                destBitmap = Bitmap.createBitmap(destWidth, destHeight, Bitmap.Config.ARGB_8888);
                // Scales by the side that must cover the target, about the source centre, then
                // moves that centre onto the target centre; overflow on the other side falls off
                // the canvas. Example: 400x200 into 100x100 scales by 0.5 to 200x100, spanning x
                // from -50 to 150, so 50 pixels are cut on each side.
                if ((destWidth / ((float) destHeight)) < srcWidth / ((float) srcHeight)) {
                    s = destHeight / ((float) src.getHeight());
                    matrix.setScale(s, s, src.getWidth() / 2, src.getHeight() / 2);
                    matrix.postTranslate((destBitmap.getWidth() / 2) - (src.getWidth() / 2), (destBitmap.getHeight() / 2) - (src.getHeight() / 2));
                } else {
                    s = destWidth / ((float) src.getWidth());
                    matrix.setScale(s, s, src.getWidth() / 2, src.getHeight() / 2);
                    matrix.postTranslate((destBitmap.getWidth() / 2) - (src.getWidth() / 2), (destBitmap.getHeight() / 2) - (src.getHeight() / 2));
                }
                paint = new Paint(Paint.FILTER_BITMAP_FLAG);
                break;
            case STRECH:
                // Each axis gets its own factor, so the aspect ratio is not kept.
                destBitmap = Bitmap.createBitmap(destWidth, destHeight, Bitmap.Config.ARGB_8888);
                matrix.setScale(destWidth / ((float) srcWidth), destHeight / ((float) srcHeight));
                paint = new Paint(Paint.FILTER_BITMAP_FLAG);
                break;
        }

        paint.setAntiAlias(true);
        paint.setDither(true);
        Canvas canvas = new Canvas(destBitmap);
        canvas.drawBitmap(src, matrix, paint);

        src.recycle();

        return destBitmap;
    }

    /**
     * Example: an image of 1000x800 bounds with target 200x200 passes at 1, 2 and 4 (250x200) and
     * fails at 8 (125x100). The loop ends at 8 and the method returns 4.
     */
    private static int calculateInSampleSize(BitmapFactory.Options options, int destWidth, int destHeight) {
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;

        while ((height / inSampleSize) >= destHeight && (width / inSampleSize) >= destWidth) {
            inSampleSize *= 2;
        }

        // Steps back one doubling, because the loop exits on the first size that falls below the
        // target.
        return inSampleSize > 1 ? inSampleSize >> 1 : inSampleSize;
    }

    /**
     * Decodes twice. The bounds-only pass allocates no pixels and fills outWidth and outHeight,
     * which calculateInSampleSize reads before the real decode.
     */
    public static Bitmap decodeScaledResource(Context context, int resourceID, int destWidth, int destHeight, ScaleType scaleType) {
        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeResource(context.getResources(), resourceID, options);
        options.inSampleSize = calculateInSampleSize(options, destWidth, destHeight);
        options.inJustDecodeBounds = false;
        Bitmap tempBitmap = BitmapFactory.decodeResource(context.getResources(), resourceID, options);

        final Bitmap mainBitmap = scaleBitmap(tempBitmap, destWidth, destHeight, scaleType);
        tempBitmap.recycle();
        return mainBitmap;
    }
}
