/*
 * Callbacks a dial reports to: start, level step, and stop.
 */
package app.core;

public interface RotateListener {
	public void onRotateStart();
	public void onRotateStep(int progress);
	public void onRotateStop();
}
