/*
 * Sleeps five seconds on its own thread, then sets the locket view's canTap so its hint toast can
 * show again.
 */
package app.core;

final class LocketReenableTask  implements Runnable{
	private LocketView locket;
	LocketReenableTask(LocketView locketView) {
		this.locket = locketView;
	}

	@Override
	public void run() {
			try {
				Thread.sleep(5000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			locket.canTap = true;
	}
}
