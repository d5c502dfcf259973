package com.weldavel.game321sdk.tools;

import com.cocos2dx.android.R;

/**
 * Lookups shared by the account views.
 */
public class BaseTools
{
	/**
	 * Icon for an account type: 1 ngames, 2 facebook, anything else guest.
	 */
	public static int getAccountIcon(int type)
	{
		switch (type)
		{
			case 1:
				return R.drawable.com_weldavel_account_icon_ngames;
			case 2:
				return R.drawable.com_weldavel_account_icon_facebook;
			default:
				return R.drawable.com_weldavel_account_icon_guest;
		}
	}
}
