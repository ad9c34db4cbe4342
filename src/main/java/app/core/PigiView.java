package app.core;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.util.DisplayMetrics;
import android.util.FloatMath;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Toast;

import com.bridelio.crazyflash.R;

import java.util.Random;

/**
 * Automates and draws the snout looking Pigi image.
 */
public final class PigiView extends View implements TorchUpdateListener {

    /** The context. */
    private Context context;
    /** The torch on. */
    private boolean torchOn;
    /** The rotation. */
    private int rotation = 3;
    /** The wobble. */
    private int wobble;
    /** The hint allowed. */
    boolean hintAllowed = true;
    /** The point. */
    private int point = 1;
    /** The last point. */
    private int lastPoint;

    /** The rotate matrix. */
    private Matrix rotateMatrix = new Matrix();
    /** The nose matrix. */
    private Matrix noseMatrix = new Matrix();
    /** The eye matrix. */
    private Matrix eyeMatrix = new Matrix();
    /** The arc matrix. */
    private Matrix arcMatrix = new Matrix();

    /** The width. Takes the screen's display width. */
    private int width;
    /** The height. Takes the screen's display height. */
    private int height;

    /** The half size. */
    private int halfSize;

    /** The inner radius. */
    private int innerRadius;
    /** The outer radius. */
    private int outerRadius;

    /** To blink or not. */
    public boolean blinking;

    /** The paint. */
    private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    /** The tongue bitmap. */
    private Bitmap tongueBitmap;
    /** The nose bitmap. */
    private Bitmap noseBitmap;
    /** The arc bitmap. */
    private Bitmap arcBitmap;

    /** The eye frames. */
    private Bitmap eyeFrame0, eyeFrame1, eyeFrame2, eyeFrame3;

    /** The eye bitmap. */
    private Bitmap eyeBitmap;

    /** The rotate listener. */
    public RotateListener rotateListener;

    /**
     * Instantiates a new pigi view.
     * 
     * @param context
     *            the context
     */
    public PigiView(final Context context) {
        super(context);

        this.context = context;

        // Get the dimensions of the device's screen display
        final DisplayMetrics metrics = context.getResources().getDisplayMetrics();

        // Width and height are the full display size, not the view's measured size, so every
        // position below assumes the view fills the screen.
        width = metrics.widthPixels;
        height = metrics.heightPixels;

        int mainSize = 0;

        // The shorter screen side sets the scale, so on a 1080x1920 portrait screen mainSize is
        // 756 and halfSize is 378.
        if (width > height) {
            mainSize = (int) (height * .7f);
        } else {
            mainSize = (int) (width * .7f);
        }

        // The tongue is drawn 20% larger than mainSize, which is 907 pixels for a mainSize of 756.
        final int tongueSize = mainSize + mainSize / 5;

        halfSize = mainSize / 2;

        // Landscape uses smaller fractions of the half side; in portrait at width 1080 the inner
        // radius is 216 and the outer radius is 378.
        if (width > height) {
            innerRadius = (int) ((height / 2) * .3f);
        } else {
            innerRadius = (int) ((width / 2) * .4f);
        }

        if (width > height) {
            outerRadius = (int) ((height / 2) * .4f);
        } else {
            outerRadius = (int) ((width / 2) * .7f);
        }

        Log.i("Radius inner bound=" + innerRadius, "radiusOuter=" + outerRadius);

        // The field is always null during construction, so this block runs once for each new view.
        if (tongueBitmap == null) {

            tongueBitmap = BitmapUtils.decodeScaledResource(context, R.drawable.pigi_boy_tounge,
                    tongueSize, tongueSize, BitmapUtils.ScaleType.CENTER);

            noseBitmap = BitmapUtils.decodeScaledResource(context, R.drawable.pigi_boy_nose,
                    halfSize / 2 + halfSize, halfSize / 20 + halfSize,
                    BitmapUtils.ScaleType.FILL);

            arcBitmap = BitmapUtils.decodeScaledResource(context, R.drawable.pigi_boy_arc,
                    mainSize / 5 + mainSize, mainSize / 5 + mainSize,
                    BitmapUtils.ScaleType.CENTER);
            // All four eye frames share the same target size, so switching frames in setEyes never
            // moves the drawn eyes.
            eyeFrame0 = BitmapUtils.decodeScaledResource(context, R.drawable.pigi_boy_eye1, width,
                    halfSize + halfSize / 20, BitmapUtils.ScaleType.FILL);
            eyeFrame1 = BitmapUtils.decodeScaledResource(context, R.drawable.pigi_boy_eye2, width,
                    halfSize + halfSize / 20, BitmapUtils.ScaleType.FILL);
            eyeFrame2 = BitmapUtils.decodeScaledResource(context, R.drawable.pigi_boy_eye3, width,
                    halfSize + halfSize / 20, BitmapUtils.ScaleType.FILL);
            eyeFrame3 = BitmapUtils.decodeScaledResource(context, R.drawable.pigi_boy_eye4, width,
                    halfSize + halfSize / 20, BitmapUtils.ScaleType.FILL);

            // A frame must be chosen before the first onDraw, which reads eyeBitmap's size without
            // a null check.
            this.setEyes(0);

            if (AppSettings.instance == null)
                AppSettings.instance = new AppSettings();

            // Only the initial state comes from settings; no listener is told here that the torch
            // starts on.
            if (AppSettings.instance.torchOn) {
                torchOn = true;
            }

        }
    }

