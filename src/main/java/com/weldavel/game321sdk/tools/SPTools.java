package com.weldavel.game321sdk.tools;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Switches for the pop view, kept in the "ngames_sp" preferences. Both default to shown.
 */
public class SPTools
{
	private static final String	SP_NAME				= "ngames_sp";
	private static final String	KEY_SHOW_POP		= "isShowPop";
	private static final String	KEY_SHOW_RECHARGE	= "isShowRecharge";

	private SharedPreferences	mSharedPreferences;

	private SPTools(Context context)
	{
		mSharedPreferences = context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
	}

	/**
	 * Reads the preferences of the given context's app on each call.
	 */
	public static SPTools getInstance(Context context)
	{
		return new SPTools(context);
	}

	public boolean isShowPop()
	{
		return mSharedPreferences.getBoolean(KEY_SHOW_POP, true);
	}

	public boolean isShowRecharge()
	{
		return mSharedPreferences.getBoolean(KEY_SHOW_RECHARGE, true);
	}
}
