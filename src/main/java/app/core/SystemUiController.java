/*
 * Holds the activity, the screen view, the mode and a visibility listener for the screen light's
 * system-UI control. Subclasses implement show and hide and report each change through listener.
 * create picks the subclass by platform version.
 */
package app.core;

import android.os.Build;
import android.view.View;

import com.bridelio.crazyflash.flash_screen_light.FlashScreenActivity;

/**
 * Base for the screen light's system-UI control; create picks the subclass from the platform version.
 */
public abstract class SystemUiController {
	public static interface VisibilityListener {
		  public void onVisibilityChanged(boolean visible);
		}
	  /**
	   * The default listener ignores every change, so subclasses can call listener without
	   * checking it for null.
	   */
	  private static SystemUiController.VisibilityListener noOpListener = new SystemUiController.VisibilityListener() {
		    public final void onVisibilityChanged(boolean visible) {
		    }
		  };
		  protected int mode;
		  protected SystemUiController.VisibilityListener listener = noOpListener;
		  protected FlashScreenActivity activity;
		  protected View view;
    
          public abstract void show();

		  public abstract void hide();
		  
		  /**
		   * Passing null puts the ignoring listener back rather than storing null.
		   */
		  public final void setListener(SystemUiController.VisibilityListener changeListener) {
		    if (changeListener == null) {
		      this.listener = noOpListener;
		    } else {
		      this.listener = changeListener;
		    }
		  }

		  /**
		   * flags is not used; mode is always 6.
		   */
		  protected SystemUiController(FlashScreenActivity activity, View screenView, int flags)
		  {
		    this.activity = activity;
		    this.view = screenView;
		    mode = 6;
		  }

		  /**
		   * Declared as the legacy type because FullscreenController extends it, so callers get
		   * enable and disable whichever subclass is built.
		   */
		  public static LegacySystemUiController create(FlashScreenActivity activity, View screenView)
		  {
		    // API 11 and later gets FullscreenController, older ones LegacySystemUiController.
		    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
		    {
		      return new app.core.FullscreenController(activity, screenView, 6);
		    }
		    return new LegacySystemUiController(activity, screenView, 6);
		  }
  
}
