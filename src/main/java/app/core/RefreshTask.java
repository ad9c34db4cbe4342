/*
 * Waits three seconds off the main thread, then on the icon's UI thread shows a blurred icon if
 * the torch is off and the icon was not dragged.
 */
package app.core;

import com.bridelio.crazyflash.R;

final class RefreshTask implements Runnable
{
    final FlashFloatWidget widget;

    @Override
    final public void run()
    {
        try
        {
            Thread.sleep(3000L);
        } catch(InterruptedException e)
        {
            e.printStackTrace();
        }
        // post runs the body on the icon's UI thread, so view changes and flag updates happen
        // there.
        widget.icon.post(new Runnable()
        {
            @Override
            public final void run()
            {
                if(!widget.settings.torchOn && !widget.dragged)
                    widget.icon.setImageResource(R.drawable.float_icon_blur);
                widget.threadRunning = false;
                // A drag during the wait starts another task, so the blur comes three seconds
                // after dragging stops. threadRunning stays true throughout.
                if(widget.dragged)
                {
                    new Thread(new RefreshTask(widget)).start();
                    widget.threadRunning = true;
                    widget.dragged = false;
                }
                System.out.println("FlashFloatWidgetView.renderThread().new Runnable() {...}.run().new Runnable() {...}.run()");
            }
        });
    }

    RefreshTask(FlashFloatWidget widget)
    {
        this.widget = widget;
    }
}
