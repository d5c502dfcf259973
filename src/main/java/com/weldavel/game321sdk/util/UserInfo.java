package com.weldavel.game321sdk.util;

/**
 * The logged in user handed to the game through NGamesAgent's callback.
 */
public class UserInfo
{
	private String	mId;
	private String	mUserName;
	// account type as text: "0" guest, "1" ngames, "2" facebook
	private String	mUserType;
	private String	mServiceToken;
	private String	mEmail;
	// 1 login, 2 bind, 3 register, 4 register and bind
	private int		mMessageType;

	public UserInfo(String id, String userName, String userType, String serviceToken, String email, int messageType)
	{
		mId = id;
		mUserName = userName;
		mUserType = userType;
		mServiceToken = serviceToken;
		mEmail = email;
		mMessageType = messageType;
	}

	public String getId()
	{
		return mId;
	}

	public String getUserName()
	{
		return mUserName;
	}

	public String getUserType()
	{
		return mUserType;
	}

	public String getServiceToken()
	{
		return mServiceToken;
	}

	public String getEmail()
	{
		return mEmail;
	}

	public int getMessageType()
	{
		return mMessageType;
	}
}
