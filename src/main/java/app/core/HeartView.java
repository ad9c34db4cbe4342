/*
 * Draws an eye image with a heart over it, and toggles the torch when a tap is released inside a
 * circle at the screen centre. Sizes come from the shorter screen side, and the starting state
 * comes from the shared AppSettings instance. Touches go to handleTouch, which flips the state
 * through the controller or shows a hint at most once every five seconds. onDraw chooses the open
 * or closed eye and the large or small heart from torchOn. setTorchUpdate lets outside code set
 * the state and redraw.
 */
package app.core;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.FloatMath;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Toast;

import app.core.BitmapUtils.ScaleType;

import com.bridelio.crazyflash.R;

public final class HeartView extends View implements TorchUpdateListener {
	/**
	 * Both hearts are decoded from the same drawable. The on version is larger, so the heart grows
	 * when lit.
	 */
	private Bitmap heartOff;
	private Bitmap heartOn;
	private Bitmap eyeOpen;
	private Bitmap eyeClose;
	/**
	 * Reassigned from torchOn on every draw.
	 */
	private Bitmap currentEye;
	private Paint paint;
	
	public FlashThemeFragment controller;
	private boolean torchOn;
	private int screenWidth;
	private int screenHeight;
	private int touchRadius;
	private Context context;
	/**
	 * Limits the hint toast to one per five seconds; a background thread sets it back.
	 */
	protected boolean tapEnabled=true;

	public HeartView(Context context) {
		super(context);
		this.context = context;
		screenWidth = context.getResources().getDisplayMetrics().widthPixels;
		screenHeight = context.getResources().getDisplayMetrics().heightPixels;
		int targetSize = 0;
		if (screenWidth > screenHeight)
			targetSize = (int) (screenHeight * 0.7f);
		else
			targetSize = (int) (screenWidth * 0.7f);
		
		if(screenWidth>screenHeight){
			// A quarter of the shorter side, e.g. 270 px on a 1080-wide portrait screen.
			touchRadius = (int) (screenHeight / 2 * 0.5f);
		}else{
			touchRadius = (int) (screenWidth / 2 * 0.5f);
		}
		if (eyeOpen == null) {
			// With targetSize 756 the off heart is 567 x 453 and the on heart 605 x 486.
			heartOff = BitmapUtils.decodeScaledResource(context, R.drawable.monkey_heart, targetSize-targetSize/4, targetSize/2+targetSize/10, ScaleType.FILL);
			heartOn =  BitmapUtils.decodeScaledResource(context, R.drawable.monkey_heart, targetSize-targetSize/5, targetSize/2+targetSize/7, ScaleType.FILL);
			// Eye images target five sixths of the width and the height minus a third plus a
			// fifteenth, e.g. 900 x 1408 on 1080x1920.
			eyeOpen = BitmapUtils.decodeScaledResource(context, R.drawable.monkey_eyeopen, screenWidth-screenWidth/6, screenHeight-(screenHeight / 3)+screenHeight/15, ScaleType.CENTER);
			eyeClose = BitmapUtils.decodeScaledResource(context, R.drawable.monkey_eye_close, screenWidth-screenWidth/6, screenHeight-(screenHeight / 3)+screenHeight/15, ScaleType.CENTER);
			currentEye = eyeClose;
		}
		paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		
		if (AppSettings.instance == null)
			AppSettings.instance = new AppSettings();
		
		if(AppSettings.instance.torchOn)
			torchOn=true;
		
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
	
		if (torchOn) 
			currentEye = eyeOpen;
		 else 
				currentEye = eyeClose;
		Log.i("torch", ""+torchOn);
		// Both eyes are placed by eyeOpen's size, with 60% of its height (1 - 1/2.5) above the
		// screen centre.
		canvas.drawBitmap(currentEye, screenWidth / 2 - eyeOpen.getWidth() / 2, screenHeight / 2 - (eyeOpen.getHeight()-eyeOpen.getHeight()/2.5f), paint);
		if (torchOn) {
			// The heart is centred horizontally, with height/1.8, about 56% of it, above the
			// centre.
			canvas.drawBitmap(heartOn, screenWidth / 2 - heartOn.getWidth() / 2, screenHeight / 2 - heartOn.getHeight()/1.8f, paint);
		} else {
			canvas.drawBitmap(heartOff, screenWidth / 2 - heartOff.getWidth() / 2, screenHeight / 2 - heartOff.getHeight()/1.8f, paint);
		}

		
	}




	public boolean onTouchEvent(MotionEvent event) {

		float x = event.getX();
		float y = event.getY();

		// Check for touch inside radius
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
		return true;
	}

	private void handleTouch(float x, float y,boolean updateData) {
		 float radius = FloatMath.sqrt((float)(Math.pow(screenWidth / 2 - x, 2) + Math.pow(screenHeight / 2 - y, 2)));
		// Same test as in the other views: within touchRadius of the centre and above the bottom
		// third.
		if (radius < touchRadius  && y < screenHeight - (screenHeight / 3)) {
			// Down and move inside the circle do nothing; only the release toggles.
			if (updateData) {
				toggleTorch();
				invalidate();
			}
		} else if(tapEnabled){
			tapEnabled=false;
			Toast.makeText(context, " Please tap on heart ", Toast.LENGTH_SHORT).show();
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
		if (torchOn)
			controller.onRotateStop();
		else
			controller.onRotateStart();
		// The flag flips after the controller is told, so the call reflects the old state.
		torchOn = !torchOn;
	}

	@Override
	public void setTorchUpdate(boolean isTorchOn) {
		// Sets the state without notifying the controller.
		torchOn = isTorchOn;
		invalidate();
	}

}
