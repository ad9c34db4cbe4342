/*
 * Draws a wheel of stacked bitmaps centred on the screen, with seven dots on its lower arc, and
 * turns touches into torch and step events for a RotateListener. A tap released on the centre
 * toggles the torch. With the torch on, dragging near the lower ring maps the finger's angle to 1
 * to 7 selected dots. onDraw starts a SpinTask thread when the torch is on and nothing is
 * animating; when the torch is off it clears animating, which ends that loop. The view and the
 * task share angle and the overlay fields.
 */
package app.core;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.util.FloatMath;
import android.util.Log;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Toast;

import app.core.BitmapUtils.ScaleType;

import com.bridelio.crazyflash.R;

import java.util.Random;

/**
 * WheelView is a CustomView class. This class is used to show circular animated wheel on the screen while dragging user can select the desired position and holding the position animated background
 * explosion is shown.
 */
public final class WheelView extends View implements TorchUpdateListener {
	/**
	 * Finger angle after clamping to -158..3 and halving, so it ends in -79..2. updateSelection
	 * divides it by -10 to get the dot count.
	 */
	private int stepOffset = 3;
	/**
	 * Cleared when a hint is shown and set again by HintDelayTask, so at most one hint appears
	 * every five seconds.
	 */
	boolean canHint = true;
	private int zeroOffset = 0;
	/** Accented positions */
	private int accentA = 3, accentB = 6;
	private Point[] dotPositions = new Point[7];
	private float dotSpacingDegrees = 16.666666f;
	private float dotRadius;
	/**
	 * Number of dots drawn with the ring paint, counted from index 0; always in 1..7.
	 */
	private int selectedCount = 1;

	private Matrix matrixHolderOn = new Matrix();
	private Matrix matrixBackground = new Matrix();
	private Matrix matrixCenter = new Matrix();
	private Matrix matrixThread = new Matrix();

	private Paint paintBitmap = new Paint(Paint.ANTI_ALIAS_FLAG),paintDots;
	/** for the selected dots */
	private Paint paintRing;
	Context context;
	int screenWidth,screenHeight;

	private int outerRadius;
	/** Inner part of the circle */
	private int innerRadius;

	public RotateListener rotateListener;
	private Bitmap bgBitmap,holderOnBitmap,threadBitmap,holderOffBitmap,centerBitmap;
	public boolean animating;
	private boolean torchOn;
	/**
	 * Centre image rotation in degrees. SpinTask raises it on its own thread, and onDraw sets it
	 * to 0 while the torch is off.
	 */
	float angle;

	/**
	 * Last count sent to the listener. It starts at 0, so the first update always notifies.
	 */
	private int lastSelected;
	boolean showOverlay;
	int overlayX;
	int overlayY;
	String assetFolder;
	int overlayIndex;
	public BitmapCache bitmapCache;
	Random random;

