/*
 * Draws a full-screen animated disco scene: a solid background color, 40 small stars that fly
 * outward from a point near the middle, a second slower wave of 40 more, 11 fixed big stars, and a
 * disco image painted over the middle. The constructor measures the display, decodes every bitmap
 * once, places all moving stars at one shared start point and starts a background thread. That
 * thread sleeps about a millisecond per tick, requests a redraw each tick, and every 101 ticks
 * swaps in a random color scheme and flips the fixed stars between two sizes. Each onDraw call
 * advances every moving star by one step, restarts a wave once its marker star leaves the screen,
 * and paints the layers back to front. The color, disco and fixed-star bitmap fields are written
 * by the thread and read during drawing.
 */
package app.core;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.WindowManager;

import com.bridelio.crazyflash.R;

import java.util.Random;

/**
 * A View that runs its own animation clock; it takes the activity and its WindowManager because
 * the whole scene is laid out from the display size rather than from the view's measured size.
 */
public final class DiscoView extends View {

    /**
     * Solid color filled at the start of each frame; set by applyColorScheme, which the color
     * thread calls, so it can change between any two frames.
     */
    private int backgroundColor;
    /**
     * Disco bitmap drawn last over the middle; always chosen together with backgroundColor as one
     * of the eight decoded disco bitmaps.
     */
    private Bitmap backgroundBitmap;
    /**
     * Used only by the color thread, to pick the next scheme index from 0 to 7.
     */
    private Random random = new Random();
    /**
     * Shared anti-aliased Paint for every star draw; the disco is drawn with a fresh Paint
     * instead.
     */
    private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Created with the view and started in the constructor, so redraw requests begin as soon as
     * the view is built, before it is attached.
     */
    private ColorCycleThread colorCycleThread = new ColorCycleThread();
    /**
     * Display size in pixels, read once in the constructor; bitmap sizes, star layout and the
     * off-screen tests all use these values.
     */
    private int screenHeight, screenWidth;
    /**
     * Start point for every moving star, stored as the top-left corner at which a small star
     * appears centered on a spot slightly above the screen middle.
     */
    private int centerX, centerY;
    private int colorIndex;
    /**
     * Previous scheme index; starts at 0, matching the scheme applied in the constructor, so the
     * first pick also tries to avoid scheme 0.
     */
    private int lastColorIndex;
    /**
     * Per-frame step in pixels; 0 until the first onDraw ends, then set to 1 at the end of every
     * frame and bumped to 2 at the start of the next, so every frame after the first moves stars
     * by a base step of 2.
     */
    private float speed;

    /**
     * Eight disco variants, one per color scheme, each decoded into the same square box half the
     * screen width wide.
     */
    private Bitmap redDisco;
    private Bitmap blueDisco;
    private Bitmap yellowDisco;
    private Bitmap violetDisco;
    private Bitmap greenDisco;
    private Bitmap pinkDisco;
    private Bitmap orangeDisco;
    private Bitmap darkBlueDisco;
    /**
     * Small star used for all 80 moving stars and for the fixed stars' small state.
     */
    private Bitmap starBitmap;
    /**
     * Larger star in a box a tenth of the screen height, swapped in for the fixed stars on every
     * other color change.
     */
    private Bitmap bigStarBitmap;
    /**
     * Bitmap the 11 fixed stars are drawn with; written by the color thread, read by onDraw.
     */
    private Bitmap currentStarBitmap;

    /**
     * Moving-star coordinates; each X pairs with the Y it is drawn with in onDraw, not with the Y
     * of the same number, so starX20 goes with starY1. Both halves start at the start point and
     * only the axes that onDraw changes ever move.
     */
    private float starX1, starX2, starX3, starX4, starX5, starX6, starX7, starX10;
    private float starX11, starX12, starX13, starX14, starX15, starX16, starX17, starX18;
    private float starX19, starX20, starX21, starX22, starX23, starX24, starX25, starX26;
    private float starX27, starX28, starX29, starX30, starX31, starX32, starX33, starX34;
    private float starX35, starX36, starX37, starX38, starX39, starX40, starX41, starX42;

    private float starY1, starY2, starY3, starY4, starY5, starY6, starY7, starY8;
    private float starY9, starY10, starY11, starY12, starY13, starY14, starY15, starY16;
    private float starY17, starY18, starY19, starY20, starY21, starY22, starY23, starY24;
    private float starY25, starY26, starY27, starY28, starY29, starY30, starY31, starY32;
    private float starY33, starY34, starY35, starY36, starY37, starY38, starY39, starY40;

    /**
     * Fixed-star spots; the reset sets them to the start point, but onDraw overwrites most of them
     * with screen-fraction positions every frame.
     */
    private float bigStarX1, bigStarX2, bigStarX3, bigStarX4, bigStarX5, bigStarX6;
    private float bigStarX7, bigStarX8, bigStarX9, bigStarX10, bigStarX11;

    private float bigStarY1, bigStarY2, bigStarY3, bigStarY4, bigStarY6, bigStarY7;
    private float bigStarY8, bigStarY9, bigStarY10, bigStarY11, bigStarY12;

