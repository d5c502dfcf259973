/*
 * Lets a guest choose how to bind: a new account through RegisterActivity, an existing account
 * through AccountBindingActivity, or a Facebook login. On creation it may ask the server whether
 * the guest id is already bound. A true answer sets mIsBind, which turns every option into a
 * toast, and shows a dialog that closes the screen. On the Facebook path, once
 * onSessionLoginStateChange sees an open session, a Graph "me" request runs, and its session
 * access token goes to AccountBindingActivity.bindFaceBookAccount.
 */
package com.weldavel.game321sdk;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cocos2dx.android.R;
import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.model.GraphUser;
import com.weldavel.game321sdk.net.NetCallBack;
import com.weldavel.game321sdk.net.NetWork;
import com.weldavel.game321sdk.tools.NGameDefinition;
import com.weldavel.game321sdk.util.ProgressDialogUtil;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 选择绑定方式
 */
public class SelectBindActivity extends BaseActivity implements View.OnClickListener
{
	private final String TAG = "SelectBindActivity";

	private TextView				mRegisterBtn;								// 立即注册
	private RelativeLayout			mFacebookBindBtn;							// facebook绑定
	private RelativeLayout			mGame321BindBtn;							// 321绑定

	/**
	 * Stays false until checkGuestIsBind gets a true answer, so clicks still work while that query
	 * is running.
	 */
	private boolean					mIsBind			= false;

	public static final String		INTENT_KEY_NEEDCHECKBIND	= "needCheckBind";

