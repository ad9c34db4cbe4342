package app.core;

/**
 * Hears the billing service: the inventory loaded from the store (null when loading failed) and
 * each completed purchase.
 */
public interface BillingListener
	{
	void onInventoryLoaded(Inventory inventory);

	/**
	 * sku is the productId from the store's purchase data.
	 */
	void onProductPurchased(String sku);
	}
