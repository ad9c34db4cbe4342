/*
 * Draws a pig face whose eye works as an on/off switch and whose tongue works as a dial, and
 * reports both to a RotateListener. Touch events pass from onTouchEvent into onTouchAt, which
 * measures the distance from a reference point at half the width and a third of the height.
 * Lifting a finger inside innerRadius above that point toggles the torch. While the torch is on,
 * dragging below it inside outerRadius sets a tongue angle, which sendSelectedPoint maps to a step
 * from 1 to 20 and onDraw uses to rotate the tongue. setOnRotateUpdate must run before any touch
 * reaches the listener.
 */
package app.core;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.util.FloatMath;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Toast;

import com.bridelio.crazyflash.R;

public final class PigiEyeView extends View implements TorchUpdateListener {
   /**
    * Tongue angle in degrees, between -72 and 2 once a drag has set it (see onTouchAt); it starts
    * at 3.
    */
   private int angle = 3;
   private int screenWidth;
   private int screenHeight;
   private int innerRadius;
   private int outerRadius;
   private Context context;
   private boolean torchOn;
   public RotateListener rotateListener;
   boolean tapHintDue = true;
   private int selectedPoint = 1;
   /**
    * Starts at 0, so the first computed step, which is at least 1, is always sent.
    */
   private int lastSentPoint;

   private Bitmap tongueBitmap;
   private Bitmap eyeOnBitmap;
   private Bitmap eyeOffBitmap;
   private Bitmap smileBitmap;

   private Matrix tongueMatrix = new Matrix();
   private Matrix eyeMatrix = new Matrix();
   private Matrix smileMatrix = new Matrix();
   private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

   public PigiEyeView(final Context context) {
      super(context);
      this.context = context;
      screenWidth = context.getResources().getDisplayMetrics().widthPixels;
      screenHeight = context.getResources().getDisplayMetrics().heightPixels;
      // Sizes come from 70% of the shorter screen side; a 1080x1920 portrait screen gives baseSize
      // 756, eye 252, tongue 378 and smile 605.
      int baseSize = 0;
      if (screenWidth > screenHeight) {
         baseSize = (int) (screenHeight * 0.7f);
      } else {
         baseSize = (int) (screenWidth * 0.7f);
      }

      int eyeSize = baseSize / 3;
      int tongueSize = baseSize - baseSize / 2;
      int smileSize = baseSize - baseSize / 5;

      // On the same screen innerRadius is 540*0.2 = 108 and outerRadius is 540*0.5 = 270; in
      // landscape the outer radius uses a third of the height instead.
      innerRadius = (screenWidth > screenHeight) ? (int) ((screenHeight / 2) * 0.2f) :
            (int) ((screenWidth / 2) * 0.2f);
      outerRadius = (screenWidth > screenHeight) ? (int) ((screenHeight / 3) * 0.5f) :
            (int) ((screenWidth / 2) * 0.5f);
      Log.i("Radius inner bound=" + innerRadius, "radiusOuter=" + outerRadius);

      if (tongueBitmap == null) {
         tongueBitmap = BitmapUtils.decodeScaledResource(context, R.drawable.pink_pigi_tounge, tongueSize,
               tongueSize, BitmapUtils.ScaleType.CENTER);
         eyeOnBitmap = BitmapUtils.decodeScaledResource(context, R.drawable.pink_pigi_eye_on, eyeSize,
               eyeSize, BitmapUtils.ScaleType.FILL);
         eyeOffBitmap = BitmapUtils.decodeScaledResource(context, R.drawable.pink_pigi_eye_off, eyeSize,
               eyeSize, BitmapUtils.ScaleType.FILL);
         smileBitmap = BitmapUtils.decodeScaledResource(context, R.drawable.pink_pigi_smile, smileSize / 2,
               smileSize, BitmapUtils.ScaleType.CENTER);
      }
      // The starting torch state comes from the shared AppSettings singleton, which is created
      // here if nothing has made it yet.
      if (AppSettings.instance == null) AppSettings.instance = new AppSettings();
      if (AppSettings.instance.torchOn) torchOn = true;
   }

   public final void setOnRotateUpdate(RotateListener listener) {
      rotateListener = listener;
   }

   @Override
   protected final void onDraw(Canvas canvas) {
      tongueMatrix.reset();
      // The tongue turns about its own centre before the translate moves it into place, so the
      // pivot stays on the bitmap; with angle between -72 and 2 it turns from -37 to 37 degrees.
      tongueMatrix.setRotate(angle + 35, tongueBitmap.getWidth() / 2, (tongueBitmap.getHeight() / 2));
      tongueMatrix.postTranslate(screenWidth / 2 - tongueBitmap.getWidth() / 2, (screenHeight / 2 -
            (tongueBitmap.getHeight() + tongueBitmap.getHeight() / 4.5f)));
      eyeMatrix.reset();
      smileMatrix.reset();
      eyeMatrix.postTranslate(screenWidth / 2 - eyeOffBitmap.getWidth() / 2, (screenHeight / 2 -
            (eyeOffBitmap.getHeight() << 1)));
      smileMatrix.postTranslate(screenWidth / 2 - smileBitmap.getWidth() / 2, (screenHeight / 2 -
            smileBitmap.getHeight() * 2.5f));
      // Later draws paint over earlier ones, so the eye, chosen by torchOn, ends up on top of the
      // tongue and smile.
      canvas.drawBitmap(tongueBitmap, tongueMatrix, paint);
      canvas.drawBitmap(smileBitmap, smileMatrix, paint);
      if (torchOn) canvas.drawBitmap(eyeOnBitmap, eyeMatrix, null);
      else canvas.drawBitmap(eyeOffBitmap, eyeMatrix, null);
   }

