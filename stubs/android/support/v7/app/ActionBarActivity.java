// A stand-in for appcompat's android.support.v7.app.ActionBarActivity: appcompat is served as an AAR whose
// activity needs its own resources and a Theme.AppCompat theme. It is support-v4's FragmentActivity with the
// window's action bar reached through getSupportActionBar().
package android.support.v7.app;

import android.support.v4.app.FragmentActivity;

public class ActionBarActivity extends FragmentActivity {
    public ActionBar getSupportActionBar() {
        // This is never null here. Appcompat gives null when the window has no action bar, but
        // this stub wraps that null and fails on its first call.
        return new ActionBar(getActionBar());
    }
}
