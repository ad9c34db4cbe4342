/*
 * Runs on the thread that DialView.onDraw starts when the torch comes on, and keeps rebuilding the
 * shaders of the four digit circles and the inner centre-left disc from DialView's colorSets. Each
 * pass sleeps, draws a fresh random index per circle from the view's Random, builds a
 * LinearGradient with the same geometry as DialView's constructor, installs it on the view's
 * package-private paint, and then requests a redraw. The loop relies on DialView's animating flag,
 * which onDraw sets before starting this thread and clears on a draw with the torch off.
 */
package app.core;

import android.graphics.LinearGradient;
import android.graphics.Shader.TileMode;
import android.util.Log;

/**
 * Recolours the four main circles and the inner centre-left circle with random palette pairs every
 * half second while the dial is animating.
 */
final class GradientCycler implements Runnable
{


    /**
     * Source of the screen size, the colour sets and the Random, and owner of the paints that this
     * thread rewrites.
     */
    private DialView dialView;
    /**
     * Scratch slot for the colour pair chosen for the circle being rebuilt; reused for each circle
     * in a pass.
     */
    private int index;

    GradientCycler(DialView dialView)
            {
                    this.dialView = dialView;
            }

            @Override
            public final void run() 
            {
                    // animating is volatile, so the loop sees the UI thread clear it; cleared
                    // during the sleep, the loop still runs that one pass.
                    while(dialView.animating)
                    {
                        
                            try 
                            {
                                    // The sleep comes before the first recolour, so the circles
                                    // keep their current gradients for the first 500 ms; an
                                    // interrupt only ends the wait early, and the pass still runs.
                                    Thread.sleep(500);
                             
                            } 
                            catch (InterruptedException e) 
                            {
                                    e.printStackTrace();
                            }
                                      Log.e("NEW2015", "RUNNING 2015");

                                    // nextInt(4) yields 0 to 3, one value per entry of colorSets;
                                    // each circle draws its own index, so several circles may get
                                    // the same pair in one pass.
                                    index = dialView.random.nextInt(4);
                                    
                                   
                                    // Coordinates repeat DialView's constructor exactly, centre
                                    // (w/4, h/3) with radius w/7.5, so the gradient still spans
                                    // the circle from top to bottom; change both places together.
                                    dialView.topLeftShader = new LinearGradient(dialView.screenWidth /4, ((dialView.screenHeight /3) - (dialView.screenWidth/ 7.5f)), dialView.screenWidth/4,  ((dialView.screenHeight/3) + dialView.screenWidth /7.5f), dialView.colorSets[index].startColor, dialView.colorSets[index].endColor, TileMode.REPEAT); 
                                    
                                    dialView.topLeftPaint.setShader(dialView.topLeftShader);
                                    
                                    index = dialView.random.nextInt(4);
                                    
                                    
                                    dialView.centerLeftShader = new LinearGradient((dialView.screenWidth /2 - (dialView.screenWidth/11)), ((dialView.screenHeight /2.5f) - (dialView.screenWidth/ 7.5f)), (dialView.screenWidth /2 - (dialView.screenWidth/11)),  ((dialView.screenHeight/2.5f) + dialView.screenWidth /7.5f), dialView.colorSets[index].startColor, dialView.colorSets[index].endColor, TileMode.REPEAT); 
                                    
                                    dialView.centerLeftPaint.setShader(dialView.centerLeftShader);
                                    
                                    
                                    // Reuses the index just chosen for the centre-left ring but
                                    // passes end before start, keeping the inner disc shaded the
                                    // opposite way, as in the constructor.
                                    dialView.centerLeftInnerShader = new LinearGradient((dialView.screenWidth /2 - (dialView.screenWidth/11)), ((dialView.screenHeight /2.5f) - (dialView.screenWidth/ 10.0f)), (dialView.screenWidth /2 - (dialView.screenWidth/11)),  ((dialView.screenHeight/2.5f) + dialView.screenWidth /10.0f), dialView.colorSets[index].endColor, 
                                            dialView.colorSets[index].startColor, TileMode.REPEAT);
                                    
                                    dialView.centerLeftInnerPaint.setShader(dialView.centerLeftInnerShader);
                                    
                                    
                                    index = dialView.random.nextInt(4);
                                    
                                    dialView.centerRightShader = new LinearGradient((dialView.screenWidth /2 + (dialView.screenWidth/7)), (dialView.screenHeight /2) - (dialView.screenWidth/ 8.5f), 
                                                                         (dialView.screenWidth /2 + (dialView.screenWidth/7)),  (dialView.screenHeight/2.0f) + dialView.screenWidth /8.5f, dialView.colorSets[index].startColor,
                                                                          dialView.colorSets[index].endColor, TileMode.REPEAT); 
                                    
                                    dialView.centerRightPaint.setShader(dialView.centerRightShader);
                                    
                                    
                                    index = dialView.random.nextInt(4);
                                    
                                    dialView.topRightShader = new LinearGradient(dialView.screenWidth - (dialView.screenWidth/3.5f), (dialView.screenHeight /2.5f) - (dialView.screenWidth/ 7.5f), dialView.screenWidth - (dialView.screenWidth/3.5f),
                                                                        (dialView.screenHeight/2.5f) + dialView.screenWidth /7.5f, dialView.colorSets[index].startColor, dialView.colorSets[index].endColor, TileMode.REPEAT);
                                    
                                    dialView.topRightPaint.setShader(dialView.topRightShader);
                                    
                                    // postInvalidate rather than invalidate, because this runs off
                                    // the UI thread; it requests one redraw after all five paints
                                    // are updated.
                                    dialView.postInvalidate();
                    }
            }
}
