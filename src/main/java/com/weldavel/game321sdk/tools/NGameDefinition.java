package com.weldavel.game321sdk.tools;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.weldavel.game321sdk.pop.PopMenuView;
import com.weldavel.game321sdk.util.GuestUtil;
import com.weldavel.game321sdk.util.NGamesAgent;
import com.weldavel.game321sdk.util.UserInfo;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

/**
 * App id and server address from the manifest meta-data, request building, and the shared step
 * run after every successful login, bind or register.
 */
public class NGameDefinition
{
	public static final String	META_APPID		= "ngame_appid";
	// ends with "/", so a method name can be appended directly
	public static final String	META_SERVER_URL	= "ngame_server_url";

	/**
	 * Returns "" when the package lookup fails, or null when the key is absent.
	 */
	private static String getMetaData(Context context, String key)
	{
		String value = "";
		try
		{
			ApplicationInfo appInfo = context.getPackageManager()
					.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
			value = appInfo.metaData.getString(key);
		}
		catch (PackageManager.NameNotFoundException e)
		{
			e.printStackTrace();
		}
		return value;
	}

	public static String getNGameAppID(Context context)
	{
		return getMetaData(context, META_APPID);
	}

	public static String getMethodUrl(Context context, String method)
	{
		return getMetaData(context, META_SERVER_URL) + method;
	}

	/**
	 * Form body of the map's pairs plus the app id, each key and value URL-encoded as UTF-8. The
	 * map itself is left unchanged.
	 */
	public static String getRequestParams(Context context, HashMap<String, String> map)
	{
		StringBuilder params = new StringBuilder();
		try
		{
			for (Map.Entry<String, String> entry : map.entrySet())
			{
				params.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=')
						.append(URLEncoder.encode(entry.getValue(), "UTF-8")).append('&');
			}
			params.append("appid=").append(URLEncoder.encode(getNGameAppID(context), "UTF-8"));
		}
		catch (UnsupportedEncodingException e)
		{
			e.printStackTrace();
		}
		return params.toString();
	}

	/**
	 * The locally stored guest id, or "" when there is none.
	 */
	public static String getGuestID(Context context)
	{
		String guestID = "";
		try
		{
			guestID = GuestUtil.getLocalGuest(context);
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
		return guestID;
	}

	/**
	 * Stores the account, updates the pop menu and reports to the game. messageType is 1 login, 2
	 * bind, 3 register, 4 register and bind.
	 */
	public static void onLoginSuccess(Context context, String userId, String account, String email, String token,
			String serviceToken, String accountType, int messageType)
	{
		DBTools.saveAccount(context, Integer.parseInt(accountType), userId, account, email, token, serviceToken);

		PopMenuView.mAccountType = accountType;
		PopMenuView.updatePopViewUI();

		// nothing is reported before NGamesAgent.create has run
		NGamesAgent.NGamesAgentCallBack callBack = NGamesAgent.getCallBack();
		if (callBack != null)
		{
			callBack.onLogin(new UserInfo(userId, account, accountType, serviceToken, email, messageType));
		}
	}
}
