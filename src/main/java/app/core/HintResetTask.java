package app.core;

/**
 * Allows the alien hint toast again five seconds after it was shown.
 */
final class HintResetTask implements Runnable
{
    private AlienButtonView view;

    @Override
    public final void run()
    {
        try
        {
            // An interrupted sleep still falls through and re-enables the hint early.
            Thread.sleep(5000L);
        } catch(InterruptedException e)
        {
            e.printStackTrace();
        }
        view.hintAllowed = true;
    }

    HintResetTask(AlienButtonView v)
    {
        view = v;
    }
}
