package util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import org.json.JSONException;

/**
 * Billing stand-in (the Play billing service is not rebuilt here): setup succeeds, the inventory
 * holds what was bought and not consumed, and a purchase flow ends unpaid (the player cancels)
 * unless a test has called givePurchase for it.
 */
public class IabHelper
{
	public static final int		BILLING_RESPONSE_RESULT_OK				= 0;
	public static final int		BILLING_RESPONSE_RESULT_USER_CANCELED	= 1;

	/** What the store holds for this device, across helpers. */
	private static Inventory	sInventory								= new Inventory();
	/** Order id of the next purchase flow's payment, set only by a test's own call. */
	private static String		sNextOrderId							= null;

	public interface OnIabSetupFinishedListener
	{
		public void onIabSetupFinished(IabResult result);
	}

	public interface QueryInventoryFinishedListener
	{
		public void onQueryInventoryFinished(IabResult result, Inventory inv);
	}

	public interface OnIabPurchaseFinishedListener
	{
		public void onIabPurchaseFinished(IabResult result, Purchase info);
	}

	public interface OnConsumeFinishedListener
	{
		public void onConsumeFinished(Purchase purchase, IabResult result);
	}

	public IabHelper(Context ctx, String base64PublicKey)
	{
	}

	/** For tests only: the next purchase flow is paid, under this order id. */
	public static void givePurchase(String orderId)
	{
		sNextOrderId = orderId;
	}

	public void startSetup(OnIabSetupFinishedListener listener)
	{
		listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Setup successful."));
	}

	public void dispose()
	{
	}

	public void queryInventoryAsync(QueryInventoryFinishedListener listener)
	{
		listener.onQueryInventoryFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Inventory refresh successful."), sInventory);
	}

	public void launchPurchaseFlow(Activity act, String sku, int requestCode, OnIabPurchaseFinishedListener listener,
			String extraData)
	{
		if (sNextOrderId == null)
		{
			listener.onIabPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_USER_CANCELED, "User canceled."), null);
			return;
		}
		try
		{
			Purchase purchase = new Purchase(sNextOrderId, sku, extraData);
			sNextOrderId = null;
			sInventory.mPurchases.put(sku, purchase);
			listener.onIabPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Success"), purchase);
		}
		catch (JSONException e)
		{
			listener.onIabPurchaseFinished(new IabResult(-1002, e.toString()), null);
		}
	}

	public void consumeAsync(Purchase purchase, OnConsumeFinishedListener listener)
	{
		sInventory.mPurchases.remove(purchase.getSku());
		listener.onConsumeFinished(purchase, new IabResult(BILLING_RESPONSE_RESULT_OK, "Successful consume of sku " + purchase.getSku()));
	}

	public boolean handleActivityResult(int requestCode, int resultCode, Intent data)
	{
		// The flow above finishes at once, so no result is ever pending here.
		return false;
	}
}
