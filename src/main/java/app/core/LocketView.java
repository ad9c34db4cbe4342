/*
 * Draws a doll from scaled bitmaps centred on the screen, with on or off images for the locket and
 * crown chosen by locketOpen. Releasing a touch inside a circle around the screen centre toggles
 * the locket and calls locketListener to start or stop. Touches elsewhere show a hint toast at
 * most once per five seconds, through canTap and LocketReenableTask. setTorchUpdate sets the state
 * from outside and does not call the listener.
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

public final class LocketView extends View implements TorchUpdateListener{
	private Bitmap dressBitmap, faceBitmap, hairBitmap, locketOn, locketOff,
			crownOn, crownOff;
	private Paint paint;
	private int screenWidth, screenHeight, touchRadius;
	private boolean locketOpen;	
	public FlashThemeFragment locketListener;
	/**
	 * Cleared when the hint toast shows and set again by LocketReenableTask after five seconds, so
	 * the toast cannot repeat on every touch event.
	 */
	protected boolean canTap = true;
	private Context context; 
	
	public LocketView(Context context) {
		super(context);
			
		screenWidth = context.getResources().getDisplayMetrics().widthPixels;
		screenHeight = context.getResources().getDisplayMetrics().heightPixels;

		// w is 70% of the smaller screen side, so the doll fits in either orientation; on a
		// 1080x1920 screen w = 756.
		int w = 0;
		if (screenWidth > screenHeight) {
			w = (int) (screenHeight * 0.7f);
		} else {
			w = (int) (screenWidth * 0.7f);
		}

		// The target radius is 40% of half the smaller side, for example 540 * 0.4 = 216 px on a
		// 1080x1920 screen.
		touchRadius = screenWidth > screenHeight ? (int) ((screenHeight / 2) * 0.4f)
				: (int) ((screenWidth / 2) * 0.4f);

		// With w = 756, the locket and crown are scaled to 252 px, the dress and hair to 756 px
		// and the face to 378 + 75 = 453 px.
		if (locketOn == null) {
			locketOn = BitmapUtils.decodeScaledResource(context,
					R.drawable.doll_locket_on, w / 3, w / 3, ScaleType.CENTER);
			locketOff = BitmapUtils.decodeScaledResource(context,
					R.drawable.doll_locket_off, w / 3, w / 3, ScaleType.CENTER);
			crownOn = BitmapUtils.decodeScaledResource(context,
					R.drawable.doll_crown_on, w / 3, w / 3, ScaleType.CENTER);
			crownOff = BitmapUtils.decodeScaledResource(context,
					R.drawable.doll_crown_off, w / 3, w / 3, ScaleType.CENTER);
			dressBitmap = BitmapUtils.decodeScaledResource(context,
					R.drawable.doll_dress, w, w, ScaleType.CENTER);
			faceBitmap = BitmapUtils.decodeScaledResource(context,
					R.drawable.doll_face, w / 2 + w / 10, w / 2 + w / 10,
					ScaleType.CENTER);
			hairBitmap = BitmapUtils.decodeScaledResource(context,
					R.drawable.doll_hair, w, w, ScaleType.CENTER);
		}

		paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		
		if (AppSettings.instance == null)
			AppSettings.instance = new AppSettings();
		// The locket starts open when the shared settings report the torch as on.
		if (AppSettings.instance.torchOn)
			locketOpen = true;
		this.context=context;
	
	}

	@Override
	protected final void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		// Hair is drawn first with its bottom edge at the screen centre, and the dress follows, so
		// both sit behind the locket, crown and face.
		canvas.drawBitmap(hairBitmap, screenWidth / 2 - hairBitmap.getWidth()
				/ 2, screenHeight / 2 - hairBitmap.getHeight(), paint);
		canvas.drawBitmap(dressBitmap, screenWidth / 2
				- dressBitmap.getWidth() / 2, screenHeight / 2
				- dressBitmap.getHeight() / 2.55f, paint);

		if (locketOpen) {
			canvas.drawBitmap(locketOn, screenWidth / 2
					- locketOn.getWidth() / 2, screenHeight / 2
					- locketOff.getHeight(), paint);
			canvas.drawBitmap(crownOn, screenWidth / 2
					- crownOn.getWidth() / 2 - crownOff.getWidth() / 30,
					screenHeight / 2 - (2 * faceBitmap.getHeight()) - crownOff.getHeight()/4, paint);

		} else {
			canvas.drawBitmap(locketOff, screenWidth / 2
					- locketOff.getWidth() / 2, screenHeight / 2
					- locketOff.getHeight(), paint);
			canvas.drawBitmap(crownOff, screenWidth / 2 - crownOff.getWidth()
					/ 2 - crownOff.getWidth() / 30,
					screenHeight / 2 - (2 * faceBitmap.getHeight()) - crownOff.getHeight()/4, paint);

		}
		
		// The face is drawn last so it lies over the hair and the crown.
		canvas.drawBitmap(faceBitmap, screenWidth / 2 - faceBitmap.getWidth() / 2 + faceBitmap.getWidth()/40,
				screenHeight / 2 - faceBitmap.getHeight()*1.6f, paint);


	}

	@Override
	public final boolean onTouchEvent(MotionEvent event) {
		float x = event.getX();
		float y = event.getY();

		// Down and move pass up=false. Inside the target they do nothing, but outside it they can
		// still raise the hint toast.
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

		// Every event is consumed, so the view also receives the matching up event that toggles
		// the locket.
		return true;
	}

	private void handleTouch(float x, float y, boolean up) {
		// A hit needs to be within touchRadius of the centre and above 60% of the height. On
		// 1080x1920, a touch at (540, 900) is 60 px from the centre and above 1152, so it hits.
		if (FloatMath.sqrt((float) (Math.pow(screenWidth / 2 - x, 2) + Math
				.pow(screenHeight / 2 - y, 2))) < touchRadius
				&& y < screenHeight  - screenHeight / 2.5f) {

			if (up)
				toggleLocket();
			else
				return;

			invalidate();
		} else {
			if (canTap) {
				// canTap is cleared before the re-enable thread starts, so only one toast shows
				// until that thread sets it back.
				canTap = false;
				Toast.makeText(context, " Please tap on locket", Toast.LENGTH_SHORT).show();
				new Thread(new LocketReenableTask(LocketView.this)).start();
			}
		}

	}

	/**
	 * The listener is told about the change before the flag flips: an open locket gets
	 * onRotateStop and a closed one gets onRotateStart. locketListener must be set before the
	 * first release on the locket, since it is called without a null check.
	 */
	private void toggleLocket() {
		if (locketOpen) {
			locketListener.onRotateStop();
		} else {
			locketListener.onRotateStart();
		}
		locketOpen = !locketOpen;
	}
	
	@Override
	public final void setTorchUpdate(boolean state) {
		locketOpen=state;
		invalidate();
	}
}
