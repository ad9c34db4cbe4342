package app.core;

/**
 * Re-enables the dial's hint toast after about 5 seconds, or sooner if interrupted.
 */
final class HintResetTask implements Runnable
{
	private RotateDialView owner;
	HintResetTask(RotateDialView owner)
	{
		this.owner = owner;
	}

	@Override
	public final void run() 
	{
		try 
		{
			Thread.sleep(5000);
		} 
		catch (InterruptedException e) 
		{
			e.printStackTrace();
		}
		owner.canShowHint = true;
	}
}
