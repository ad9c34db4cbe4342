/*
 * Keeps one floating icon in a system-alert window over other apps. A single tap toggles the
 * camera flash through the shared AppSettings, and dragging moves the icon. Turning the torch on
 * opens the camera if needed, and turning it off releases it. Whenever the torch is off after a
 * tap, a release or show, a RefreshTask swaps in a blurred icon after a delay. threadRunning stops
 * a second task while one is pending, and dragged tells the task to start again. Each tap may also
 * send a broadcast, and it starts WidgetUpdateService.
 */
package app.core;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.PixelFormat;
import android.hardware.Camera;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import com.bridelio.crazy_flash.flash_light.FlashLightAlarmReceiver;
import com.bridelio.crazyflash.R;
import com.bridelio.crazyflash.flashWidgets.WidgetUpdateService;

public final class FlashFloatWidget implements View.OnTouchListener
{
    public WindowManager windowManager;
    public ImageView icon;
    boolean                 dragged;

    AppSettings             settings;

    private Context         context;
    private WindowManager.LayoutParams layoutParams;
    private int              screenHeight;
    private SharedPreferences prefs;

    /**
     * Built by the first getInstance call with that call's context; later calls ignore their
     * argument.
     */
    private static    FlashFloatWidget instance;
    private GestureDetector gestureDetector;
    private GestureListener gestureListener;
    protected boolean        threadRunning;

    private FlashFloatWidget(Context c)
    {
        if(AppSettings.instance == null)
            AppSettings.instance = new AppSettings();
        settings = AppSettings.instance;
        context = c;
        windowManager = (WindowManager) c.getSystemService(Context.WINDOW_SERVICE);
        // TYPE_SYSTEM_ALERT places the icon above other apps, and FLAG_NOT_FOCUSABLE leaves key
        // input to the windows below.
        layoutParams = new WindowManager.LayoutParams(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.TYPE_SYSTEM_ALERT, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT);
        layoutParams.gravity = Gravity.TOP | Gravity.LEFT;
        layoutParams.y = 0;
        screenHeight = windowManager.getDefaultDisplay().getHeight();
        // The icon is a square one eighth of the screen height. For example, a 1920-high screen
        // gives 240 px with 48 px padding.
        layoutParams.width = screenHeight / 8;
        layoutParams.height = screenHeight / 8;
        gestureListener = new GestureListener();
        gestureDetector = new GestureDetector(gestureListener);
        icon = new ImageView(c);
        icon.setScaleType(ImageView.ScaleType.FIT_XY);
        icon.setPadding(screenHeight / 40, screenHeight / 40, screenHeight / 40, screenHeight / 40);
        icon.setImageResource(R.drawable.flash_wid_off);
        icon.setOnTouchListener(this);
        prefs = c.getSharedPreferences("toggle_notification", 0);
    }

    public static FlashFloatWidget getInstance(Context c)
    {
        if(instance == null)
            instance = new FlashFloatWidget(c);
        return instance;
    }

    public final void show()
    {
        // Any exception from addView is swallowed, and in that case no RefreshTask is started.
        try
        {
            if(!settings.torchOn)
            {
                icon.setImageResource(R.drawable.flash_wid_off);
                windowManager.addView(icon, layoutParams);
                if(!threadRunning && !settings.torchOn)
                {
                    new Thread(new RefreshTask(this)).start();
                    dragged = false;
                    threadRunning = true;
                }
                return;
            }
            icon.setImageResource(R.drawable.flash_wid_on);
            windowManager.addView(icon, layoutParams);
        } catch(Exception exception)
        {
            return;
        }
    }

    public final void refreshIcon()
    {
        if(settings.torchOn && icon != null)
        {
            icon.setImageResource(R.drawable.flash_wid_on);
            return;
        }
        if(icon != null)
        {
            icon.setImageResource(R.drawable.flash_wid_off);
            if(!threadRunning && !settings.torchOn)
            {
                new Thread(new RefreshTask(this)).start();
                dragged = false;
                threadRunning = true;
            }
        }
    }

    /**
     * Counts events that were not taps since the last tap or the last handled release.
     */
    private      int     touchCount;

