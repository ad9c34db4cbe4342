/*
 * Sleeps five seconds on its own thread, then sets the wheel's canHint back to true.
 */
package app.core;

final class HintDelayTask implements Runnable {
	private WheelView wheel;

	HintDelayTask(WheelView wheel) {
		this.wheel = wheel;
	}

	@Override
	public final void run() {
		try {
			Thread.sleep(5000);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		wheel.canHint = true;
	}

}