	/**
	 * Creates the wheel and loads its bitmaps sized to the screen.
	 */
	public WheelView(Context context) {
		super(context);

		paintDots = new Paint(Paint.ANTI_ALIAS_FLAG);
		paintDots.setStyle(Paint.Style.FILL);
		paintRing = new Paint(Paint.ANTI_ALIAS_FLAG);
		paintRing.setStyle(Paint.Style.FILL);
		paintRing.setStrokeWidth(3);
		paintRing.setColor(Color.WHITE);
		this.context = context;
		screenWidth = context.getResources().getDisplayMetrics().widthPixels;
		screenHeight = context.getResources().getDisplayMetrics().heightPixels;
		int width = 0;
		// The shorter screen side sets all sizes. Example: 1080x1920 portrait gives width 972,
		// innerRadius 270 and outerRadius 297.
		if (screenWidth > screenHeight) {
			width = (int) (screenHeight * 0.9f);
		} else {
			width = (int) (screenWidth * 0.9f);
		}
		if (screenWidth > screenHeight) {
			innerRadius = (int) ((screenHeight / 2) * 0.50f);
			outerRadius = (int) ((screenHeight / 2) * 0.55f);
		} else {
			innerRadius = (int) ((screenWidth / 2) * 0.50f);
			outerRadius = (int) ((screenWidth / 2) * 0.55f);
		}
		Log.i("Radius inner bound=" + innerRadius, "radiusOuter=" + outerRadius);
		// Targets are square, e.g. 1069 for the background at width 972. CENTER only shrinks, so
		// smaller drawables keep their size.
		bgBitmap = BitmapUtils.decodeScaledResource(context, R.drawable.bg_2015, width + (width / 10), width + (width / 10), ScaleType.CENTER);
		holderOnBitmap = BitmapUtils.decodeScaledResource(context, R.drawable.holder_pattern_2015_on, (width / 2) + (width / 10), (width / 2) + (width / 10), ScaleType.CENTER);
		holderOffBitmap = BitmapUtils.decodeScaledResource(context, R.drawable.holder_pattern_2015_off, (width / 2) + (width / 10), (width / 2) + (width / 10), ScaleType.CENTER);
		centerBitmap = BitmapUtils.decodeScaledResource(context, R.drawable.center_round_pattern_2015, width / 5, width / 5, ScaleType.CENTER);
		threadBitmap = BitmapUtils.decodeScaledResource(context, R.drawable.thread_2015, (width / 2) + (width / 10), (width / 2) + (width / 10), ScaleType.CENTER);
		dotRadius = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 6, getContext().getResources().getDisplayMetrics());
		// AppSettings.instance is created here if no other code has done so, so torchOn can
		// be read.
		if (AppSettings.instance == null)
			AppSettings.instance = new AppSettings();
		if (AppSettings.instance.torchOn)
			torchOn = true;
		layoutDots();
		if (BitmapCache.instance == null)
			BitmapCache.instance = new BitmapCache((int) (Runtime.getRuntime().maxMemory() / 8));
		bitmapCache = BitmapCache.instance;
		random = new Random();
	}

	public final void setOnRotateUpdate(RotateListener rotateListener) {
		this.rotateListener = rotateListener;
	}

	@Override
	protected final void onDraw(Canvas canvas) {
		matrixThread.reset();
		matrixHolderOn.reset();
		matrixBackground.reset();
		matrixCenter.reset();

		// The matrices are rebuilt on each draw. Most images are shifted up, and some also left,
		// of the exact screen centre.
		matrixHolderOn.postTranslate((screenWidth / 2) - ((holderOnBitmap.getWidth() / 2) + (holderOnBitmap.getWidth() / 20)), (screenHeight / 2) - ((holderOnBitmap.getHeight() / 2) + (holderOnBitmap.getHeight() / 10)));
		matrixBackground.postTranslate((screenWidth / 2) - (bgBitmap.getWidth() / 2), (screenHeight / 2) - ((bgBitmap.getHeight() / 2) + (bgBitmap.getHeight() / 6)));
		// Rotation is set before the translation, so the image turns about point (w/2, w/2) of its
		// own bounds rather than the screen origin.
		matrixCenter.setRotate(angle, centerBitmap.getWidth() / 2, centerBitmap.getWidth() / 2);
		matrixCenter.postTranslate((screenWidth / 2) - ((centerBitmap.getWidth() / 2) + (centerBitmap.getWidth() / 7)), (screenHeight / 2) - ((centerBitmap.getHeight() / 2) + (centerBitmap.getHeight() / 3.5f)));
		matrixThread.postTranslate(screenWidth / 12, (screenHeight / 2) - (holderOffBitmap.getHeight() / 1.75f));

		// The overlay is drawn first, so the background covers parts of it. It needs SpinTask to
		// have filled the cache at overlayIndex.
		if (showOverlay) {
			canvas.drawBitmap(bitmapCache.get(overlayIndex), overlayX, overlayY, paintBitmap);
		}
		canvas.drawBitmap(bgBitmap, matrixBackground, paintBitmap);
		if (torchOn) {
			canvas.drawBitmap(holderOnBitmap, matrixHolderOn, null);
			// animating is set before the thread starts, so later draws do not start a second
			// task.
			if (!animating) {
				animating = true;
				new Thread(new SpinTask(this)).start();
			}
		} else {
			canvas.drawBitmap(holderOffBitmap, matrixHolderOn, null);
			// Clearing animating ends the SpinTask loop at its next pass. angle and showOverlay
			// are reset so the wheel shows at rest.
			animating = false;
			angle = 0;
			showOverlay = false;
		}
		canvas.drawBitmap(centerBitmap, matrixCenter, paintBitmap);
		drawDots(canvas);
		canvas.drawBitmap(threadBitmap, matrixThread, paintBitmap);
	}

	/**
	 * With the torch on, the first selectedCount dots use the white ring paint and the rest use
	 * paintDots. With the torch off, every dot uses paintDots.
	 */
	private void drawDots(Canvas canvas) {
		if (torchOn) {
			for (int i = 0; i < selectedCount; i++) {
				if (i == 0 || i == accentA || i == accentB)
					canvas.drawCircle(dotPositions[i].x, dotPositions[i].y, dotRadius, paintRing);
				else
					canvas.drawCircle(dotPositions[i].x, dotPositions[i].y, dotRadius, paintRing);
			}
			for (int i = selectedCount; i < dotPositions.length; i++) {
				if (i == 0 || i == accentA || i == accentB)
					canvas.drawCircle(dotPositions[i].x, dotPositions[i].y, dotRadius, paintDots);
				else
					canvas.drawCircle(dotPositions[i].x, dotPositions[i].y, dotRadius, paintDots);
			}
		} else {
			for (int i = 0; i < dotPositions.length; i++) {
				if (i == 0 || i == accentA || i == accentB)
					canvas.drawCircle(dotPositions[i].x, dotPositions[i].y, dotRadius, paintDots);
				else
					canvas.drawCircle(dotPositions[i].x, dotPositions[i].y, dotRadius, paintDots);
			}
		}
	}

	/**
	 * Layout Dots positions on circular wheel using trigonometry
	 */
	private void layoutDots() {
		// start angle in degrees
		float my_degree = 320;
		// Dot i sits at 320 + i*16.67 degrees, from 320 to about 420, on outerRadius around a
		// centre moved slightly left and up. Because x uses sin and y uses cos, 360 is straight
		// below the centre and the arc runs from lower left to lower right.
		for (int i = 0; i < dotPositions.length; i++) {
			dotPositions[i] = new Point();
			int screenCentreX = screenWidth / 2;
			int screenCentreY = screenHeight / 2;
			screenCentreX -= (screenWidth / 50);
			screenCentreY -= (screenHeight / 120);
			float dx = screenCentreX + (float) (outerRadius * Math.sin(Math.toRadians(my_degree)));
			float dy = screenCentreY + (float) (outerRadius * Math.cos(Math.toRadians(my_degree)));
			dotPositions[i].x = (int) dx;
			dotPositions[i].y = (int) dy;
			my_degree += dotSpacingDegrees;
		}
	}

	@Override
	protected final void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
	}

	@Override
	protected final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	@Override
	public final boolean onTouchEvent(MotionEvent event) {
		float px = event.getX(), py = event.getY();
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			handleTouch(px, py, false);
			break;
		case MotionEvent.ACTION_MOVE:
			handleTouch(px, py, false);
			break;
		case MotionEvent.ACTION_UP:
			handleTouch(px, py, true);
			break;
		}
		// Always consumes the event, so the view keeps receiving MOVE and UP for the same gesture.
		return true;
	}

	/**
	 * Handles a touch: toggles the torch on the center wheel, moves the selection on the outer ring, or shows a hint
	 * when the torch is off.
	 */
	private void handleTouch(final float px, final float py, final boolean isUp) {
		// Measured from the exact screen centre, not from the shifted centre used for the dots.
		float dst = FloatMath.sqrt((float) (Math.pow((screenWidth / 2) - px, 2) + Math.pow((screenHeight / 2) - py, 2)));

		// A centre hit must be inside innerRadius and above a line half the centre bitmap's height
		// below the screen centre. Only the release toggles, so a drag across the centre changes
		// nothing.
		if (dst < innerRadius && py < (screenHeight / 2 + centerBitmap.getHeight() / 2)) {
			// on action up the torch is toggled
			if (isUp) {
				toggleTorch();
				invalidate();
			}
		} else if (torchOn) {
			// handling of action move and action down when user drags the finger on the circular wheel.
			if (dst < outerRadius + 50 && py + 50 > screenHeight / 2) {
				if (!isUp) {
					// Example: a finger straight below the centre gives 180, deg -90, about -83
					// after the negative-angle adjustment, and -42 after halving, which means 4
					// dots. Lower right at 45 degrees gives -64, so 6 dots. Anything past -158
					// clamps to -79, so 7 dots.
					final float toDegrees = (float) Math.toDegrees(Math.atan2((screenWidth / 2) - px, (screenHeight / 2) - py));
					float deg = 90 - ((float) ((toDegrees + 360.0) % 360.0));

					stepOffset = (int) (deg < 0 ? (float) (deg + Math.PI * 2) : deg);
					if (stepOffset > 3)
						stepOffset = 3;
					else if (stepOffset < -158)
						stepOffset = -158;
					Log.e("", "" + stepOffset);
					stepOffset = stepOffset - (stepOffset / 2);
					updateSelection();
					invalidate();
				} else {
					// On release the last drag value is applied again; no new angle is read.
					updateSelection();
					invalidate();
				}

			}
		} else {// a tap outside the center wheel while the torch is off prompts the user
			if (canHint) {
				Toast.makeText(context, " Please tap on the center wheel first ", Toast.LENGTH_SHORT).show();
				canHint = false;
				new Thread(new HintDelayTask(this)).start();
			}
		}
	}

	/**
	 * Maps the wheel position to the number of selected dots and notifies the listener when it changes.
	 */
	private void updateSelection() {
		// Truncating division: stepOffset -42 gives 4, and 2 gives 0, which is raised to 1.
		selectedCount = (int) (stepOffset / 10.0f) * -1;
		Log.i("point selected", " " + selectedCount);
		if (selectedCount <= 0)
			selectedCount = 1;
		if (lastSelected != selectedCount) {
		
			if (selectedCount > 7) {
				selectedCount = 7;
			}
			// Counts above 1 are reported times three, so 4 dots sends 12, while a single dot
			// sends 1. setOnRotateUpdate must have been called before any touch reaches this
			// point.
			if (selectedCount > 1)
				rotateListener.onRotateStep(selectedCount * 3);
			else
				rotateListener.onRotateStep(selectedCount);
			lastSelected = selectedCount;
		}
	}

	/**
	 * The listener is told start or stop from the state before the flip.
	 */
	private void toggleTorch() {
		if (torchOn)
			rotateListener.onRotateStop();
		else
			rotateListener.onRotateStart();
		torchOn = !torchOn;
	}

	@Override
	public final void setTorchUpdate(boolean on) {
		this.torchOn = on;
		invalidate();
	}

}
