/*
 * Base for the SDK's screens. It gives each activity a Facebook UiLifecycleHelper and forwards
 * create, resume, pause, activity results, saved state and destroy to it, with app-event logging
 * on resume and pause. Two session callbacks pass only opened or closed sessions to overridable
 * hooks that by default just log. It also supplies a title setter, an empty title-back hook,
 * Facebook login and logout helpers, and a non-cancelable bind-success dialog that finishes its
 * activity when confirmed.
 */
package com.weldavel.game321sdk;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cocos2dx.android.R;
import com.facebook.AppEventsLogger;
import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.UiLifecycleHelper;
import com.weldavel.game321sdk.util.ProgressDialogUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 用来处理activity的title,按返回键等操作
 * 
 */
@SuppressLint("NewApi")
public class BaseActivity extends Activity
{
	/**
	 * The read permissions requested by both login paths in onClickLogin.
	 */
	private static final List<String> PERMISSIONS = new ArrayList<String>()
	{
		{
			add("public_profile");

			add("email");

		}
	};
	/**
	 * Each activity keeps its own helper, so its lifecycle calls reach the helper made for it.
	 */
	private UiLifecycleHelper uiHelper;
	public static final String TAG = "BaseActivity";

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{

		// setFinishOnTouchOutside exists from API 11, so older devices skip it. Setting false
		// keeps a touch outside a dialog-styled activity from closing it.
		if (Build.VERSION.SDK_INT >= 11)
		{
			setFinishOnTouchOutside(false);
		}
		// The helper is created and given onCreate before super.onCreate. Every later lifecycle
		// method dereferences it.
		uiHelper = new UiLifecycleHelper(this, statusCallback);
		uiHelper.onCreate(savedInstanceState);
		super.onCreate(savedInstanceState);
	}

	/**
	 * 设置页面标题
	 * 
	 * @param title
	 *            title
	 */
	protected void setViewTitle(String title)
	{
		// Call this after setContentView, and the layout must contain title_tv, or the lookup
		// returns null.
		final TextView titleTv = (TextView) findViewById(R.id.title_tv);
		titleTv.setText(title);
	}

	/**
	 * 标题栏返回按钮点击后执行的操作
	 */
	public void onTitleBack(View v)
	{

	}

	public void onSessionLoginStateChange(Session session, SessionState state,
			Exception exception)
	{

		// session is dereferenced, so callers must pass a non-null one. loginStatusCallback only
		// calls this with a non-null session.
		Log.d("session", "onSessionLoginStateChange:" + session.getState().toString());
	}
	public void onSessionStateChange(Session session, SessionState state,
			Exception exception)
	{
		
		Log.d("session", "onSessionStateChange:" + session.getState().toString());
	}

	/**
	 * Used only by onClickLogin, so login results go to onSessionLoginStateChange while the
	 * helper's session changes go through statusCallback.
	 */
	private Session.StatusCallback loginStatusCallback = new Session.StatusCallback()
	{

		@Override
		public void call(Session session, SessionState state, Exception exception)
		{
			if (session != null)
			{
				// Intermediate states are ignored. Only sessions that are open or closed reach the
				// hook.
				if (session.isClosed() || session.isOpened())
				{
					onSessionLoginStateChange(session, state, exception);
				}
			}

		}
	};

	private Session.StatusCallback statusCallback = new Session.StatusCallback()
	{

		@Override
		public void call(Session session, SessionState state, Exception exception)
		{
			if (session != null)
			{
				if (session.isClosed() || session.isOpened())
				{
					onSessionStateChange(session, state, exception);
				}
			}
		}
	};

	@Override
	protected void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);
		uiHelper.onSaveInstanceState(outState);
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		uiHelper.onResume();

		// Logs 'install' and 'app activate' App Events.
		AppEventsLogger.activateApp(this);

	}

	@Override
	protected void onPause()
	{
		super.onPause();
		uiHelper.onPause();

		// Logs 'app deactivate' App Event.
		AppEventsLogger.deactivateApp(this);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent d)
	{
		super.onActivityResult(requestCode, resultCode, d);
		uiHelper.onActivityResult(requestCode, resultCode, d);
		Log.d("Code", "requestCode:" + requestCode + ";resultCode:" + resultCode);
		Log.d(TAG, "onActivityResult");

	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		uiHelper.onDestroy();
	}

	protected void showHintDialog(String content)
	{

		ProgressDialogUtil.showDialog(this, R.string.com_weldavel_hint,
				content, R.string.com_weldavel_confirm);
	}

	public void onClickLogin(Session session)
	{
		// A session that is neither opened nor closed is opened in place with PERMISSIONS.
		// Otherwise a new active session is opened, with true allowing the login UI.
		if (!session.isOpened() && !session.isClosed())
		{
			session.openForRead(new Session.OpenRequest(this)
					.setPermissions(PERMISSIONS).setCallback(loginStatusCallback));
		}
		else
		{
			Session.openActiveSession(this, true, PERMISSIONS, loginStatusCallback);
		}
	}

	public void onClickLogout(Session session)
	{
		if (session != null)
		{
			if (session.isOpened())
			{
				// Only an open session is closed, and its cached token is cleared too. A null or
				// unopened session is left alone.
				session.closeAndClearTokenInformation();
			}
		}

	}
	
	/**
	 * Called after a successful bind. Cancel and outside touches are disabled, so the confirm text
	 * is the only way out.
	 */
	public static void showBindSuccessDialog(final Activity activity){
		final Dialog dialog = new Dialog(activity, R.style.ngames_dialog);

		View dialogView = LayoutInflater.from(activity).inflate(
				R.layout.com_weldavel_view_dialog_bind, null);
		TextView confirmTv = (TextView) dialogView.findViewById(R.id.tv_dialog_bind_confirm);
		confirmTv.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				// Finishes the activity that owns the dialog, then dismisses the dialog.
				activity.finish();
				dialog.dismiss();
			}
		});

		dialog.setCancelable(false);
		dialog.setCanceledOnTouchOutside(false);
		// Full width, with the height wrapping the content.
		dialog.setContentView(dialogView, new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		dialog.show();
		
	}
}
