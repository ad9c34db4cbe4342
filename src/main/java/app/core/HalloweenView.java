/*
 * Draws a full-screen themed torch switch that flips when the user releases a tap inside a central
 * circle. The constructor reads the display size, derives the artwork size and hit radius from the
 * shorter side, and decodes six scaled bitmaps. It takes the starting state from the shared
 * AppSettings instance. Touch events go to handleTouch, which toggles through the controller and
 * redraws, or shows a hint at most once every five seconds. setTorchUpdate lets outside code push
 * the state in, and onDraw picks the on or off artwork from it.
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

import app.core.BitmapUtils.ScaleType;

import com.bridelio.crazyflash.R;

public final class HalloweenView extends View implements TorchUpdateListener {

	private Bitmap onBitmap;
	private Bitmap offBitmap;
	private Bitmap onBackground;
	private Bitmap offBackground;
	private Bitmap shade;
	private Bitmap tag;
	private Paint paint;

	private int screenWidth;
	private int screenHeight;

	/**
	 * Must be set by the owner before a tap can toggle, because toggleTorch calls onRotateStart or
	 * onRotateStop on it.
	 */
	public FlashThemeFragment controller;
	private int touchRadius;

	private boolean torchOn;
	private Context context;

	/**
	 * Limits the hint toast: a toast clears it, and a background thread sets it again five seconds
	 * later.
	 */
	protected boolean tapEnabled=true;
	
	public HalloweenView(Context context) {
		super(context);
		this.context = context;
		screenWidth = context.getResources().getDisplayMetrics().widthPixels;
		screenHeight = context.getResources().getDisplayMetrics().heightPixels;
		// Artwork is 70% of the shorter side, e.g. 1080x1920 gives 756.
		int targetSize = 0;
		if (screenWidth > screenHeight)
			targetSize = (int)(screenHeight * 0.7f);
		else
			targetSize = (int)(screenWidth * 0.7f);
		if(screenWidth>screenHeight){
			// Hit radius is a quarter of the shorter side: 1080 gives 540 * 0.5 = 270 px.
			touchRadius = (int) (screenHeight / 2 * 0.5f);
		}else{
			touchRadius = (int) (screenWidth / 2 * 0.5f);
		}
		if (onBitmap == null) {
			// Foreground is targetSize wide and an eighth taller, e.g. 756 x 850.
			onBitmap = BitmapUtils.decodeScaledResource(context, R.drawable.halloween_on, targetSize, targetSize + targetSize/8, ScaleType.FILL);
			offBitmap = BitmapUtils.decodeScaledResource(context, R.drawable.helloween_off, targetSize, targetSize + targetSize/8, ScaleType.FILL);
			onBackground = BitmapUtils.decodeScaledResource(context, R.drawable.haloween_on_bg, screenWidth, screenHeight, ScaleType.FILL);
			offBackground = BitmapUtils.decodeScaledResource(context, R.drawable.haloween_off_bg, screenWidth, screenHeight, ScaleType.FILL);
			shade = BitmapUtils.decodeScaledResource(context, R.drawable.haloween_shade, screenWidth, screenHeight, ScaleType.FILL);
			tag = BitmapUtils.decodeScaledResource(context, R.drawable.haloween_tag, screenWidth, targetSize/3, ScaleType.FILL);
		}

		paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		
		if (AppSettings.instance == null)
			AppSettings.instance = new AppSettings();
		
		// Starts in the stored state so the picture matches a torch that is already lit.
		if(AppSettings.instance.torchOn)
			torchOn=true;
			
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (torchOn) {
			canvas.drawBitmap(onBackground, 0, 0, paint);
			// Centred horizontally, with two thirds of offBitmap's height above the screen centre.
			canvas.drawBitmap(onBitmap,screenWidth / 2 - onBitmap.getWidth() / 2,screenHeight / 2 -  (offBitmap.getHeight()-offBitmap.getHeight()/3), paint);
		} else {
			canvas.drawBitmap(offBackground, 0, 0, paint);
			canvas.drawBitmap(offBitmap,screenWidth / 2 - offBitmap.getWidth() / 2, screenHeight / 2 - (offBitmap.getHeight()-offBitmap.getHeight()/3), paint);
		}
		// Shade and tag are drawn last so they cover both states. The tag begins two thirds of the
		// way down the screen.
		canvas.drawBitmap(shade, 0, 0, paint);
		canvas.drawBitmap(tag,0,screenHeight - (screenHeight / 3), paint);
	}

	

	public boolean onTouchEvent(MotionEvent event) {
		float x = event.getX();
		float y = event.getY();
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN: {
			handleTouch(x, y,false);
			break;
		}
		case MotionEvent.ACTION_MOVE:{
			handleTouch(x, y,false);
			break;
		}
		case MotionEvent.ACTION_UP:{
			handleTouch(x, y,true);
			break;
		}
		}
		// Consuming every event keeps the move and up events arriving after a down.
		return true;
	}

	private void handleTouch(float x, float y,boolean updateData) {
		 float radius = FloatMath.sqrt((float)(Math.pow(screenWidth / 2 - x, 2) + Math.pow(screenHeight / 2 - y, 2)));
		// A hit must be within touchRadius of the centre and above the bottom third, where the tag
		// sits. On 1080x1920, a tap at (600,1000) is about 72 px from (540,960), so it counts.
		if (radius < touchRadius  && y < screenHeight - (screenHeight / 3)) {
			// Only the release toggles, so dragging inside the circle does not flip the state
			// repeatedly.
			if (updateData) {
				toggleTorch();
				invalidate();
			}
		} else if(tapEnabled) {
			tapEnabled=false;
			Toast.makeText(context, " Please tap on mouth ", Toast.LENGTH_SHORT).show();
			new Thread(new Runnable() {
				
				@Override
				public void run() {
					try {
						Thread.sleep(5000);
					
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
					tapEnabled=true;
				}
			}).start();
		}

	}
	private void toggleTorch() {
		// The controller is called before the flag flips, choosing the method from the old state.
		if (torchOn)
			controller.onRotateStop();
		else
			controller.onRotateStart();
		torchOn = !torchOn;
	}

	@Override
	public void setTorchUpdate(boolean isTorchOn) {
		// Only records the state and redraws; the controller is not called.
		torchOn = isTorchOn;
		invalidate();
	}

}
