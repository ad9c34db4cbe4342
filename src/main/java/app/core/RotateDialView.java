/*
 * Draws a flashlight control: tapping the central button toggles the torch. While the torch is on,
 * dragging above the button turns a ring whose angle is clamped to 15 to 158 degrees and mapped to
 * a step number. Steps and toggles go to the RotateListener set through setOnRotateUpdate, which
 * must be set before touches arrive. The on/off state can also change from outside through
 * setInitialButtonState and setTorchUpdate. Each change calls invalidate, so onDraw repaints the
 * ring at the current rotation along with the matching on or off bitmap.
 */
package app.core;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Toast;

public final class RotateDialView extends View implements TorchUpdateListener
{
	private Context context;
	/**
	 * rotation is the ring angle in degrees used by onDraw; lastPoint starts at -1 so the first
	 * computed step always reaches the listener.
	 */
	private int rotation = 17, lastPoint = -1;
	private Paint arcPaint;
	private Bitmap ringBitmap, flashOnBitmap, flashOffBitmap;
	private Matrix rotateMatrix, translateMatrix;
	/**
	 * Cleared when the hint toast is shown, so further touches while the torch is off show no
	 * toast until it is true again.
	 */
	boolean canShowHint = true;
	
	private int screenWidth;
	private int screenHeight;
	private int buttonSize;
	private Paint linePaint;
	private int innerRadius, outerRadius;
	private RotateListener rotateListener;
	private String flashPath;
	public boolean torchOn;
	
	private int selectedPoint = 1;
	
	public  RotateDialView(Context context) 
	{
		super(context);
		rotateMatrix = new Matrix();
		translateMatrix = new Matrix();
		arcPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		arcPaint.setStrokeWidth(5.0f);
		arcPaint.setStyle(Paint.Style.STROKE);
		arcPaint.setColor(Color.BLACK);
		
		linePaint = new Paint();
		linePaint.setAntiAlias(true);
		linePaint.setStrokeWidth(3f);
		linePaint.setColor(Color.parseColor("#888888"));
		linePaint.setStyle(Paint.Style.STROKE);
		linePaint.setStrokeJoin(Paint.Join.ROUND);

		// Created here if absent so torchOn can be read.
		if(AppSettings.instance == null)
			AppSettings.instance = new AppSettings();
		
		// The starting torch state comes from the shared settings; torchOn is only set to true
		// here and otherwise keeps its default of false.
		if(AppSettings.instance.torchOn)
			this.torchOn = true;
		
		this.context = context;
		this.screenWidth = this.context.getResources().getDisplayMetrics().widthPixels;
		this.screenHeight = this.context.getResources().getDisplayMetrics().heightPixels;
	
		// The saved choice 0 to 3 selects the asset folder that the flash on/off images load from;
		// any other value leaves flashPath null.
		SharedPreferences preferences = this.context.getSharedPreferences("savepath", this.context.MODE_PRIVATE);
		int flashChoice = preferences.getInt("path", 0);
		switch (flashChoice) 
		{
		case 0:
			this.flashPath = "Flash/FlashA";
			break;
		case 1:
			this.flashPath = "Flash/FlashB";
			break;
		case 2:
			this.flashPath = "Flash/FlashC";
			break;
		case 3:
			this.flashPath = "Flash/FlashD";
			break;
		}
			

		// All three sizes follow the shorter screen side. For a 1080x1920 portrait screen,
		// buttonSize is 540, innerRadius is 540*0.6 = 324 and outerRadius is 540*1.5 = 810.
		if(screenWidth > screenHeight) 
			buttonSize = (int)(screenHeight*0.5f);
		else
			buttonSize = (int)(screenWidth*0.5f);
		
		if(screenWidth > screenHeight) 
			innerRadius =(int)((screenHeight/2)*0.6f);
		else
			innerRadius =(int)((screenWidth/2)*0.6f);
		
		if(screenWidth > screenHeight)
			outerRadius = (int)((screenHeight/2)*1.5f);
		else
			outerRadius = (int)((screenWidth/2)*1.5f);
		
		// ringBitmap is always null at this point, so the ring and both flash images are decoded
		// and scaled for each new view; the ring is larger than the button by buttonSize/22.
		if(ringBitmap == null)
		{
			// images for the dial
			ringBitmap = BitmapUtils.decodeScaledResource(context, com.bridelio.crazyflash.R.drawable.cir, buttonSize + buttonSize/22, buttonSize + buttonSize/22, BitmapUtils.ScaleType.FILL);
			flashOnBitmap = AssetBitmapLoader.loadAsset("flash_on.png", context,flashPath);
			flashOnBitmap = BitmapUtils.scaleBitmap(flashOnBitmap,buttonSize,buttonSize,BitmapUtils.ScaleType.FILL);
			flashOffBitmap = AssetBitmapLoader.loadAsset("flash_off.png", context,flashPath);
			flashOffBitmap = BitmapUtils.scaleBitmap(flashOffBitmap,buttonSize,buttonSize,BitmapUtils.ScaleType.FILL);
		}	
		
	}
	
