/*
 * Plain holder for one stored purchase: order id, purchase data and signature. Each field defaults
 * to "" until its setter is called. PurchaseFileService fills one instance per database row.
 */
package org.cocos2dx.tool;

public class GooglePurchaseData 
{
	public GooglePurchaseData()
	{
	}
	
	public void setPurchaseInfo(String strInfo)
	{
		m_purchaseInfo = strInfo;
	}
	
	public void setPurchaseSignature(String strSignature)
	{
		m_purchaseSignature = strSignature;
	}
	
	public void setPurchaseOrderId(String purchaseOrderId)
	{
		m_purchaseOriderId = purchaseOrderId; 
	}

	public String getPurchaseOrderId()
	{
		return m_purchaseOriderId; 
	}
	
	public String getPurchaseInfo()
	{
		return m_purchaseInfo; 
	}
    
    public String getPurchaseSignature()
    {
		return m_purchaseSignature; 
	}
    
    private String m_purchaseOriderId = "";
    private String m_purchaseInfo = "";
    private String m_purchaseSignature = "";
}
