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

public final class PigiNoseView extends View implements TorchUpdateListener {
   /**
    * Tongue angle in degrees, between -99 and 2 once a drag has set it; it starts at 3.
    */
   private int angle = 3;
   private int eyeSize;
   private Bitmap eyeBitmap;
   /**
    * Divisor for the tongue's vertical offset in onDraw.
    */
   private float scaleFactor = 6.5F;

   private Context context;
   private int screenWidth;
   private int screenHeight;
   private int innerRadius;
   private int outerRadius;
   private boolean torchOn;

   public RotateListener rotateListener;
   boolean tapHintDue = true;

   private int selectedPoint = 1;
   private int lastSentPoint;

   private Bitmap tongueBitmap;
   private Bitmap noseOnBitmap;
   private Bitmap noseOffBitmap;
   private Bitmap smileBitmap;

   private Matrix tongueMatrix = new Matrix();
   private Matrix noseMatrix = new Matrix();
   private Matrix eyeMatrix = new Matrix();
   private Matrix smileMatrix = new Matrix();
   /**
    * False means the end of the next draw must paint the eye once (see onDraw).
    */
   private boolean eyeVisible;
   private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

   public PigiNoseView(final Context context) {
      super(context);
      this.context = context;
      screenWidth = context.getResources().getDisplayMetrics().widthPixels;
      screenHeight = context.getResources().getDisplayMetrics().heightPixels;
      int baseSize = 0;
      if (screenWidth > screenHeight) {
         baseSize = (int) (screenHeight * 0.7f);
      } else {
         baseSize = (int) (screenWidth * 0.7f);
      }

      // On a 1080-wide portrait screen baseSize 756 gives nose 189 (requested as 283 by 189),
      // tongue 504, eye 151 and smile 605.
      int noseSize = baseSize / 4;
      int tongueSize = baseSize - baseSize / 3;
      eyeSize = baseSize / 5;
      int smileSize = baseSize - baseSize / 5;

      // Same screen: innerRadius is 540*0.3 = 162 and outerRadius 360*0.4 = 144; in landscape the
      // outer radius uses half the height instead.
      innerRadius = (screenWidth > screenHeight) ? (int) ((screenHeight / 2) * 0.3f) :
            (int) ((screenWidth / 2) * 0.3f);
      outerRadius = (screenWidth > screenHeight) ? (int) ((screenHeight / 2) * 0.4f) :
            (int) ((screenWidth / 3) * 0.4f);

      Log.i("Radius inner bound=" + innerRadius, "radiusOuter=" + outerRadius);

      if (tongueBitmap == null) {
         tongueBitmap = BitmapUtils.decodeScaledResource(context, R.drawable.tounge, tongueSize,
               tongueSize, BitmapUtils.ScaleType.CENTER);
         noseOnBitmap = BitmapUtils.decodeScaledResource(context, R.drawable.nose, noseSize +
               (noseSize / 2), noseSize, BitmapUtils.ScaleType.FILL);
         noseOffBitmap = BitmapUtils.decodeScaledResource(context, R.drawable.nose, noseSize +
               (noseSize / 2), noseSize, BitmapUtils.ScaleType.FILL);
         smileBitmap = BitmapUtils.decodeScaledResource(context, R.drawable.pigi_smile_arc,
               smileSize - smileSize / 3, smileSize, BitmapUtils.ScaleType.CENTER);
         // Loads the first eye picture so onDraw always has an eyeBitmap to place.
         setEyes(1);

         // The starting torch state comes from the AppSettings singleton, which is created here if
         // missing.
         if (AppSettings.instance == null) AppSettings.instance = new AppSettings();
         if (AppSettings.instance.torchOn) {
            torchOn = true;
         }
      }

   }

   public final void setOnRotateUpdate(RotateListener listener) {
      rotateListener = listener;
   }

