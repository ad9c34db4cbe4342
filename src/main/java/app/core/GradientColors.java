package app.core;

/**
 * The start and end colour of one of the dial's gradients.
 */
final class GradientColors
	{
	public int startColor;
	public int endColor;

	/**
	 * dial is not kept; only the two colours are stored.
	 */
	GradientColors(DialView dial, int startColor, int endColor)
		{
		this.startColor = startColor;
		this.endColor = endColor;
		}
	}