    /**
     * Sets the on rotate update.
     * 
     * @param listener
     *            the new on rotate update
     */
    public final void setOnRotateUpdate(final RotateListener listener) {
        rotateListener = listener;

    }

    /*
     * (non-Javadoc)
     * 
     * @see android.view.View#onDraw(android.graphics.Canvas)
     */
    @Override
    protected final void onDraw(final Canvas canvas) {

        rotateMatrix.reset();
        // The pivot's x is in bitmap coordinates, while the post-translate centres the rotated
        // tongue horizontally and puts its top at a quarter of the height.
        rotateMatrix.setRotate(rotation, (tongueBitmap.getWidth()) / 2, height / 4);
        rotateMatrix.postTranslate(((width) / 2) - ((tongueBitmap.getWidth()) / 2), height / 4);

        noseMatrix.reset();
        eyeMatrix.reset();
        arcMatrix.reset();

        // The nose sits three quarters of its height above the centre, and wobble pushes it down
        // while the torch is on.
        noseMatrix.postTranslate((width / 2) - noseBitmap.getWidth() / 2, height / 2
                - (noseBitmap.getHeight() - noseBitmap.getHeight() / 4) + wobble);

        eyeMatrix.postTranslate(width / 2 - eyeBitmap.getWidth() / 2,
                height / 2 - (eyeBitmap.getHeight() + eyeBitmap.getHeight() / 3));
        canvas.drawBitmap(eyeBitmap, eyeMatrix, paint);

        arcMatrix.postTranslate(width / 2 - arcBitmap.getWidth() / 2, height / 4);
        // Draw order sets the layering: eyes first, then tongue, then arc, and the nose last on
        // top.
        canvas.drawBitmap(tongueBitmap, rotateMatrix, paint);
        canvas.drawBitmap(arcBitmap, arcMatrix, paint);

        if (torchOn) {
            // The blinking flag keeps later frames from starting another blink thread while one is
            // running.
            if (!blinking) {
                this.setEyes(1);
                wobble = 5;
                invalidate();
                blinking = true;

                // Blink the eyes
                new Thread(new EyeBlinkTask(this, new Random())).start();

            }

            canvas.drawBitmap(noseBitmap, noseMatrix, null);

        } else {
            blinking = false;
            this.setEyes(0);
            wobble = 0;
            // The torch-off branch invalidates on every draw, so the view keeps redrawing for as
            // long as the torch is off.
            invalidate();
            canvas.drawBitmap(noseBitmap, noseMatrix, null);
        }

    }

    /*
     * (non-Javadoc)
     * 
     * @see android.view.View#onLayout(boolean, int, int, int, int)
     */
    @Override
    protected final void onLayout(final boolean changed, final int left, final int top,
            final int right, final int bottom) {
        super.onLayout(changed, left, top, right, bottom);
    }

    /*
     * (non-Javadoc)
     * 
     * @see android.view.View#onMeasure(int, int)
     */
    @Override
    protected final void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    /*
     * (non-Javadoc)
     * 
     * @see android.view.View#onTouchEvent(android.view.MotionEvent)
     */
    @Override
    public final boolean onTouchEvent(final MotionEvent event) {
        final float x = event.getX();
        final float y = event.getY();

        switch (event.getAction()) {

        case MotionEvent.ACTION_DOWN:
            handleTouch(x, y, false);
            break;

        case MotionEvent.ACTION_MOVE:
            handleTouch(x, y, false);
            break;

        case MotionEvent.ACTION_UP:
            handleTouch(x, y, true);
            break;
        }

        return true;
    }