   @Override
   protected final void onDraw(Canvas canvas) {
      tongueMatrix.reset();
      // The tongue turns about its centre by angle+10, so from -89 to 12 degrees once dragged.
      tongueMatrix.setRotate(angle + 10, tongueBitmap.getWidth() / 2, tongueBitmap.getHeight() / 2);
      tongueMatrix.postTranslate(screenWidth / 2 - tongueBitmap.getWidth() / 2, (screenHeight / 2 -
            (tongueBitmap.getHeight() - tongueBitmap.getHeight() / scaleFactor)));
      noseMatrix.reset();
      eyeMatrix.reset();
      smileMatrix.reset();
      noseMatrix.postTranslate(screenWidth / 2 - noseOffBitmap.getWidth() / 2, (screenHeight / 2 -
            (noseOffBitmap.getHeight() + (noseOffBitmap.getHeight() / 2))));
      eyeMatrix.postTranslate(screenWidth / 2 - eyeBitmap.getWidth() / 2, (screenHeight / 2 -
            eyeBitmap.getHeight() * 2.5f));
      // From the step: below 5 gives eye 5, 10 to 15 gives eye 4, above 15 gives eye 3, and 5 to 9
      // keeps what setEyes left at the end of the previous frame (eye 2 while the torch is on).
      if (eyeVisible) {
         if (selectedPoint < 5) setEyes(5);
         else if (selectedPoint >= 10 && selectedPoint <= 15) setEyes(4);
         else if (selectedPoint > 15) setEyes(3);
         canvas.drawBitmap(eyeBitmap, eyeMatrix, paint);
      }
      smileMatrix.postTranslate(screenWidth / 2 - smileBitmap.getWidth() / 2, (screenHeight / 2 -
            smileBitmap.getHeight()));
      canvas.drawBitmap(tongueBitmap, tongueMatrix, paint);
      canvas.drawBitmap(smileBitmap, smileMatrix, paint);
      // After drawing, the eye is reset for the next frame: eye 2 while on; while off, eye 1 and
      // eyeVisible false, so the block below paints eye 1 over the step-based eye in this same
      // draw.
      if (torchOn) {
         canvas.drawBitmap(noseOnBitmap, noseMatrix, null);
         setEyes(2);
      } else {
         canvas.drawBitmap(noseOffBitmap, noseMatrix, null);
         setEyes(1);
         eyeVisible = false;
      }
      // Runs on the first draw and on every draw with the torch off, then sets the flag so the
      // next frame uses the step-based branch above.
      if (!eyeVisible) {
         canvas.drawBitmap(eyeBitmap, eyeMatrix, paint);
         eyeVisible = true;
      }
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
      // Returning true keeps the rest of the gesture's events coming to this view.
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
      // Distance from the screen centre minus 50 pixels, which widens both zones by 50.
      float distance = FloatMath.sqrt((float) (Math.pow(screenWidth / 2 - x, 2) + Math.pow(screenHeight /
            2 - y, 2))) - 50;
      if (distance < innerRadius && y < screenHeight / 2 - 40) {
         // Only a lift in the toggle zone switches the torch.
         if (finalPoint) {
            toggleTorch();
            invalidate();
         }
      } else {
         float possibleAngle;
         if (torchOn) {
            // With the torch on, a drag counts inside outerRadius and no more than 50 pixels above
            // the centre.
            if (distance < outerRadius && y + 50 > screenHeight / 2) {
               if (!finalPoint) {
                  // Example: a finger straight below the centre gives 90 - 180 = -90 degrees.
                  possibleAngle = 90 - (float) (Math.toDegrees(Math.atan2(screenWidth / 2 - x,
                        screenHeight / 2 - y)) + 360) % 360;
                  possibleAngle = (possibleAngle < 0) ?
                        (float) (possibleAngle + Math.PI * 2) : possibleAngle;
                  angle = (int) possibleAngle;
                  // Clamped to [-148, 3], then reduced by a third with integer division: -90
                  // becomes -60, -148 becomes -99, and 3 becomes 2.
                  if (angle > 3) angle = 3;
                  else if (angle < -148) angle = -148;
                  angle = angle - angle / 3;
                  sendSelectedPoint();
                  invalidate();
               } else {
                  // On lift the step is sent again; an unchanged step is skipped.
                  sendSelectedPoint();
                  invalidate();
               }
            }
         } else if (!torchOn && tapHintDue) {
            Toast.makeText(context, " Please tap on the nose first ", Toast.LENGTH_SHORT).show();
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
      // The cast truncates toward zero: -60 / 4.5454545 gives -13, flipped to 13; -99 gives 21;
      // angles near zero give 0, which is raised to 1.
      selectedPoint = (int) (angle / 4.5454545f);
      selectedPoint *= -1;
      Log.i("point selected", " " + selectedPoint);
      if (selectedPoint <= 0) selectedPoint = 1;
      // lastSentPoint starts at 0, so the first step is sent and after that only changes are sent.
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

   /**
    * Recycles the current eye bitmap and decodes one of five eye pictures at the same size,
    * 3*eyeSize wide by 4/3*eyeSize high; only indices 1 to 5 load a picture, and onDraw calls this
    * up to twice per frame.
    */
   public final void setEyes(int index) {
      if (eyeBitmap != null) eyeBitmap.recycle();
      switch (index) {
         case 1:
            eyeBitmap = BitmapUtils.decodeScaledResource(context, R.drawable.eye1, eyeSize + (eyeSize << 1),
                  eyeSize + eyeSize / 3, BitmapUtils.ScaleType.FILL);
            break;
         case 2:
            eyeBitmap = BitmapUtils.decodeScaledResource(context, R.drawable.eye2, eyeSize + (eyeSize << 1),
                  eyeSize + eyeSize / 3, BitmapUtils.ScaleType.FILL);
            break;
         case 3:
            eyeBitmap = BitmapUtils.decodeScaledResource(context, R.drawable.eye3, eyeSize + (eyeSize << 1),
                  eyeSize + eyeSize / 3, BitmapUtils.ScaleType.FILL);
            break;
         case 4:
            eyeBitmap = BitmapUtils.decodeScaledResource(context, R.drawable.eye4, eyeSize + (eyeSize << 1),
                  eyeSize + eyeSize / 3, BitmapUtils.ScaleType.FILL);
            break;
         case 5:
            eyeBitmap = BitmapUtils.decodeScaledResource(context, R.drawable.eye5, eyeSize + (eyeSize << 1),
                  eyeSize + eyeSize / 3, BitmapUtils.ScaleType.FILL);
            break;
      }
   }

   @Override
   public final void setTorchUpdate(boolean isOn) {
      // Sets the state from outside without calling the listener, then redraws.
      torchOn = isOn;
      invalidate();
   }
}
