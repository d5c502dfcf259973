/*
 * Builds the recharge page address from the manifest's server URL plus URL-encoded user
 * parameters, and loads it into a WebView that fills a dialog. The constructor is private, so
 * recharge is the only way to obtain one, and it shows the dialog before returning it.
 */
package com.weldavel.game321sdk.view;

import android.app.Activity;
import android.app.Dialog;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.cocos2dx.android.R;
import com.weldavel.game321sdk.tools.NGameDefinition;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * Dialog showing the server's recharge page in a WebView.
 */
public class RechargeDialog extends Dialog
{
	private WebView	mWebView;

	private RechargeDialog(Activity activity)
	{
		super(activity, R.style.ngames_dialog);
		mWebView = new WebView(activity);
		setContentView(mWebView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
	}

	/**
	 * Opens the recharge page for the given user and shows the dialog.
	 */
	public static RechargeDialog recharge(Activity activity, String appid, String userid, String sid, String username,
			String usertype)
	{
		// Each value is encoded separately, so a username "a b" is sent as "a+b". The base comes
		// from getMethodUrl, so the server URL meta-data must end in "/".
		String url = NGameDefinition.getMethodUrl(activity, "recharge") + "?appid=" + encode(appid) + "&userid="
				+ encode(userid) + "&sid=" + encode(sid) + "&username=" + encode(username) + "&usertype="
				+ encode(usertype);
		RechargeDialog dialog = new RechargeDialog(activity);
		dialog.mWebView.loadUrl(url);
		dialog.show();
		return dialog;
	}

	private static String encode(String value)
	{
		try
		{
			// A null value makes URLEncoder throw NullPointerException, so every parameter passed
			// to recharge must be non-null.
			return URLEncoder.encode(value, "UTF-8");
		}
		catch (UnsupportedEncodingException e)
		{
			e.printStackTrace();
			// On failure the parameter is sent empty instead of the whole call aborting.
			return "";
		}
	}
}