	public final void setOnRotateUpdate(RotateListener listener)
	{
		this.rotateListener = listener;
	}
	
	@Override
	protected final void onDraw(Canvas canvas)
	{
		// The ring rotates by rotation degrees about a point right of and below its bitmap center,
		// then is shifted to sit around the screen center; the offsets are fixed fractions of the
		// bitmap size.
		rotateMatrix.reset();
		rotateMatrix.setRotate(rotation, ringBitmap.getWidth()/2 + ringBitmap.getWidth()/5, ringBitmap.getHeight()/2 + ringBitmap.getHeight()/8	);
		rotateMatrix.postTranslate(screenWidth/2 - ringBitmap.getWidth()/2 - (ringBitmap.getWidth()/5.2f), screenHeight/2 - ringBitmap.getHeight()/2 - (ringBitmap.getHeight()/2.1f));
		
		translateMatrix.reset();
		translateMatrix.postTranslate(screenWidth/2 - ringBitmap.getWidth()/2, screenHeight/2  - ringBitmap.getHeight() + ringBitmap.getHeight()/4);
		
		int halfWay = screenHeight/2 - ringBitmap.getHeight()/3,center = screenWidth/2,radius = screenWidth/3;
		// A 140-degree arc starting at 200 degrees, with a radius of a third of the screen width,
		// forms the track above the button.
		canvas.drawArc(new RectF(center - radius, halfWay - radius, center + radius,  halfWay + radius), 200, 140, false, arcPaint);
		canvas.drawBitmap(ringBitmap, rotateMatrix, null);
		
		if(torchOn)
			canvas.drawBitmap(flashOnBitmap,translateMatrix , null);
		else
			canvas.drawBitmap(flashOffBitmap,translateMatrix,null);
		
		// Grey marks beside the button, all sized from the flash bitmap width: a horizontal dash
		// on the left, and on the right a horizontal dash crossed by the vertical line drawn last.
		canvas.drawLine(screenWidth/2 - (flashOffBitmap.getWidth() - flashOffBitmap.getWidth()/3),screenHeight/2 - ringBitmap.getHeight()/2, screenWidth/2 - (flashOffBitmap.getWidth() - flashOffBitmap.getWidth()/3) - flashOffBitmap.getWidth()/10,
				screenHeight/2 - ringBitmap.getHeight()/2, linePaint);
		
		canvas.drawLine(screenWidth/2 + (flashOffBitmap.getWidth() - flashOffBitmap.getWidth()/3),screenHeight/2 - ringBitmap.getHeight()/2, screenWidth/2 + (flashOffBitmap.getWidth() - flashOffBitmap.getWidth()/3) + flashOffBitmap.getWidth()/10,
				screenHeight/2 - ringBitmap.getHeight()/2, linePaint);
		
		canvas.drawLine(screenWidth/2 + (flashOffBitmap.getWidth() - flashOffBitmap.getWidth()/3) + flashOffBitmap.getWidth()/20,screenHeight/2 - (ringBitmap.getHeight()/2 + flashOffBitmap.getWidth()/20), screenWidth/2 +
				(flashOffBitmap.getWidth() - flashOffBitmap.getWidth()/3) + flashOffBitmap.getWidth()/20,screenHeight/2 - (ringBitmap.getHeight()/2 - flashOffBitmap.getWidth()/20), linePaint);
	}
	@Override
	protected final void onLayout(boolean changed, int left, int top,int right, int bottom)
	{
		super.onLayout(changed, left, top, right, bottom);
	}
	
