/*
 * Draws a cluster of gradient-filled circles, four of them hung from the top edge by lines and
 * labelled with the digits 2, 0, 1 and 5, and switches a torch state when the user taps the "0"
 * circle. The constructor builds every shader and paint once from the display size, and onDraw
 * repeats the same coordinate formulas, so the two must change together. A hit tap plays or stops
 * a sound through MusicPlayer, tells the RotateListener to start or stop, flips torchOn and
 * redraws. The next onDraw with torchOn set starts a GradientCycler thread, which keeps replacing
 * the digit circles' shaders until a draw with torchOn cleared resets animating. setTorchUpdate
 * sets the same state from outside, and taps that miss the dial show a hint throttled by
 * CooldownTask.
 */
package app.core;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader.TileMode;
import android.support.v4.app.FragmentActivity;
import android.util.FloatMath;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Toast;

import com.bridelio.crazyflash.R;

import java.util.Random;

/**
 * The main view used to display the New Year dial
 *
 **/
public final class DialView extends View  implements TorchUpdateListener{
	
	
	/**
	 * Black, two-pixel, anti-aliased stroke for the four vertical lines that run from the top edge
	 * down to the centres of the four digit circles.
	 */
	private Paint linePaint;
	/**
	 * Scratch pair used only in the constructor: each gradient's colours are loaded here just
	 * before the shader that uses them, so after construction these hold only the last pair
	 * loaded.
	 */
	private int startColor;
	/**
	 * Pixels added to both the hit radius and the vertical cut-off of the "0" tap area: 100 while
	 * torchOn and 0 otherwise, so the stopping tap has a larger target than the starting tap.
	 */
	private int radiusBoost = 0;
	
	/**
	 * The package-private paint and shader pairs of the four digit circles, and the inner
	 * centre-left pair below, are replaced by GradientCycler from its own thread; the private
	 * pairs keep their constructor gradients.
	 */
	Paint topLeftPaint;
	LinearGradient topLeftShader;
	Paint centerLeftPaint;
	LinearGradient centerLeftShader;
	Paint centerRightPaint;
	LinearGradient centerRightShader;
	Paint topRightPaint;
	LinearGradient topRightShader;
	private Paint textPaintLarge;
	private Paint textPaintSmall;
	
	/**
	 * Paints for the circles without digits; each one either gets the matching shader below or a
	 * single colour in the constructor.
	 */
	private Paint topCenterPaint;
	private Paint middlePaint;
	private Paint lowerMidPaint;
	private Paint rightPaint;
	private Paint leftPaint;
	private Paint upperLeftPaint;
	private Paint lowerLeftPaint;
	private Paint lowerCenterPaint;
	private Paint solidBluePaint;
	private Paint solidOrangePaint;
	private Paint farRightPaint;
	private Paint upperRightPaint;
	private Paint rightEdgePaint;
	private Paint solidCyanPaint;
	private Paint bottomPaint;
	private Paint solidAmberPaint;
	private Paint lowerLeftEdgePaint;
	private Paint leftEdgePaint;
	private Paint solidYellowPaint;
	private Paint farLeftPaint;
	private Paint topFarLeftPaint;
	private Paint solidOrangeRedPaint;
	private Paint upperMidPaint;
	private Paint upperRightEdgePaint;
	
	private LinearGradient topCenterShader;
	private LinearGradient middleShader; 
	private LinearGradient lowerMidShader;
	private LinearGradient rightShader;
	private LinearGradient leftShader;
	private LinearGradient upperLeftShader; 
	private LinearGradient lowerLeftShader; 
	private LinearGradient lowerCenterShader; 
	private LinearGradient farRightShader;
	private LinearGradient upperRightShader;
	private LinearGradient rightEdgeShader;
	private LinearGradient bottomShader; 
	private LinearGradient lowerLeftEdgeShader;
	private LinearGradient leftEdgeShader;
	private LinearGradient farLeftShader;
	private LinearGradient topFarLeftShader;
	private LinearGradient upperMidShader; 
	private LinearGradient upperRightEdgeShader; 
	
	Paint centerLeftInnerPaint;
	private Paint shadowPaint;
	
	LinearGradient centerLeftInnerShader;
	
	/**
	 * Base radius of the tap area around the "0" circle; it is larger than that circle's drawn
	 * radius of screenWidth / 7.5.
	 */
	private int dialRadius;
	
