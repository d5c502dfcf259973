package util;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Billing stand-in (the Play billing service is not rebuilt here): one purchase, its original JSON
 * naming the order, the sku and the developer payload, and its signature.
 */
public class Purchase
{
	private String	mOrderId;
	private String	mSku;
	private String	mOriginalJson;
	private String	mSignature;

	Purchase(String orderId, String sku, String developerPayload) throws JSONException
	{
		mOrderId = orderId;
		mSku = sku;
		mOriginalJson = new JSONObject().put("orderId", orderId).put("productId", sku)
				.put("developerPayload", developerPayload).toString();
		mSignature = Integer.toHexString(mOriginalJson.hashCode());
	}

	public String getOrderId()
	{
		return mOrderId;
	}

	public String getSku()
	{
		return mSku;
	}

	public String getOriginalJson()
	{
		return mOriginalJson;
	}

	public String getSignature()
	{
		return mSignature;
	}
}