	@Override
	protected final void onMeasure(int wSpec, int hSpec) 
	{
		super.onMeasure(wSpec, hSpec);
	}

	@Override
	public final boolean onTouchEvent(MotionEvent event)
	{
		float x = event.getX(), y = event.getY();
		switch (event.getAction()) 
    	{
    	case MotionEvent.ACTION_UP:
    	{
    		handleTouch(x, y, true);
    		break;
    	}
    	case MotionEvent.ACTION_DOWN:
    	{
    		handleTouch(x, y, false);
    		break;
    	}
    	case MotionEvent.ACTION_MOVE:
    	{
    		handleTouch(x, y, false);
    		break;
    	}
    }
		
		// Every touch is consumed so the whole gesture keeps arriving here; actions other than
		// down, move and up do nothing.
		return true;
	}
	
	private void handleTouch(float x, float y, boolean isUp)
	{
		// Distance from the screen center picks the zone: inside innerRadius and above center is
		// the button; everything else is checked as ring area.
		float distance = android.util.FloatMath.sqrt((float) (Math.pow(screenWidth/2 - x,2) + Math.pow(screenHeight/2 - y,2)));
		
		if(distance < this.innerRadius && y < screenHeight/2)
		{
			// The torch toggles only on ACTION_UP, so one tap toggles it once.
			if(isUp)
			{
				this.toggleTorch();
				invalidate();
			}
		}
		else
		{
			if(torchOn)
			{
				if(distance < this.outerRadius && y < (screenHeight/2 - flashOffBitmap.getHeight()/2))
				{
					if(!isUp)
					{
						// Angle measured from straight up, in [0, 360): touches left of center
						// give 0 to 90, right of center 270 to 360. Example: angle 45 gives
						// rotation 45 - (30 - 7) = 22; angle 300 gives 110 + 36 + 27 = 173,
						// clamped to 158.
						float angle = (float) (Math.toDegrees(Math.atan2(screenWidth/2 - x,screenHeight/2 - y)) + 360);
						angle %= 360;
						
						if(angle > 0 && angle < 90)
						{
							rotation = 90 - (int) angle;
							rotation -= ((30 - (rotation/6)));
						}
						else
						{
							rotation = 320 - (int)angle + 90;
							rotation += (rotation/3) + (rotation/4);
						}
						
						
						// Clamping keeps rotation within 15 to 158, which is the range
						// updateSelectedPoint is built around.
						if(rotation > 158)
							rotation = 158;
						
						if(rotation < 15)
							rotation = 15;
						
						android.util.Log.i("rotaion", ""+rotation);
						
						updateSelectedPoint();
						
						invalidate();
					}
					else
					{
						// On lift the step is recomputed from the last rotation without moving the
						// ring.
						updateSelectedPoint();
						
						invalidate();
					}
				}
			}
			else
			{
				if(canShowHint)
				{
					Toast.makeText(context, " Please Tap on the button first ", Toast.LENGTH_SHORT).show();
					canShowHint = false;
					new Thread(new HintResetTask(this)).start();
				}
			}
		}
	}
	
	private void updateSelectedPoint()
	{
		//get the point selected
		selectedPoint = (int)(rotation/6.4f);
		selectedPoint *= 1;
		
		if(selectedPoint <= 2)
			selectedPoint = 1;
		
		// The listener hears a step only when it differs from the last one sent.
		if(lastPoint != selectedPoint)
		{
			android.util.Log.i("point selected", ""+selectedPoint);
			rotateListener.onRotateStep(selectedPoint);
			lastPoint = selectedPoint;
		}
	}
	
	private void toggleTorch()
	{
		// The old state picks stop or start, so the listener is called before torchOn flips.
		if(torchOn)
			rotateListener.onRotateStop();
		else
			rotateListener.onRotateStart();
		
		this.torchOn = !torchOn;
	}
	
	public final void setInitialButtonState(boolean isOn)
	{
		this.torchOn = isOn;
		// Rotation returns to its 15-degree minimum without calling updateSelectedPoint, so no
		// step is sent to the listener.
		this.rotation = 15;
		invalidate();
	}
	@Override
	public final void setTorchUpdate(boolean isOn)
	{
		// Unlike setInitialButtonState, this leaves the ring rotation where it was.
		this.torchOn = isOn;
		invalidate();
	}
}
