/*
 * Runs one flash cycle each time the timer fires: the torch turns on, the task waits the
 * controller's delay, turns the torch off only while strobing, and then waits again, so each run
 * lasts about twice the delay.
 */
package app.core;

import java.util.TimerTask;

public final class StrobeTask extends TimerTask
{
    private AppListHelpers.FlashTimerTask controller;

    public StrobeTask(final AppListHelpers.FlashTimerTask flashTimer) {
        controller = flashTimer;
    }

    @Override
    public final void run() {
        try {
            controller.flash.turnOn();
            Thread.sleep(controller.delay);
        }
        catch (Exception e2) {
            e2.printStackTrace();
        }
        // An exception in the first half is printed, and the off step and second wait still run.
        try {
            if (controller.strobing) {
                controller.flash.turnOff();
            }
            Thread.sleep(controller.delay);
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }
}
