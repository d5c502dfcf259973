package com.weldavel.game321sdk.tools;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import com.weldavel.game321sdk.db.DBHelper;
import com.weldavel.game321sdk.db.User;

import java.util.ArrayList;

/**
 * Reads and writes the stored accounts through DBHelper. Each call opens the database and closes
 * it again before returning.
 */
public class DBTools
{
	// rows are matched on account name and account type
	private static final String	WHERE_ACCOUNT	= DBHelper.ACCOUNT + "=? AND " + DBHelper.ACCOUNT_TYPE + "=?";

	public static boolean getAccountExist(Context context)
	{
		SQLiteDatabase db = new DBHelper(context).getReadableDatabase();
		boolean exist = DatabaseUtils.queryNumEntries(db, DBHelper.TABLE_ACCOUNT) > 0;
		db.close();
		return exist;
	}

	/**
	 * The most recently logged in account comes first.
	 */
	public static ArrayList<User> getAccountList(Context context)
	{
		ArrayList<User> list = new ArrayList<User>();
		SQLiteDatabase db = new DBHelper(context).getReadableDatabase();
		Cursor cursor = db.query(DBHelper.TABLE_ACCOUNT, new String[] { DBHelper.ACCOUNT_TYPE, DBHelper.ID,
				DBHelper.ACCOUNT, DBHelper.EMAIL, DBHelper.TOKEN, DBHelper.SERVICE_TOKEN }, null, null, null, null,
				DBHelper.LOGINTIME + " DESC");
		while (cursor.moveToNext())
		{
			list.add(new User(cursor.getInt(0), cursor.getString(1), cursor.getString(2), cursor.getString(3),
					cursor.getString(4), cursor.getString(5)));
		}
		cursor.close();
		db.close();
		return list;
	}

	/**
	 * Keeps one row per account and type: an existing row is updated, otherwise one is inserted.
	 * The login time is set to now either way.
	 */
	public static void saveAccount(Context context, int accountType, String id, String account, String email,
			String token, String serviceToken)
	{
		ContentValues values = new ContentValues();
		values.put(DBHelper.ACCOUNT_TYPE, accountType);
		values.put(DBHelper.ID, id);
		values.put(DBHelper.ACCOUNT, account);
		values.put(DBHelper.EMAIL, email);
		values.put(DBHelper.TOKEN, token);
		values.put(DBHelper.SERVICE_TOKEN, serviceToken);
		values.put(DBHelper.LOGINTIME, System.currentTimeMillis());

		SQLiteDatabase db = new DBHelper(context).getWritableDatabase();
		int rows = db.update(DBHelper.TABLE_ACCOUNT, values, WHERE_ACCOUNT,
				new String[] { account, Integer.toString(accountType) });
		if (rows == 0)
		{
			db.insert(DBHelper.TABLE_ACCOUNT, null, values);
		}
		db.close();
	}

	public static void deleteAccount(Context context, String account, int accountType)
	{
		SQLiteDatabase db = new DBHelper(context).getWritableDatabase();
		db.delete(DBHelper.TABLE_ACCOUNT, WHERE_ACCOUNT, new String[] { account, Integer.toString(accountType) });
		db.close();
	}

	public static void deleteAllAccount(Context context)
	{
		SQLiteDatabase db = new DBHelper(context).getWritableDatabase();
		db.delete(DBHelper.TABLE_ACCOUNT, null, null);
		db.close();
	}

	/**
	 * Sets the bind column of the guest row (account type 0).
	 */
	public static void updateGuestBindStatus(Context context, String bind)
	{
		ContentValues values = new ContentValues();
		values.put(DBHelper.BIND, bind);
		SQLiteDatabase db = new DBHelper(context).getWritableDatabase();
		db.update(DBHelper.TABLE_ACCOUNT, values, DBHelper.ACCOUNT_TYPE + "=?", new String[] { "0" });
		db.close();
	}
}
