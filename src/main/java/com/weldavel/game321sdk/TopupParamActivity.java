/*
 * Prefills a top-up form with the app id from NGameDefinition and fixed sample user id, user name
 * and sid. The user picks the user type from a two-item spinner. On submit, the handler reads the
 * text fields afresh and passes them with the chosen type to RechargeDialog.recharge. The spinner
 * listener is the only writer of usertype, while the other strings are refreshed from their fields
 * on every click.
 */
package com.weldavel.game321sdk;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.cocos2dx.android.R;
import com.weldavel.game321sdk.tools.NGameDefinition;
import com.weldavel.game321sdk.view.RechargeDialog;

public class TopupParamActivity extends Activity
{
	/**
	 * These public fields hold the views and the last values read from them.
	 */
	public EditText		edt_topup_param_appid;
	public EditText		edt_topup_param_userid;
	public EditText		edt_topup_param_username;
	public EditText		edt_topup_param_sid;

	public Spinner		spinner_topup_param_usertype;
	private Button		btn_submit;
	public String		appid;
	public String		userid;
	public String		username;
	public String		usertype;
	public String		sid;
	TypeAdapter			mTypeAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.com_weldavel_activity_topup_param);
		// initView has to run first, because initData and initSpinner use the views it looks up.
		initView();
		initData();
		initSpinner();
	}

	private void initData()
	{
		edt_topup_param_appid.setText(NGameDefinition.getNGameAppID(getApplicationContext()));
		// Fixed sample values, so the form can be submitted without typing.
		edt_topup_param_username.setText("sample_user");
		edt_topup_param_userid.setText("53865");
		edt_topup_param_sid.setText("1");
	}

	private void initView()
	{
		edt_topup_param_appid = (EditText) findViewById(R.id.edt_topup_param_appid);
		edt_topup_param_userid = (EditText) findViewById(R.id.edt_topup_param_userid);
		edt_topup_param_sid = (EditText) findViewById(R.id.edt_topup_param_sid);
		edt_topup_param_username = (EditText) findViewById(R.id.edt_topup_param_username);
		spinner_topup_param_usertype = (Spinner) findViewById(R.id.spinner_topup_param_usertype);
		btn_submit = (Button) findViewById(R.id.btn_submit);
		btn_submit.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				appid = edt_topup_param_appid.getText().toString();
				userid = edt_topup_param_userid.getText().toString();
				username = edt_topup_param_username.getText().toString();
				sid = edt_topup_param_sid.getText().toString();
				Log.d("TopupParamActivity", "appid = " + appid + ", userid = " + userid + ", username = " + username + ", sid = " + sid + ", usertype = " + usertype);
				// Argument order differs from the field order: sid comes before username, and
				// usertype is last.
				RechargeDialog.recharge(TopupParamActivity.this, appid, userid, sid, username, usertype);
			}
		});

	}

	public void initSpinner()
	{
		spinner_topup_param_usertype.setPrompt("\ufffd\ufffd\u0461\ufffd\ufffd\ufffd\u02ba\ufffd\ufffd\ufffd\ufffd\u0363\ufffd");
		// The selected string itself becomes usertype and is passed to recharge.
		String[] strs = new String[] { "ngames", "facebook" };
		mTypeAdapter = new TypeAdapter(strs);
		spinner_topup_param_usertype.setAdapter(mTypeAdapter);
		spinner_topup_param_usertype.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
		{

			@Override
			public void onItemSelected(AdapterView<?> adapter, View view, int position, long id)
			{
				// Stores the chosen item's text; onNothingSelected leaves the previous value in
				// place.
				usertype = mTypeAdapter.getItem(position);

			}

			@Override
			public void onNothingSelected(AdapterView<?> adapter)
			{
			}
		});

		spinner_topup_param_usertype.setVisibility(View.VISIBLE);
	}

	public void getParam()
	{
		// Performs the same field reads as the submit handler but does not call recharge.
		appid = edt_topup_param_appid.getText().toString();
		userid = edt_topup_param_userid.getText().toString();
		username = edt_topup_param_username.getText().toString();
		sid = edt_topup_param_sid.getText().toString();
	}

	public class TypeAdapter extends BaseAdapter
	{
		/**
		 * Serves the given array directly, with each item's id equal to its position.
		 */
		String[]	strs;

		public TypeAdapter(String[] strs)
		{
			this.strs = strs;
		}

		@Override
		public int getCount()
		{
			return strs.length;
		}

		@Override
		public String getItem(int position)
		{
			return strs[position];
		}

		@Override
		public long getItemId(int position)
		{
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			// Inflates a new platform simple_list_item_1 row on every call instead of reusing
			// convertView, then sets the item text in black.
			View view = LayoutInflater.from(TopupParamActivity.this.getApplicationContext()).inflate(android.R.layout.simple_list_item_1, null);
			TextView tv = (TextView) view.findViewById(android.R.id.text1);
			tv.setText(strs[position]);
			tv.setTextColor(Color.BLACK);
			return view;
		}

	}
}