   @Override
   protected final void onLayout(boolean changed, int l, int t, int r, int b) {
      super.onLayout(changed, l, t, r, b);
   }

   @Override
   protected final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
      super.onMeasure(widthMeasureSpec, heightMeasureSpec);
   }

   @Override
   public final boolean onTouchEvent(MotionEvent event) {
      float x = event.getX();
      float y = event.getY();

      switch (event.getAction()) {
         case MotionEvent.ACTION_DOWN:
            onTouchAt(x, y, false);
            break;

         case MotionEvent.ACTION_MOVE:
            onTouchAt(x, y, false);
            break;

         case MotionEvent.ACTION_UP:
            onTouchAt(x, y, true);
            break;
      }
      // Returning true for every event, ACTION_DOWN included, keeps the MOVE and UP events of the
      // gesture coming to this view.
      return true;
   }

   /**
    * Handle touches / motion at a given point
    *
    * @param x          X coordinate
    * @param y          Y coordinate
    * @param finalPoint true when the touch ends
    */

   private void onTouchAt(final float x, final float y, boolean finalPoint) {

      // Distance from (width/2, height/3) minus 50 pixels, so both radius tests reach 50 pixels
      // beyond innerRadius and outerRadius.
      float distance = FloatMath.sqrt((float) (Math.pow(screenWidth / 2 - x, 2) + Math.pow(screenHeight /
            3 - y, 2))) - 50;
      if (distance < innerRadius && y < screenHeight / 3) {
         // Only a lift toggles; a down or move in the eye zone does nothing.
         if (finalPoint) {
            toggleTorch();
            invalidate();
         }
      } else {
         float possibleAngle;
         if (torchOn) {
            // The drag zone lies below the reference point and inside outerRadius; other touches
            // with the torch on are ignored.
            if (distance < outerRadius && y > screenHeight / 3) {
               if (!finalPoint) {
                  // Example: a finger straight below the reference point gives atan2(0, negative)
                  // = 180 degrees, so possibleAngle = 90 - 180 = -90.
                  possibleAngle = 90 - (float) (Math.toDegrees(Math.atan2(screenWidth / 2 - x,
                        screenHeight / 3 - y)) + 360) % 360;

                  possibleAngle = (possibleAngle < 0) ? (float) (possibleAngle + Math.PI * 2) : possibleAngle;
                  angle = (int) possibleAngle;
                  // Clamped to [-128, 3], then reduced with integer division: -90 becomes -90 -
                  // (-45 - -5) = -50, -128 becomes -72, and 3 becomes 2.
                  if (angle > 3) angle = 3;
                  else if (angle < -128) angle = -128;
                  angle = angle - ((angle / 2) - (angle / 16));
                  sendSelectedPoint();
                  invalidate();
               } else {
                  // On lift the last angle is sent again; sendSelectedPoint skips the callback if
                  // the step has not changed.
                  sendSelectedPoint();
                  invalidate();
               }
            }
         } else if (!torchOn && tapHintDue) {
            Toast.makeText(context, " Please tap on the eye first ", Toast.LENGTH_SHORT).show();
            tapHintDue = false;
            new Thread(new Runnable() {
               @Override
               public void run() {
                  try {
                     Thread.sleep(5000);
                  } catch (InterruptedException e) {
                     e.printStackTrace();
                  }
                  tapHintDue = true;
               }
            }).start();
         }
      }
   }

   private void sendSelectedPoint() {
      // The cast truncates toward zero: angle -50 gives -14, flipped to 14; -72 gives 20; small
      // angles give 0, which is raised to 1.
      selectedPoint = (int) (angle / 3.5f);
      selectedPoint *= -1;
      Log.i("point selected", " " + selectedPoint);
      if (selectedPoint <= 0) selectedPoint = 1;
      // The listener hears only changes of step, not every move event.
      if (lastSentPoint != selectedPoint) {
         rotateListener.onRotateStep(selectedPoint);
         lastSentPoint = selectedPoint;
      }
   }

   private void toggleTorch() {
      // The listener is told about the change before the flag flips.
      if (torchOn) rotateListener.onRotateStop();
      else rotateListener.onRotateStart();
      torchOn = !torchOn;
   }

   @Override
   public final void setTorchUpdate(boolean isOn) {
      // Sets the state from outside without calling the listener, then redraws.
      torchOn = isOn;
      invalidate();
   }
}
