package com.weldavel.game321sdk.util;

import android.app.Activity;
import android.content.Intent;

import com.weldavel.game321sdk.LoginActivity;
import com.weldavel.game321sdk.pop.PopMenuView;

/**
 * Entry point for the game: registers the login callback, opens the login screen and passes the
 * recharge user to the pop menu.
 */
public class NGamesAgent
{
	private static NGamesAgentCallBack	mCallBack	= null;

	/**
	 * Replaces any callback registered before.
	 */
	public static void create(Activity activity, NGamesAgentCallBack callBack)
	{
		mCallBack = callBack;
	}

	public static NGamesAgentCallBack getCallBack()
	{
		return mCallBack;
	}

	public static void toLogin(Activity activity)
	{
		activity.startActivity(new Intent(activity, LoginActivity.class));
	}

	public static void setRechargeUserInfo(String id, String userType, String sid, String userName)
	{
		PopMenuView.setRechargeUserInfo(id, userType, sid, userName);
	}

	/**
	 * "1" is an ngames account; every other type is sent as facebook.
	 */
	public static String getRechargeUserType(String userType)
	{
		return "1".equals(userType) ? "ngames" : "facebook";
	}

	public interface NGamesAgentCallBack
	{
		void onLogin(UserInfo userInfo);
	}
}