    /**
     * Second wave of moving stars, paired by draw call like the first; it moves at half the first
     * wave's rates and restarts on its own test.
     */
    private float pieceX1, pieceX2, pieceX3, pieceX4, pieceX5, pieceX6, pieceX7, pieceX8;
    private float pieceX9, pieceX10, pieceX11, pieceX12, pieceX13, pieceX14, pieceX15, pieceX16;
    private float pieceX17, pieceX18, pieceX19, pieceX20, pieceX21, pieceX22, pieceX23, pieceX24;
    private float pieceX25, pieceX26, pieceX27, pieceX28, pieceX29, pieceX30, pieceX31, pieceX32;
    private float pieceX33, pieceX34, pieceX35, pieceX36, pieceX37, pieceX38, pieceX39, pieceX40;

    private float pieceY1, pieceY2, pieceY3, pieceY4, pieceY5, pieceY6, pieceY7, pieceY8;
    private float pieceY9, pieceY10, pieceY11, pieceY12, pieceY13, pieceY14, pieceY15, pieceY16;
    private float pieceY17, pieceY18, pieceY19, pieceY20, pieceY21, pieceY22, pieceY23, pieceY24;
    private float pieceY25, pieceY26, pieceY27, pieceY28, pieceY29, pieceY30, pieceY31, pieceY32;
    private float pieceY33, pieceY34, pieceY35, pieceY36, pieceY37, pieceY38, pieceY39, pieceY40;

    /**
     * Sets up everything drawing needs in one pass. Order matters: centerX and centerY need
     * starBitmap's size, and both reset methods need the final center values.
     */
    public DiscoView(FragmentActivity activity, WindowManager windowmanager) {
        super(activity);

        // Example used below: a 1080 x 1920 display gives centerX 540 before the star offset.
        screenWidth = windowmanager.getDefaultDisplay().getWidth();
        screenHeight = windowmanager.getDefaultDisplay().getHeight();
        centerX = screenWidth / 2;
        // The start point sits a twenty-fifth of the height above the middle: 960 - 76 = 884 on a
        // 1920-high screen, since 1920 / 25 drops the fraction of 76.8.
        centerY = (screenHeight / 2) - (screenHeight / 25);
        colorCycleThread.start();
        // Each disco is decoded into a square box half the screen width wide, for example 540 x
        // 540 on a 1080-wide screen.
        redDisco = BitmapUtils.decodeScaledResource(activity, R.drawable.disco_red, screenWidth / 2, screenWidth / 2, BitmapUtils.ScaleType.CENTER);
        blueDisco = BitmapUtils.decodeScaledResource(activity, R.drawable.disco_blue, screenWidth / 2, screenWidth / 2, BitmapUtils.ScaleType.CENTER);
        yellowDisco = BitmapUtils.decodeScaledResource(activity, R.drawable.disco_yellow, screenWidth / 2, screenWidth / 2, BitmapUtils.ScaleType.CENTER);
        violetDisco = BitmapUtils.decodeScaledResource(activity, R.drawable.disco_voilet, screenWidth / 2, screenWidth / 2, BitmapUtils.ScaleType.CENTER);
        greenDisco = BitmapUtils.decodeScaledResource(activity, R.drawable.disco_green, screenWidth / 2, screenWidth / 2, BitmapUtils.ScaleType.CENTER);
        pinkDisco = BitmapUtils.decodeScaledResource(activity, R.drawable.disco_pink, screenWidth / 2, screenWidth / 2, BitmapUtils.ScaleType.CENTER);
        orangeDisco = BitmapUtils.decodeScaledResource(activity, R.drawable.disco_orange, screenWidth / 2, screenWidth / 2, BitmapUtils.ScaleType.CENTER);
        darkBlueDisco = BitmapUtils.decodeScaledResource(activity, R.drawable.disco_darkblue, screenWidth / 2, screenWidth / 2, BitmapUtils.ScaleType.CENTER);
        // Star boxes scale with screen height: 1920 / 15 = 128 for the small star and 1920 / 10 =
        // 192 for the big one.
        starBitmap = BitmapUtils.decodeScaledResource(activity, R.drawable.star, screenHeight / 15, screenHeight / 15, BitmapUtils.ScaleType.CENTER);
        bigStarBitmap = BitmapUtils.decodeScaledResource(activity, R.drawable.star, screenHeight / 10, screenHeight / 10, BitmapUtils.ScaleType.CENTER);
        // Fixed stars start small; the thread's first toggle makes them big.
        currentStarBitmap = starBitmap;
        // Bitmaps are drawn from their top-left corner, so subtracting half the star size makes a
        // star drawn at the center fields sit centered on the start point; a 128 px star moves
        // centerX from 540 to 476 and centerY from 884 to 820.
        centerX = centerX - (starBitmap.getWidth() / 2);
        centerY = centerY - (starBitmap.getHeight() / 2);
        // Runs after the center shift so every moving star begins at the adjusted point.
        resetStarPositions();
        resetPiecePositions();
        // Scheme 0 gives the first background, which is also lastColorIndex's start value.
        applyColorScheme(0);
    }

