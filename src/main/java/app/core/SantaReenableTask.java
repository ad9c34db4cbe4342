/*
 * Sleeps five seconds on its own thread, then sets the bell view's canTap so its hint toast can
 * show again.
 */
package app.core;

final class SantaReenableTask implements Runnable{
	
	private SantaBellView santa;
	SantaReenableTask(SantaBellView santa) {
		this.santa = santa;
	}

	@Override
	public void run() {
			try {
				
				Thread.sleep(5000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			santa.canTap = true;
	}
}
