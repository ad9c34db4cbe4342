package app.core;

import android.util.Log;

import java.util.Random;

/**
 * The Class EyeBlinkTask.
 * Helps to alter the eyes in timed intervals whilst the torch is on.
 */
final class EyeBlinkTask implements Runnable {

    /** The view. */
    private PigiView view;

    /** The random. */
    private final Random random;

    /** The delayMillis. */
    private long delayMillis;

    /**
     * Instantiates a new eye blink task.
     * 
     * @param mainView the main view
     * @param randomGen the random gen
     */
    EyeBlinkTask(final PigiView mainView, final Random randomGen) {
        view = mainView;
        random = randomGen;
        // This starting delay is always replaced inside the loop before the first sleep.
        delayMillis = 5000;
    }

    /*
     * (non-Javadoc)
     * 
     * @see java.lang.Runnable#run()
     */
    @Override
    public void run() {
        // The loop stops only after PigiView.onDraw clears blinking because the torch is off. It
        // notices this after at most one more sleep.
        while (view.blinking) {

            final int rand = random.nextInt(4);
            view.setEyes(rand);

            // Frame 0 is held for only 200 ms, which gives a quick blink, while the other frames
            // stay for 5 seconds.
            if (rand == 0) {
                delayMillis = 200;
            } else {
                delayMillis = 5000;
            }

            Log.e("pigi", "running");
            try {
                Thread.sleep(delayMillis);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

            // This thread is not the UI thread, so postInvalidate is used to ask for a redraw
            // instead of invalidate.
            view.postInvalidate();
        }

    }

}