    /**
     * Puts every moving star of the first wave, and the fixed-star fields, back at the start point
     * so a new burst spreads from the middle. Called from the constructor and from onDraw when the
     * first wave's marker star leaves the screen.
     */
    private void resetStarPositions() {
        starX1 = centerX;
        starX19 = centerX;
        starX20 = centerX;
        starX21 = centerX;
        starX22 = centerX;
        starX2 = centerX;
        starX3 = centerX;
        starX4 = centerX;
        starX5 = centerX;
        starX6 = centerX;
        starX7 = centerX;
        starX23 = centerX;
        starX24 = centerX;
        starX25 = centerX;
        starX26 = centerX;
        starX27 = centerX;
        starX10 = centerX;
        starX11 = centerX;
        starX28 = centerX;
        starX12 = centerX;
        starX13 = centerX;
        starX29 = centerX;
        starX30 = centerX;
        starX31 = centerX;
        starX32 = centerX;
        starX33 = centerX;
        starX34 = centerX;
        starX14 = centerX;
        starX35 = centerX;
        starX15 = centerX;
        starX16 = centerX;
        starX36 = centerX;
        starX17 = centerX;
        starX37 = centerX;
        starX18 = centerX;
        starX38 = centerX;
        starX39 = centerX;
        starX40 = centerX;
        starX41 = centerX;
        starX42 = centerX;
        bigStarX6 = centerX;
        bigStarX7 = centerX;
        bigStarX1 = centerX;
        bigStarX8 = centerX;
        bigStarX2 = centerX;
        bigStarX3 = centerX;
        bigStarX4 = centerX;
        bigStarX9 = centerX;
        bigStarX10 = centerX;
        bigStarX5 = centerX;
        bigStarX11 = centerX;
        starY37 = centerY;
        starY11 = centerY;
        starY1 = centerY;
        starY12 = centerY;
        starY13 = centerY;
        starY14 = centerY;
        starY15 = centerY;
        starY4 = centerY;
        starY16 = centerY;
        starY17 = centerY;
        starY7 = centerY;
        starY18 = centerY;
        starY8 = centerY;
        starY2 = centerY;
        starY9 = centerY;
        starY3 = centerY;
        starY5 = centerY;
        starY27 = centerY;
        starY6 = centerY;
        starY40 = centerY;
        starY28 = centerY;
        starY29 = centerY;
        starY30 = centerY;
        starY31 = centerY;
        starY32 = centerY;
        starY33 = centerY;
        starY34 = centerY;
        starY35 = centerY;
        starY19 = centerY;
        starY10 = centerY;
        starY20 = centerY;
        starY36 = centerY;
        starY21 = centerY;
        starY22 = centerY;
        starY23 = centerY;
        starY24 = centerY;
        starY38 = centerY;
        starY25 = centerY;
        starY26 = centerY;
        starY39 = centerY;
        bigStarY1 = centerY;
        bigStarY9 = centerY;
        bigStarY10 = centerY;
        bigStarY2 = centerY;
        bigStarY3 = centerY;
        bigStarY11 = centerY;
        bigStarY4 = centerY;
        bigStarY6 = centerY;
        bigStarY12 = centerY;
        bigStarY8 = centerY;
        bigStarY7 = centerY;
    }

    /**
     * Does the same for the second wave only, so the two waves restart independently of each
     * other.
     */
    private void resetPiecePositions() {

        pieceX23 = centerX;
        pieceX24 = centerX;
        pieceX25 = centerX;
        pieceX26 = centerX;
        pieceX27 = centerX;
        pieceX28 = centerX;
        pieceX29 = centerX;
        pieceX1 = centerX;
        pieceX2 = centerX;
        pieceX3 = centerX;
        pieceX4 = centerX;
        pieceX30 = centerX;
        pieceX5 = centerX;
        pieceX6 = centerX;
        pieceX7 = centerX;
        pieceX31 = centerX;
        pieceX8 = centerX;
        pieceX9 = centerX;
        pieceX10 = centerX;
        pieceX11 = centerX;
        pieceX12 = centerX;
        pieceX13 = centerX;
        pieceX14 = centerX;
        pieceX15 = centerX;
        pieceX16 = centerX;
        pieceX17 = centerX;
        pieceX18 = centerX;
        pieceX19 = centerX;
        pieceX20 = centerX;
        pieceX21 = centerX;
        pieceX32 = centerX;
        pieceX33 = centerX;
        pieceX34 = centerX;
        pieceX22 = centerX;
        pieceX35 = centerX;
        pieceX36 = centerX;
        pieceX37 = centerX;
        pieceX38 = centerX;
        pieceX39 = centerX;
        pieceX40 = centerX;
        pieceY11 = centerY;
        pieceY12 = centerY;
        pieceY13 = centerY;
        pieceY14 = centerY;
        pieceY15 = centerY;
        pieceY16 = centerY;
        pieceY17 = centerY;
        pieceY18 = centerY;
        pieceY19 = centerY;
        pieceY20 = centerY;
        pieceY21 = centerY;
        pieceY22 = centerY;
        pieceY23 = centerY;
        pieceY24 = centerY;
        pieceY25 = centerY;
        pieceY26 = centerY;
        pieceY27 = centerY;
        pieceY28 = centerY;
        pieceY29 = centerY;
        pieceY30 = centerY;
        pieceY31 = centerY;
        pieceY32 = centerY;
        pieceY33 = centerY;
        pieceY34 = centerY;
        pieceY35 = centerY;
        pieceY36 = centerY;
        pieceY1 = centerY;
        pieceY2 = centerY;
        pieceY3 = centerY;
        pieceY4 = centerY;
        pieceY5 = centerY;
        pieceY6 = centerY;
        pieceY7 = centerY;
        pieceY8 = centerY;
        pieceY9 = centerY;
        pieceY39 = centerY;
        pieceY40 = centerY;
        pieceY10 = centerY;
        pieceY37 = centerY;
        pieceY38 = centerY;
    }

