/*
 * Static access to the googlepurchaselog SQLite table through GooglePayDBOpenHelper. The helper is
 * a static field assigned in the constructor, so an instance must be created before any static
 * method is used, and each new instance replaces it. Each call opens the database, does one query
 * or statement, and closes it.
 */
package org.cocos2dx.tool;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import db.GooglePayDBOpenHelper;

import java.util.ArrayList;

public class PurchaseFileService 
{
	private static GooglePayDBOpenHelper openHelper;

	public PurchaseFileService(Context context) 
	{
		openHelper = new GooglePayDBOpenHelper(context);
	}

	/**
	 * Loads every row of the table into a new list in cursor order, mapping columns 0, 1 and 2 to
	 * order id, purchase data and signature; an empty table gives an empty list.
	 */
	public static ArrayList<GooglePurchaseData> getUnVerifyPurchaseData() 
	{
		SQLiteDatabase database = openHelper.getReadableDatabase();
		Cursor cursor = database.rawQuery("select oriderId, purchase, signature from googlepurchaselog", null);

		ArrayList<GooglePurchaseData> purchaseLogArray = new ArrayList<GooglePurchaseData>();
		while (cursor.moveToNext()) 
		{
			GooglePurchaseData purchaseData = new GooglePurchaseData();
			purchaseData.setPurchaseOrderId(cursor.getString(0));
			purchaseData.setPurchaseInfo(cursor.getString(1)); 
			purchaseData.setPurchaseSignature(cursor.getString(2)); 
			purchaseLogArray.add(purchaseData);
		}
		cursor.close();
		database.close();
		return purchaseLogArray;
	}
	
	public static void save(String strOrderId, String strPurchaseInfo, String strSignature)
	{
		SQLiteDatabase database = openHelper.getWritableDatabase();
		database.beginTransaction();
		try
		{
			database.execSQL("insert into googlepurchaselog(oriderId, purchase, signature) values(?,?,?)", 
		    		new Object[]{strOrderId, strPurchaseInfo, strSignature});
			// If execSQL throws, this line is skipped and endTransaction rolls the insert back.
			database.setTransactionSuccessful();
		}
		finally
		{
			database.endTransaction();
		}
		database.close();
	} 
	
	public static void delete(String strOrderId)
	{
		SQLiteDatabase database = openHelper.getWritableDatabase();
		// Removes every row whose order id matches, so duplicate rows for one order are all
		// deleted.
		database.execSQL("delete from googlepurchaselog where oriderId=?", new Object[]{strOrderId});
		database.close();
	}
}
