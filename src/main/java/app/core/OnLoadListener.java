package app.core;

/**
 * Callback handing over a BillingResult together with a LookupTables instance.
 */
public interface OnLoadListener
{
	public void onLoaded(BillingResult result, LookupTables lookupTables);
}
