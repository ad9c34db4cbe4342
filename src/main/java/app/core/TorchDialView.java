/*
 * Full-screen dial that draws a background, a belt, a centre button and eight dots, and turns
 * touches into an on/off state and a level from 1 to 4. Tapping the button flips torchOn, starts
 * or stops the shared MusicPlayer track and calls the RotateListener's start or stop. Dragging
 * around the dial while on sets rotation, which updateRotationLevel turns into litCount and
 * reports through onRotateStep. onDraw reads torchOn, rotation and litCount to choose white or red
 * dots. The starting state comes from the shared AppSettings instance, and setTorchUpdate changes
 * it without notifying the listener.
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

import com.bridelio.crazyflash.R;

public final class TorchDialView extends View implements TorchUpdateListener {
	private Context context;
	private int screenWidth;
	private int screenHeight;
	private int buttonRadius;
	private int dialRadius;

	private Bitmap backgroundBitmap;
	private Bitmap buttonOffBitmap;
	private Bitmap buttonOnBitmap;
	private Bitmap beltBitmap;
	private boolean torchOn;
	/**
	 * Kept in -35..35 by handleTouch; its sign picks which arc lights up in onDraw. Starting at 3
	 * sends the first draw down the positive branch.
	 */
	private int rotation = 3;
	private int activeDot;
	private Point[] dots = new Point[8];
	private float angleStep = 7.6666665F;
	private float dotRadius;
	private int litCount = 1;
	private Matrix buttonMatrix = new Matrix();
	private Matrix backgroundMatrix = new Matrix();
	private Matrix beltMatrix = new Matrix();
	private Paint bitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private Paint redPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private Paint whitePaint;
	public RotateListener rotateListener;
	/**
	 * Starts at 0, so the first computed level is always reported.
	 */
	private int lastLevel;
	/**
	 * Cleared when the hint shows and set again by a background thread 5 seconds later, so the
	 * hint appears at most once per interval.
	 */
	boolean showHint = true;

	public TorchDialView(Context context) {
		super(context);
		redPaint.setColor(Color.parseColor("#dc0201"));
		redPaint.setStyle(Paint.Style.FILL);
		
		whitePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		whitePaint.setStyle(Paint.Style.FILL);
		whitePaint.setColor(Color.WHITE);
		whitePaint.setStrokeWidth(3.0F);
		
		this.context = context;
		// All positions use the display size, not the view's bounds, so the drawing is centred
		// only if the view fills the screen from its top-left corner.
		screenWidth = context.getResources().getDisplayMetrics().widthPixels;
		screenHeight = context.getResources().getDisplayMetrics().heightPixels;
		int baseSize;
		// Everything scales from the shorter side: on a 1080x1920 portrait screen baseSize is 972,
		// buttonRadius 216 (540*0.4) and dialRadius 270 (540*0.5).
		if(screenWidth > screenHeight) {
			baseSize = (int) (screenHeight * 0.9F);
		}
		else {
			baseSize = (int) (screenWidth * 0.9F);
		}
		
		if(screenWidth > screenHeight) {
			buttonRadius = (int) (screenHeight/2 * 0.4F);
		}
		else {
			buttonRadius = (int) (screenWidth/2 * 0.4F);
		}

		if(screenWidth > screenHeight) {
			dialRadius = (int) (screenHeight/2 * 0.5F);
		}
		else {
			dialRadius = (int) (screenWidth/2 * 0.5F);
		}

		
		backgroundBitmap = BitmapUtils.decodeScaledResource(
				context, R.drawable.snt_d_main_bg, baseSize + baseSize / 5,
				baseSize + baseSize / 5, BitmapUtils.ScaleType.CENTER);
		
		buttonOffBitmap = BitmapUtils.decodeScaledResource(context,
				R.drawable.snt_d_btn_off, baseSize / 8, baseSize / 8,
				BitmapUtils.ScaleType.CENTER);
		
		buttonOnBitmap = BitmapUtils.decodeScaledResource(context,
				R.drawable.snt_d_btn_on, baseSize / 8, baseSize / 8,
				BitmapUtils.ScaleType.CENTER);

		// screenWidth/130 is integer division, so a 1080 px wide screen gives 8 dp, then converted
		// to pixels.
		dotRadius = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, screenWidth/130, getContext().getResources().getDisplayMetrics());
		beltBitmap = BitmapUtils.decodeScaledResource(
				context, R.drawable.snt_d_belt, baseSize / 12,
				baseSize / 12, BitmapUtils.ScaleType.CENTER);
		// Creates the settings object here if nothing has set it yet, so torchOn can be read.
		if(AppSettings.instance == null) {
			AppSettings.instance = new AppSettings();
		}
		if (AppSettings.instance.torchOn) {
			this.torchOn = true;
		}

		layoutDots();
	}

	/**
	 * Places dots on a circle of dialRadius; sin drives x and cos drives y, so 0 degrees is
	 * straight below the centre. The first loop fills indices 0..4 at 310, about 317.7, 325.3, 333
	 * and 340.7 degrees. Then i-- restarts at 4, so the second loop overwrites dots[4] and fills
	 * 4..7 at 3, about 10.7, 18.3 and 26 degrees, with a slightly lower vertical offset.
	 */
	private void layoutDots() {
		int i;
		float angle = 310.0F;
		for (i = 0; i < this.dots.length / 2 + 1; i++) {
			this.dots[i] = new Point();
			float x = (screenWidth / 2 - screenWidth / 20)
					+ (float) (this.dialRadius * Math.sin(Math.toRadians(angle)));

			float y = (screenHeight/2 - screenHeight / 30)
					+ (float) (this.dialRadius * Math.cos(Math.toRadians(angle)));

			this.dots[i].x = (int) x;
			this.dots[i].y = (int) y;
			angle += this.angleStep;
		}
		
		angle = 3.0F;
		i--;
		for (; i < this.dots.length; i++) {
			this.dots[i] = new Point();
			
			float x = (screenWidth / 2 - screenWidth / 20)
					+ (float) (this.dialRadius * Math.sin(Math.toRadians(angle)));

			float y = (screenHeight/2 - screenHeight / 27)
					+ (float) (this.dialRadius * Math.cos(Math.toRadians(angle)));
			this.dots[i].x = (int) x;
			this.dots[i].y = (int) y;

			angle += this.angleStep;
		}
	}
	
	public final void setOnRotateUpdate(RotateListener listener) {
		this.rotateListener = listener;
	}

	@Override
	protected final void onDraw(Canvas canvas) {
		// Reset each frame because postTranslate adds to the translation left from the last draw.
		this.buttonMatrix.reset();
		this.backgroundMatrix.reset();
		this.beltMatrix.reset();
		this.buttonMatrix.postTranslate(screenWidth / 2 - this.buttonOnBitmap
				.getWidth() * 1.55F, screenHeight/2 - this.buttonOffBitmap
				.getHeight() / 3);
		
		this.backgroundMatrix.postTranslate(screenWidth / 2 - this.backgroundBitmap
				.getWidth() / 2, screenHeight/2 - (this.backgroundBitmap
						.getHeight() - this.backgroundBitmap
						.getHeight() / 2.5F));
		
		this.beltMatrix.postTranslate(screenWidth / 2	- this.beltBitmap
				.getWidth() * 1.85F, screenHeight / 2  + this.buttonOnBitmap.getHeight() + this.beltBitmap.getHeight()/2);
		
		canvas.drawBitmap(this.backgroundBitmap, this.backgroundMatrix,
				this.bitmapPaint);
		canvas.drawBitmap(this.beltBitmap, this.beltMatrix, this.bitmapPaint);
		
		if (this.torchOn) {
			canvas.drawBitmap(this.buttonOffBitmap, this.buttonMatrix,
					this.bitmapPaint);
		} else {
			canvas.drawBitmap(this.buttonOnBitmap, this.buttonMatrix,
					this.bitmapPaint);
		}
		if (this.torchOn) {
			// With litCount 3 the first loop paints dots 3, 2 and 1 white, the second paints dot 0
			// red and the third paints 4..7 red.
			if (this.rotation > 0) {
				for (int i = this.litCount; i > 0; i--) {
					if (i > 4) {
						i = 4;
					}
					this.activeDot = 4 - i;
					canvas.drawCircle(this.dots[this.activeDot].x,
							this.dots[this.activeDot].y, this.dotRadius,
							this.whitePaint);
				}
				
				for (int i = 0; i < this.dots.length / 2 - this.litCount; i++) {
					canvas.drawCircle(this.dots[i].x, this.dots[i].y,
							this.dotRadius, this.redPaint);
				}
				
				for (int i = this.dots.length - 1; i > this.dots.length / 2 - 1; i--) {
					Log.i("main rotata", String.valueOf(i));
					canvas.drawCircle(this.dots[i].x, this.dots[i].y,
							this.dotRadius, this.redPaint);
				}
				
			}
			else
				{
					// With litCount 2, dots 4 and 5 are white, 7 and 6 red, and 0..3 red.
					for (int i = this.litCount; i > 0; i--) {
						if (i > 4) {
							i = 4;
						}
						this.activeDot = i + 3;
						canvas.drawCircle(this.dots[this.activeDot].x,
								this.dots[this.activeDot].y, this.dotRadius,
								this.whitePaint);
					}
					
					for (int i = this.dots.length - 1; i > this.dots.length	/ 2 - 1 + this.litCount; i--) {
								Log.i("main rotata", String.valueOf(i));
								canvas.drawCircle(this.dots[i].x, this.dots[i].y,
										this.dotRadius, this.redPaint);
					}
					
					for(int i=0;i<this.dots.length/2; i++)
						{
							canvas.drawCircle(this.dots[i].x, this.dots[i].y,this.dotRadius, this.redPaint);
						}
				}
		}
		else {
			for (int i = 0; i < this.dots.length; i++) {
				canvas.drawCircle(this.dots[i].x, this.dots[i].y, this.dotRadius,
						this.redPaint);
			}
		}
	}
	
	@Override
	protected final void onLayout(boolean changed, int left, int top, int right,
			int bottom) {
		super.onLayout(changed, left, top, right, bottom);
	}

	@Override
	protected final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}
	
	@Override
	public final boolean onTouchEvent(MotionEvent event) {
		float eventX = event.getX();
		float eventY = event.getY();
		// Down and move only update the dial, and only the up event can toggle. The view consumes
		// every event by returning true.
		switch (event.getAction()) {
                	case MotionEvent.ACTION_DOWN:
			handleTouch(eventX, eventY, false);
		break;
			case MotionEvent.ACTION_MOVE:
		        handleTouch(eventX, eventY, false);
			break;
			case MotionEvent.ACTION_UP:
			handleTouch(eventX, eventY, true);
		break;
		}
		return true;
	}

	private void handleTouch(float eventX, float eventY, boolean up) {
		
		float distanceFromCenter = android.util.FloatMath.sqrt((float) (Math.pow(screenWidth / 2 - eventX, 2.0) + Math.pow(
				screenHeight/2 - eventY, 2.0)));
		// The toggle happens only when the finger lifts inside the button area, so a press that
		// ends elsewhere does not flip it.
		if ((distanceFromCenter < buttonRadius) && (eventY < screenHeight/2 + this.buttonOnBitmap.getHeight())) {
			if (up) {
				toggleTorch();
				invalidate();
			}

		}
		else if(torchOn) {
			// Dial drags count only with the torch on, within 50 px beyond dialRadius and less
			// than 100 px above the centre line.
			if ((distanceFromCenter < dialRadius + 50)
					&& (eventY + 100 > screenHeight/2)) {
				float currentAngle;
				if (!up) {
					// A touch straight below the centre gives atan2 180, so currentAngle is -90.
					// Adding 2π gives about -83.7, truncated to -83, which passes the clamp;
					// adding 50 gives rotation -33 and level 4.
					currentAngle = 90.0F - (float) ((float) (Math.toDegrees(Math.atan2(screenWidth /2 - eventX, screenHeight /2 - eventY)) + 360.0D) % 360.0D);
					if (currentAngle < 0) {
						currentAngle = (float) (currentAngle
								+ Math.PI * 2);
					}
					this.rotation = ((int) currentAngle);

					// Keeps rotation in -35..35 after the +50 shift, so the level never exceeds 4
					// (35 / 7.5 = 4.67).
					if (this.rotation > -15) {
						this.rotation = -15;
					} else if (this.rotation < -85) {
						this.rotation = -85;
					}
					Log.e("", this.rotation+"");
					this.rotation += 50;
					this.updateRotationLevel();
					invalidate();
				} else {
					this.updateRotationLevel();
					invalidate();
				}
			}
		}

		else if (this.showHint) {
			// A touch outside the button while the torch is off shows this hint.
			Toast.makeText(this.context,
					" Please tap on the center button first ", Toast.LENGTH_SHORT).show();
			this.showHint = false;
			new Thread(new Runnable() {
      
				public final void run() {
					try {
						Thread.sleep(5000L);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					showHint = true;
				}
			}).start();
		}
	}

	/**
	 * Divides rotation by 7.5, drops the fraction and the sign, and raises 0 to 1; rotation -20
	 * gives 2. onRotateStep fires only when the level changes, with 1 for level 1 and level*5 (10,
	 * 15 or 20) otherwise. rotateListener is used without a null check, so setOnRotateUpdate must
	 * run first.
	 */
	private void updateRotationLevel() {
		if (this.rotation > 0) {
			this.litCount = ((int) (this.rotation / 7.5F)) * 1;
		} else {
			this.litCount = ((int) (this.rotation / 7.5F)) * -1;
		}
		Log.i("point selected", " " + this.litCount);
		if (this.litCount <= 0) {
			this.litCount = 1;
		}
		if (this.lastLevel != this.litCount) {
			if (this.litCount > 4) {
				this.litCount = 4;
			}
			if (this.litCount > 1) {
				this.rotateListener.onRotateStep(this.litCount * 5);
			} else {
				this.rotateListener.onRotateStep(this.litCount);
			}
			this.lastLevel = this.litCount;
		}
	}

	/**
	 * Switching off stops and releases the shared player, ignoring any exception. The listener is
	 * called before torchOn flips, and the caller redraws.
	 */
	private void toggleTorch() {
		if (torchOn) {
			if (MusicPlayer.player != null)
				try {
					MusicPlayer.player.stop();
					MusicPlayer.player.release();
					MusicPlayer.player = null;
				} catch (Exception e) {
				}
			rotateListener.onRotateStop();
		}
		
		else {
			MusicPlayer.play(context, R.raw.merry_christmas);
			rotateListener.onRotateStart();
		}
		
		torchOn = !torchOn;
	}
	
	@Override
	public final void setTorchUpdate(boolean set) {
		if(set)
			{
				MusicPlayer.play(context, R.raw.merry_christmas);
			}
		else
			{
				if (MusicPlayer.player != null)
					try {
						MusicPlayer.player.stop();
						MusicPlayer.player.release();
						MusicPlayer.player = null;
					} catch (Exception e) {
					}
			}
			this.torchOn = set;
			invalidate();
	}
}
