package app.core;

/**
 * A child node of ServiceCompatProxy: wraps the platform AccessibilityNodeInfo its node provider
 * hands out.
 */
public class MediaItem
	{
	private final Object proxy;

	public MediaItem(Object proxy)
		{
		this.proxy = proxy;
		}

	public Object getProxy()
		{
		return proxy;
		}
	}
