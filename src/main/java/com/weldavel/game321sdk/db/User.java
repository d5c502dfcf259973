/*
 * Immutable holder for one stored account, built by DBTools.getAccountList from each cursor row.
 */
package com.weldavel.game321sdk.db;

/**
 * One row of DBHelper's account table, holding the columns the login screen reads.
 */
public class User
{
	// 0 guest, 1 ngames, 2 facebook
	private int		mAccountType;
	private String	mId;
	private String	mAccount;
	private String	mEmail;
	private String	mToken;
	private String	mService_token;

	/**
	 * The argument order matches the query's column order in getAccountList. Swapping two String
	 * arguments still compiles but silently mixes up fields.
	 */
	public User(int accountType, String id, String account, String email, String token, String service_token)
	{
		mAccountType = accountType;
		mId = id;
		mAccount = account;
		mEmail = email;
		mToken = token;
		mService_token = service_token;
	}

	public int getAccountType()
	{
		return mAccountType;
	}

	public String getId()
	{
		return mId;
	}

	public String getAccount()
	{
		return mAccount;
	}

	public String getEmail()
	{
		return mEmail;
	}

	public String getToken()
	{
		return mToken;
	}

	public String getService_token()
	{
		return mService_token;
	}
}
