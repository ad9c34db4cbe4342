package core;

import android.content.BroadcastReceiver;

/**
 * The base of the app's broadcast receivers; each subclass handles its broadcasts in onReceive.
 */
public abstract class BaseReceiver extends BroadcastReceiver {
}
