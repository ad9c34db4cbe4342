/*
 * Draws a body, a button, a face and a bell from scaled bitmaps, with falling snow drawn as white
 * circles. While playing, onDraw requests a new frame after each draw and starts one
 * SantaSwingTask, whose changes to angle rotate the face and bell. Releasing a touch inside a
 * centred circle toggles playing, starts or stops the jingle loop in the shared MusicPlayer, and
 * calls rotateListener. Other touches show a hint toast limited by canTap and SantaReenableTask.
 * setTorchUpdate changes playing and the music from outside, without calling the listener.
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

import java.util.ArrayList;
import java.util.Random;

public final class SantaBellView extends View implements TorchUpdateListener {
	/**
	 * SantaSwingTask keeps looping only while this and running are both true, so
	 * setTorchUpdate(false) ends the swing thread.
	 */
	public boolean torchOn = true;
	private Bitmap btnOnBitmap, btnOffBitmap, bodyBitmap, faceBitmap,
			bellBitmap;
	private Matrix btnMatrix, bodyMatrix, faceMatrix, bellMatrix;
	private Paint paint, snowPaint;
	private int screenWidth, screenHeight, touchRadius;
	/**
	 * The swing angle in degrees, written by SantaSwingTask on its thread and read by onDraw to
	 * rotate the face and bell.
	 */
	int angle;
	private boolean playing, snowing;
	protected boolean reversed;
	/**
	 * Set when onDraw starts a swing thread and cleared when playing is off, so the next start
	 * creates a fresh thread instead of a second one.
	 */
	public boolean running;
	public RotateListener rotateListener;
	private ArrayList<Snowflake> snowflakes;
	private Random random;
	protected boolean canTap = true;
	private Context context;

	public SantaBellView(Context context) {
		super(context);
		btnMatrix = new Matrix();
		bodyMatrix = new Matrix();
		faceMatrix = new Matrix();
		bellMatrix = new Matrix();

		paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		snowPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		snowPaint.setColor(Color.WHITE);

		this.context = context;

		screenWidth = context.getResources().getDisplayMetrics().widthPixels;
		screenHeight = context.getResources().getDisplayMetrics().heightPixels;

		// w is 90% of the smaller side, so 972 on a 1080x1920 screen, and the touch radius is 90%
		// of half that side, 486 px.
		int w = 0;
		if (screenWidth > screenHeight) {
			w = (int) (screenHeight * 0.9f);
		} else {
			w = (int) (screenWidth * 0.9f);
		}

		touchRadius = screenWidth > screenHeight ? (int) ((screenHeight / 2) * 0.9f)
				: (int) ((screenWidth / 2) * 0.9f);

		// With w = 972, the button is scaled to 81 px, the face to 462 px and the bell to 441 px.
		if (bodyBitmap == null) {
			bodyBitmap = BitmapUtils.decodeScaledResource(context,
					R.drawable.snt_snw_body, w, w, ScaleType.CENTER);
			btnOnBitmap = BitmapUtils.decodeScaledResource(context,
					R.drawable.snt_sn_btn_on, w / 12, w / 12, ScaleType.CENTER);
			btnOffBitmap = BitmapUtils.decodeScaledResource(context,
					R.drawable.snt_sn_btn_off, w / 12, w / 12,
					ScaleType.CENTER);
			faceBitmap = BitmapUtils.decodeScaledResource(context,
					R.drawable.snt_sn_face, (int) (w / 2.1f),
					(int) (w / 2.1f), ScaleType.CENTER);
			bellBitmap = BitmapUtils.decodeScaledResource(context,
					R.drawable.snt_sn_bell, (int) (w / 2.2f),
					(int) (w / 2.2f), ScaleType.CENTER);
			if (AppSettings.instance == null)
				AppSettings.instance = new AppSettings();
			// Music state starts as playing when the shared settings report the torch as on.
			if (AppSettings.instance.torchOn)
				playing = true;
		}

		snowflakes = new ArrayList<Snowflake>();
		random = new Random();

		initSnowflakes();

	}

	/**
	 * Places flakes on a grid, with rows every screenWidth/8 px and columns every screenWidth/32
	 * px. On 1080x1920 that gives steps of 135 and 33, so 15 rows of 33 flakes, or 495 in all.
	 * Each flake also gets two random values in 0..26 and screenHeight. Random.nextInt needs a
	 * positive bound, so screens narrower than 40 px throw.
	 */
	private void initSnowflakes() {
		for (int i = 0; i < screenHeight; i = i + screenWidth / 8)
			for (int j = 0; j < screenWidth; j = j + screenWidth / 32) {
				snowflakes.add(new Snowflake(j, i, random
						.nextInt((screenWidth) / 40), screenHeight, random
						.nextInt((screenWidth) / 40)));
			}

	}

	/**
	 * Must be called before a touch toggles the bell, since toggleBell calls rotateListener
	 * without a null check.
	 */
	public final void setOnRotateUpdate(RotateListener rotateListener) {
		this.rotateListener = rotateListener;
	}

	@Override
	protected final void onDraw(Canvas canvas) {
		// The matrices are rebuilt from identity on each frame, so rotations and translations do
		// not pile up across frames.
		bellMatrix.reset();
		btnMatrix.reset();
		bodyMatrix.reset();
		faceMatrix.reset();
		if (snowing) {
			for (Snowflake flake : snowflakes) {
				if (flake != null) {
					canvas.drawCircle(flake.x, flake.y, flake.radius,
							snowPaint);
					// A flake with speed 0 is given speed 1 so it still falls. Once it passes its
					// limit, it wraps back to the top.
					if (flake.speed == 0)
						flake.speed = 1;
					flake.y += flake.speed;
					if (flake.y > flake.limit) {
						flake.y = 0;
					}
				}
			}

		}

		btnMatrix.postTranslate(screenWidth / 3 + btnOnBitmap.getWidth() / 3,
				screenHeight / 2 + btnOnBitmap.getWidth() / 2);
		bodyMatrix.postTranslate(screenWidth / 2 - bodyBitmap.getWidth() / 2,
				screenHeight
						/ 2
						- (bodyBitmap.getHeight() / 2 + bodyBitmap.getHeight()
								/ 6));

		// Each rotation turns about the bitmap's own centre before the translation places it. The
		// face uses its width for both pivot coordinates.
		faceMatrix.setRotate(angle, faceBitmap.getWidth() / 2,
				faceBitmap.getWidth() / 2);
		bellMatrix.setRotate(angle, bellBitmap.getWidth() / 2,
				bellBitmap.getHeight() / 2);

		faceMatrix.postTranslate(
				screenWidth / 2 - faceBitmap.getWidth() / 2.8f,
				screenHeight / 2
						- (faceBitmap.getHeight() + faceBitmap.getHeight()
								/ 3.5f));
		bellMatrix.postTranslate(screenWidth / 7, screenHeight / 3
				- bellBitmap.getHeight() / 1.8f);

		canvas.drawBitmap(bodyBitmap, bodyMatrix, paint);

		// While playing, the snow is switched on and a new frame is requested after this one,
		// which keeps the snow and swing animating.
		if (playing) {
			snowing = true;
			canvas.drawBitmap(btnOnBitmap, btnMatrix, null);
			if (!running) {
				Log.e("isrunning santa", running + "");
				running = true;
				new Thread(new SantaSwingTask(this)).start();
			}
			invalidate();
		} else {
			// When stopped, angle, reversed and running are reset, so the next start swings from 0
			// with a new thread.
			canvas.drawBitmap(btnOffBitmap, btnMatrix, null);
			reversed = false;
			running = false;
			angle = 0;
		}

		canvas.drawBitmap(faceBitmap, faceMatrix, paint);
		canvas.drawBitmap(bellBitmap, bellMatrix, paint);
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
		float x = event.getX();
		float y = event.getY();

		switch (event.getAction()) {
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

	private void handleTouch(float x, float y, boolean up) {
		// A hit needs to be within touchRadius of the centre and above the centre plus half the
		// face height. On 1080x1920 that means within 486 px and above y = 960 + 231 = 1191.
		if (FloatMath.sqrt((float) (Math.pow(screenWidth / 2 - x, 2) + Math
				.pow(screenHeight / 2 - y, 2))) < touchRadius
				&& y < screenHeight / 2 + faceBitmap.getHeight() / 2) {

			if (up)
				toggleBell();
			else
				return;

			invalidate();
		} else {
			if (canTap) {
				Toast.makeText(context, " Please tap on the santa ",
						Toast.LENGTH_SHORT).show();
				// canTap stays false until SantaReenableTask resets it five seconds later, so one
				// toast shows per window.
				canTap = false;
				new Thread(new SantaReenableTask(this)).start();
			}
		}

	}

	/**
	 * Stopping releases and clears the shared player so other callers see no player, while
	 * starting relies on MusicPlayer.play replacing any current one. playing flips only after the
	 * listener and music calls.
	 */
	private void toggleBell() {
		if (playing) {
			rotateListener.onRotateStop();
			if (MusicPlayer.player != null) {
				try {
					MusicPlayer.player.stop();
					MusicPlayer.player.release();
					MusicPlayer.player = null;
				} catch (Exception ex) {
				}
			}

		} else {
			rotateListener.onRotateStart();
			MusicPlayer.play(context, R.raw.jingle_bell);
		}
		playing = !playing;
	}

	@Override
	public final void setTorchUpdate(boolean state) {
		// Turning the torch off stops and releases the shared player, and turning it on starts the
		// jingle loop again.
		if(!state){
		if (MusicPlayer.player != null) {
			try {
				MusicPlayer.player.stop();
				MusicPlayer.player.release();
				MusicPlayer.player = null;
			} catch (Exception ex) {
			}
		}
		}
		else	
		MusicPlayer.play(context,R.raw.jingle_bell);
		
		// torchOn also gates the SantaSwingTask loop, and setting playing makes the next onDraw
		// start or reset the swing.
		this.torchOn = state;
		playing=state;
		invalidate();
	}
}
