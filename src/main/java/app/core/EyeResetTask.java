package app.core;

/**
 * The Class EyeResetTask. Allows the nose hint to be shown again after a
 * delay.
 */
final class EyeResetTask implements Runnable {

    /** The main view. */
    private PigiView view;

    /**
     * Instantiates a new eye reset task.
     * 
     * @param mainView
     *            the main view
     */
    EyeResetTask(final PigiView mainView) {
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
        } catch (InterruptedException ignore) {
            ignore.printStackTrace();
        }
        // This runs on a background thread with no synchronization.
        view.hintAllowed = true;
    }
}
