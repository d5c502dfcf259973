package db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Opens googlepay.db with the googlepurchaselog table that PurchaseFileService reads and writes:
 * purchases not yet verified by the server.
 */
public class GooglePayDBOpenHelper extends SQLiteOpenHelper
{
	public static final String	DB_NAME		= "googlepay.db";
	public static final int		DB_VERSION	= 1;

	public GooglePayDBOpenHelper(Context context)
	{
		super(context, DB_NAME, null, DB_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db)
	{
		db.execSQL("CREATE TABLE IF NOT EXISTS googlepurchaselog (_id INTEGER PRIMARY KEY AUTOINCREMENT, "
				+ "oriderId TEXT, purchase TEXT, signature TEXT)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
	{
		// only one version exists so far
		onCreate(db);
	}
}
