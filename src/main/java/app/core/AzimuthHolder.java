package app.core;

/**
 * The compass heading shared between the sensor listener and the views that draw it.
 */
public final class AzimuthHolder
	{
	public static final Object lock = new Object();
	public static int azimuth;

	/**
	 * Returns the int heading widened to float, so it moves in whole steps.
	 */
	public static float getAzimuth()
		{
		synchronized (lock)
			{
			return azimuth;
			}
		}
	}
