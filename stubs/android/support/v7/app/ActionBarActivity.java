// A stand-in for appcompat's android.support.v7.app.ActionBarActivity: the served appcompat has
// none of the members the app calls. It is support-v4's FragmentActivity with the window's
// action bar reached through 鷭.櫯().
package android.support.v7.app;

import android.support.v4.app.FragmentActivity;

import app.core.TitleBar;

public class ActionBarActivity extends FragmentActivity {
    public final ActionBarActivity 鷭 = this;

    public TitleBar 櫯() {
        return new TitleBar(getActionBar());
    }
}