	private int endColor;
	/**
	 * Read by onDraw to decide whether to cover the "0" circle and whether to run the colour
	 * animation; toggled by hit taps and set directly by setTorchUpdate.
	 */
	private boolean torchOn;
	
	/**
	 * Gate for the hint toast on taps that miss the dial: cleared when the toast is shown, and set
	 * again by CooldownTask five seconds later from another thread.
	 */
	protected boolean tapAllowed = true;
	
	/**
	 * Set by onDraw when it starts a GradientCycler and cleared by a draw with the torch off;
	 * volatile because the cycler thread polls it.
	 */
	public volatile boolean animating;
	
	/**
	 * Display size in pixels, captured once in the constructor and never updated afterwards in
	 * this class; every coordinate, radius and text size here is derived from these two values.
	 */
	int screenWidth;
	int screenHeight;
	
	/**
	 * Created in onDraw just before the GradientCycler thread starts, so the cycler finds it set;
	 * it stays null until the first animated draw.
	 */
	Random random;
	
	/**
	 * Four start/end colour pairs that the cycler picks from at random; they equal the initial
	 * gradients of the top-left, centre-left, centre-right and top-right circles, in that order.
	 */
	GradientColors[] colorSets;
	
	/**
	 * Context for sound playback and for the hint toast.
	 */
	private FragmentActivity activity;
	
