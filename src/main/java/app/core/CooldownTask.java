/*
 * Sleeps five seconds on its own thread, then sets DialView.tapAllowed back to true so
 * onTouchEvent may show its hint again; an interrupt only shortens the wait.
 */
package app.core;

final class CooldownTask implements Runnable
{


    private DialView dialView;

    CooldownTask(DialView dialView)
            {
                    this.dialView = dialView;
            }


            @Override
            public final void run() 
            {
                    try {
                            Thread.sleep(5000);
                    } catch (InterruptedException e) 
                    {

                            e.printStackTrace();
                    }
                    dialView.tapAllowed = true;
            }
}
