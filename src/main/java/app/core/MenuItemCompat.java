package app.core;

import android.os.Build;
import android.support.v4.internal.view.SupportMenuItem;
import android.support.v4.view.ActionProvider;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;

/**
 * Static helpers that send each call to SupportMenuItem when the item implements it, and otherwise
 * to an implementation picked once by platform version.
 */
public class MenuItemCompat {

    public interface OnActionExpandListener {
        public boolean onMenuItemActionExpand(MenuItem item);
        public boolean onMenuItemActionCollapse(MenuItem item);
    }
    
    /**
     * Per-version strategy; every public helper falls back to it only for items that are not
     * SupportMenuItem.
     */
    interface MenuItemCompatImpl {
        public void setShowAsAction(MenuItem item, int actionEnum);
        public MenuItem setActionView(MenuItem item, View view);
        public MenuItem setActionViewRes(MenuItem item, int resId);
        public View getActionView(MenuItem item);
        public boolean expandActionView(MenuItem item);
        public boolean isActionViewExpanded(MenuItem item);
    }
    
    /**
     * Used below API 11: setters ignore their arguments and return the item unchanged,
     * getActionView yields null, and expansion always reports false.
     */
    static class MenuItemCompatBase implements MenuItemCompatImpl {

        @Override
		public void setShowAsAction(MenuItem item, int actionEnum) {

        }

        @Override
		public MenuItem setActionView(MenuItem item, View view) {
            return item;
        }

        @Override
		public MenuItem setActionViewRes(MenuItem item, int resId) {
            return item;
        }

        @Override
		public View getActionView(MenuItem item) {
            return null;
        }

        @Override
		public boolean expandActionView(MenuItem item) {
            return false;
        }

        @Override
		public boolean isActionViewExpanded(MenuItem item) {
            return false;
        }
    }
    
   /**
    * API 11 to 13: action views go through MenuItemCompatHelper, but expansion still reports
    * false.
    */
   static class MenuItemCompatApi11 implements MenuItemCompatImpl {

       @Override
	public void setShowAsAction(MenuItem item, int actionEnum) {
           MenuItemCompatHelper.setShowAsAction(item, actionEnum);
       }

       @Override
	public MenuItem setActionView(MenuItem item, View view) {
           return MenuItemCompatHelper.setActionView(item, view);
       }

       @Override
	public MenuItem setActionViewRes(MenuItem item, int resId) {
           return MenuItemCompatHelper.setActionView(item, resId);
       }

       @Override
	public View getActionView(MenuItem item) {
           return MenuItemCompatHelper.getActionView(item);
       }

       @Override
	public boolean expandActionView(MenuItem item) {
           return false;
       }

       @Override
	public boolean isActionViewExpanded(MenuItem item) {
           return false;
       }
   }

   /**
    * API 14 and up adds real expand and expanded-state queries on top of the API 11 behavior.
    */
   static class MenuItemCompatApi14 extends MenuItemCompatApi11 {
       @Override
       public boolean expandActionView(MenuItem item) {
           return ActionViewHelper.expandActionView(item);
       }

       @Override
       public boolean isActionViewExpanded(MenuItem item) {
           return ActionViewHelper.isActionViewExpanded(item);
       }
   }

    /**
     * Chosen once at class load; checks run highest first so a newer device never gets an older
     * implementation.
     */
    static MenuItemCompatImpl impl;
    static {
        final int version = Build.VERSION.SDK_INT;
        if (version >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            impl = new MenuItemCompatApi14();
        } else if (version >= Build.VERSION_CODES.HONEYCOMB) {
            impl = new MenuItemCompatApi11();
        } else {
            impl = new MenuItemCompatBase();
        }
    }
    
    /**
     * Set how this item should display in the action bar.
     *
     * @param actionEnum How the item should display.
     * @see MenuItem#setShowAsAction(int)
     */
    public static void setShowAsAction(MenuItem item, int actionEnum){
        // SupportMenuItem is tested first in every helper so its own implementation wins
        // regardless of platform version.
        if (item instanceof SupportMenuItem) {
            ((SupportMenuItem) item).setShowAsAction(actionEnum);
        } else {
            impl.setShowAsAction(item, actionEnum);
        }
    }

    /**
     * Set an action view for this menu item.
     * 
     * @param view The action view to display in the UI in place of this item
     * @return This Item so additional setters can be called.
     */
    public static MenuItem setActionView(MenuItem item, View view) {
        if (item instanceof SupportMenuItem) {
            return ((SupportMenuItem) item).setActionView(view);
        } else {
            return impl.setActionView(item, view);
        }
    }

    /**
     * Set an action view for this menu item from a layout resource.
     * 
     * @param resId Layout resource to use for presenting this item as an action
     * @return This Item so additional setters can be called.
     */
    public static MenuItem setActionViewRes(MenuItem item, int resId) {
        if (item instanceof SupportMenuItem) {
            return ((SupportMenuItem) item).setActionView(resId);
        } else {
            return impl.setActionViewRes(item, resId);
        }
    }

    /**
     * Returns this menu item's action view.
     * 
     * @return This menu item's action view
     */
    public static View getActionView(MenuItem item) {
        if (item instanceof SupportMenuItem) {
            return ((SupportMenuItem) item).getActionView();
        } else {
            return impl.getActionView(item);
        }
    }

    /**
     * Set an ActionProvider for this menu item. If the item does not
     * implement SupportMenuItem, a warning is logged and the item is
     * returned unchanged.
     *
     * @param actionProvider The action provider to set for this menu item
     * @return This Item so additional setters can be called.
     */
    public static MenuItem setActionProvider(MenuItem item, ActionProvider actionProvider) {
        // Non-support items have no fallback here; the warning is the only sign the provider was
        // dropped.
        if (item instanceof SupportMenuItem) {
            return ((SupportMenuItem) item).setSupportActionProvider(actionProvider);
        } else {
            Log.w("MenuItemCompat", "setActionProvider: item does not implement SupportMenuItem; ignoring");
            return item;
        }
    }

    /**
     * Expand the action view associated with this menu item, if present.
     *
     * @return true if the action view was expanded
     */
    public static boolean expandActionView(MenuItem item) {
        if (item instanceof SupportMenuItem) {
            return ((SupportMenuItem) item).expandActionView();
        } else {
            return impl.expandActionView(item);
        }
    }

    /**
     * Query whether an item's action view is expanded.
     *
     * @return true if this item's action view has been expanded
     */
    public static boolean isActionViewExpanded(MenuItem item) {
        if (item instanceof SupportMenuItem) {
            return ((SupportMenuItem) item).isActionViewExpanded();
        } else {
            return impl.isActionViewExpanded(item);
        }
    }
}
