/*
 * Draws a centred on or off image and toggles the torch when a touch is lifted inside a circle
 * around the screen centre. Touches outside that circle show a hint toast; a HintResetTask allows
 * the next toast after a delay. A toggle calls torchSwitch's onRotateStart or onRotateStop.
 * setTorchUpdate lets outside code set the drawn state without calling torchSwitch. The starting
 * state is read from AppSettings.instance.torchOn.
 */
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

    public AlienButtonView(Context context)
    {
        super(context);
        this.context = context;
        screenWidth = context.getResources().getDisplayMetrics().widthPixels;
        screenHeight = context.getResources().getDisplayMetrics().heightPixels;
        // The image size is 70% of the shorter screen side. For example, a 1080x1920 portrait
        // screen gives 756.
        int imageSize = (int) (screenWidth > screenHeight ? screenHeight * 0.7F : screenWidth * 0.7F);
        // The hit radius is a quarter of the shorter side. For example, 1080 / 2 = 540, and 540 *
        // 0.5 gives 270.
        radius = screenWidth > screenHeight ? (int) ((screenHeight / 2) * 0.5F) : (int) ((screenWidth / 2) * 0.5F);
        if(onImage == null)
        {
            // Both bitmaps are made about one fifteenth wider than tall. For example, with
            // imageSize 756 they are 756 + 50 = 806 wide and 756 high.
            onImage = BitmapUtils.decodeScaledResource(context, R.drawable.alien_on, imageSize + imageSize / 15, imageSize, BitmapUtils.ScaleType.FILL);
            offImage = BitmapUtils.decodeScaledResource(context, R.drawable.alien_off, imageSize + imageSize / 15, imageSize, BitmapUtils.ScaleType.FILL);
        }
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // Creates the shared settings object on first use so that reading torchOn below cannot hit
        // null.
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
            // The image is centred horizontally, and its top sits two thirds of its height above
            // the screen centre. For example, a 756-high image on a 1920-high screen gives 960 -
            // (756 - 252) = 456. Both branches take this offset from offImage's height.
            canvas.drawBitmap(onImage, (screenWidth / 2 - onImage.getWidth() / 2), (screenHeight / 2) - (float) (offImage.getHeight() - offImage.getHeight() / 3), paint);
            return;
        } else
        {
            canvas.drawBitmap(offImage, (screenWidth / 2 - offImage.getWidth() / 2), (screenHeight / 2) - (float) (offImage.getHeight() - offImage.getHeight() / 3), paint);
            return;
        }
    }

    @Override
    public final boolean onTouchEvent(MotionEvent event)
    {
        float x = event.getX();
        float y = event.getY();

        // Always returns true, so the view keeps receiving the rest of each gesture.
        switch(event.getAction())
        {
            // Only up toggles.
            case MotionEvent.ACTION_DOWN:
                handleTouch(x, y, false);
                break;

            case MotionEvent.ACTION_UP:
                handleTouch(x, y, true);
                break;

            case MotionEvent.ACTION_MOVE:
                handleTouch(x, y, false);
                break;
        }
        return true;
    }

    private void handleTouch(float x, float y, boolean up)
    {
        float distance = FloatMath.sqrt((float) (Math.pow(((screenWidth / 2) - x), 2.0) + Math.pow(((screenHeight / 2) - y), 2.0)));
        // A hit must lie within radius of the screen centre and above the bottom third. For
        // example, on a 1920-high screen y must be below 1280.
        if(distance < radius && y < screenHeight - (float) (screenHeight / 3))
        {
            // Only ACTION_UP toggles; DOWN and MOVE inside the circle just return.
            if(up)
            {
                toggleTorch();
                invalidate();
            }
            return;
        } else
        {
            // DOWN, MOVE and UP outside the circle can each reach this branch, but hintAllowed
            // stays false until HintResetTask sets it back. This gives one toast per delay period.
            if(hintAllowed)
            {
                Toast.makeText(context, " Please tap on Alien ", Toast.LENGTH_SHORT).show();
                new Thread(new HintResetTask(this)).start();
                hintAllowed = false;
            }
            return;
        }
    }

    private void toggleTorch()
    {
        // torchSwitch must be assigned before the first toggle. The fragment is told the new state
        // first, then the local flag is flipped.
        if(torchOn)
            torchSwitch.onRotateStop();
        else
            torchSwitch.onRotateStart();
        torchOn = !torchOn;
    }

    @Override
    public final void setTorchUpdate(boolean on)
    {
        // Changes only the drawn state and does not call torchSwitch, unlike a touch toggle.
        torchOn = on;
        invalidate();
    }
}
