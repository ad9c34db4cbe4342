package app.core;

import java.util.HashMap;

/**
 * Two public raw-typed maps, both empty until callers fill them; purchases maps each owned sku to
 * its purchase data.
 */
public final class Inventory
{
	public HashMap purchases = new HashMap();
	/**
	 * fetchInventory fills only purchases; second stays empty there.
	 */
	public HashMap second = new HashMap();
}
