package com.weldavel.game321sdk.util;

import android.content.Context;
import android.provider.Settings;
import android.view.View;

import java.util.regex.Pattern;

/**
 * Small helpers shared by the screens.
 */
public class Util
{
	// 6-16 letters or digits, starting with a letter
	private static final Pattern	USER_NAME		= Pattern.compile("^[A-Za-z][A-Za-z0-9]{5,15}$");
	private static final Pattern	FIRST_LETTER	= Pattern.compile("^[A-Za-z]");

	/**
	 * Disables the view and enables it again after the given milliseconds.
	 */
	public static void preventDoubleClick(final View v, long ms)
	{
		v.setEnabled(false);
		v.setClickable(false);
		v.postDelayed(new Runnable()
		{
			@Override
			public void run()
			{
				v.setEnabled(true);
				v.setClickable(true);
			}
		}, ms);
	}

	/**
	 * The device's ANDROID_ID, used as the device id for guest accounts.
	 */
	public static String getIMEI(Context context)
	{
		return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
	}

	/**
	 * org.json gives a JSON null as the text "null"; that becomes "".
	 */
	public static String isNullJSON(String s)
	{
		return "null".equals(s) ? "" : s;
	}

	public static boolean isGame321UserName(String s)
	{
		return USER_NAME.matcher(s).matches();
	}

	public static boolean isFirstLetter(String s)
	{
		return FIRST_LETTER.matcher(s).find();
	}
}