	public DialView(FragmentActivity activity, WindowManager windowManager) {
		super(activity);
		
		this.activity = activity;
		
	// Width and height of the default display in its current orientation, read once here.
	screenWidth = windowManager.getDefaultDisplay().getWidth();
	screenHeight = windowManager.getDefaultDisplay().getHeight();
		
	linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	linePaint.setColor(Color.BLACK);
	linePaint.setStrokeWidth(2);
	
	
	// Uses the shorter side so the tap area fits either orientation, e.g. for 720 x 1280 it is
	// (720/2 - 720/11) * 0.5 = (360 - 65) * 0.5 = 147.5, truncated to 147, while the "0" circle is
	// drawn with radius 720/7.5 = 96.
	if(screenWidth > screenHeight )
	{
		dialRadius = (int)(((screenHeight /2) -(screenHeight/11)) * .5f);
	}
	else
	{
		dialRadius = (int)(((screenWidth /2) -(screenWidth/11)) * .5f);
	}
	
	startColor = Color.parseColor("#f6b529");
	endColor = Color.parseColor("#ff9301");
	
	// Each digit circle's gradient runs vertically from its top to its bottom edge, from (cx, cy -
	// r) to (cx, cy + r) using the centre and radius that onDraw uses, here (w/4, h/3) and r =
	// w/7.5; beyond that span REPEAT tiles the gradient.
	topLeftShader = new LinearGradient(screenWidth /4, ((screenHeight /3) - (screenWidth/ 7.5f)), screenWidth/4,  ((screenHeight/3) + screenWidth /7.5f), startColor, endColor, TileMode.REPEAT);
	
	 startColor = Color.parseColor("#fe7e00");
	 endColor = Color.parseColor("#f24c00");
	
	centerLeftShader = new LinearGradient((screenWidth /2 - (screenWidth/11)), ((screenHeight /2.5f) - (screenWidth/ 7.5f)), (screenWidth /2 - (screenWidth/11)),  ((screenHeight/2.5f) + screenWidth /7.5f), startColor, endColor, TileMode.REPEAT);
	
	 startColor = Color.parseColor("#9cca36");
	 endColor = Color.parseColor("#5b9c0a");
	
	centerRightShader = new LinearGradient((screenWidth /2 + (screenWidth/7)), ((screenHeight /2) - (screenWidth/ 8.5f)), (screenWidth /2 + (screenWidth/7)),  ((screenHeight/2.0f) + screenWidth /8.5f), startColor, endColor, TileMode.REPEAT);
	
	 startColor = Color.parseColor("#0cb0e3");
	 endColor = Color.parseColor("#0d2871");
	
	topRightShader = new LinearGradient(screenWidth - (screenWidth/3.5f), ((screenHeight /2.5f) - (screenWidth/ 7.5f)), screenWidth - (screenWidth/3.5f),  ((screenHeight/2.5f) + screenWidth /7.5f), startColor, endColor, TileMode.REPEAT);
	
	//top center shader - uses both center left and top right shader values 
	topCenterShader = new LinearGradient((((screenWidth /2 - (screenWidth/11)) + (screenWidth - (screenWidth/3.5f)))/2), ((screenHeight /3.3f) - (screenWidth/ 7.5f)), (((screenWidth /2 - (screenWidth/11)) + (screenWidth - (screenWidth/3.5f)))/2),  ((screenHeight/3.3f) + screenWidth /7.5f), Color.parseColor("#f85792"), Color.parseColor("#c82871"), TileMode.REPEAT);
	
	//center
	middleShader = new LinearGradient(((screenWidth /2)-(screenWidth/30)), ((screenHeight /2) + (screenWidth/10.0f)) - (screenWidth/9), ((screenWidth /2)-(screenWidth/30)),  ((screenHeight /2) + (screenWidth/10.0f)) + screenWidth /9, Color.parseColor("#10c9ac"), Color.parseColor("#36867f"), TileMode.REPEAT);
	
	lowerMidShader = new LinearGradient(((screenWidth /2)+(screenWidth/25)), (screenHeight /2.25f) - (screenWidth/25), ((screenWidth /2)+(screenWidth/25)),  ((screenHeight /2.25f) + (screenWidth/25)), Color.parseColor("#b9d72c"), Color.parseColor("#73a951"), TileMode.REPEAT);
	
	// The right and left shaders run horizontally: both points share the circle centre's y and sit
	// w/20, one radius, either side of its centre x.
	rightShader = new LinearGradient(((screenWidth)-(screenWidth/4))-(screenWidth/20), (screenHeight /1.85f), ((screenWidth)-(screenWidth/4))+(screenWidth/20),  (screenHeight /1.85f), Color.parseColor("#abd02b"), Color.parseColor("#68a513"), TileMode.REPEAT);
	
	leftShader = new LinearGradient(( (screenWidth/4)-(screenWidth/6.8f)) -(screenWidth/20), (screenHeight /3), (screenWidth/4)-(screenWidth/6.8f)+(screenWidth/20),  (screenHeight /3), Color.parseColor("#ffa21e"), Color.parseColor("#ffc92b"), TileMode.REPEAT);
	
	//upper left
	upperLeftShader = new LinearGradient(( (screenWidth/4)+(screenWidth/9)), ((screenHeight /3) - (screenWidth/7.5f)) - (screenWidth/14), ( (screenWidth/4)+(screenWidth/9)),  ((screenHeight /3)-(screenWidth/7.5f)) + (screenWidth/14), Color.parseColor("#ffb323"), Color.parseColor("#f19506"), TileMode.REPEAT);
	
	//lower left
	lowerLeftShader = new LinearGradient(( (screenWidth/4)-(screenWidth/16)), ((screenHeight /3) + (screenWidth/6.5f)), ( (screenWidth/4)+(screenWidth/16)),  ((screenHeight /3)+(screenWidth/6.5f)), Color.parseColor("#ff9506"), Color.parseColor("#ffb323"), TileMode.REPEAT);
	
	//lower center
	lowerCenterShader = new LinearGradient(( (((screenWidth)/2)  - (screenWidth/11)-(screenWidth/8))), ((screenHeight /2) + (screenWidth/10.0f)) - (screenWidth/25), ( (((screenWidth)/2)- (screenWidth/11))),  ((screenHeight /2)+(screenWidth/10.0f)-(screenWidth/25)), Color.parseColor("#16b6e8"), Color.parseColor("#005075"), TileMode.REPEAT);
	
	//top far right
	farRightShader = new LinearGradient(( ((screenWidth)-(screenWidth/3.7f))), (((screenHeight /3.3f) - (screenWidth/9.5f)) - (screenWidth/35)), (((screenWidth)-(screenWidth/3.7f))),  (((screenHeight /3.3f) - (screenWidth/9.5f)) + (screenWidth/35)), Color.parseColor("#f64885"), Color.parseColor("#b82a67"), TileMode.REPEAT);
	
	//right upper
	upperRightShader = new LinearGradient(( ((screenWidth)-(screenWidth/4.5f)-(screenWidth/50))), ((screenHeight /3.2f) - (screenWidth/6.0f)), (((screenWidth)-(screenWidth/4.5f)+(screenWidth/50))),  (((screenHeight /3.2f) - (screenWidth/6.0f))), Color.parseColor("#ec4e1e"), Color.parseColor("#ff9439"), TileMode.REPEAT);
	
	//right edge upper
	rightEdgeShader = new LinearGradient(( ((screenWidth)-(screenWidth/5.5f))), (((screenHeight /3.2f) - (screenWidth/5.0f))-(screenWidth/70)), (((screenWidth)-(screenWidth/5.5f))),  (((screenHeight /3.2f) - (screenWidth/5.0f)) + (screenWidth/70)), Color.parseColor("#f2b926"), Color.parseColor("#fe9605"), TileMode.REPEAT);
	
	
	//bottom center
	 bottomShader = new LinearGradient(( ((screenWidth/2)  - (screenWidth/40))), (((screenHeight /2) + (screenWidth/10f)) + (screenWidth/5.5f)), (((screenWidth/2)  + (screenWidth/40))),  (((screenHeight /2) + (screenWidth/10f)) + (screenWidth/5.5f)), Color.parseColor("#76ba31"), Color.parseColor("#d8e750"), TileMode.REPEAT);
	 
	//lowest left edge
		 lowerLeftEdgeShader = new LinearGradient(( ((screenWidth/4)  - (screenWidth/30))), (((screenHeight /2) + (screenWidth/10f)) - (screenWidth/12)), (((screenWidth/4)  + (screenWidth/30))),  (((screenHeight /2) + (screenWidth/10f)) - (screenWidth/12)), Color.parseColor("#3cc4b6"), Color.parseColor("#2b736c"), TileMode.REPEAT);
		 
	//left edge
		 leftEdgeShader = new LinearGradient(( (screenWidth/4) ), (((screenHeight /2) + (screenWidth/10f) - (screenWidth/20))), (((screenWidth/4))),  (((screenHeight /2) + (screenWidth/10f) - (screenWidth/20))), Color.parseColor("#c4de27"), Color.parseColor("#6ba455"), TileMode.REPEAT);
		 
	//far left
		 farLeftShader = new LinearGradient(( (screenWidth/8) ), (((screenHeight /3) + (screenWidth/7f)) -(screenWidth/25)), (((screenWidth/8))),  (((screenHeight /3) + (screenWidth/7f)) + (screenWidth/25)), Color.parseColor("#ff5fa0"), Color.parseColor("#d0307a"), TileMode.REPEAT);
	
	//left top 
		 topFarLeftShader = new LinearGradient(( (screenWidth/16) - (screenWidth/50)), (((screenHeight /3) + (screenWidth/7f))), (((screenWidth/16)  + (screenWidth/50))),  (((screenHeight /3) + (screenWidth/7f))), Color.parseColor("#ec4e1e"), Color.parseColor("#ff9439"), TileMode.REPEAT);
	
	//upper mid left
	upperMidShader = new LinearGradient(((screenWidth /4) + (screenWidth/11)) - (screenWidth/25) , (screenHeight /3) - (screenWidth/4.5f), ((screenWidth /4) + (screenWidth/11)) + (screenWidth/25),  (screenHeight /3) - (screenWidth/4.5f), Color.parseColor("#f0508b"), Color.parseColor("#da3853"), TileMode.REPEAT);
	
	// Horizontal gradient across the small circle drawn at (w/4 + w/6.2, h/3 - w/4.5) with radius
	// w/40, one radius (w/40) either side of its centre.
	upperRightEdgeShader = new LinearGradient(((screenWidth /4) + (screenWidth/6.2f)) - (screenWidth/40) , (screenHeight /3) - (screenWidth/4.5f), ((screenWidth /4) + (screenWidth/6.2f)) + (screenWidth/40),  (screenHeight /3) - (screenWidth/4.5f), Color.parseColor("#36867f"), Color.parseColor("#10c9ac"), TileMode.REPEAT);
	 
	// inner centre-left circle 
	 startColor = Color.parseColor("#f24c00");
	 // The inner pair is the outer centre-left pair reversed, so the inner disc shades the
	 // opposite way from the ring around it; GradientCycler keeps this by swapping the chosen
	 // pair.
	 endColor = Color.parseColor("#fe7e00");
	
	  // The gradient spans the inner centre-left circle from top to bottom, like the other circles.
	  centerLeftInnerShader = new LinearGradient((screenWidth /2 - (screenWidth/11)), ((screenHeight /2.5f) - (screenWidth/ 10.0f)), (screenWidth /2 - (screenWidth/11)),  ((screenHeight/2.5f) + screenWidth /10.0f), startColor, endColor, TileMode.REPEAT);
	
	
	
	// Every paint is anti-aliased and takes its matching shader, which then supplies the fill
	// colour; the four digit-circle paints are the ones whose shaders GradientCycler later swaps.
	topLeftPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	topLeftPaint.setShader(topLeftShader);
	
	centerLeftPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	centerLeftPaint.setShader(centerLeftShader);
	
	centerRightPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	centerRightPaint.setShader(centerRightShader);
	
	topRightPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	topRightPaint.setShader(topRightShader);
	
	textPaintLarge = new Paint(Paint.ANTI_ALIAS_FLAG);
	// Digit sizes scale with width: w/5 for the "2", "0" and "5", and w/6 for the "1", which sits
	// on the smaller centre-right circle (radius w/8.5 against w/7.5).
	textPaintLarge.setTextSize(screenWidth/5);
	textPaintLarge.setColor(Color.WHITE);
	
	textPaintSmall = new Paint(Paint.ANTI_ALIAS_FLAG);
	textPaintSmall.setTextSize(screenWidth/6);
	textPaintSmall.setColor(Color.WHITE);
	
	
	topCenterPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	topCenterPaint.setShader(topCenterShader);
	
	middlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	middlePaint.setShader(middleShader);
	
	lowerMidPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	lowerMidPaint.setShader(lowerMidShader);
	
	rightPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	rightPaint.setShader(rightShader);
	 leftPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	leftPaint.setShader(leftShader);
	
	//upper left
	upperLeftPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	upperLeftPaint.setShader(upperLeftShader);
	
	//lower left
	lowerLeftPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	lowerLeftPaint.setShader(lowerLeftShader);
	
	//lower center
	lowerCenterPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	lowerCenterPaint.setShader(lowerCenterShader);
	
	
	//solid blue lower center 
	solidBluePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	solidBluePaint.setColor(Color.parseColor("#26649d"));
	
	
	//solid orange right top
	solidOrangePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	solidOrangePaint.setColor(Color.parseColor("#f19506"));
	
	//far right top 
	farRightPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	farRightPaint.setShader(farRightShader);
	
	//right edge
	upperRightPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	upperRightPaint.setShader(upperRightShader);
	
	//right edge
	rightEdgePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	rightEdgePaint.setShader(rightEdgeShader);
	
	//solid cyan right 
	solidCyanPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	solidCyanPaint.setColor(Color.parseColor("#1a7ab6"));
	
	//bottom center 
	bottomPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	bottomPaint.setShader(bottomShader);
	
	//solid amber bottom center  
	solidAmberPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	solidAmberPaint.setColor(Color.parseColor("#e78b04"));
	
	//lowest left edge 
	lowerLeftEdgePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	lowerLeftEdgePaint.setShader(lowerLeftEdgeShader);
	
	//left edge 
	leftEdgePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	leftEdgePaint.setShader(leftEdgeShader);
	
	//solid yellow left  
	solidYellowPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	solidYellowPaint.setColor(Color.parseColor("#fca325"));
	
	//far left paint   
	farLeftPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	farLeftPaint.setShader(farLeftShader);
	
	//top far left paint   
	topFarLeftPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	topFarLeftPaint.setShader(topFarLeftShader);
	
	//far left paint   
	solidOrangeRedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	solidOrangeRedPaint.setColor(Color.parseColor("#fe9605"));
	
	upperMidPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	upperMidPaint.setShader(upperMidShader);
	
	upperRightEdgePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	upperRightEdgePaint.setShader(upperRightEdgeShader);

	// inner centre-left shader 
	
	centerLeftInnerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	centerLeftInnerPaint.setShader(centerLeftInnerShader);

	shadowPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	shadowPaint.setColor(Color.parseColor("#2c000000"));
	
	
	//GRADIENT COLORS
	colorSets = new GradientColors[4];
	colorSets[0] =new GradientColors(this, Color.parseColor("#f6b529"),  Color.parseColor("#ff9301"));
	colorSets[1] =new GradientColors(this, Color.parseColor("#fe7e00"),  Color.parseColor("#f24c00"));
	colorSets[2] =new GradientColors(this, Color.parseColor("#9cca36"),  Color.parseColor("#5b9c0a"));
	colorSets[3] =new GradientColors(this, Color.parseColor("#0cb0e3"),  Color.parseColor("#0d2871"));
	
	}
	