    /**
     * Handle touch.
     * 
     * @param x
     *            the x
     * @param y
     *            the y
     * @param isUp
     *            the is up
     */
    private void handleTouch(final float x, final float y, final boolean isUp) {
        // first check if the touch is near the nose
        final float distance = FloatMath.sqrt((float) (Math.pow(width / 2 - x, 2) + Math.pow(
                height / 2 - y, 2))) - 50;

        float deg;
        // The distance to the screen centre is reduced by 50 pixels. A touch within innerRadius in
        // the upper half counts as a nose tap, and the torch toggles only on finger-up.
        if (distance < innerRadius && y < height / 2) {
            // toggle the torch on and off
            if (isUp) {
                toggleTorch();
                invalidate();
            }
        } else {
            // if the torch is on, then rotate
            if (torchOn) {
                // Turning needs the touch to be within the outer radius and no more than 50 pixels
                // above the centre line.
                if (distance < outerRadius && (y + 50) > height / 2) {
                    // while the finger is still down
                    if (!isUp) {
                        // This is the angle of the touch measured from the centre, turned into a
                        // rotation in degrees for the tongue.
                        deg = 90 - (float) (Math.toDegrees(Math.atan2(width / 2 - x,
                                height / 2 - y)) + 360) % 360;

                        // 2π is added to a value in degrees here, so a negative angle moves by
                        // only about 6.28.
                        if (deg < 0) {
                            deg = (float) (deg + (Math.PI * 2));
                        }

                        rotation = (int) deg;

                        // Rotation is clamped to the range from -158 to 3. A third is then
                        // removed, so -158 becomes -106.
                        if (rotation > 3) {
                            rotation = 3;
                        } else if (rotation < -158) {
                            rotation = -158;
                        }
                        rotation = rotation - rotation / 3;
                        updatePoint();
                        invalidate();
                    } else {
                        // On finger-up the current rotation is reported again without changing it.
                        updatePoint();
                        invalidate();
                    }
                }
            } else {
                if (hintAllowed) {
                    // The hint shows at most once every 5 seconds, while PigiHintResetTask sets
                    // hintAllowed back to true.
                    Toast.makeText(context, " Please tap on the nose first ", Toast.LENGTH_SHORT)
                            .show();
                    hintAllowed = false;
                    new Thread(new PigiHintResetTask(this)).start();
                }
            }
        }
    }

    /**
     * Update point.
     */
    private void updatePoint() {
        // One step is about 4.545 degrees, which is 22 steps for each 100 degrees, so a rotation
        // of -106 gives point 23.
        point = (int) (rotation / 4.5454545f) * -1;

        Log.i("point selected", " " + point);

        // Zero or negative results become 1, so point is always at least 1.
        if (point <= 0) {
            point = 1;
        }

        // The listener is told only when the step changes. It must be set before touches arrive,
        // or this call throws a NullPointerException.
        if (lastPoint != point) {
            rotateListener.onRotateStep(point);
            lastPoint = point;
        }
    }

    /**
     * Toggle torch.
     */
    private void toggleTorch() {
        if (torchOn) {
            // Listener callbacks run before the flag flips, so they follow the state from before
            // the toggle.
            rotateListener.onRotateStop();
        } else {
            rotateListener.onRotateStart();
        }
        torchOn = !torchOn;
    }

    /**
     * Sets the blinking flag.
     * 
     * @param blinking
     *            false ends the blink task's loop
     */
    public final void setBlinking(final boolean blinking) {
        this.blinking = blinking;
    }

    /**
     * Sets the eyes.
     * 
     * @param index
     *            the new eyes
     */
    public final void setEyes(final int index) {
        // Indexes outside 0 to 3 leave the current frame unchanged.
        switch (index) {
        case 0:
            this.eyeBitmap = eyeFrame0;
            break;
        case 1:
            this.eyeBitmap = eyeFrame1;
            break;
        case 2:
            this.eyeBitmap = eyeFrame2;
            break;
        case 3:
            this.eyeBitmap = eyeFrame3;
            break;
        default:
            break;
        }
    }

    /*
     * (non-Javadoc)
     * 
     * @see app.core.TorchUpdateListener#setTorchUpdate(boolean)
     */
    @Override
    public final void setTorchUpdate(final boolean status) {
        // This sets the state from outside without calling the rotate listener, unlike
        // toggleTorch.
        torchOn = status;
        invalidate();
    }

}
