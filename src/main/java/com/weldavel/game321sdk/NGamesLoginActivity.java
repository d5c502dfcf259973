/*
 * Collects a game321 username and password, checks that neither is empty and posts them to the
 * game321Login method. On success it reports account type 1 to NGameDefinition.onLoginSuccess and
 * closes. The left button opens RegisterActivity in registration mode 0, tagged as coming from
 * game321 login. Back and title-back start a new LoginActivity, because that screen finished
 * itself before opening this one. Validation and server errors appear in the hint TextView rather
 * than in dialogs.
 */
package com.weldavel.game321sdk;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.cocos2dx.android.R;
import com.weldavel.game321sdk.net.NetCallBack;
import com.weldavel.game321sdk.net.NetWork;
import com.weldavel.game321sdk.tools.NGameDefinition;
import com.weldavel.game321sdk.util.ProgressDialogUtil;
import com.weldavel.game321sdk.util.Util;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class NGamesLoginActivity extends BaseActivity implements
		View.OnClickListener
{

	private EditText mInputAccountEdt;
	private EditText mInputPasswordEdt;
	private Button mLeftBtn;
	private Button mRightBtn;
	private TextView mHintTv;

	/**
	 * Filled by check() and read by login(), so check() must succeed before login() runs.
	 */
	private String mUserName;
	private String mPassword;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.com_weldavel_layout_account_binding);
		setViewTitle(getString(R.string.com_weldavel_ngames_account_login));

		mHintTv = (TextView) findViewById(R.id.hint_tv);
		mInputAccountEdt = (EditText) findViewById(R.id.input_account_edt);
		mInputPasswordEdt = (EditText) findViewById(R.id.input_password_edt);
		mLeftBtn = (Button) findViewById(R.id.left_button);
		mRightBtn = (Button) findViewById(R.id.right_button);

		mLeftBtn.setOnClickListener(this);
		mRightBtn.setOnClickListener(this);

		// The layout is shared with account binding, so the right button is relabelled as the
		// login action.
		mRightBtn.setText(R.string.com_weldavel_login_games);

	}

	@Override
	public void onClick(View v)
	{
		int viewId = v.getId();
		// Buttons are matched by view ID rather than by reference.
		if (viewId == mLeftBtn.getId())
		{
			Intent intent = new Intent(getApplicationContext(),
					RegisterActivity.class);

			intent.putExtra("registerType", 0);
			intent.putExtra(RegisterActivity.INTENT_KEY_FROM, RegisterActivity.ACTIVITY_GAME321_LOGIN);
			startActivity(intent);
			finish();
		}
		else if (viewId == mRightBtn.getId())
		{
			Util.preventDoubleClick(v, 1000);
			if (check())
			{
				login();
			}
		}
	}

	@Override
	public void onBackPressed()
	{
		onTitleBack(null);
	}

	@Override
	public void onTitleBack(View v)
	{
		Intent intent = new Intent(getApplicationContext(), LoginActivity.class);
		startActivity(intent);
		finish();

	}

	/**
	 * Validates the account first and reads the password only when the account is non-empty, so
	 * the hint names only the first missing field. A passing check clears the hint.
	 */
	private boolean check()
	{
		boolean flag = false;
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
				mHintTv.setText(null);
				flag = true;
			}
		}

		return flag;
	}

	private void login()
	{
		final ProgressDialog progress = ProgressDialogUtil.showProgressView(this, R.string.com_weldavel_wait_login);

		HashMap<String, String> params = new HashMap<String, String>();

		params.put("username", mUserName);
		params.put("password", mPassword);
		params.put("guestId", "");

		NetWork netWork = new NetWork();

		netWork.asyncHttp(this, "game321Login", params);
		netWork.setNetCallBack(new NetCallBack()
		{
			@Override
			public void onResult(int rspCode, String result, String data)
			{
				switch (rspCode)
				{
					case NetWork.REQUEST_RESULT_OK:
						try
						{
							JSONObject infData = new JSONObject(data);

							JSONObject json = infData.getJSONObject("data");

							String userID = json.getString("id");
							String email = json.getString("email");
							String token=Util.isNullJSON(json.optString("token"));
							email = Util.isNullJSON(email);
							Toast.makeText(getApplicationContext(), getString(R.string.com_weldavel_login_success),
									Toast.LENGTH_SHORT).show();
							
							
							// The account name reported is the username typed here, not a server
							// value; the type is "1" for game321.
							NGameDefinition.onLoginSuccess(getApplicationContext(), userID, mUserName, email, "",
									token, Integer.toString(1), 1);
							finish();
						}
						catch (JSONException e)
						{
							e.printStackTrace();
						}
						break;
					case NetWork.REQUEST_FAULT:
						mHintTv.setText(getString(R.string.com_weldavel_net_work_fault));
						break;
					default:
						// Any code other than success or network fault shows the server's result
						// text as the hint.
						mHintTv.setText(result);
						break;
				}
				// The dialog is cancelled for every response code, including parse failures in the
				// success branch.
				progress.cancel();
			}
		});

	}
}
