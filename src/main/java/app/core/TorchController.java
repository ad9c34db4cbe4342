package app.core;

import android.os.Build;
import android.view.View;

import com.bridelio.crazyflash.flash_screen_light.FlashScreenActivity;

/**
 * Base for screen torch control; create picks the subclass from the platform version.
 */
public abstract class TorchController {
	public static interface TorchListener {
		  public void onTorchChanged(boolean isOn);
		}
	  /**
	   * Default listener that ignores events, so listener is never null.
	   */
	  private static TorchController.TorchListener noOpListener = new TorchController.TorchListener() {
		    public final void onTorchChanged(boolean isOn) {
		    }
		  };
		  protected int mode;
		  protected TorchController.TorchListener listener = noOpListener;
		  protected FlashScreenActivity activity;
		  protected View view;
    
          public abstract void turnOn();

		  public abstract void turnOff();
		  
		  /**
		   * A null argument puts back the no-op listener.
		   */
		  public final void setListener(TorchController.TorchListener changeListener) {
		    if (changeListener == null) {
		      this.listener = noOpListener;
		    } else {
		      this.listener = changeListener;
		    }
		  }

		  /**
		   * index is not used; mode is always 6.
		   */
		  protected TorchController(FlashScreenActivity activity2, View screenView, int index)
		  {
		    this.activity = activity2;
		    this.view = screenView;
		    mode = 6;
		  }

		  public static LegacyTorchController create(FlashScreenActivity activity2, View screenView)
		  {
		    // API 11 and later gets FullscreenController, older ones LegacyTorchController.
		    if (Build.VERSION.SDK_INT >= 11)
		    {
		      return new app.core.FullscreenController(activity2, screenView, 6);
		    }
		    return new LegacyTorchController(activity2, screenView, 6);
		  }
  
}
