package app.core;

import android.util.Log;

/**
 * Background loop that swings the bell and face by stepping the view's angle, and redraws while
 * the view is running and the torch is on.
 */
final class SantaSwingTask implements Runnable {
	private SantaBellView bell;
	private int frameCount;
	private boolean stepDue;

	SantaSwingTask(SantaBellView bell) {
		this.bell = bell;
	}

	@Override
	public final void run() {

		while (bell.running && bell.torchOn) {
			try {
				// About 5 ms per frame, so with a step every seventh frame the angle moves roughly
				// every 35 ms.
				Thread.sleep(5);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}

			if (stepDue) {

				// compares the angle as it was before the decrement
				if (bell.angle-- < -10 || bell.reversed) {
					if (bell.angle <= 10) {
						bell.reversed = true;
						bell.angle *= -1;
						bell.angle -= 2;
						bell.angle = -bell.angle;
					} else {
						Log.e("angle", "3");
						bell.reversed = false;
					}
				}

			}
			stepDue = false;

			// the angle is stepped on every seventh frame
			if (frameCount++ == 6) {
				stepDue = true;
				frameCount = 0;
			}

			bell.postInvalidate();
		}
	}
}
