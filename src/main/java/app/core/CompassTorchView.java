/*
 * Draws a compass ring and needle, rotated by the azimuth from AzimuthHolder, with a torch on or
 * off image fixed at the centre. A tap near the centre flips torchOn. Each onDraw then switches
 * the shared AppSettings torch on or off to match that flag. onMeasure sizes the view, picks an
 * asset folder from a saved preference and loads the bitmaps once. onDraw uses those bitmaps, so
 * it depends on a measure pass with a non-zero size having run first.
 */
package app.core;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.FloatMath;
import android.view.MotionEvent;
import android.view.View;

import com.bridelio.crazyflash.R;

import java.util.concurrent.atomic.AtomicBoolean;

public final class CompassTorchView extends View implements TorchUpdateListener
{
    /**
     * The flag is static, so it is shared by every instance. A draw that finds it already set
     * skips the whole frame.
     */
    private static AtomicBoolean drawing = new AtomicBoolean(false);
    private Bitmap         needle;
    private Bitmap         compassRing;
    private Bitmap         flashOnImage;
    private Bitmap         flashOffImage;
    private Paint          paint           = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Context        context;
    private int            width;
    private int            height;
    private Matrix         needleMatrix;
    private Matrix         ringMatrix;
    private Matrix         flashMatrix;
    public  boolean        torchOn;
    private String         pathFolder;
    private int            flashSize;
    private AppSettings    flash;

    public CompassTorchView(Context context, AttributeSet attributes)
    {
        super(context, attributes);
        this.context = context;
        if(AppSettings.instance == null)
            AppSettings.instance = new AppSettings();
        flash = AppSettings.instance;
    }

    public CompassTorchView(Context context)
    {
        super(context);
        this.context = context;
        if(AppSettings.instance == null)
            AppSettings.instance = new AppSettings();
        flash = AppSettings.instance;
    }

