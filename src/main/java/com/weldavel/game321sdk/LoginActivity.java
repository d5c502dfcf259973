/*
 * Runs the SDK's login entry screen. At creation it inflates one of two layouts: one for devices
 * that already have stored accounts (DBTools.getAccountExist) and one for devices with none. With
 * stored accounts, the user picks one in AccountAutoView and btn_login reports it straight to
 * NGameDefinition.onLoginSuccess without a network call. Otherwise the user can start Facebook,
 * game321 account or guest login. Guest login reuses a locally stored guest ID and asks the server
 * whether it is bound to an account, or requests a new ID keyed by IMEI. Facebook login finishes
 * in onSessionLoginStateChange, which sends the session token through loginFaceBook.
 */
package com.weldavel.game321sdk;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewStub;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cocos2dx.android.R;
import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.model.GraphUser;
import com.weldavel.game321sdk.db.User;
import com.weldavel.game321sdk.inf.AccountDeleteListener;
import com.weldavel.game321sdk.net.NetCallBack;
import com.weldavel.game321sdk.net.NetWork;
import com.weldavel.game321sdk.tools.DBTools;
import com.weldavel.game321sdk.tools.NGameDefinition;
import com.weldavel.game321sdk.util.GuestUtil;
import com.weldavel.game321sdk.util.ProgressDialogUtil;
import com.weldavel.game321sdk.util.Util;
import com.weldavel.game321sdk.view.AccountAutoView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * <p>
 * Description:登录入口
 * </p>
 */
public class LoginActivity extends BaseActivity implements View.OnClickListener{


	// 选择以何种方式登录
	private TextView btn_login;
	
	
	/**
	 * Found in whichever stub is inflated, so it is reassigned when onNull switches to the
	 * no-account layout.
	 */
	private LinearLayout ll_login_ngames;
	
	private LinearLayout ll_login_facebook;
	
	Button btn_guest_login;
	
	public static final String TAG_SESSION = "session";
	public static final String TAG = "LoginActivity";



	
	/**
	 * Account selected in AccountAutoView at the moment btn_login is clicked; read by the three
	 * direct-login methods and by requestFBSession.
	 */
	public User currentUser;
	
	/**
	 * Shared progress dialog shown before the btn_login and guest paths; whichever callback ends
	 * the flow dismisses it, and onActivityResult also closes it if it is still showing.
	 */
	ProgressDialog loginProgress;
	
	// 当有账户时的布局
	ViewStub viewstub_login_exist;
	// 设备是否已有帐号
	private boolean isLogin = false;
	
