/*
 * A one-method callback interface with a no-argument trigger.
 */
package app.core;

public final class Callbacks {

	public interface Callback {
		public void onTrigger();
	}
}
