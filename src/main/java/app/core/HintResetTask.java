package app.core;

/**
 * Allows the alien's or the rotate dial's hint toast again five seconds after it was shown.
 */
final class HintResetTask implements Runnable
{
    private AlienButtonView view;
    private RotateDialView owner;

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
        if (view != null)
            view.hintAllowed = true;
        else
            owner.canShowHint = true;
    }

    HintResetTask(AlienButtonView v)
    {
        view = v;
    }

    HintResetTask(RotateDialView owner)
    {
        this.owner = owner;
    }
}
