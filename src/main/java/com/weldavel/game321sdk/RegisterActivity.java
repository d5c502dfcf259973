/*
 * Collects a user name, password and confirmation, checks them live as the user types and again on
 * submit, then sends them to the server to create an account. The same screen serves plain sign-up
 * and sign-up that binds the current guest. The integer extra "registerType" picks the title and
 * button text, decides whether the guest id is added to the request, and selects the branch of
 * resolveResult that handles the reply. Text watchers keep mUserName and mPassword in step with
 * their fields, and check() and performRegister() read those copies. Back navigation goes to the
 * screen named by the INTENT_KEY_FROM extra.
 */
package com.weldavel.game321sdk;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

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

//注册界面
public class RegisterActivity extends BaseActivity implements View.OnClickListener, View.OnFocusChangeListener
{//这个界面的分类有普通注册 绑定后的注册

	/**
	 * Updated only by the account field's watcher, so it stays null until the user types; check()
	 * treats null like empty.
	 */
	private String							mUserName;
	private String							mPassword;
	/**
	 * Shown while the sign-up request runs and cancelled in the network callback after every
	 * result code.
	 */
	private ProgressDialog					mProgress;

	/**
	 * Minimum password length: 5 characters fails and 6 passes, both in the live hint and in
	 * check().
	 */
	private static final int				PASSWORD_LENGTH		= 6;

	// 不同注册来源
	public int								registerType;								// 注册类型
	/**
	 * Values for the INTENT_KEY_FROM extra, read by onTitleBack to choose where back leads;
	 * SelectBindActivity passes ACTIVITY_SELECT_BIND.
	 */
	public static final int					ACTIVITY_SELECT_BIND	= 1;
	public static final int					ACTIVITY_ACCOUNT_BIND	= 2;
	public static final int					ACTIVITY_GAME321_LOGIN	= 3;

	public static final String				INTENT_KEY_FROM			= "intent_from";	//activity是从哪里进入的

