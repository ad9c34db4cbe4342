/*
 * Draws a figure wearing a belt: tapping the figure switches the torch, and dragging the belt
 * sideways picks a step from 1 to 20 for a RotateListener. onTouchAt measures the distance from
 * the screen centre. Lifting inside innerRadius above a line a little over the centre toggles the
 * torch, and with the torch on a drag inside outerRadius moves the belt and has moveBelt report
 * the step. onDraw draws the belt at beltX and then sets beltX for the next frame: centred while
 * the torch is on, otherwise left of centre plus beltOffset. The listener must be set before
 * touches reach it.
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

public final class PigiGirlView extends View implements TorchUpdateListener {
   /**
    * Left x of the belt as last set by setBeltPosition; onDraw reads it before changing it, so a
    * new value shows on the following draw.
    */
   private float beltX;
   private Context context;
   private int width;
   private int height;
   private int innerRadius;
   private int outerRadius;
   private boolean torchOn;
   /**
    * Last drag position measured from the belt's reference x; 0 means no drag yet, and onDraw then
    * uses the reference x alone.
    */
   private float beltOffset;
   private int lastSentPoint;

   public RotateListener rotateListener;
   boolean tapHintDue = true;
   private int selectedPoint;

   private Bitmap girlOnBitmap;
   private Bitmap girlOffBitmap;
   private Bitmap beltBitmap;

   private Matrix beltMatrix = new Matrix();
   private Matrix girlMatrix = new Matrix();
   private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

   public PigiGirlView(final Context context) {
      super(context);
      this.context = context;
      width = context.getResources().getDisplayMetrics().widthPixels;
      height = context.getResources().getDisplayMetrics().heightPixels;
      int baseSize = 0;
      if (width > height) {
         baseSize = (int) (height * 0.7f);
      } else {
         baseSize = (int) (width * 0.7f);
      }

      // On a 1080-wide portrait screen baseSize 756 gives girlSize 189, so the figure is requested
      // at 236 by 152 and the belt at 86 by 70.
      int girlSize = baseSize / 4;

      // Same screen: innerRadius is 540*0.5 = 270 and outerRadius 540*0.2 = 108, in either
      // orientation smaller than the toggle zone, so a drag registers only where the toggle test
      // fails on its y condition.
      innerRadius = (width > height)
            ? (int) ((height / 2) * 0.5f) : (int) ((width / 2) * 0.5f);
      outerRadius = (width > height)
            ? (int) ((height / 3) * 0.2f) : (int) ((width / 2) * 0.2f);
      Log.i("Radius inner bound=" + innerRadius, "radiusOuter=" + outerRadius);

      if (beltBitmap == null) {
         girlOnBitmap = BitmapUtils.decodeScaledResource(context, R.drawable.super_girl_on,
               girlSize + (girlSize / 4), girlSize - girlSize / 5, BitmapUtils.ScaleType.CENTER);
         girlOffBitmap = BitmapUtils.decodeScaledResource(context, R.drawable.super_girl_off,
               girlSize + (girlSize / 4),
               girlSize - girlSize / 5, BitmapUtils.ScaleType.CENTER);
         beltBitmap = BitmapUtils.decodeScaledResource(context, R.drawable.super_girl_belt,
               girlSize / 3 + girlSize / 8, (int) (girlSize / 2.7f), BitmapUtils.ScaleType.CENTER);
         // The belt starts centred horizontally.
         setBeltPosition(width / 2 - beltBitmap.getWidth() / 2);
      }

      if (AppSettings.instance == null) AppSettings.instance = new AppSettings();
      if (AppSettings.instance.torchOn) torchOn = true;

   }

   public final void setOnRotateUpdate(RotateListener listener) {
      rotateListener = listener;
   }

   @Override
   protected final void onDraw(Canvas canvas) {
      beltMatrix.reset();

      beltMatrix.postTranslate(beltX, (height / 2 -
            (beltBitmap.getHeight() - beltBitmap.getHeight() / 3)));
      girlMatrix.reset();
      girlMatrix.postTranslate(width / 2 - girlOffBitmap.getWidth() / 2.1f, (height / 2 -
            ((girlOffBitmap.getHeight() << 1) - girlOffBitmap.getHeight() / 5)));
      // The belt is drawn at the current beltX; the setBeltPosition calls below take effect on the
      // next onDraw.
      canvas.drawBitmap(beltBitmap, beltMatrix, paint);

      if (torchOn) {
         canvas.drawBitmap(girlOnBitmap, girlMatrix, null);
         // With the torch on the belt is recentred for the next frame, so a dragged position lasts
         // until the following draw.
         setBeltPosition(width / 2 - beltBitmap.getWidth() / 2);
      } else {
         // With the torch off the belt rests at the reference x, 1.25 belt widths left of centre,
         // plus any earlier drag offset.
         if (beltOffset == 0) setBeltPosition(width / 2 - (beltBitmap.getWidth() / 2) * 2.5f);
         else setBeltPosition((width / 2 - (beltBitmap.getWidth() / 2) * 2.5f) + beltOffset);
         canvas.drawBitmap(girlOffBitmap, girlMatrix, null);
      }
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

      // Plain distance from the screen centre, with no allowance added.
      float distance = FloatMath.sqrt((float) (Math.pow(width / 2 - x, 2) + Math.pow(height /
            2 - y, 2)));
      // The toggle zone lies inside innerRadius and above height/2 - height/13; only a lift
      // toggles.
      if (distance < innerRadius && y < height / 2 - height / 13) {
         if (finalPoint) {
            toggleTorch();
            invalidate();
         }
      } else {
         if (torchOn) {
            if (distance < outerRadius && y - (beltBitmap.getHeight() << 1) < height / 2) {
               if (!finalPoint) {
                  // Example with an 86-pixel belt on a 1080-wide screen: centerRef = 540 - 43*2.5
                  // = 432.5, and a finger at x 500 gives beltOffset = 500 - (432.5 + 28) = 39.5.
                  float centerRef = width / 2 - (beltBitmap.getWidth() / 2) * 2.5f;
                  beltOffset = x - (centerRef + beltBitmap.getWidth() / 3);
                  Log.i("pos", "" + beltOffset);
                  setBeltPosition(centerRef + beltOffset);
                  moveBelt(beltOffset);
                  invalidate();
               }
            }
         } else if (!torchOn && tapHintDue) {
            Toast.makeText(context, " Please tap on the G first ", Toast.LENGTH_SHORT).show();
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

   private void moveBelt(float offset) {
      // Half the offset, truncated and clamped to 1..20: an offset of 39.5 gives 19, offsets below
      // 4 give 1, and 40 or more give 20.
      selectedPoint = (int) (offset / 2);
      if (selectedPoint <= 0) selectedPoint = 1;
      if (selectedPoint > 20) selectedPoint = 20;
      // Only changed steps are sent; lastSentPoint starts at 0, so the first step always goes out.
      if (lastSentPoint != selectedPoint) {
         rotateListener.onRotateStep(selectedPoint);
         lastSentPoint = selectedPoint;
      }
      Log.i("point selected", " " + selectedPoint);
   }

   private void toggleTorch() {
      // The listener is told about the change before the flag flips.
      if (torchOn) rotateListener.onRotateStop();
      else rotateListener.onRotateStart();
      torchOn = !torchOn;
   }

   public final void setBeltPosition(float beltX) {
      this.beltX = beltX;
   }

   @Override
   public final void setTorchUpdate(boolean isOn) {
      torchOn = isOn;
      invalidate();
   }
}