	AccountAutoView accountAutoView;


	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.com_weldavel_activity_login);
		
		/**
		 * 检测本设备是否帐号信息，如果有，初始化对应的 界面和事件
		 */
		isLogin = DBTools.getAccountExist(getApplicationContext());
		// Only one of the two ViewStubs is inflated here; the other stays uninflated until onNull
		// swaps layouts.
		if(isLogin)
		{
			viewstub_login_exist=((ViewStub) findViewById(R.id.viewstub_login_exist));
		
			viewstub_login_exist.inflate();
		
			// Must run after inflate, because the views it looks up exist only inside the inflated
			// layout.
			initExistLayout();
		
		}else{
			((ViewStub) findViewById(R.id.viewstub_login_noexist)).inflate();
			
			initNoExistLayout();
		}
		updateView();
	}

	/**
	 * 已有账号 与设置事件
	 */
	public void initExistLayout(){
		
		
		btn_login=(TextView) findViewById(R.id.btn_login);
		
		ll_login_facebook=(LinearLayout) findViewById(R.id.ll_login_facebook);
		
		ll_login_ngames=(LinearLayout) findViewById(R.id.ll_login_ngames);
		
		
		
		btn_login.setOnClickListener(this);
		ll_login_facebook.setOnClickListener(this);
		ll_login_ngames.setOnClickListener(this);
		
	
		
		accountAutoView=(AccountAutoView) findViewById(R.id.accountAutoView);
		
		// Stored accounts feed the selector; its current entry decides which direct-login path
		// btn_login takes.
		ArrayList<User> user_list=DBTools.getAccountList(getApplicationContext());
		
		accountAutoView.setData(user_list);
		
		accountAutoView.setAccountDeleteListener(new AccountDeleteListener() {
			
			@Override
			public void onNull() {
				// Swaps to the no-account layout: hides the inflated existing-account view,
				// inflates the other stub and rebinds click listeners to the new views.
				Log.d(TAG, "\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\u02ba\ufffd");
				
				
				viewstub_login_exist.setVisibility(View.GONE);
				
				ViewStub viewstub_login_noexist=(ViewStub) findViewById(R.id.viewstub_login_noexist);
				
				viewstub_login_noexist.inflate();
				
				initNoExistLayout();
				
			}
			
			@Override
			public void onChange() {
				
			}
		});
	}
	/**
	 * 未有账号与即事件
	 */
	public void initNoExistLayout(){
		
		ll_login_facebook=(LinearLayout) findViewById(R.id.ll_login_facebook);
		
		ll_login_ngames=(LinearLayout) findViewById(R.id.ll_login_ngames);
		
		btn_guest_login=(Button) findViewById(R.id.btn_guest_login);
		
		ll_login_facebook.setOnClickListener(this);
		ll_login_ngames.setOnClickListener(this);
		btn_guest_login.setOnClickListener(this);
	}



	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{

		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{

		return super.onOptionsItemSelected(item);
	}

	
	
	private void updateView(){
		Session session = Session.getActiveSession();
		
		if(session.isOpened()){
			
		}
	}
	
	@Override
	public void onSessionLoginStateChange(Session session, SessionState state,
			Exception exception)
	{
		
		// An opened session triggers the server-side Facebook login; passing a null hintTv makes
		// loginFaceBook report errors in a dialog.
		if(session.isOpened()){
			Log.d("session", "login_in");
			
			isLogin=true;
			
			loginFaceBook(LoginActivity.this,session.getAccessToken(),null);
			
			updateView();
		}else{
			
			isLogin=false;
		}
		
		super.onSessionLoginStateChange(session, state, exception);
	}

	
	@Override
	public void onSessionStateChange(Session session, SessionState state,
			Exception exception)
	{
		
		super.onSessionStateChange(session, state, exception);
		
	}
	
	@Override
	public void onClick(View v)
	{
		// Dispatch compares view references; fields that were never assigned because their layout
		// was not inflated stay null, so those branches cannot match.
		if(v.equals(btn_login)){
			
			Log.d(TAG, "click \ufffd\ufffd\u00bc ");
			//防止两次点击
			Util.preventDoubleClick(v, 1000);
			
			loginProgress = ProgressDialogUtil.showProgressView(LoginActivity.this, R.string.com_weldavel_wait_login);
			
			//获取当前选中的对象
			currentUser=accountAutoView.getCurrentUser();
			
			// Account type codes: 2 is Facebook, 1 is game321, and any other value is treated as
			// guest; all three paths reuse stored data without contacting the server.
			if(currentUser.getAccountType()==2){
				//点击 登录
				onFaceBookDirLogin();
				
			}else if(currentUser.getAccountType()==1){
				Log.d(TAG, "click \ufffd\ufffd\u00bc  GAME321");
				onNgamesDirLogin();
				
			}else{
				Log.d(TAG, "click \ufffd\ufffd\u00bc  Guest");
				onGuestDirLogin();
			}
			
			
			
			
		}else if(v.equals(ll_login_facebook)){
			Session session = Session.getActiveSession();
			
			// A session that is not closed is logged out first, so the inherited onClickLogin
			// always starts a fresh Facebook login.
			if(!session.isClosed()){
				
				
				
				//登出
				onClickLogout(session);
				
				//然后登录
				onClickLogin(session);
				
			}else{
				onClickLogin(session);
			}
			
			
			
		}else if(v.equals(ll_login_ngames)){
			
			// This screen finishes itself; NGamesLoginActivity returns by starting a new
			// LoginActivity.
			startActivity(new Intent(getApplicationContext(),NGamesLoginActivity.class));
			finish();
			
		}else if(v.equals(btn_guest_login)){
			
			Util.preventDoubleClick(v, 1000);
			
			loginProgress = ProgressDialogUtil.showProgressView(LoginActivity.this, R.string.com_weldavel_wait_login);
			
			// 判断本地是否存有游客帐号
			
			if (GuestUtil.getGuestIsExist(this))
			{
				Log.d(TAG, "\ufffd\u03bf\ufffd\ufffd\u02ba\u0174\ufffd\ufffd\ufffd");

				try
				{
					String guestID = GuestUtil.getLocalGuest(this);

					if (TextUtils.isEmpty(guestID))
					{
						// 重新创建
						getGuestID();
					}else{
						
						
						// checkGuestIsBind shows its own progress dialog, so loginProgress is
						// dismissed right away instead of waiting for the response.
						checkGuestIsBind(guestID);
						
						loginProgress.dismiss();
					}

				}
				catch (IOException e)
				{
					e.printStackTrace();
					loginProgress.dismiss();
				}
				
			}else{
				
				Log.d(TAG, "\ufffd\u03bf\ufffd\ufffd\u02ba\u0172\ufffd\ufffd\ufffd\ufffd\ufffd");
				//游客未创建过
				
				//及时的登录 注册token
				getGuestID();
				
			}

		}
		
	}

	public void onFaceBookDirLogin()
	{
		// Only the Facebook path passes the stored email and token; the game321 and guest paths
		// send empty strings for both.
		NGameDefinition.onLoginSuccess(getApplicationContext(),
				  currentUser.getId(),
				  currentUser.getAccount(),
				  currentUser.getEmail(),
				  currentUser.getToken(),
				  currentUser.getService_token(),
				  Integer.toString(currentUser.getAccountType()),1);
		loginProgress.dismiss();
		Toast.makeText(getApplicationContext(), getResources().getString(R.string.com_weldavel_login_success), Toast.LENGTH_SHORT).show();
		finish();
	}
	public void onNgamesDirLogin()
	{
		NGameDefinition.onLoginSuccess(getApplicationContext(),
				  currentUser.getId(),
				  currentUser.getAccount(),
				  "",
				  "",
				  currentUser.getService_token(),
				  Integer.toString(currentUser.getAccountType()),1);
		loginProgress.dismiss();
		Toast.makeText(getApplicationContext(), getResources().getString(R.string.com_weldavel_login_success), Toast.LENGTH_SHORT).show();
		finish();
	}
	
	public void onGuestDirLogin()
	{
		NGameDefinition.onLoginSuccess(getApplicationContext(),
				  currentUser.getId(),
				  currentUser.getAccount(),
				  "",
				  "",
				  currentUser.getService_token(),
				  Integer.toString(currentUser.getAccountType()),1);
		loginProgress.dismiss();
		Toast.makeText(getApplicationContext(), getResources().getString(R.string.com_weldavel_login_success), Toast.LENGTH_SHORT).show();
		finish();
	}

	/**
	 * 立即获取游客ID
	 */
	private void getGuestID()
	{
		// Requests a new guest ID from the server, keyed by the device IMEI, and logs in with it
		// through loginSucceed.
		String method="getGuestId";
		String url=NGameDefinition.getMethodUrl(this,method);
		
		HashMap<String,String> map=new HashMap<String, String>();
		
		map.put("imei", Util.getIMEI(this));
		
		String Params = NGameDefinition.getRequestParams(this,map);
		
		NetWork netWork = new NetWork();
		netWork.asyncHttp(url,Params);
		netWork.setNetCallBack(new NetCallBack(){

			@Override
			public void onResult(int rspCode, String result, String data)
			{
				switch (rspCode)
				{
					case NetWork.REQUEST_RESULT_OK:
						try
						{
							
							// "data" is required: if it is missing, getString throws, only a stack
							// trace is printed and the screen stays open. "token" is optional and
							// becomes an empty string.
							JSONObject obj = new JSONObject(data);
							
							String guestID = obj.getString("data");
							
							String token = obj.optString("token");
							
							loginSucceed(guestID,token);

						}
						catch (JSONException e)
						{
							e.printStackTrace();
						}
						break;
					case NetWork.REQUEST_FAULT:
						Toast.makeText(getApplicationContext(), getString(R.string.com_weldavel_net_work_fault),Toast.LENGTH_SHORT).show();
						break;
				}
				// Runs for every response code, including ones the switch does not handle, so the
				// dialog never stays open after a reply.
				loginProgress.dismiss();
			}
		
		
		});
		
		
	}

	public void loginSucceed(String guestID,String token)
	{
		Log.d(TAG, guestID);
		
		// Persisting the ID and token lets the next guest click take the stored-guest branch
		// instead of requesting a new ID.
		GuestUtil.creatGustFile(this,guestID,token);

		// Guests use their ID as both user ID and account name, with account type "0".
		NGameDefinition.onLoginSuccess(getApplicationContext(), guestID, guestID, "", "", token, Integer.toString(0) ,1);
		loginProgress.dismiss();
		Toast.makeText(getApplicationContext(), getResources().getString(R.string.com_weldavel_login_success), Toast.LENGTH_SHORT).show();
		finish();
	}
	
	
	/**
	 * 检查当前的游客是否被绑定，并进行下一步操作
	 * 
	 * @param guestID
	 */
	private void checkGuestIsBind(final String guestID){
		
		// Asks the server whether this stored guest ID has been bound to a real account. If so, it
		// logs in as that account; otherwise it logs in as the guest.
		final ProgressDialog progress=ProgressDialogUtil.showProgressView(this, R.string.com_weldavel_check_guest_is_bind_getinfo);
		
		HashMap<String, String> params = new HashMap<String, String>();
		
		params.put("guestId", guestID);
		
		NetWork netWork = new NetWork();
		netWork.asyncHttp(this,"checkGuestIdBinding", params);
		netWork.setNetCallBack(new NetCallBack(){

			@Override
			public void onResult(int rspCode, String result, String data)
			{
				switch (rspCode)
				{
					case NetWork.REQUEST_RESULT_OK:
						
						try
						{
							JSONObject json = new JSONObject(data);
							
							boolean hasBinding = json.getBoolean("data");
							
							if (hasBinding)
							{
								Log.d(TAG, "info :"+json.getJSONObject("info").optString("id"));
								
								
								JSONObject info=json.getJSONObject("info");
								
								
								String userID = info.getString("id");
								
								String account = info.getString("name");
								
								String type=info.getString("type");
								
								String service_token=info.optString("token");
								
								int acountType=0;
								// Server type "ngames" maps to code 1 and any other type maps to
								// 2, matching the codes btn_login dispatches on.
								if("ngames".equals(type)){
									acountType=1;
								}else{
									acountType=2;
								}
								
								
								NGameDefinition.onLoginSuccess(getApplicationContext(), userID, account, "", "",service_token, Integer.toString(acountType) ,1);
								
								loginProgress.dismiss();
								Toast.makeText(getApplicationContext(), getResources().getString(R.string.com_weldavel_login_success), Toast.LENGTH_SHORT).show();
								finish();
								
							}else{
								//重新建立 
								String guest_token;
								
								// If the stored token cannot be read, the guest still logs in,
								// with an empty token.
								try
								{
									guest_token = GuestUtil.getLocalGuestToken(getApplicationContext());
								}
								catch (IOException e)
								{
									guest_token="";
									e.printStackTrace();
								}
								
								loginSucceed(guestID,guest_token);
							}
							
							
						}
						catch (JSONException e)
						{
							e.printStackTrace();
						}
						
						
						
						break;
					case NetWork.REQUEST_FAULT:
						showHintDialog(getString(R.string.com_weldavel_net_work_fault));
						break;
					default:
						showHintDialog(result);
						break;
				}
				// Closes this method's own dialog on every response code; loginProgress was
				// already dismissed by the caller.
				progress.cancel();
			}
		
		});
	}

	/**
	 * Static so other screens can reuse it with their own hint TextView. Errors are written into
	 * hintTv when one is given, and shown as a dialog otherwise.
	 */
	public static void loginFaceBook(final Activity activity,final String token,final TextView hintTv){
		
		final ProgressDialog progress= ProgressDialogUtil.showProgressView(activity, R.string.com_weldavel_info_obtain);
		
		//通过usertoken进行登录操作
		HashMap<String, String> params = new HashMap<String, String>();
		
		params.put("token", token);
		
		NetWork netWork = new NetWork();
		netWork.asyncHttp(activity,"facebookLogin", params);
		netWork.setNetCallBack(new NetCallBack(){

			@Override
			public void onResult(int rspCode, String result, String data)
			{
				switch (rspCode)
				{
					case NetWork.REQUEST_RESULT_OK:
						
						try
						{
							JSONObject json = new JSONObject(data);
							
							JSONObject inf=json.getJSONObject("data");
							
							String account = inf.getString("name");
							String userID= inf.getString("id");
							String service_token=inf.optString("token");
							
							String email;
							// The server may send the literal string "null" for a missing email;
							// for example, {"email":"null"} becomes "".
							if(!"null".equals(inf.getString("email"))){
								email=inf.getString("email");
							}else{
								email="";
							}
							
							Toast.makeText(activity, activity.getString(R.string.com_weldavel_login_success), Toast.LENGTH_SHORT).show();
							
							// Reports the Facebook access token that was sent to the server as the
							// login token, with account type "2".
							NGameDefinition.onLoginSuccess(activity,
														   userID,
														   account,
														   email,
														   token,
														   service_token,
														   String.valueOf(2),1);
							activity.finish();
							
						}
						catch (JSONException e)
						{
							e.printStackTrace();
						}
						
						
						break;
					case NetWork.REQUEST_FAULT:
						if(hintTv==null){
							ProgressDialogUtil.showDialog(activity,
									R.string.com_weldavel_hint,
									activity.getString(R.string.com_weldavel_net_work_fault),
									R.string.com_weldavel_confirm);
						}else{
							hintTv.setText(activity.getString(R.string.com_weldavel_net_work_fault));
						}
					
						break;
					default:
						if(hintTv==null){
							ProgressDialogUtil.showDialog(activity,
									R.string.com_weldavel_hint,
									result,
									R.string.com_weldavel_confirm);
						}else{
							hintTv.setText(result);
						}
						
						break;
				}
				progress.cancel();
			}
		});
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);

		// Returning from another activity, such as the Facebook login flow, closes any progress
		// dialog still showing.
		if (loginProgress != null && loginProgress.isShowing())
		{
			loginProgress.dismiss();
		}

	}

	
	/**
	 * Fetches the Facebook user for the session. If its ID equals currentUser's, it logs in
	 * directly; otherwise it logs out first so a different account can sign in.
	 */
	public void requestFBSession(final Session session) {
        Request request = Request.newMeRequest(session, new Request.GraphUserCallback() {
            @Override
            public void onCompleted(GraphUser user, Response response) {
                if(user != null)
                {
                	loginProgress.dismiss();
					
                	String currentId=user.getId();
					
					Log.d(TAG, "\ufffd\ufffd\u01f0session\ufffd\ufffdID\ufffd\ufffd"+currentId);
					Log.d(TAG, "\ufffd\ufffd\u01f0current\ufffd\ufffdID\ufffd\ufffd"+currentUser.getId());
					
					if(currentId.equals(currentUser.getId())){
						//直接登录操作
						onClickLogin(session);
						Log.d(TAG, "\ufffd\ufffd\u0461\ufffd\u02ba\ufffd\ufffd\u01f5\ufffd\u01f0\ufffd\u0135\ufffd\u00bc\ufffd\u02ba\ufffd");
					}else
					{
						Log.d(TAG, "\ufffd\ufffd\u0461\ufffd\u02ba\u0172\ufffd\ufffd\u01f5\ufffd\u01f0\ufffd\u0135\ufffd\u00bc\ufffd\u02ba\ufffd");
						//先登出在登录
						onClickLogout(session);
						
						onClickLogin(session);
						
					}
                }
            }
        });
        request.executeAsync();
    }

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		boolean flag=false;
		switch (keyCode)
		{
			// The back key is consumed by returning true, so this screen cannot be dismissed with
			// back; other keys get default handling.
			case KeyEvent.KEYCODE_BACK:
				
				flag=true;
				
				break;
			default:
				flag=super.onKeyDown(keyCode, event);
				break;
			
		}
		return flag;
	}
	
}
