package app.core;

/**
 * Callback handing over a BillingResult together with an Inventory instance.
 */
public interface InventoryCallback
{
	/**
	 * Receives the refresh's result together with the inventory.
	 */
	public void onResult(BillingResult result, Inventory inventory);
}