	// View
	private TextView						mHintTv;
	private EditText						mInputAccountEdt;
	private EditText						mInputPasswordEdt, mInputConfirmPasswordEdt;
	private Button							mRegisterBtn;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.com_weldavel_layout_register_account);

		mHintTv = (TextView) findViewById(R.id.hint_tv);
		mInputAccountEdt = (EditText) findViewById(R.id.input_account_edt);
		mInputPasswordEdt = (EditText) findViewById(R.id.input_password_edt);
		mInputConfirmPasswordEdt = (EditText) findViewById(R.id.input_confirm_password_edt);
		mRegisterBtn = (Button) findViewById(R.id.register_button);

		initView();
	}

	/**
	 * 界面初始化赋值
	 */
	private void initView()
	{
		// 界面赋值
		mRegisterBtn.setOnClickListener(this);

		// 帐号密码焦点监听事件
		mInputAccountEdt.setOnFocusChangeListener(this);
		mInputPasswordEdt.setOnFocusChangeListener(this);

		// 注册状态
		registerType = getIntent().getIntExtra("registerType", 0);
		// Zero is also the default when the extra is missing and means plain sign-up; any other
		// value gets the bind wording.
		if (registerType == 0)
		{
			setViewTitle(getString(R.string.com_weldavel_register_account));
			mRegisterBtn.setText(getString(R.string.com_weldavel_confirm_register));

		}
		else
		{
			setViewTitle(getString(R.string.com_weldavel_register_account_bound));
			mRegisterBtn.setText(getString(R.string.com_weldavel_bind_register));
		}

		mInputAccountEdt.addTextChangedListener(new TextWatcher()
		{

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count)
			{
				// A valid name clears the hint and shows white text. Otherwise the hint tells
				// whether the first character fails Util.isFirstLetter or only the general naming
				// rules, and the text takes the hint color.
				mUserName = s.toString();
				if (Util.isGame321UserName(mUserName))
				{
					mHintTv.setText("");
					mInputAccountEdt.setTextColor(Color.WHITE);
				}
				else
				{
					// The length test guards substring(0, 1), so an empty field falls through to
					// the general rules hint instead of throwing.
					if (mUserName.length() > 0 && !Util.isFirstLetter(mUserName.substring(0, 1)))
					{
						mHintTv.setText(R.string.com_weldavel_register_fault_account_first);
					}
					else
					{
						mHintTv.setText(R.string.com_weldavel_register_account_rules);
					}
					mInputAccountEdt.setTextColor(getResources().getColor(R.color.com_weldavel_hint_text_color));
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after)
			{
			}

			@Override
			public void afterTextChanged(Editable s)
			{
			}
		});

		mInputPasswordEdt.addTextChangedListener(new TextWatcher()
		{

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count)
			{
				mPassword = s.toString();
				// Only length is checked here; an empty field or one shorter than PASSWORD_LENGTH
				// shows the rule hint in the hint color.
				if (TextUtils.isEmpty(mPassword) || mPassword.length() < PASSWORD_LENGTH)
				{
					mHintTv.setText(R.string.com_weldavel_register_password_rules);
					mInputPasswordEdt.setTextColor(getResources().getColor(R.color.com_weldavel_hint_text_color));
				}
				else
				{
					mHintTv.setText("");
					mInputPasswordEdt.setTextColor(Color.WHITE);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after)
			{
			}

			@Override
			public void afterTextChanged(Editable s)
			{
			}
		});
	}

	@Override
	public void onClick(View v)
	{
		if (v.getId() == mRegisterBtn.getId())
		{
			Util.preventDoubleClick(v, 1000);
			performRegister();
		}
	}

	@Override
	public void onBackPressed()
	{
		// Hardware back takes the same route as the title bar back button.
		onTitleBack(null);
	}

	@Override
	public void onTitleBack(View v)
	{
		Intent intent = getIntent();
		// With no intent or no extra this falls back to ACTIVITY_SELECT_BIND. Any value outside
		// the three cases starts no screen, and this one just finishes.
		int from = (null != intent) ? intent.getIntExtra(INTENT_KEY_FROM, ACTIVITY_SELECT_BIND) : ACTIVITY_SELECT_BIND;
		switch (from)
		{
			case ACTIVITY_ACCOUNT_BIND:
			{
				Intent i = new Intent(getApplicationContext(), AccountBindingActivity.class);
				startActivity(i);
				break;
			}
			case ACTIVITY_GAME321_LOGIN:
			{
				Intent i = new Intent(getApplicationContext(), NGamesLoginActivity.class);
				startActivity(i);
				break;
			}
			case ACTIVITY_SELECT_BIND:
			{
				Intent i = new Intent(getApplicationContext(), SelectBindActivity.class);
				// SelectBindActivity runs its guest binding query only when this flag is false, so
				// setting it skips a repeat query on return.
				i.putExtra(SelectBindActivity.INTENT_KEY_NEEDCHECKBIND, true);
				startActivity(i);
				break;
			}
		}
		// Runs after every case, so this screen is replaced and not left on the back stack.
		finish();
	}


	@Override
	public void onFocusChange(View v, boolean hasFocus)
	{
		int id = v.getId();
		// Repeats the watcher hints when a field gains focus, so the hint matches the field being
		// edited. Losing focus changes nothing, and colors are not touched here.
		if (id == mInputAccountEdt.getId())
		{// 用户名焦点改变
			if (hasFocus)
			{
				String temp = mInputAccountEdt.getText().toString();

				if (Util.isGame321UserName(temp))
				{
					mHintTv.setText("");
				}
				else if (temp.length() > 0 && !Util.isFirstLetter(temp.substring(0, 1)))
				{
					mHintTv.setText(R.string.com_weldavel_register_fault_account_first);
				}
				else
				{
					mHintTv.setText(R.string.com_weldavel_register_account_rules);
				}
			}
		}
		else if (id == mInputPasswordEdt.getId())
		{// 密码焦点改变
			if (hasFocus)
			{
				String temp = mInputPasswordEdt.getText().toString();
				if (TextUtils.isEmpty(temp) || temp.length() < PASSWORD_LENGTH)
				{
					mHintTv.setText(R.string.com_weldavel_register_password_rules);
				}
				else
				{
					mHintTv.setText("");
				}
			}
		}
	}

	/**
	 * 执行注册网络接口
	 */
	private void performRegister()
	{
		// Nothing is sent unless check() passes, and check() has already written the reason into
		// mHintTv.
		if (check())
		{
			mHintTv.setText(null);

			// 显示进度框提示
			mProgress = ProgressDialogUtil.showProgressView(this, R.string.com_weldavel_wait_register);

			HashMap<String, String> launchMap = new HashMap<String, String>();
			launchMap.put("username", mUserName);
			launchMap.put("password", mPassword);
			launchMap.put("email", "");
			// Only value 1 adds the guest id. Other non-zero values keep the bind wording but send
			// no guest id.
			if (registerType == 1)
			{
				launchMap.put("guestId", NGameDefinition.getGuestID(RegisterActivity.this));
			}
			
			NetWork netWork = new NetWork();
			netWork.asyncHttp(this, "game321Sign", launchMap);
			netWork.setNetCallBack(new NetCallBack()
			{
				@Override
				public void onResult(int resultCode, String msg, String result)
				{
					Log.d("data", result);
					// Success gets parsed. REQUEST_FAULT shows the local network error text. Any
					// other code shows the server's msg.
					switch (resultCode)
					{
						case NetWork.REQUEST_RESULT_OK:
						{
							resolveResult(result);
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
					// Cancelled after every branch, including when resolveResult swallows a JSON
					// error.
					mProgress.cancel();
				}
			});

		}
	}

	/**
	 * 注册内容检查
	 * 
	 * @return true通过
	 */
	private boolean check()
	{
		// Checks run in a fixed order and stop at the first failure, so only one hint shows. For
		// example, password "abcdef" with confirmation "abcdeg" passes the length check (6) and is
		// stopped only by the final equals check.
		boolean result = false;
		if (TextUtils.isEmpty(mUserName))
		{
			mHintTv.setText(getString(R.string.com_weldavel_hint_input_account));
			return result;
		}

		if (!Util.isGame321UserName(mUserName))
		{
			mHintTv.setText(R.string.com_weldavel_register_fault_account);
			return result;
		}

		if (TextUtils.isEmpty(mPassword))
		{
			mHintTv.setText(getString(R.string.com_weldavel_hint_input_password));
			return result;
		}

		if (mPassword.length() < PASSWORD_LENGTH)
		{
			mHintTv.setText(getString(R.string.com_weldavel_register_password_rules));
			return result;
		}

		// The confirmation has no watcher or cached copy, so it is read straight from its field.
		String confirmPassword = mInputConfirmPasswordEdt.getText().toString();
		if (TextUtils.isEmpty(confirmPassword))
		{
			mHintTv.setText(getString(R.string.com_weldavel_hint_input_confirm_password));
			return result;
		}

		if (!confirmPassword.equals(mPassword))
		{
			mHintTv.setText(getString(R.string.com_weldavel_hint_input_confirm_password_fault));
			return result;
		}

		mHintTv.setText(null);
		result = true;
		return result;
	}

	/**
	 * 解析注册请求结果
	 * 
	 * @param result
	 *           网络接口返回的结果
	 */
	private void resolveResult(String result)
	{
		try
		{
			// The reply needs a top-level "msg" and a "data" value that is parsed again as JSON
			// text holding id, name and email. If any of these is missing, the method throws into
			// the catch, and the screen stays as it is with no message.
			JSONObject jo = new JSONObject(result);
			JSONObject userInfo = new JSONObject(jo.getString("data"));
			String userId = userInfo.getString("id");
			String userName = userInfo.getString("name");
			String email = userInfo.getString("email");
			String msg = jo.getString("msg");

			// optString gives an empty string when "token" is absent instead of throwing.
			String saveToken = userInfo.optString("token");
			// Plain sign-up acts only when msg is exactly "success": it passes 3 to
			// NGameDefinition.onLoginSuccess and closes. Any other msg does nothing visible.
			if (registerType == 0)
			{
				if (msg.equals("success"))
				{
					Toast.makeText(getApplicationContext(), getString(R.string.com_weldavel_register_succeed), Toast.LENGTH_SHORT).show();
					// 用户数据初始化
					NGameDefinition.onLoginSuccess(RegisterActivity.this, userId, userName, email, "", saveToken, Integer.toString(1),
							3);
					finish();
				}
			}
			else
			{
				// Bind sign-up ignores msg and reads "bind" from data instead; getString throws
				// into the catch when the field is absent.
				if (userInfo.getString("bind") != null)
				{
					// Only "1" records the login (passing 4), marks the stored guest as bound and
					// shows the bind success dialog. Any other value only shows a failure toast.
					if ("1".equals(userInfo.getString("bind")))
					{
						Toast.makeText(getApplicationContext(), getString(R.string.com_weldavel_register_bind_success), Toast.LENGTH_SHORT).show();
						// 用户数据初始化
						NGameDefinition.onLoginSuccess(RegisterActivity.this, userId, userName, email, "", saveToken, Integer.toString(1),
								4);
						DBTools.updateGuestBindStatus(RegisterActivity.this, "1");
						showBindSuccessDialog(RegisterActivity.this);
					}
					else
					{
						Toast.makeText(getApplicationContext(), getString(R.string.com_weldavel_bind_fault), Toast.LENGTH_SHORT).show();
					}
				}
			}

		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}
	}
}