    @Override
    protected final void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        width = android.view.View.MeasureSpec.getSize(widthMeasureSpec);
        // A sixth of the given height is left free, the same on every measure.
        height = android.view.View.MeasureSpec.getSize(heightMeasureSpec) - android.view.View.MeasureSpec.getSize(heightMeasureSpec) / 6;
        setMeasuredDimension(width, height);
        paint.setFilterBitmap(true);
        needleMatrix = new Matrix();
        ringMatrix = new Matrix();
        flashMatrix = new Matrix();
        // The saved value 0 to 3 picks the asset folder. Any other value leaves pathFolder
        // unchanged.
        switch(context.getSharedPreferences("savepath", Context.MODE_PRIVATE).getInt("path", 0))
        {
            case 0:
                pathFolder = "Flash/FlashA";
                break;

            case 1:
                pathFolder = "Flash/FlashB";
                break;

            case 2:
                pathFolder = "Flash/FlashC";
                break;

            case 3:
                pathFolder = "Flash/FlashD";
                break;
        }
        // The bitmaps are loaded only on the first measure with a non-zero size. A zero-size
        // measure returns before loading, and a later measure tries again.
        if(needle == null)
        {
            if(height == 0 || width == 0)
                return;
            // The compass is 70% of the shorter side, and the flash image is 72% of the compass.
            // For example, 1080x1600 gives a compass of 756 and a flash image of 544.
            int compassSize = (int) (height >= width ? width * 0.7F : height * 0.7F);
            flashSize = (int) (compassSize * 0.72F);
            needle = BitmapUtils.decodeScaledResource(getContext(), R.drawable.needle, compassSize, compassSize, BitmapUtils.ScaleType.FILL);
            compassRing = BitmapUtils.scaleBitmap(AssetBitmapLoader.loadAsset("compass_ring.png", context, pathFolder), compassSize, compassSize, BitmapUtils.ScaleType.FILL);
            // AssetBitmapLoader.lastDecoded is recycled right after each scale. So each asset has
            // to keep the order load, scale, recycle before the next load.
            AssetBitmapLoader.lastDecoded.recycle();
            flashOnImage = BitmapUtils.scaleBitmap(AssetBitmapLoader.loadAsset("flash_on.png", context, pathFolder), flashSize, flashSize, BitmapUtils.ScaleType.FILL);
            AssetBitmapLoader.lastDecoded.recycle();
            flashOffImage = BitmapUtils.scaleBitmap(AssetBitmapLoader.loadAsset("flash_off.png", context, pathFolder), flashSize, flashSize, BitmapUtils.ScaleType.FILL);
            AssetBitmapLoader.lastDecoded.recycle();
        }
    }

    @Override
    protected final void onDraw(Canvas canvas)
    {
        if(!drawing.compareAndSet(false, true))
            return;
        // The rotation is 360 minus the azimuth, truncated. For example, an azimuth of 90.7 gives
        // 269.
        int rotation = (int) (360F - AzimuthHolder.getAzimuth());
        int ringHalfWidth = compassRing.getWidth() / 2;
        int ringHalfHeight = compassRing.getHeight() / 2;
        int centerX = width / 2;
        int centerY = height / 2;
        int ringLeft = centerX - ringHalfWidth;
        int ringTop = centerY - ringHalfHeight;
        needleMatrix.reset();
        // Both matrices rotate about the ring's own centre, then move its top-left corner into
        // place. This makes the needle and ring turn together about the view centre; the needle
        // uses the ring's half sizes, and both are compassSize square.
        needleMatrix.setRotate(rotation, ringHalfWidth, ringHalfHeight);
        needleMatrix.postTranslate(ringLeft, ringTop);
        ringMatrix.reset();
        ringMatrix.setRotate(rotation, ringHalfWidth, ringHalfHeight);
        ringMatrix.postTranslate(ringLeft, ringTop);
        flashMatrix.reset();
        canvas.drawBitmap(compassRing, ringMatrix, paint);
        canvas.drawBitmap(needle, needleMatrix, paint);
        int flashHalfWidth = flashOnImage.getWidth() / 2;
        int flashHalfHeight = flashOnImage.getHeight() / 2;
        int flashLeft = width / 2 - flashHalfWidth;
        int flashTop = height / 2 - flashHalfHeight;
        // The flash image is only translated, so it stays upright while the ring turns.
        flashMatrix.postTranslate(flashLeft, flashTop);
        if(torchOn)
        {
            canvas.drawBitmap(flashOnImage, flashMatrix, paint);
            // The AppSettings torch is switched during drawing. turnOn or turnOff is called only
            // when the view flag and flash.torchOn disagree.
            if(!flash.torchOn)
                flash.turnOn();
        } else
        {
            canvas.drawBitmap(flashOffImage, flashMatrix, paint);
            if(flash.torchOn)
                flash.turnOff();
        }
        drawing.set(false);
    }

    @Override
    public final boolean onTouchEvent(MotionEvent event)
    {
        int displayWidth = context.getResources().getDisplayMetrics().widthPixels;
        int displayHeight = context.getResources().getDisplayMetrics().heightPixels;
        float dx = (width / 2) - event.getX();
        float dy = (height / 2) - event.getY();
        float distance = FloatMath.sqrt((float) (Math.pow(dx, 2D) + Math.pow(dy, 2D)));
        // In portrait the hit radius is 40% of half the width; for example, width 1080 gives 216.
        // Otherwise it is 40% of half of three quarters of the height; for example, height 800
        // gives (600 / 2) * 0.4 = 120.
        int hitRadius = displayWidth <= displayHeight ? (int) (0.4F * (width / 2)) : (int) (0.4F * ((height - height / 4) / 2));
        if(hitRadius > distance)
        {
            torchOn = !torchOn;
            invalidate();
        }
        // Returning false means the view gets no further events of the gesture after ACTION_DOWN.
        // So a tap normally toggles once, on its down event.
        return false;
    }

    @Override
    public final void setTorchUpdate(boolean on)
    {
        torchOn = on;
        invalidate();
    }

    public final void setInitialButtonState(boolean on)
    {
        torchOn = on;
        invalidate();
    }

}
