package util;

import java.util.HashMap;

/**
 * Billing stand-in (the Play billing service is not rebuilt here): the purchases owned and not
 * consumed, by sku.
 */
public class Inventory
{
	HashMap<String, Purchase>	mPurchases	= new HashMap<String, Purchase>();

	public boolean hasPurchase(String sku)
	{
		return mPurchases.containsKey(sku);
	}

	public Purchase getPurchase(String sku)
	{
		return mPurchases.get(sku);
	}
}