    /**
     * Advances and draws one frame in layer order: background color, first wave, fixed stars,
     * second wave, then the disco on top, so stars appear to come out from behind it. Each call
     * moves stars by one step, so the pace depends on how often the thread's redraw requests lead
     * to a draw.
     */
    @Override
    protected final void onDraw(Canvas canvas) {
        // speed is 0 only on the very first frame, which draws everything at the start point; on
        // later frames it arrives as 1 and becomes 2 here.
        if (speed != 0)
            speed = speed + 1.0f;

        // Of the two tests only starY11 changes, growing by speed each frame, so the wave restarts
        // when that star passes the bottom edge. From a start Y of 820 on a 1920-high screen at 2
        // px per frame, that takes 551 frames.
        if (starX1 < 0 || starY11 > screenHeight) {
            resetStarPositions();
        }
        // pieceX23 does not move, so the trigger is pieceX29, which grows by a quarter of speed:
        // 0.5 px per frame at a step of 2, so from 476 on a 1080-wide screen it takes 1209 frames.
        if (pieceX23 < 0 || pieceX29 > screenWidth) {
            resetPiecePositions();
        }

        // Each star keeps one fixed direction, and its factor sets its rate. These four move along
        // the axes at the full step: starY37 up, starY11 down, starX20 left and starX21 right.
        starY37 = starY37 - speed;
        starY11 = starY11 + speed;


        starX20 = starX20 - speed;
        starX21 = starX21 + speed;
        // These four pairs move diagonally at half the step on each axis, one pair per quadrant;
        // at a step of 2, starX22 and starY13 each drop by 1 px per frame, moving up and to the
        // left.
        starX22 = starX22 - (speed / 2.0f);
        starY13 = starY13 - (speed / 2.0f);
        starX2 = starX2 - (speed / 2.0f);
        starY14 = starY14 + (speed / 2.0f);
        starX3 = starX3 + (speed / 2.0f);
        starY15 = starY15 + (speed / 2.0f);
        starX4 = starX4 + (speed / 2.0f);
        starY4 = starY4 - (speed / 2.0f);
        // The same four diagonals at a quarter of the step, so these stars trail behind the
        // half-step ones.
        starX5 = starX5 - (speed / 4.0f);
        starY16 = starY16 - (speed / 4.0f);
        starX6 = starX6 - (speed / 4.0f);
        starY17 = starY17 + (speed / 4.0f);
        starX7 = starX7 + (speed / 4.0f);
        starY7 = starY7 + (speed / 4.0f);
        starX23 = starX23 + (speed / 4.0f);
        starY18 = starY18 - (speed / 4.0f);
        // Diagonals again at a third of the step, about 0.67 px per axis per frame at a step of 2.
        starX24 = starX24 - (speed / 3.0f);
        starY8 = starY8 - (speed / 3.0f);
        starX25 = starX25 - (speed / 3.0f);
        starY2 = starY2 + (speed / 3.0f);
        starX26 = starX26 + (speed / 3.0f);
        starY9 = starY9 + (speed / 3.0f);
        starX27 = starX27 + (speed / 3.0f);
        starY3 = starY3 - (speed / 3.0f);
        // Axis-only movers at half and then a third of the step, filling the up, down, left and
        // right directions behind the full-step stars.
        starY5 = starY5 - (speed / 2.0f);
        starY27 = starY27 + (speed / 2.0f);
        starX28 = starX28 - (speed / 2.0f);
        starX12 = starX12 + (speed / 2.0f);
        starY28 = starY28 - (speed / 3.0f);
        starY29 = starY29 + (speed / 3.0f);
        starX30 = starX30 - (speed / 3.0f);
        starX31 = starX31 + (speed / 3.0f);
        // Unequal X and Y rates give shallow angles: X moves 0.5 and Y 0.15 of the step, so at a
        // step of 2 a star goes 1 px sideways and 0.3 px vertically per frame.
        starX32 = starX32 - (speed * 0.5f);
        starY32 = starY32 - (speed * 0.15f);
        starX33 = starX33 - (speed * 0.5f);
        starY33 = starY33 + (speed * 0.15f);
        starX34 = starX34 + (speed * 0.5f);
        starY34 = starY34 + (speed * 0.15f);
        starX14 = starX14 + (speed * 0.5f);
        starY35 = starY35 - (speed * 0.15f);
        // Rates of 0.75 and 0.25 of the step: a slightly steeper angle than the block above and a
        // faster star.
        starX35 = starX35 - (speed * 0.75f);
        starY19 = starY19 - (speed * 0.25f);
        starX15 = starX15 - (speed * 0.75f);
        starY10 = starY10 + (speed * 0.25f);
        starX16 = starX16 + (speed * 0.75f);
        starY20 = starY20 + (speed * 0.25f);
        starX36 = starX36 + (speed * 0.75f);
        starY36 = starY36 - (speed * 0.25f);
        // Rates swapped so these stars travel mostly up and down: 0.15 sideways to 0.5 vertically,
        // then 0.25 sideways to 0.75 vertically.
        starX17 = starX17 - (speed * 0.15f);
        starY21 = starY21 - (speed * 0.5f);
        starX37 = starX37 - (speed * 0.15f);
        starY22 = starY22 + (speed * 0.5f);
        starX18 = starX18 + (speed * 0.15f);
        starY23 = starY23 + (speed * 0.5f);
        starX38 = starX38 + (speed * 0.15f);
        starY24 = starY24 - (speed * 0.5f);
        starX39 = starX39 - (speed * 0.25f);
        starY38 = starY38 - (speed * 0.75f);
        starX40 = starX40 - (speed * 0.25f);
        starY25 = starY25 + (speed * 0.75f);
        starX41 = starX41 + (speed * 0.25f);
        starY26 = starY26 + (speed * 0.75f);
        starX42 = starX42 + (speed * 0.25f);
        starY39 = starY39 - (speed * 0.75f);

        // Fixed spots of the blinking big stars.
        bigStarX6 = screenWidth / 2;
        // Fixed stars are placed by screen fractions, recomputed every frame, which also
        // overwrites the start-point values the reset gave them. On 1080 x 1920, bigStarX1 is 1080
        // - 270 = 810 and bigStarY3 is 1920 - 640 = 1280. bigStarX11 and bigStarY7 are not set
        // here, so that star stays at the start point.
        bigStarY1 = screenHeight / 10;
        bigStarX7 = screenWidth / 10;
        bigStarY9 = screenHeight / 12;
        bigStarX1 = screenWidth - screenWidth / 4;
        bigStarY10 = screenHeight / 4;
        bigStarX8 = screenWidth - screenWidth / 5;
        bigStarY2 = screenHeight / 15;
        bigStarX2 = screenWidth / 15;
        bigStarY3 = screenHeight - screenHeight / 3;
        bigStarX3 = screenWidth / 8;
        bigStarY11 = screenHeight - screenHeight / 8;
        bigStarX4 = screenWidth - screenWidth / 4;
        bigStarY4 = screenHeight - screenHeight / 3;
        bigStarX9 = screenWidth - screenWidth / 5;
        bigStarY6 = screenHeight - screenHeight / 8;
        bigStarX10 = screenWidth / 6;
        bigStarY12 = screenHeight / 4;
        bigStarX5 = screenWidth / 2;
        bigStarY8 = screenHeight - screenHeight / 6;

        // Draw the background.
        canvas.drawColor(backgroundColor);
        // The first wave is drawn after the background fill and before the fixed stars, so a fixed
        // star covers any moving star passing under it.
        canvas.drawBitmap(starBitmap, starX1, starY37, paint);
        canvas.drawBitmap(starBitmap, starX19, starY11, paint);
        canvas.drawBitmap(starBitmap, starX20, starY1, paint);
        canvas.drawBitmap(starBitmap, starX21, starY12, paint);
        canvas.drawBitmap(starBitmap, starX22, starY13, paint);
        canvas.drawBitmap(starBitmap, starX2, starY14, paint);
        canvas.drawBitmap(starBitmap, starX3, starY15, paint);
        canvas.drawBitmap(starBitmap, starX4, starY4, paint);
        canvas.drawBitmap(starBitmap, starX5, starY16, paint);
        canvas.drawBitmap(starBitmap, starX6, starY17, paint);
        canvas.drawBitmap(starBitmap, starX7, starY7, paint);
        canvas.drawBitmap(starBitmap, starX23, starY18, paint);
        canvas.drawBitmap(starBitmap, starX24, starY8, paint);
        canvas.drawBitmap(starBitmap, starX25, starY2, paint);
        canvas.drawBitmap(starBitmap, starX26, starY9, paint);
        canvas.drawBitmap(starBitmap, starX27, starY3, paint);
        canvas.drawBitmap(starBitmap, starX10, starY5, paint);
        canvas.drawBitmap(starBitmap, starX11, starY27, paint);
        canvas.drawBitmap(starBitmap, starX28, starY6, paint);
        canvas.drawBitmap(starBitmap, starX12, starY40, paint);
        canvas.drawBitmap(starBitmap, starX13, starY28, paint);
        canvas.drawBitmap(starBitmap, starX29, starY29, paint);
        canvas.drawBitmap(starBitmap, starX30, starY30, paint);
        canvas.drawBitmap(starBitmap, starX31, starY31, paint);
        canvas.drawBitmap(starBitmap, starX32, starY32, paint);
        canvas.drawBitmap(starBitmap, starX33, starY33, paint);
        canvas.drawBitmap(starBitmap, starX34, starY34, paint);
        canvas.drawBitmap(starBitmap, starX14, starY35, paint);
        canvas.drawBitmap(starBitmap, starX35, starY19, paint);
        canvas.drawBitmap(starBitmap, starX15, starY10, paint);
        canvas.drawBitmap(starBitmap, starX16, starY20, paint);
        canvas.drawBitmap(starBitmap, starX36, starY36, paint);
        canvas.drawBitmap(starBitmap, starX17, starY21, paint);
        canvas.drawBitmap(starBitmap, starX37, starY22, paint);
        canvas.drawBitmap(starBitmap, starX18, starY23, paint);
        canvas.drawBitmap(starBitmap, starX38, starY24, paint);
        canvas.drawBitmap(starBitmap, starX39, starY38, paint);
        canvas.drawBitmap(starBitmap, starX40, starY25, paint);
        canvas.drawBitmap(starBitmap, starX41, starY26, paint);
        canvas.drawBitmap(starBitmap, starX42, starY39, paint);
        // All 11 fixed stars use currentStarBitmap, so they change size together whenever the
        // thread toggles it.
        canvas.drawBitmap(currentStarBitmap, bigStarX6, bigStarY1, paint);
        canvas.drawBitmap(currentStarBitmap, bigStarX7, bigStarY9, paint);
        canvas.drawBitmap(currentStarBitmap, bigStarX1, bigStarY10, paint);
        canvas.drawBitmap(currentStarBitmap, bigStarX8, bigStarY2, paint);
        canvas.drawBitmap(currentStarBitmap, bigStarX2, bigStarY3, paint);
        canvas.drawBitmap(currentStarBitmap, bigStarX3, bigStarY11, paint);
        canvas.drawBitmap(currentStarBitmap, bigStarX4, bigStarY4, paint);
        canvas.drawBitmap(currentStarBitmap, bigStarX9, bigStarY6, paint);
        canvas.drawBitmap(currentStarBitmap, bigStarX10, bigStarY12, paint);
        canvas.drawBitmap(currentStarBitmap, bigStarX5, bigStarY8, paint);
        canvas.drawBitmap(currentStarBitmap, bigStarX11, bigStarY7, paint);

        // The second wave moves at half speed.
        float halfSpeed = speed / 2.0f;
        // Same directions and ratios as the first wave, scaled by halfSpeed, so the axis movers go
        // 1 px per frame at a step of 2.
        pieceY11 = pieceY11 - halfSpeed;
        pieceY12 = pieceY12 + halfSpeed;
        pieceX25 = pieceX25 - halfSpeed;
        pieceX26 = pieceX26 + halfSpeed;
        pieceX27 = pieceX27 - (halfSpeed / 2.0f);
        pieceY15 = pieceY15 - (halfSpeed / 2.0f);
        pieceX28 = pieceX28 - (halfSpeed / 2.0f);
        pieceY16 = pieceY16 + (halfSpeed / 2.0f);
        pieceX29 = pieceX29 + (halfSpeed / 2.0f);
        pieceY17 = pieceY17 + (halfSpeed / 2.0f);
        pieceX1 = pieceX1 + (halfSpeed / 2.0f);
        pieceY18 = pieceY18 - (halfSpeed / 2.0f);
        pieceX2 = pieceX2 - (halfSpeed / 4.0f);
        pieceY19 = pieceY19 - (halfSpeed / 4.0f);
        pieceX3 = pieceX3 - (halfSpeed / 4.0f);
        pieceY20 = pieceY20 + (halfSpeed / 4.0f);
        pieceX4 = pieceX4 + (halfSpeed / 4.0f);
        pieceY21 = pieceY21 + (halfSpeed / 4.0f);
        pieceX30 = pieceX30 + (halfSpeed / 4.0f);
        pieceY22 = pieceY22 - (halfSpeed / 4.0f);
        pieceX5 = pieceX5 - (halfSpeed / 3.0f);
        pieceY23 = pieceY23 - (halfSpeed / 3.0f);
        pieceX6 = pieceX6 - (halfSpeed / 3.0f);
        pieceY24 = pieceY24 + (halfSpeed / 3.0f);
        pieceX7 = pieceX7 + (halfSpeed / 3.0f);
        pieceY25 = pieceY25 + (halfSpeed / 3.0f);
        pieceX31 = pieceX31 + (halfSpeed / 3.0f);
        pieceY26 = pieceY26 - (halfSpeed / 3.0f);
        pieceY27 = pieceY27 - (halfSpeed / 2.0f);
        pieceY28 = pieceY28 + (halfSpeed / 2.0f);
        pieceX10 = pieceX10 - (halfSpeed / 2.0f);
        pieceX11 = pieceX11 + (halfSpeed / 2.0f);
        pieceY31 = pieceY31 - (halfSpeed / 3.0f);
        pieceY32 = pieceY32 + (halfSpeed / 3.0f);
        pieceX14 = pieceX14 - (halfSpeed / 3.0f);
        pieceX15 = pieceX15 + (halfSpeed / 3.0f);
        pieceX16 = pieceX16 - (0.5f * halfSpeed);
        pieceY35 = pieceY35 - (0.15f * halfSpeed);
        pieceX17 = pieceX17 - (0.5f * halfSpeed);
        pieceY36 = pieceY36 + (0.15f * halfSpeed);
        pieceX18 = pieceX18 + (0.5f * halfSpeed);
        pieceY1 = pieceY1 + (0.15f * halfSpeed);
        pieceX19 = pieceX19 + (0.5f * halfSpeed);
        pieceY2 = pieceY2 - (0.15f * halfSpeed);
        pieceX20 = pieceX20 - (0.75f * halfSpeed);
        pieceY3 = pieceY3 - (0.25f * halfSpeed);
        pieceX21 = pieceX21 - (0.75f * halfSpeed);
        pieceY4 = pieceY4 + (0.25f * halfSpeed);
        pieceX32 = pieceX32 + (0.75f * halfSpeed);
        pieceY5 = pieceY5 + (0.25f * halfSpeed);
        pieceX33 = pieceX33 + (0.75f * halfSpeed);
        pieceY6 = pieceY6 - (0.25f * halfSpeed);
        pieceX34 = pieceX34 - (0.15f * halfSpeed);
        pieceY7 = pieceY7 - (0.5f * halfSpeed);
        pieceX22 = pieceX22 - (0.15f * halfSpeed);
        pieceY8 = pieceY8 + (0.5f * halfSpeed);
        pieceX35 = pieceX35 + (0.15f * halfSpeed);
        pieceY9 = pieceY9 + (0.5f * halfSpeed);
        pieceX36 = pieceX36 + (0.15f * halfSpeed);
        pieceY39 = pieceY39 - (0.5f * halfSpeed);
        pieceX37 = pieceX37 - (0.25f * halfSpeed);
        pieceY40 = pieceY40 - (0.75f * halfSpeed);
        pieceX38 = pieceX38 - (0.25f * halfSpeed);
        pieceY10 = pieceY10 + (0.75f * halfSpeed);
        pieceX39 = pieceX39 + (0.25f * halfSpeed);
        pieceY37 = pieceY37 + (0.75f * halfSpeed);
        pieceX40 = pieceX40 + (0.25f * halfSpeed);
        pieceY38 = pieceY38 - (0.75f * halfSpeed);
        // Drawn after the fixed stars, so this slower wave passes over them.
        canvas.drawBitmap(starBitmap, pieceX23, pieceY11, paint);
        canvas.drawBitmap(starBitmap, pieceX24, pieceY12, paint);
        canvas.drawBitmap(starBitmap, pieceX25, pieceY13, paint);
        canvas.drawBitmap(starBitmap, pieceX26, pieceY14, paint);
        canvas.drawBitmap(starBitmap, pieceX27, pieceY15, paint);
        canvas.drawBitmap(starBitmap, pieceX28, pieceY16, paint);
        canvas.drawBitmap(starBitmap, pieceX29, pieceY17, paint);
        canvas.drawBitmap(starBitmap, pieceX1, pieceY18, paint);
        canvas.drawBitmap(starBitmap, pieceX2, pieceY19, paint);
        canvas.drawBitmap(starBitmap, pieceX3, pieceY20, paint);
        canvas.drawBitmap(starBitmap, pieceX4, pieceY21, paint);
        canvas.drawBitmap(starBitmap, pieceX30, pieceY22, paint);
        canvas.drawBitmap(starBitmap, pieceX5, pieceY23, paint);
        canvas.drawBitmap(starBitmap, pieceX6, pieceY24, paint);
        canvas.drawBitmap(starBitmap, pieceX7, pieceY25, paint);
        canvas.drawBitmap(starBitmap, pieceX31, pieceY26, paint);
        canvas.drawBitmap(starBitmap, pieceX8, pieceY27, paint);
        canvas.drawBitmap(starBitmap, pieceX9, pieceY28, paint);
        canvas.drawBitmap(starBitmap, pieceX10, pieceY29, paint);
        canvas.drawBitmap(starBitmap, pieceX11, pieceY30, paint);
        canvas.drawBitmap(starBitmap, pieceX12, pieceY31, paint);
        canvas.drawBitmap(starBitmap, pieceX13, pieceY32, paint);
        canvas.drawBitmap(starBitmap, pieceX14, pieceY33, paint);
        canvas.drawBitmap(starBitmap, pieceX15, pieceY34, paint);
        canvas.drawBitmap(starBitmap, pieceX16, pieceY35, paint);
        canvas.drawBitmap(starBitmap, pieceX17, pieceY36, paint);
        canvas.drawBitmap(starBitmap, pieceX18, pieceY1, paint);
        canvas.drawBitmap(starBitmap, pieceX19, pieceY2, paint);
        canvas.drawBitmap(starBitmap, pieceX20, pieceY3, paint);
        canvas.drawBitmap(starBitmap, pieceX21, pieceY4, paint);
        canvas.drawBitmap(starBitmap, pieceX32, pieceY5, paint);
        canvas.drawBitmap(starBitmap, pieceX33, pieceY6, paint);
        canvas.drawBitmap(starBitmap, pieceX34, pieceY7, paint);
        canvas.drawBitmap(starBitmap, pieceX22, pieceY8, paint);
        canvas.drawBitmap(starBitmap, pieceX35, pieceY9, paint);
        canvas.drawBitmap(starBitmap, pieceX36, pieceY39, paint);
        canvas.drawBitmap(starBitmap, pieceX37, pieceY40, paint);
        canvas.drawBitmap(starBitmap, pieceX38, pieceY10, paint);
        canvas.drawBitmap(starBitmap, pieceX39, pieceY37, paint);
        canvas.drawBitmap(starBitmap, pieceX40, pieceY38, paint);
        // The disco goes last, over every star. Adding back half the star size cancels the
        // constructor's shift, so its left edge lands at half the screen width minus half the
        // disco width, 540 - 270 = 270 in the example; redDisco's size stands for whichever disco
        // is current, as all are decoded to the same box.
        canvas.drawBitmap(backgroundBitmap, centerX - (redDisco.getWidth() / 2 - starBitmap.getWidth() / 2),
                centerY - (redDisco.getHeight() / 2 - starBitmap.getHeight() / 2), new Paint());
        // Setting it here rather than at the top is what makes speed 1 when the next frame starts,
        // where it becomes 2; only the first frame ever sees 0.
        speed = 1.0f;
    }

