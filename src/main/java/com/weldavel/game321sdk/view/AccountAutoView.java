package com.weldavel.game321sdk.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.weldavel.game321sdk.adapter.AccountAdapter;
import com.weldavel.game321sdk.db.User;
import com.weldavel.game321sdk.inf.AccountDeleteListener;

import java.util.ArrayList;

/**
 * List of the stored accounts on the login screen. Clicking a row picks that account; the first
 * one is picked until then.
 */
public class AccountAutoView extends ListView
{
	private AccountAdapter	mAccountAdapter;
	private User			mCurrentUser;

	public AccountAutoView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				mCurrentUser = mAccountAdapter.getItem(position);
			}
		});
	}

	public void setData(ArrayList<User> userList)
	{
		mAccountAdapter = new AccountAdapter(getContext(), userList);
		setAdapter(mAccountAdapter);
		mCurrentUser = userList.isEmpty() ? null : userList.get(0);
	}

	/**
	 * Must be called after setData. When the picked account is deleted, the first one left
	 * becomes the picked one before the listener is told.
	 */
	public void setAccountDeleteListener(final AccountDeleteListener listener)
	{
		mAccountAdapter.setAccountDeleteListener(new AccountDeleteListener()
		{
			@Override
			public void onNull()
			{
				mCurrentUser = null;
				listener.onNull();
			}

			@Override
			public void onChange()
			{
				ArrayList<User> userList = mAccountAdapter.getAccountList();
				if (!userList.contains(mCurrentUser))
				{
					mCurrentUser = userList.get(0);
				}
				listener.onChange();
			}
		});
	}

	public User getCurrentUser()
	{
		return mCurrentUser;
	}
}
