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

/**
 * Compass rotated by azimuth with a torch button in the middle; drawing the button state also
 * starts or stops the torch.
 */
public final class CompassTorchView extends View implements TorchUpdateListener
{
    /**
     * Static, so it is shared by every instance; a draw that finds it set is skipped rather than
     * waited for.
     */
    private static AtomicBoolean drawing = new AtomicBoolean(false);
    private Bitmap         needle;
    private Bitmap         compassRing;
    private Bitmap         flashOnImage;
    private Bitmap         flashOffImage;
    private Paint          paint           = new Paint(1);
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

    public CompassTorchView(Context context1, AttributeSet attributes)
    {
        super(context1, attributes);
        context = context1;
        if(AppSettings.instance == null)
            AppSettings.instance = new AppSettings();
        flash = AppSettings.instance;
    }

    public CompassTorchView(Context context1)
    {
        super(context1);
        context = context1;
        if(AppSettings.instance == null)
            AppSettings.instance = new AppSettings();
        flash = AppSettings.instance;
    }

    @Override
    protected final void onMeasure(int i, int j)
    {
        super.onMeasure(i, j);
        width = android.view.View.MeasureSpec.getSize(i);
        // A sixth of the given height is left free, the same on every measure.
        height = android.view.View.MeasureSpec.getSize(j) - android.view.View.MeasureSpec.getSize(j) / 6;
        setMeasuredDimension(width, height);
        paint.setFilterBitmap(true);
        needleMatrix = new Matrix();
        ringMatrix = new Matrix();
        flashMatrix = new Matrix();
        // Values outside 0 to 3 leave pathFolder as it was, null on the first measure.
        switch(context.getSharedPreferences("savepath", 0).getInt("path", 0))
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
        if(needle == null)
        {
            // Bitmaps are built only once, from the first measure with non-zero size.
            if(height == 0 || width == 0)
                return;
            // Compass size is 70% of the shorter side, and the torch image 72% of that, e.g. 1080
            // wide gives 756 and 544.
            int k = (int) (height >= width ? (float) width * 0.7F : (float) height * 0.7F);
            flashSize = (int) ((float) k * 0.72F);
            needle = BitmapUtils.decodeScaledResource(getContext(), R.drawable.needle, k, k, BitmapUtils.ScaleType.FILL);
            Bitmap bitmap = AssetBitmapLoader.loadAsset("compass_ring.png", context, pathFolder);
            compassRing = BitmapUtils.scaleBitmap(bitmap, k, k, BitmapUtils.ScaleType.FILL);
            // Each unscaled decode is recycled after scaling, which relies on lastDecoded being
            // the bitmap just loaded.
            AssetBitmapLoader.lastDecoded.recycle();
            Bitmap bitmap1 = AssetBitmapLoader.loadAsset("flash_on.png", context, pathFolder);
            flashOnImage = BitmapUtils.scaleBitmap(bitmap1, flashSize, flashSize, BitmapUtils.ScaleType.FILL);
            AssetBitmapLoader.lastDecoded.recycle();
            Bitmap bitmap2 = AssetBitmapLoader.loadAsset("flash_off.png", context, pathFolder);
            flashOffImage = BitmapUtils.scaleBitmap(bitmap2, flashSize, flashSize, BitmapUtils.ScaleType.FILL);
            AssetBitmapLoader.lastDecoded.recycle();
        }
    }

    @Override
    protected final void onDraw(Canvas canvas)
    {
        if(!drawing.compareAndSet(false, true))
            return;
        // Rotating by 360 minus the azimuth keeps the ring turned against the device heading.
        int i = (int) (360F - AzimuthHolder.getAzimuth());
        int j = compassRing.getWidth() / 2;
        int k = compassRing.getHeight() / 2;
        int l = width / 2;
        int i1 = height / 2;
        int j1 = l - j;
        int k1 = i1 - k;
        needleMatrix.reset();
        // Needle and ring both turn about the ring's centre, so the needle must be the same size
        // as the ring.
        needleMatrix.setRotate(i, j, k);
        needleMatrix.postTranslate(j1, k1);
        ringMatrix.reset();
        ringMatrix.setRotate(i, j, k);
        ringMatrix.postTranslate(j1, k1);
        flashMatrix.reset();
        canvas.drawBitmap(compassRing, ringMatrix, paint);
        canvas.drawBitmap(needle, needleMatrix, paint);
        int l1 = flashOnImage.getWidth() / 2;
        int i2 = flashOnImage.getHeight() / 2;
        int j2 = width / 2;
        int k2 = height / 2;
        int l2 = j2 - l1;
        int i3 = k2 - i2;
        flashMatrix.postTranslate(l2, i3);
        // The torch follows the drawn state, so it changes only when the view is drawn.
        if(torchOn)
        {
            canvas.drawBitmap(flashOnImage, flashMatrix, paint);
            if(!flash.torchOn)
                flash.turnOn();
        } else
        {
            canvas.drawBitmap(flashOffImage, flashMatrix, paint);
            if(flash.torchOn)
                flash.turnOff();
        }
        // An exception above leaves the flag set and blocks all later draws.
        drawing.set(false);
    }

    @Override
    public final boolean onTouchEvent(MotionEvent motionevent)
    {
        int i = context.getResources().getDisplayMetrics().widthPixels;
        int j = context.getResources().getDisplayMetrics().heightPixels;
        float f = (float) (width / 2) - motionevent.getX();
        float f1 = (float) (height / 2) - motionevent.getY();
        float f2 = FloatMath.sqrt((float) (Math.pow((double) f, 2D) + Math.pow((double) f1, 2D)));
        // Hit radius is 40% of half the width in portrait, or of half of three quarters of the
        // height in landscape.
        int k = i <= j ? (int) (0.4F * (float) (width / 2)) : (int) (0.4F * (float) ((height - height / 4) / 2));
        if((float) k > f2)
        {
            torchOn = !torchOn;
            invalidate();
        }
        // Returns false, so only the down event arrives and each touch toggles once.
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
