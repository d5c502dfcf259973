/*
 * Creates and opens the SQLite database that holds a single account table of saved logins. The
 * public constants name the table and its columns so that other code can build queries from them.
 * onCreate builds the schema, and onUpgrade simply runs onCreate again.
 */
package com.weldavel.game321sdk.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DBHelper extends SQLiteOpenHelper {
	
    public static final String DB_NAME = "database.db";
    public static final int DB_VERSION = 1;
    
    public static final String TABLE_ACCOUNT = "account";
    public static final String ACCOUNT_TYPE = "account_type";
    public static final String ID = "id";
    public static final String ACCOUNT = "account";
    public static final String PASSWORD = "password";
    public static final String EMAIL = "email";
    public static final String BIND = "bind";
    public static final String SERVICE_TOKEN = "service_token";
    public static final String TOKEN = "token";
    public static final String EXPIRES = "expires";
    public static final String LOGINTIME = "logintime";

    private Context context;

    public DBHelper(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
        this.context = context;
    }

    public Context getContext() {
        return context;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
    	// The schema has an autoincrement _id key, account_type and logintime stored as INTEGER,
    	// and every other column stored as TEXT.
    	StringBuffer sql = new StringBuffer();
    	sql.append("CREATE TABLE IF NOT EXISTS ").append(TABLE_ACCOUNT).
    		append("(_id INTEGER PRIMARY KEY AUTOINCREMENT, ").
    		append(ACCOUNT_TYPE).append(" INTEGER, ").
    		append(ID).append(" TEXT, ").
    		append(ACCOUNT).append(" TEXT, ").
    		append(PASSWORD).append(" TEXT, ").
    		append(EMAIL).append(" TEXT, ").
    		append(BIND).append(" TEXT, ").
    		append(SERVICE_TOKEN).append(" TEXT, ").
    		append(TOKEN).append(" TEXT, ").
    		append(EXPIRES).append(" TEXT, ").
    		append(LOGINTIME).append(" INTEGER)");
    	db.execSQL(sql.toString());
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Creation uses IF NOT EXISTS, so running it again on upgrade keeps an existing table and
        // its rows as they are.
        onCreate(db);
    }

}
