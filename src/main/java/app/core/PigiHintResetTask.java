package app.core;

/**
 * The Class PigiHintResetTask. Allows the nose hint to be shown again after a
 * delay.
 */
final class PigiHintResetTask implements Runnable {

    /** The main view. */
    private PigiView view;

    /**
     * Instantiates a new hint reset task.
     * 
     * @param mainView
     *            the main view
     */
    PigiHintResetTask(final PigiView mainView) {
        // The task keeps a reference to the view so it can re-enable the hint after the delay.
        view = mainView;

    }

    /*
     * (non-Javadoc)
     * 
     * @see java.lang.Runnable#run()
     */
    @Override
    public void run() {
        // The hint flag is set back on even if the sleep is interrupted.
        try {
            // Sleep for 5 secs before it can show the hint again
            Thread.sleep(5000);
        } catch (InterruptedException e) {
            // An interrupt ends the wait early, so the hint can come back before five seconds
            // pass.
            e.printStackTrace();
        }
        // This runs on a background thread with no synchronization.
        view.hintAllowed = true;
    }
}