    /**
     * Sets the background color and its matching disco for an index; each of 0 to 7 has a pair,
     * and any other index leaves the current pair unchanged. Called once from the constructor and
     * afterwards from the color thread.
     */
    private void applyColorScheme(int scheme) {
        switch (scheme) {
            case 0:
                backgroundColor = Color.parseColor("#00b8c1");
                backgroundBitmap = blueDisco;
                return;
            case 1:
                backgroundColor = Color.parseColor("#d61e16");
                backgroundBitmap = redDisco;
                return;
            case 2:
                backgroundColor = Color.parseColor("#e4cb25");
                backgroundBitmap = yellowDisco;
                return;
            case 3:
                backgroundColor = Color.parseColor("#a52bff");
                backgroundBitmap = violetDisco;
                return;
            case 4:
                backgroundColor = Color.parseColor("#002b56");
                backgroundBitmap = darkBlueDisco;
                return;
            case 5:
                backgroundColor = Color.parseColor("#43e74c");
                backgroundBitmap = greenDisco;
                return;
            case 6:
                backgroundColor = Color.parseColor("#c63193");
                backgroundBitmap = pinkDisco;
                return;
            case 7:
                backgroundColor = Color.parseColor("#ff4b0f");
                backgroundBitmap = orangeDisco;
                break;
            default:
                break;
        }
    }