	/**
	 * Set only on the Facebook path. It is dismissed when a user comes back, and also by
	 * checkGuestIsBind's callback when non-null.
	 */
	ProgressDialog					obtainProgress;								// facebook信息获取进度条

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.com_weldavel_layout_select_bind);
		Log.d(TAG, "onCreate");

		initView();

		// The query runs only when the flag is absent or false. RegisterActivity sets it true when
		// sending the user back here.
		boolean needCheckIsBind = getIntent().getBooleanExtra(SelectBindActivity.INTENT_KEY_NEEDCHECKBIND, false);
		if (!needCheckIsBind)
		{
			checkGuestIsBind();
		}
	}

	private void initView()
	{
		setViewTitle(getString(R.string.com_weldavel_account_bound));

		mRegisterBtn = (TextView) findViewById(R.id.register_btn);
		mRegisterBtn.setOnClickListener(this);

		mFacebookBindBtn = (RelativeLayout) findViewById(R.id.layout_facebook_bind);
		mFacebookBindBtn.setOnClickListener(this);

		mGame321BindBtn = (RelativeLayout) findViewById(R.id.layout_game321_bind);
		mGame321BindBtn.setOnClickListener(this);
	}

	@Override
	public void onClick(View v)
	{
		if (mIsBind)
		{// 已绑定
			Toast.makeText(SelectBindActivity.this, getString(R.string.com_weldavel_guest_is_bind), Toast.LENGTH_SHORT).show();
		}
		else
		{
			int id = v.getId();
			if (id == mRegisterBtn.getId())
			{// 注册
				Intent intent = new Intent(getApplicationContext(), RegisterActivity.class);
				// Value 1 makes RegisterActivity add the guest id and use the bind wording, and
				// the from extra points its back button here.
				intent.putExtra("registerType", 1);
				intent.putExtra(RegisterActivity.INTENT_KEY_FROM, RegisterActivity.ACTIVITY_SELECT_BIND);
				startActivity(intent);
				finish();
			}
			else if (id == mFacebookBindBtn.getId())
			{// facebook绑定
				Session session = Session.getActiveSession();
				// An open session is logged out first, so onClickLogin always begins a fresh login
				// and a new state change.
				if (session != null && session.isOpened())
				{
					onClickLogout(session);
					onClickLogin(session);
				}
				else
				{
					onClickLogin(session);
					Log.d(TAG, "click login");
				}
			}
			else if (id == mGame321BindBtn.getId())
			{// 321绑定
				Intent intent = new Intent(getApplicationContext(), AccountBindingActivity.class);
				startActivity(intent);
				finish();
			}
		}
	}

	@Override
	public void onTitleBack(View v)
	{
		finish();
	}

	@Override
	public void onSessionStateChange(Session session, SessionState state, Exception exception)
	{
		super.onSessionStateChange(session, state, exception);
	}

	@Override
	public void onSessionLoginStateChange(Session session, SessionState state, Exception exception)
	{
		// Only an opened session starts the bind, and the superclass handler still runs afterwards
		// for every state.
		if (session.isOpened())
		{
			Log.d(TAG, "binding success");
			obtainProgress = ProgressDialogUtil.showProgressView(SelectBindActivity.this, R.string.com_weldavel_info_obtain);
			requestBind(session);
		}
		super.onSessionLoginStateChange(session, state, exception);
	}


	// 绑定或者注册
	public void requestBind(final Session session)
	{
		Request request = Request.newMeRequest(session, new Request.GraphUserCallback()
		{
			@Override
			public void onCompleted(GraphUser user, Response response)
			{
				// If the response is successful
				if (user != null)
				{
					obtainProgress.dismiss();
					String token = session.getAccessToken();
					if (response.getGraphObject().getProperty("email") != null)
					{
						Log.d("ddd", response.getGraphObject().getProperty("email").toString());
					}
					// Only the session access token is forwarded.
					AccountBindingActivity.bindFaceBookAccount(SelectBindActivity.this, 2, token, null);
					Log.d(TAG, "token obtained");
					Log.d("ddd", response.toString());
				}
			}
		});
		request.executeAsync();
	}

	/**
	 * 查询是否已绑定
	 */
	private void checkGuestIsBind()
	{
		final ProgressDialog progress = ProgressDialogUtil.showProgressView(this, R.string.com_weldavel_check_guest_is_bind);

		HashMap<String, String> launchMap = new HashMap<String, String>();
		launchMap.put("guestId", NGameDefinition.getGuestID(SelectBindActivity.this));

		NetWork netWork = new NetWork();
		netWork.asyncHttp(this, "checkGuestIdBinding", launchMap);
		netWork.setNetCallBack(new NetCallBack()
		{
			@Override
			public void onResult(int resultCode, String msg, String result)
			{
				switch (resultCode)
				{
					case NetWork.REQUEST_RESULT_OK:
					{
						try
						{
							JSONObject jo = new JSONObject(result);
							// "data" is read as a boolean. A missing or non-boolean value throws,
							// is printed, and leaves mIsBind unchanged.
							mIsBind = jo.getBoolean("data");
							if (mIsBind)
							{
								showCancleDialog(R.string.com_weldavel_hint, getString(R.string.com_weldavel_guest_is_bind), R.string.com_weldavel_confirm);
							}
						}
						catch (JSONException e)
						{
							e.printStackTrace();
						}
						break;
					}
					case NetWork.REQUEST_FAULT:
					{
						showHintDialog(getString(R.string.com_weldavel_net_work_fault));
						break;
					}
					default:
					{
						showHintDialog(msg);
					}
				}

				// Null-checked because obtainProgress exists only after a Facebook login; progress
				// is this query's own dialog.
				if (obtainProgress != null)
					obtainProgress.dismiss();
				progress.cancel();
			}
		});
	}

	public void showCancleDialog(int title, String msg, int confirm)
	{
		// The dialog is not cancelable, so the confirm button is the normal exit; both listeners
		// end the activity.
		AlertDialog.Builder builder = new AlertDialog.Builder(this).setTitle(title).setMessage(msg).setCancelable(false);
		builder.setOnCancelListener(new DialogInterface.OnCancelListener()
		{

			@Override
			public void onCancel(DialogInterface dialog)
			{
				finish();
			}
		});

		builder.setPositiveButton(confirm, new DialogInterface.OnClickListener()
		{

			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				finish();
			}
		});
		builder.create().show();
	}
}