	/**
	 * Must be set through setOnRotateUpdate before the first tap lands on the "0" circle, because
	 * onTouchEvent calls it without a null check; setTorchUpdate never calls it.
	 */
	public RotateListener rotateListener;
	
	public final void setOnRotateUpdate(RotateListener rotateListener)
	{
		this.rotateListener = rotateListener;
	}
	
	/**
	 * Paints back to front: each line is drawn before its circle, so the circle covers the line's
	 * lower end, and each digit is drawn after its circle, so it sits on top. The fixed
	 * coordinates must match the shader geometry in the constructor and in GradientCycler, or a
	 * gradient would sit offset from its circle.
	 */
	@Override
	protected final void onDraw(Canvas canvas)
	{
	
		canvas.drawLine(screenWidth/4, 0, screenWidth/4, screenHeight/3, linePaint);
		
		canvas.drawCircle((screenWidth-(screenWidth/3.7f)), (screenHeight /3.3f)-(screenWidth/9.5f), (screenWidth/35), farRightPaint);
		
		
		canvas.drawLine((screenWidth - screenWidth/3.5f) , 0, (screenWidth -screenWidth/3.5f) , (screenHeight/2.5f) , linePaint);
		

		// Its x is the midpoint of the centre-left and top-right centres, e.g. for w = 720: (295 +
		// 514.29) / 2 ≈ 404.6.
		canvas.drawCircle((((screenWidth /2 - (screenWidth/11)) + (screenWidth - (screenWidth/3.5f)))/2), (screenHeight /3.3f),(screenWidth/7.5f), topCenterPaint);
		
		canvas.drawCircle((screenWidth /4), (screenHeight/3), (screenWidth/7.5f), topLeftPaint);
		
		
		
		// drawText treats x as the left end of the text and y as its baseline, so shifting left
		// and down by w/16 brings the digit roughly onto the circle's centre.
		canvas.drawText("2",  (screenWidth /4) - (screenWidth/16), ((screenHeight/3) + (screenWidth/16)), textPaintLarge);
		
		canvas.drawCircle( ((screenWidth/4) +(screenWidth/9)), (screenHeight/3) - (screenWidth/7.5f), (screenWidth/14), upperLeftPaint);
		
		
		canvas.drawCircle( ((screenWidth/4) +(screenWidth/6.2f)), (screenHeight/3) - (screenWidth/4.5f), (screenWidth/40), upperRightEdgePaint);
		
		
		canvas.drawLine((screenWidth /2) - (screenWidth/11), 0, (screenWidth /2) - (screenWidth/11), (screenHeight/2.5f), linePaint);
		
		
		canvas.drawCircle((screenWidth /2 - (screenWidth/11)), (screenHeight /2.5f), (screenWidth /7.5f),centerLeftPaint);
		
		// The shadow and inner centre-left circle cover the "0" button only while the torch is off.
		if(! torchOn)
		{
			// The shadow is drawn lower (height / 2.4 versus / 2.5) and before the inner centre-left
			// circle, so it shows as an offset shade beneath it.
			canvas.drawCircle((screenWidth /2 - (screenWidth/11)), (screenHeight /2.4f), (screenWidth /10.0f), shadowPaint);
			canvas.drawCircle((screenWidth /2 - (screenWidth/11)), (screenHeight /2.5f), (screenWidth /10.0f), centerLeftInnerPaint);
		}
		
		
		
		
		
		canvas.drawCircle((screenWidth - (screenWidth/3.5f)), (screenHeight /2.5f), (screenWidth /7.5f), topRightPaint);
		
		canvas.drawLine((screenWidth /2) + (screenWidth/7), 0, (screenWidth /2) + (screenWidth/7), (screenHeight/2), linePaint);
		
		canvas.drawText("5", (screenWidth  - (screenWidth/3.5f)) - (screenWidth/16), ((screenHeight /2.5f) + (screenWidth /16)), textPaintLarge);
		
		
		canvas.drawCircle((screenWidth /2) + (screenWidth/7), (screenHeight /2), (screenWidth /8.5f),centerRightPaint);
		
		
		canvas.drawText("0", ( (screenWidth /2 - (screenWidth/11)) - (screenWidth/18)), ((screenHeight /2.5f) + (screenWidth /16)), textPaintLarge);
		canvas.drawText("1", (( (screenWidth /2) + (screenWidth/7)) - (screenWidth/20)), ((screenHeight /2) + (screenWidth /16)), textPaintSmall);
	
		
	
		canvas.drawCircle((screenWidth /2) - (screenWidth/30), (screenHeight /2) + (screenWidth/10.0f),  (screenWidth/9f), middlePaint);
	
	
		canvas.drawCircle(((screenWidth /2)+(screenWidth/25)), (screenHeight /2.25f), (screenWidth/25), lowerMidPaint);
		
		
		canvas.drawCircle(((screenWidth)-(screenWidth/4)), (screenHeight /1.85f), (screenWidth/20), rightPaint);
		
		
		canvas.drawCircle(( (screenWidth/4)-(screenWidth/6.8f)), (screenHeight /3), (screenWidth/20), leftPaint);
		
		
		canvas.drawCircle(( (screenWidth/4)), ((screenHeight /3) + (screenWidth/6.5f)), (screenWidth/16), lowerLeftPaint);
		
		
		canvas.drawCircle(( (screenWidth /2 - (screenWidth/11))-(screenWidth /16)), (screenHeight /2) +(screenWidth /10.0f ) - (screenWidth /25), (screenWidth/16), lowerCenterPaint);
		
		
		canvas.drawCircle(( (screenWidth /2) - (screenWidth/30))-(screenWidth/32), (screenHeight /2) + (screenWidth/10.0f) + (screenWidth/9), (screenWidth/16), solidBluePaint);
		
		
		canvas.drawCircle(( (screenWidth - screenWidth/3.5f) - (screenWidth/20)), (screenHeight /3.3f) - (screenWidth/17), (screenWidth/23), solidOrangePaint);
		
		
		//upper right edge 
		canvas.drawCircle(( (screenWidth - screenWidth/4.5f) ), (screenHeight /3.2f) - (screenWidth/6f), (screenWidth/50), upperRightPaint);
		
		//right edge 
		canvas.drawCircle(( (screenWidth - screenWidth/5.5f)), (screenHeight /3.2f) - (screenWidth /5.0f), (screenWidth/70), rightEdgePaint);
		
		//solid cyan bottom right 

		canvas.drawCircle(( (screenWidth -  (screenWidth /4))), (screenHeight /1.75f) , (screenWidth/40), solidCyanPaint);
		
		canvas.drawCircle(( (screenWidth -  (screenWidth /3.6f))), (screenHeight /1.65f) , (screenWidth/60), solidCyanPaint);
		
		//bottom center 
		canvas.drawCircle(( (screenWidth /2)), (screenHeight /2) + (screenWidth/10.0f) + (screenWidth /5.5f) , (screenWidth/40), bottomPaint);
	
		canvas.drawCircle(( (screenWidth /2)), (screenHeight /2) + (screenWidth/10.0f) + (screenWidth /4.4f) , (screenWidth/60), solidAmberPaint);
		
		//lower left edge
		canvas.drawCircle(( (screenWidth /4) ), (screenHeight /2) + (screenWidth/10.0f) - (screenWidth/12), (screenWidth/30), lowerLeftEdgePaint);
		
		//left edge
		canvas.drawCircle(( (screenWidth /5.5f) ), (screenHeight /2) + (screenWidth/10f) - (screenWidth/20), (screenWidth/40), leftEdgePaint);
		
		//left edge
		canvas.drawCircle(( (screenWidth /7) ), (screenHeight /2) + (screenWidth/10f) - (screenWidth/40), (screenWidth/60), solidYellowPaint);
		
		
		//far left
		canvas.drawCircle(( (screenWidth /8) ), (screenHeight /3) + (screenWidth/7f), (screenWidth/25), farLeftPaint);
		
		
	//top	left 
		canvas.drawCircle(( (screenWidth /16) ), (screenHeight /3) + (screenWidth/7f), (screenWidth/50), topFarLeftPaint);
		
		canvas.drawCircle(( (screenWidth /30) ), (screenHeight /3) + (screenWidth/8f), (screenWidth/70), solidOrangeRedPaint);
		
		//upper mid left
		canvas.drawCircle((screenWidth /4) + (screenWidth/11), (screenHeight /3) - (screenWidth/4.5f), (screenWidth/25), upperMidPaint);
		
		// The cycler is started here rather than in the tap handler, so both hit taps and
		// setTorchUpdate start it through the invalidate they trigger; checking animating keeps
		// repeated draws, including those the cycler itself requests, from starting a second
		// thread.
		if(torchOn)
		{
			if(! animating)
			{
				animating = true;
				random = new Random();
				new Thread(new GradientCycler(this)).start();
			}
			
		
		}
		else
		{
			// Clearing the flag ends the cycler loop after its current pass; the paints keep the
			// last shaders it installed, so the digit circles keep those colours.
			animating = false;
		}
	}


@Override
public final boolean onTouchEvent(MotionEvent event) 
{

	float eventX = event.getX();
	float eventY = event.getY();
	// Euclidean distance from the touch to the centre of the "0" circle, (w/2 - w/11, h/2.5).
	float radius = FloatMath.sqrt( (float) (Math.pow(((screenWidth /2 - (screenWidth/11)))-eventX,2)+Math.pow((screenHeight /2.5f)-eventY,2)));
	
	// Combines a radius check with a cut-off below the circle, e.g. at 720 x 1280 the centre is
	// (295, 512), and a tap counts within 147 px and above y = 640 while the torch is off, and
	// within 247 px and above y = 740 while it is on.
	if(radius < dialRadius + radiusBoost && eventY< (screenHeight/2) + radiusBoost)
	{
		if(torchOn)
		{ 
			// Stopping tears down MusicPlayer's shared player (stop, release, then null) so that a
			// later play begins afresh; any exception there is swallowed and the toggle still goes
			// ahead.
			rotateListener.onRotateStop();
			
			if(MusicPlayer.player != null)
			{
				try {
						MusicPlayer.player.stop();
						MusicPlayer.player.release();
						MusicPlayer.player = null;
					} 
				catch (Exception e) {} 
			}
			
		}
		else
		{
			MusicPlayer.play(activity, R.raw.new_yr_sound);
			rotateListener.onRotateStart();
		}
			// torchOn flips only after the branch above has acted on its old value; the new value
			// then sets radiusBoost for the next tap.
			torchOn = !torchOn;
			
			Log.e("touched", "touch");
			if(torchOn)
			{
				radiusBoost = 100;
			}
			else
			{
				radiusBoost =0;
			}
			// Schedules onDraw, which covers or uncovers the "0" circle and starts or stops the
			// colour cycler.
			invalidate();
		
	}
	else
	{
		// The hint appears at most once per five seconds: the flag is cleared here and a
		// CooldownTask thread sets it again.
		if(tapAllowed)
		{
			tapAllowed = false;
			Toast.makeText(activity, " Please tap on the zero ", Toast.LENGTH_SHORT).show();
			new Thread(new CooldownTask(this)).start();
		}
	}
	 
	// Returning false leaves the event unconsumed, so Android sends this view no further events of
	// the gesture after ACTION_DOWN; each tap therefore acts once, on its down event.
	return false;
}


/**
 * Sets the torch to a given state instead of toggling it; the sound handling follows shouldBeOn
 * without comparing it to the current torchOn, and the RotateListener is not notified.
 */
@Override
public final void setTorchUpdate(boolean shouldBeOn)
{
	if(shouldBeOn)
	{
		
			MusicPlayer.play(activity, R.raw.new_yr_sound);
	
		
	}
	else
	{
		
		// Same teardown as in onTouchEvent: the shared player is stopped, released and cleared,
		// and any exception is swallowed.
		if(MusicPlayer.player != null)
		{
			try {
					MusicPlayer.player.stop();
					MusicPlayer.player.release();
					MusicPlayer.player = null;
				} 
			catch (Exception e) {} 
		}
		
	}
	torchOn = shouldBeOn;
	// The stop tap's larger area follows the torch however it was switched.
	if(torchOn)
	{
		radiusBoost = 100;
	}
	else
	{
		radiusBoost =0;
	}
	// The next onDraw applies the new state and starts or stops the colour cycler exactly as it
	// does after a tap.
	invalidate();
	
}


}
