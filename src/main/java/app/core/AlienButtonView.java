package app.core;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.FloatMath;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Toast;

import com.bridelio.crazyflash.R;

/**
 * Alien image that toggles the torch when tapped inside a circle at the screen centre.
 */
public final class AlienButtonView extends View implements TorchUpdateListener
{
    private Bitmap  offImage;
    private Bitmap  onImage;
    private Paint   paint;
    private Context context;
    private boolean torchOn;
    private int     screenWidth;
    private int     screenHeight;
    private int     radius;
    public FlashThemeFragment torchSwitch;
    protected boolean hintAllowed          = true;

    public AlienButtonView(Context context1)
    {
        super(context1);
        context = context1;
        screenWidth = context1.getResources().getDisplayMetrics().widthPixels;
        screenHeight = context1.getResources().getDisplayMetrics().heightPixels;
        // Image size is 70% of the shorter screen side; width is that plus a fifteenth, e.g. 700
        // high gives 746 x 700.
        int i = (int) (screenWidth > screenHeight ? (float) screenHeight * 0.7F : (float) screenWidth * 0.7F);
        // Tap radius is a quarter of the shorter side, e.g. 270 for a 1080 px wide portrait
        // screen.
        radius = screenWidth > screenHeight ? (int) ((float) (screenHeight / 2) * 0.5F) : (int) ((float) (screenWidth / 2) * 0.5F);
        if(onImage == null)
        {
            onImage = BitmapUtils.decodeScaledResource(context1, R.drawable.alien_on, i + i / 15, i, BitmapUtils.ScaleType.FILL);
            offImage = BitmapUtils.decodeScaledResource(context1, R.drawable.alien_off, i + i / 15, i, BitmapUtils.ScaleType.FILL);
        }
        paint = new Paint(1);
        if(AppSettings.instance == null)
            AppSettings.instance = new AppSettings();

        if(AppSettings.instance.torchOn)
            torchOn = true;
    }

    @Override
    protected final void onDraw(Canvas canvas)
    {
        super.onDraw(canvas);
        if(torchOn)
        {
            // Both branches take the vertical offset from offImage, which assumes both images
            // share a height.
            canvas.drawBitmap(onImage, (float) (screenWidth / 2 - onImage.getWidth() / 2), (float) (screenHeight / 2) - (float) (offImage.getHeight() - offImage.getHeight() / 3), paint);
            return;
        } else
        {
            canvas.drawBitmap(offImage, (float) (screenWidth / 2 - offImage.getWidth() / 2), (float) (screenHeight / 2) - (float) (offImage.getHeight() - offImage.getHeight() / 3), paint);
            return;
        }
    }

    @Override
    public final boolean onTouchEvent(MotionEvent motionevent)
    {
        float f = motionevent.getX();
        float f1 = motionevent.getY();

        switch(motionevent.getAction())
        {
            // Raw action codes: 0 down, 1 up, 2 move; only up toggles.
            case 0:
                handleTouch(f, f1, false);
                break;

            case 1:
                handleTouch(f, f1, true);
                break;

            case 2:
                handleTouch(f, f1, false);
                break;
        }
        return true;
    }

    private void handleTouch(float f, float f1, boolean action)
    {
        float f2 = FloatMath.sqrt((float) (Math.pow((double) ((float) (screenWidth / 2) - f), 2.0) + Math.pow((double) ((float) (screenHeight / 2) - f1), 2.0)));
        // A tap counts only inside the radius and above the bottom third of the screen.
        if(f2 < (float) radius && f1 < (float) screenHeight - (float) (screenHeight / 3))
        {
            if(action)
            {
                toggleTorch();
                invalidate();
            }
            return;
        } else
        {
            // The hint toast shows at most once every five seconds; HintResetTask sets the flag
            // back.
            if(hintAllowed)
            {
                Toast.makeText(context, " Please tap on Alien ", 0).show();
                new Thread(new HintResetTask(this)).start();
                hintAllowed = false;
            }
            return;
        }
    }

    /**
     * torchSwitch must be set before the first tap, or this throws.
     */
    private void toggleTorch()
    {
        if(torchOn)
            torchSwitch.onRotateStop();
        else
            torchSwitch.onRotateStart();
        torchOn = !torchOn;
    }

    @Override
    public final void setTorchUpdate(boolean on)
    {
        torchOn = on;
        invalidate();
    }
}
