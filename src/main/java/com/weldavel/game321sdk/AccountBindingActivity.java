/*
 * Binds the current guest identity to an account. The right button runs check and then login,
 * which sends the typed credentials and the stored guest ID through NetWork. On success it records
 * the login, marks the guest as bound in the local database and shows the success dialog. The left
 * button and back navigation open the register or bind-choice screen and finish this one. The
 * static bindFaceBookAccount follows the same request-and-callback shape with a Facebook token,
 * and routes errors to a dialog when no hint view is given.
 */
package com.weldavel.game321sdk;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.cocos2dx.android.R;
import com.weldavel.game321sdk.net.NetCallBack;
import com.weldavel.game321sdk.net.NetWork;
import com.weldavel.game321sdk.tools.DBTools;
import com.weldavel.game321sdk.tools.NGameDefinition;
import com.weldavel.game321sdk.util.ProgressDialogUtil;
import com.weldavel.game321sdk.util.Util;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class AccountBindingActivity extends BaseActivity implements View.OnClickListener
{

	private Button mLeftBtn, mRightBtn;
	private EditText mInputAccountEdt, mInputPasswordEdt;
	private TextView mHintTv;
	/**
	 * Filled by check just before login reads them, so they hold the last validated input rather
	 * than the live field text.
	 */
	private String mUserName, mPassword;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.com_weldavel_layout_account_binding);
		setViewTitle(getString(R.string.com_weldavel_ngames_account_bound));
		mHintTv = (TextView) findViewById(R.id.hint_tv);
		mInputAccountEdt = (EditText) findViewById(R.id.input_account_edt);
		mInputPasswordEdt = (EditText) findViewById(R.id.input_password_edt);

		mLeftBtn = (Button) findViewById(R.id.left_button);
		mRightBtn = (Button) findViewById(R.id.right_button);
		mLeftBtn.setOnClickListener(this);
		mRightBtn.setOnClickListener(this);
		mRightBtn.setText(R.string.com_weldavel_confirm_bind);
	}

	@Override
	public void onClick(View v)
	{
		int id = v.getId();
		if (id == mLeftBtn.getId())
		{
			Intent intent = new Intent(getApplicationContext(),
					RegisterActivity.class);
			// RegisterActivity reads these extras, and ACTIVITY_ACCOUNT_BIND marks this screen as
			// the source. finish then drops this screen so the user does not come back to it.
			intent.putExtra("registerType", 1);
			intent.putExtra(RegisterActivity.INTENT_KEY_FROM, RegisterActivity.ACTIVITY_ACCOUNT_BIND);
			startActivity(intent);
			finish();
		}
		else if (id == mRightBtn.getId())
		{
			// Gets the tapped view and 1000 ms, and runs before check, so it applies whether or
			// not the input turns out valid.
			Util.preventDoubleClick(v, 1000L);

			if (check())
			{
				login();
			}
		}

	}

	@Override
	public void onBackPressed()
	{
		// The back key and the title back button share one path, so both reopen SelectBindActivity
		// instead of just closing.
		onTitleBack(null);
	}

	@Override
	public void onTitleBack(View v)
	{
		Intent intent = new Intent(getApplicationContext(),
				SelectBindActivity.class);
		// INTENT_KEY_NEEDCHECKBIND is set true for SelectBindActivity to read when it opens again.
		intent.putExtra(SelectBindActivity.INTENT_KEY_NEEDCHECKBIND, true);
		startActivity(intent);
		finish();
	}

	/**
	 * Returns true only when both fields are non-empty. The account is tested first, so with both
	 * fields empty only the account hint shows and mPassword is not read.
	 */
	private boolean check()
	{
		boolean result = false;

		mUserName = mInputAccountEdt.getText().toString();
		if (TextUtils.isEmpty(mUserName))
		{
			mHintTv.setText(getString(R.string.com_weldavel_hint_input_account));
		}
		else
		{
			mPassword = mInputPasswordEdt.getText().toString();
			if (TextUtils.isEmpty(mPassword))
			{
				mHintTv.setText(getString(R.string.com_weldavel_hint_input_password));
			}
			else
			{
				// Clears any earlier hint once the input passes.
				mHintTv.setText(null);
				result = true;
			}
		}
		return result;
	}

	private void login()
	{

		// The dialog is cancelled at the end of the callback for every status, including after a
		// JSONException.
		final ProgressDialog progress = ProgressDialogUtil.showProgressView(
				AccountBindingActivity.this,
				R.string.com_weldavel_wait_guest_bind);

		HashMap<String, String> params = new HashMap<String, String>();

		params.put("username", mUserName);
		params.put("password", mPassword);
		params.put("guestId", NGameDefinition.getGuestID(this));

		NetWork netWork = new NetWork();
		netWork.asyncHttp(AccountBindingActivity.this,
				"game321Login", params);

		netWork.setNetCallBack(new NetCallBack()
		{
			@Override
			public void onResult(int statusCode, String msg, String json)
			{
				switch (statusCode)
				{
					case NetWork.REQUEST_RESULT_OK:
						try
						{
							JSONObject resultJSON = new JSONObject(json);
							Log.d("resultJSON", "result = " + json);
							JSONObject dataJSON = resultJSON
									.getJSONObject("data");
							// getString throws if id is missing, which jumps to the catch and
							// skips the bind. optString gives an empty string for a missing token
							// instead.
							String userId = dataJSON.getString("id");
							String token = dataJSON.optString("token");

							// This flow has no email or Facebook token, so those two slots are
							// empty strings. Account type 1 and the final 2 are passed as they
							// stand.
							NGameDefinition.onLoginSuccess(
									getApplicationContext(), userId,
									mUserName, "", "", token,
									Integer.toString(1),
									2);
							// Writes bind status "1" before the success dialog appears.
							DBTools.updateGuestBindStatus(AccountBindingActivity.this,
									"1");
							BaseActivity.showBindSuccessDialog(AccountBindingActivity.this);
						}
						catch (JSONException e)
						{
							e.printStackTrace();
						}
						break;
					// 服务器错误
					case NetWork.REQUEST_FAULT:
						mHintTv.setText(getString(R.string.com_weldavel_net_work_fault));
						break;
					default:
						// Any other status shows the message supplied with the result in the hint
						// line.
						mHintTv.setText(msg);
						break;
				}
				progress.cancel();
			}
		});

	}

	/**
	 * 绑定fackbook账号
	 * 
	 * @param context
	 * @param accountType
	 * @param facebookToken
	 * @param hintTv
	 */
	public static void bindFaceBookAccount(final Activity context,
			final int accountType, final String facebookToken,
			final TextView hintTv)
	{

		// Static, so any activity can start this bind. context supplies the progress dialog, the
		// strings and the activity that the success dialog finishes.
		final ProgressDialog progress = ProgressDialogUtil.showProgressView(
				context, R.string.com_weldavel_wait_guest_bind);

		HashMap<String, String> params = new HashMap<String, String>();

		params.put("token", facebookToken);
		params.put("guestId", NGameDefinition.getGuestID(context));

		NetWork netWork = new NetWork();
		netWork.asyncHttp(context, "facebookLogin", params);
		netWork.setNetCallBack(new NetCallBack()
		{
			@Override
			public void onResult(int statusCode, String msg, String json)
			{
				switch (statusCode)
				{
					case NetWork.REQUEST_RESULT_OK:
						try
						{
							JSONObject resultJSON = new JSONObject(json);

							JSONObject dataJSON = resultJSON
									.getJSONObject("data");
							String fackbookname = dataJSON.getString("name");
							String userId = dataJSON.getString("id");
							String token = dataJSON.optString("token");
							// The email key is always read, so a missing key throws and aborts the
							// bind. A literal "null" string becomes empty.
							String mail = !"null".equals(
									dataJSON.getString("email")) ? dataJSON
									.getString("email") : "";

							// Here the bind status is written before onLoginSuccess, the reverse
							// of login. Both still run before the dialog.
							DBTools.updateGuestBindStatus(context,
									"1");
							// Unlike login, this passes both the Facebook token and the token
							// returned in the response.
							NGameDefinition.onLoginSuccess(context, userId,
									fackbookname, mail, facebookToken, token,
									String.valueOf(accountType),
									2);
							BaseActivity.showBindSuccessDialog(context);
						}
						catch (JSONException e)
						{
							e.printStackTrace();
						}
						break;
					// 服务器错误
					case NetWork.REQUEST_FAULT:
						// A null hintTv means the caller has no inline hint area, so errors
						// appear in a dialog instead.
						if (hintTv == null)
						{
							ProgressDialogUtil.showDialog(
									context,
									R.string.com_weldavel_hint,
									context.getString(R.string.com_weldavel_net_work_fault),
									R.string.com_weldavel_confirm);
						}
						else
						{
							hintTv.setText(context
									.getString(R.string.com_weldavel_net_work_fault));
						}
						break;
					default:
						if (hintTv == null)
						{
							ProgressDialogUtil.showDialog(context,
									R.string.com_weldavel_hint, msg,
									R.string.com_weldavel_confirm);
						}
						else
						{
							hintTv.setText(msg);
						}
						break;
				}
				progress.cancel();
			}
		});

	}

}