    /**
     * Ends the color thread when the view leaves its window, so it stops requesting redraws and
     * changing colors.
     */
    @Override
    protected final void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // The view is off the screen for good, so the colour thread ends.
        colorCycleThread.interrupt();
    }

    // Every 100 ticks picks a new color scheme and toggles the big star size; redraws every tick,
    // until it is interrupted.
    final class ColorCycleThread extends Thread {
        /**
         * Whether the fixed stars currently use the big bitmap; starts false, matching
         * currentStarBitmap's starting value.
         */
        private boolean showingBigStar;
        /**
         * Ticks since the last color change; each tick is one sleep of about a millisecond plus
         * the loop's own work.
         */
        private int tickCount;

        /**
         * Private, so only DiscoView creates it, once per view in the field initializer.
         */
        private ColorCycleThread() {
            super();
        }

        /**
         * Loops until interrupted: sleep, maybe change the scheme and star size, then request a
         * redraw.
         */
        @Override
        public final void run() {
            super.run();
            while (true) {
                // An interrupt during the sleep throws InterruptedException and ends the loop; an
                // interrupt arriving between sleeps leaves the flag set, so the next sleep throws
                // at once and the thread still stops.
                try {
                    Thread.sleep(1L);
                } catch (InterruptedException e) {
                    return;
                }
                // Post-increment compares the old value, so the change fires on the 101st tick,
                // after which the counter restarts from 0.
                if (tickCount++ == 100) {
                    colorIndex = random.nextInt(8);
                    // One re-roll lowers the chance of repeating the last scheme from 1 in 8 to 1
                    // in 64, but a repeat is still possible.
                    if (lastColorIndex == colorIndex) {
                        colorIndex = random.nextInt(8);
                    }
                    lastColorIndex = colorIndex;
                    // Runs on this thread, so the next frame onDraw paints may already show the
                    // new color and disco.
                    applyColorScheme(colorIndex);
                    tickCount = 0;
                    // Flipping on every change makes the fixed stars alternate small and big, each
                    // state lasting one color period.
                    if (showingBigStar) {
                        currentStarBitmap = starBitmap;
                        showingBigStar = false;
                    } else {
                        currentStarBitmap = bigStarBitmap;
                        showingBigStar = true;
                    }
                }
                // postInvalidate can be called off the UI thread; it asks for a redraw, and onDraw
                // then runs on the UI thread.
                postInvalidate();
            }
        }
    }
}
