/*
 * Draws a monster face whose eye opens while the torch is on and whose eyebrow rotates as the user
 * drags above it, reporting discrete steps to a RotateListener. The constructor sizes the bitmaps
 * from half the shorter screen side, computes an inner toggle radius and an outer dial radius, and
 * reads the starting state from AppSettings. handleTouch toggles on release near the centre. While
 * lit, it turns touches in the upper dial area into an eyebrow angle, and updatePoint converts the
 * angle to a step number. Otherwise it shows a throttled hint. onDraw rebuilds every matrix from
 * angle on each frame.
 */
package app.core;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.util.FloatMath;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Toast;

import app.core.BitmapUtils.ScaleType;

import com.bridelio.crazyflash.R;

public final class MonsterView extends View implements TorchUpdateListener {

	private Bitmap eyebrow;
	private Bitmap eyeClosed;
	private Bitmap teeth;
	private Bitmap eyeOpen;
	private Bitmap background;
	private Bitmap footPrint1;
	private Bitmap footPrint2;

	/**
	 * Limits the hint toast to one per five seconds; a background thread sets it again.
	 */
	boolean tapEnabled = true;

	private int screenWidth;
	private int screenHeight;
	private boolean torchOn;
	/**
	 * Receives start and stop on toggle and step numbers while dragging. It must be set through
	 * setOnRotateUpdate before touches arrive.
	 */
	public RotateListener rotateListener;

	private Matrix rotateMatrix;
	private Matrix eyeMatrix;
	private Matrix teethMatrix;
	private Matrix bgMatrix;
	private Matrix footMatrix;

	private Paint paint;
	private Paint strokePaint;

	private Context context;

	private int baseSize;

	private int touchRadius;
	private int outerRadius;

	/**
	 * Eyebrow dial input, held between 1 and 54 after a drag. It is drawn rotated by angle + 40
	 * degrees.
	 */
	private int angle = 3;

	/**
	 * Step number derived from angle, never below 1.
	 */
	private int point = 1;

	/**
	 * Starts at -1, so the first computed step, always at least 1, is reported.
	 */
	private int lastPoint = -1;

	public MonsterView(Context context) {
		super(context);
		rotateMatrix = new Matrix();
		eyeMatrix = new Matrix();
		teethMatrix = new Matrix();
		bgMatrix = new Matrix();
		footMatrix = new Matrix();
		strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		strokePaint.setStrokeWidth(5);
		strokePaint.setStyle(Paint.Style.STROKE);
		strokePaint.setColor(Color.BLACK);
		paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		this.context = context;

		screenWidth = context.getResources().getDisplayMetrics().widthPixels;
		screenHeight = context.getResources().getDisplayMetrics().heightPixels;
		int targetSize = 0;
		// Half the shorter side, e.g. 540 on 1080 wide, giving targetSize 540 - 180 = 360.
		if (screenWidth > screenHeight)
			baseSize = (int) (screenHeight * 0.5f);
		else
			baseSize = (int) (screenWidth * 0.5f);
		targetSize = baseSize - baseSize / 3;

		// With 1080 wide, the toggle radius is 540 * 0.6 = 324 and the dial radius is 540 * 0.7 =
		// 378.
		if (screenWidth > screenHeight) {
			touchRadius = (int) (screenHeight / 2 * 0.6f);
		} else {
			touchRadius = (int) (screenWidth / 2 * 0.6f);
		}
		if (screenWidth > screenHeight) {
			outerRadius = (int) (screenHeight / 2 * 0.7f);
		} else {
			outerRadius = (int) (screenWidth / 2 * 0.7f);
		}
		if (eyebrow == null) {
			eyebrow = BitmapUtils.decodeScaledResource(context, R.drawable.monster_eyebrow, baseSize, baseSize, ScaleType.FILL);
			eyeOpen = BitmapUtils.decodeScaledResource(context, R.drawable.monster_eye_open, targetSize, targetSize, ScaleType.FILL);
			eyeClosed = BitmapUtils.decodeScaledResource(context, R.drawable.monster_eye_close, targetSize, targetSize, ScaleType.FILL);
			// Teeth are a third wider than baseSize and about five eighths as tall, e.g. 720 x
			// 337.
			teeth = BitmapUtils.decodeScaledResource(context, R.drawable.monster_teeth, baseSize + baseSize / 3, baseSize / 2 + baseSize / 8, ScaleType.FILL);
			background = BitmapUtils.decodeScaledResource(context, R.drawable.monster_bg, targetSize + targetSize / 8, targetSize + targetSize / 8, ScaleType.FILL);
			footPrint1 = BitmapUtils.decodeScaledResource(context, R.drawable.foot_print1, targetSize - targetSize / 4, targetSize - targetSize / 4, ScaleType.CENTER);
			footPrint2 = BitmapUtils.decodeScaledResource(context, R.drawable.foot_print2, targetSize - targetSize / 4, targetSize - targetSize / 4, ScaleType.CENTER);
			if (AppSettings.instance == null)
				AppSettings.instance = new AppSettings();
			if (AppSettings.instance.torchOn)
				torchOn = true;
		}
	}

	public void setOnRotateUpdate(RotateListener listener) {
		rotateListener = listener;
	}

