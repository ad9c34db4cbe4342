/*
 * Callback interface with a single method that receives a boolean flash flag.
 */
package app.core;

public interface TorchUpdateListener {
    public abstract void setTorchUpdate(boolean flash);
}