    @Override
    public final boolean onTouch(View v, MotionEvent event)
    {
        // Events with more than five pointers are consumed and ignored.
        if(event.getPointerCount() > 5)
            return true;
        // Of the listener callbacks, only onSingleTapUp returns true, so this branch runs on the
        // up event of a single tap.
        if(gestureDetector.onTouchEvent(event))
        {
            if(!settings.torchOn)
            {
                // The camera is opened only once and shared through AppSettings; if opening fails,
                // cameraOpened stays false and turnOn still runs.
                if(!settings.cameraOpened)
                {
                    try
                    {
                        settings.camera = Camera.open(0);
                        settings.parameters = settings.camera.getParameters();
                        settings.cameraOpened = true;
                    } catch(Exception e)
                    {
                        settings.cameraOpened = false;
                    }
                }
                icon.setImageResource(R.drawable.flash_wid_on);
                settings.turnOn();
            }
            else
            {
                settings.turnOff();
                icon.setImageResource(R.drawable.flash_wid_off);
                // After turning off, this starts the timer that later blurs the icon.
                if(!threadRunning && !settings.torchOn)
                {
                    new Thread(new RefreshTask(this)).start();
                    dragged = false;
                    threadRunning = true;
                }
                // Any failure in stopPreview or release is ignored. If either call throws,
                // cameraOpened keeps its value.
                try
                {
                    settings.camera.stopPreview();
                    settings.camera.release();
                    settings.cameraOpened = false;
                } catch(Exception e)
                {
                }
            }

            touchCount = 0;
            // The broadcast is sent only when all three preferences are true.
            if(prefs.getBoolean("box1", false) && prefs.getBoolean("state_toggle", false))
            {
                if(prefs.getBoolean("purchaseSettings", false))
                {
                    Intent intent = new Intent(context, FlashLightAlarmReceiver.class);
                    intent.setAction("updateFlash");
                    context.sendBroadcast(intent);
                }
            }
            Intent i = new Intent(context, WidgetUpdateService.class);
            context.startService(i);
            return false;
        }
        // The first ten events that are not taps are consumed without moving the icon, so a small
        // jitter does not start a drag.
        if(touchCount++ < 10)
            return true;
        switch(event.getAction())
        {
            case MotionEvent.ACTION_DOWN:
                break;

            case MotionEvent.ACTION_UP:
                if(!threadRunning && !settings.torchOn)
                {
                    new Thread(new RefreshTask(this)).start();
                    dragged = false;
                    threadRunning = true;
                }
                touchCount = 0;
                return false;

            case MotionEvent.ACTION_MOVE:
                int touchX = (int) event.getRawX();
                int touchY = (int) event.getRawY();
                // The icon's left edge is half its width plus screenHeight / 80 left of the
                // finger. Its bottom edge is screenHeight / 80 above the finger, for example 24 px
                // on a 1920-high screen.
                layoutParams.x = touchX - (icon.getWidth() / 2 + screenHeight / 80);
                layoutParams.y = touchY - (icon.getHeight() + screenHeight / 80);
                v.setLayoutParams(layoutParams);
                dragged = true;
                if(!settings.torchOn)
                    icon.setImageResource(R.drawable.flash_wid_off);
                break;
        }
        // Runs for DOWN and MOVE; UP has already returned.
        windowManager.updateViewLayout(icon, layoutParams);
        return true;
    }

    /**
     * Only onSingleTapUp returns true, so only a completed single tap counts as a toggle in
     * onTouch.
     */
    final class GestureListener implements GestureDetector.OnGestureListener
    {
        @Override
        public final boolean onDown(MotionEvent e)
        {
            return false;
        }

        @Override
        public final void onShowPress(MotionEvent e)
        {
        }

        @Override
        public final boolean onSingleTapUp(MotionEvent e)
        {
            return true;
        }

        @Override
        public final boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY)
        {
            return false;
        }

        @Override
        public final void onLongPress(MotionEvent e)
        {
        }

        @Override
        public final boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY)
        {
            return false;
        }
    }
}