	@Override
	protected final void onDraw(Canvas canvas) {
		rotateMatrix.reset();
		// setRotate replaces the reset matrix with a rotation about a pivot given in the eyebrow's
		// own coordinates. The translate then moves the rotated bitmap into place above the eye.
		rotateMatrix.setRotate(angle + 40, (screenWidth / 2 - ((eyeClosed.getWidth() / 2) + eyeClosed.getWidth() / 30)), (screenHeight / 2 - eyebrow.getHeight()));

		rotateMatrix.postTranslate((screenWidth / 2 - (eyeClosed.getWidth() - eyeClosed.getWidth() / 30)), (screenHeight / 2 - (eyeClosed.getHeight() + eyeClosed.getHeight() / 2.5f)));

		eyeMatrix.reset();
		eyeMatrix.postTranslate((screenWidth / 2 - ((eyeClosed.getWidth() / 2))), (screenHeight / 2 - eyebrow.getHeight() + eyebrow.getHeight() / 4));

		teethMatrix.reset();
		teethMatrix.postTranslate((screenWidth / 2 - ((teeth.getWidth() / 2))), (screenHeight / 2));

		bgMatrix.reset();
		bgMatrix.postTranslate((screenWidth / 2 - ((eyeClosed.getWidth() / 2) + eyeClosed.getWidth() / 15)), (screenHeight / 2 - eyebrow.getHeight() + eyebrow.getHeight() / 5));

		footMatrix.reset();
		// Footprints sit at the left and right edges, each inset by a fifth of its width.
		footMatrix.postTranslate((footPrint1.getWidth() / 5), (screenHeight / 2 - eyebrow.getHeight() + eyebrow.getHeight() / 3));
		canvas.drawBitmap(footPrint1, footMatrix, paint);

		footMatrix.reset();
		footMatrix.postTranslate(screenWidth - (footPrint2.getWidth() + footPrint2.getWidth() / 5), (screenHeight / 2 - eyebrow.getHeight() + eyebrow.getHeight() / 3));
		canvas.drawBitmap(footPrint2, footMatrix, paint);
		// Draw order places the background behind the teeth, eyebrow and eye, so the eye image
		// ends up on top.
		canvas.drawBitmap(background, bgMatrix, paint);
		canvas.drawBitmap(teeth, teethMatrix, paint);
		canvas.drawBitmap(eyebrow, rotateMatrix, paint);
		if (torchOn)
			canvas.drawBitmap(eyeOpen, eyeMatrix, paint);
		else
			canvas.drawBitmap(eyeClosed, eyeMatrix, paint);

	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	public boolean onTouchEvent(MotionEvent event) {

		float x = event.getX();
		float y = event.getY();

		// Check for touch inside radius
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN: {
			handleTouch(x, y, false);
			break;
		}
		case MotionEvent.ACTION_MOVE: {
			handleTouch(x, y, false);
			break;
		}
		case MotionEvent.ACTION_UP: {
			handleTouch(x, y, true);
			break;
		}
		}
		return true;
	}

	private void handleTouch(float x, float y, boolean updateData) {
		float radius = FloatMath.sqrt((float) (Math.pow(screenWidth / 2 - x, 2) + Math.pow(screenHeight / 2 - y, 2)));
		// The toggle zone is the upper half of the inner circle.
		if (radius < touchRadius && y < screenHeight / 2) {
			if (updateData) {
				toggleTorch();
				invalidate();
			}
		} else if (torchOn) {
			// Dial area: within outerRadius and in the top third of the screen. While lit, touches
			// outside both zones are ignored.
			if (radius < outerRadius && y < screenHeight / 3) {

				// On down and move the angle follows the finger. On release the angle is left as
				// is, so updatePoint usually reports nothing new.
				if (!updateData) {
					// Because the arguments are centre minus touch, 0 degrees is straight above
					// the centre, the left side gives 0 to 90, and the right side gives 270 to
					// 360.
					float degree = (float) (Math.toDegrees(Math.atan2(screenWidth / 2 - x, screenHeight / 2 - y)) + 360) % 360;
					if (degree > 0 && degree < 90) {
						// Left side example: 10 degrees gives 80, then 80 - (60 - 4) = 24, while
						// 60 degrees gives -29, which is later clamped to 1.
						angle = (90 - (int) (degree));
						angle = angle - (60 - angle / 20);
					} else {
						// Right side example: 340 degrees gives 70 - 18 = 52. Exactly 0 falls here
						// too, giving 392, which is clamped to 54.
						angle = ((320 - (int) (degree)) + 90);
						angle = angle - 18;
					}

					Log.i("degree", "" + angle);
					if (angle > 54)

						angle = 54;
					if (angle <= 0)

						angle = 1;

				} else {
					updatePoint();
					invalidate();
					return;
				}

				updatePoint();
				invalidate();
			}
		}

		else {
			if (tapEnabled) {
				Toast.makeText(context, " Please tap on the eye first ", Toast.LENGTH_SHORT).show();
				tapEnabled = false;
				new Thread(new Runnable() {

					@Override
					public void run() {
						try {
							Thread.sleep(5000);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
						tapEnabled = true;
					}
				}).start();
			}
		}

	}

	private void updatePoint() {
		// Angles 1 to 54 map to steps 0 to 21, and 0 is raised to 1, e.g. 24 / 2.5 gives 9.
		point = (int) (angle / 2.5f) * 1;

		if (point <= 0)
			point = 1;

		// Reports only when the step changes, so repeated moves within one step send nothing.
		if (lastPoint != point) {
			Log.i("point selected", "" + point);
			rotateListener.onRotateStep(point);
			lastPoint = point;
		}

	}

	private void toggleTorch() {
		if (torchOn)
			rotateListener.onRotateStop();
		else
			rotateListener.onRotateStart();
		torchOn = !torchOn;
	}

	/**
	 * Shows the off state without notifying rotateListener.
	 */
	public void setInitialButtonState() {
		torchOn = false;
		invalidate();
	}

	@Override
	public void setTorchUpdate(boolean isTorchOn) {
		// Sets the state and redraws without calling rotateListener.
		torchOn = isTorchOn;
		invalidate();

	}
}
