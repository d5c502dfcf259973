/*
 * Shares a link post to Facebook through the Facebook SDK session API, logging in or asking for a
 * permission first when needed, and reports the result through ShareCallBack. The host activity
 * must call onCreate first and then forward onResume, onPause, onDestroy, onSaveInstanceState and
 * onActivityResult, because each of them uses the UiLifecycleHelper that onCreate builds.
 * shareFacebook stores the post fields and calls performPublish. That either shares at once, or
 * sets isIntentLoginToShare and starts a login or permission request, so the session callback
 * shares once the session opens. handlePendingAction uses the native share dialog when it can be
 * presented, with results going to dialogCallback, and otherwise a web feed dialog with its own
 * result listener.
 */
package com.weldavel.game321sdk.facebook;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.facebook.FacebookException;
import com.facebook.FacebookOperationCanceledException;
import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.UiLifecycleHelper;
import com.facebook.widget.FacebookDialog;
import com.facebook.widget.WebDialog;

import java.util.ArrayList;
import java.util.List;

public class FBShareHelper {
	public static final String TAG = "FBShareHelper";
	private Activity mActivity;
	public ShareCallBack mShareCallBack;
	/**
	 * This field is static, so every instance shares it, and the most recent onCreate replaces it.
	 */
	private static UiLifecycleHelper uiHelper;
	/**
	 * Set while a share waits on a login or permission request; the session callback reads it to
	 * run the share once.
	 */
	public boolean isIntentLoginToShare = false;
	
	//分享信息
	private String share_name = "";
	private String share_caption = "";
	private String share_description = "";
	private String share_link = "";
	private String share_pic = "";
	/**
	 * Worked out once in the constructor, and it decides which dialog handlePendingAction shows.
	 */
	private boolean canPresentShareDialog = false;
	private static final String PERMISSION_PUBLISH = "publish_actions";
	private static final String PERMISSION_PROFILE = "public_profile";
	/**
	 * These are the read permissions requested on login: the public profile and email.
	 */
	private static final List<String> PERMISSIONS = new ArrayList<String>(){{add(PERMISSION_PROFILE);add("email");}};
	public FBShareHelper(Activity activity,ShareCallBack shareCallBack) {
		mActivity = activity;
		setShareCallBack(shareCallBack);
		
		canPresentShareDialog = FacebookDialog.canPresentShareDialog(
		this.mActivity, FacebookDialog.ShareDialogFeature.SHARE_DIALOG);
	}
	  
	public void onCreate(Bundle savedInstanceState) {
		uiHelper = new UiLifecycleHelper(mActivity, callback);
		uiHelper.onCreate(savedInstanceState);

	}

	private Session.StatusCallback callback = new Session.StatusCallback() {
		@Override
		public void call(Session session, SessionState state, Exception exception) {
			onSessionStateChange(session, state, exception);
		}
	};

	private void onSessionStateChange(Session session, SessionState state,
			Exception exception) {
		// Only an opened state leads anywhere, so on opening, failed or closed states the flag
		// stays set until a later open.
		if (session != null && state.isOpened()) {
			if (session.isOpened()) {
				if(isIntentLoginToShare) {
					handlePendingAction();
				}
				// The flag is cleared after each open, so a later opened-state callback does not
				// share a second time.
				isIntentLoginToShare = false;
			}
		}
	}

	public void onResume() {
		uiHelper.onResume();
	}

	public void onPause() {
		uiHelper.onPause();
	}

	public void onDestroy() {
		uiHelper.onDestroy();
	}

	public void onSaveInstanceState(Bundle outState) {
		uiHelper.onSaveInstanceState(outState);
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The native share dialog returns its result as an activity result, and passing
		// dialogCallback routes that result to onComplete or onError.
		uiHelper.onActivityResult(requestCode, resultCode, data,dialogCallback);
	}

	public void shareFacebook(final Activity activity, final String share_name,final String share_caption, final String share_description,final String share_link, final String share_pic) {
		// The fields are stored so that a share deferred until after login can still read them in
		// handlePendingAction.
		this.share_name = share_name;
		this.share_caption = share_caption;
		this.share_description = share_description;
		this.share_link = share_link;
		this.share_pic = share_pic;
		performPublish();
	}

	private boolean hasPublishPermission() {
		Session session = Session.getActiveSession();
		return session != null && session.getPermissions().contains(PERMISSION_PUBLISH);
	}
	private boolean hasProfilePermission() {
		Session session = Session.getActiveSession();
		return session != null && session.getPermissions().contains(PERMISSION_PROFILE);
	}
	
	public void onClickLogin(Session currentSession) {
		// A session that is neither opened nor closed can be opened in place. Otherwise, or with
		// no session, a new active session is opened, with login UI allowed.
		if (currentSession != null && !currentSession.isOpened() && !currentSession.isClosed()) {
			currentSession.openForRead(new Session.OpenRequest(mActivity).setPermissions(PERMISSIONS).setCallback(callback));
		} else 
		{
			Session.openActiveSession(mActivity, true, PERMISSIONS, callback);
		}
	}
	
	  public void performPublish() {
	     // There are three outcomes. With the profile permission, the share runs now. With an open
	     // session lacking it, permission is requested and the share runs from the session callback
	     // once it is granted. With no session, the user logs in and the share runs from there.
	     Session session = Session.getActiveSession();
	     if (session != null) {
	        // Check for the profile permission
	        if (hasProfilePermission()) {
	           // When the profile permission is already granted, the share runs at once and the
	           // pending flag is left untouched.
	           handlePendingAction();
	           Log.d(TAG, "\ufffd\ufffd\ufffd\u01ff\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\u05b4\ufffd\ufffd , \ufffd\ufffd\ufffd\ufffdhasProfilePermission");
	           return;
	        }else if (session.isOpened()) {
	           // The session is open but lacks the permission, so request it.
	           isIntentLoginToShare = true;
	           session.requestNewReadPermissions(new Session.NewPermissionsRequest(mActivity, PERMISSION_PROFILE));
	           Log.d(TAG, "\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\u04aa\ufffd\u00b5\ufffd\u0228\ufffd\ufffd,\u023b\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\u0436\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\u01fd\u043b\ufffd\ufffd\ufffd");
	           return;
	        }
	     }
	     // FB没有登陆信息,申请登陆
	     isIntentLoginToShare = true;
	     onClickLogin(session);
	  }
	
	
	  public void handlePendingAction() {
	      if(canPresentShareDialog) {
	    	  Log.d("share", "\ufffd\ufffd\ufffd\ufffdFB\ufffd\u037b\ufffd\ufffd\ufffd");
	    	   FacebookDialog dialog = new FacebookDialog.ShareDialogBuilder(this.mActivity)
	 	      .setName(share_name)
	 	      .setCaption(share_caption)
	 	      .setDescription(share_description)
	 	      .setLink(share_link)
	 	      .setPicture(share_pic).build();
	 	      // Tracking the pending call lets the lifecycle helper match the later activity
	 	      // result to this dialog, so dialogCallback runs.
	 	      uiHelper.trackPendingDialogCall(dialog.present());
	      }else {
	    		Log.d("share", "\ufffd\ufffd\ufffd\ufffd\ufffd\ufffdFB\ufffd\u037b\ufffd\ufffd\ufffd");
	    		// The feed dialog is the fallback when the native dialog can't be presented, and
	    		// it reports through its own listener instead of dialogCallback.
	    		showFeedDialog(this.mActivity,share_name, share_caption, share_description, share_link, share_pic);
	    	}
	   }
	  
	  public void showFeedDialog(Activity activity,String name,String caption,String description,String link,String picture) {
		  Session session = Session.getActiveSession();
		    Bundle params = new Bundle();
		    // Each share field goes into the feed dialog parameter of the same name.
		    params.putString("name", name);
		    params.putString("caption", caption);
		    params.putString("description", description);
		    params.putString("link", link);
		    params.putString("picture", picture);
		    WebDialog feedDialog = (
		        new WebDialog.FeedDialogBuilder(activity,
		            session,
		            params))
		        .setOnCompleteListener(new WebDialog.OnCompleteListener() {
		            @Override
		            public void onComplete (Bundle values, FacebookException error){
		                if (error == null) {
		                    // 弹出分享界面之后，无论用户点击的是"分享发表到FB上",或者"取消", 都会执行这里
		                    final String postID = values.getString ("post_id");
		                    // A missing post id means the dialog closed without posting, and that
		                    // is reported as a failure.
		                    if (postID != null) { // 分享到FB上表示成功
		                    	
		                        if (mShareCallBack != null) {
						  	          mShareCallBack.onSuccess();
						  	        }
		                    } else {
		                        if (mShareCallBack != null) {
						  	          mShareCallBack.onFailure();
						  	        }
		                    }
		                } else if (error instanceof FacebookOperationCanceledException) {
		                    // 若用户单击对话框中的跨上"取消"按钮，将导致OperationCanceledException异常，不做任何事
		                } else {
		                    // Any error other than a user cancel is reported as a failure.
		                    if (mShareCallBack != null) {
		  	          mShareCallBack.onFailure();
		  	        }
		                }
		            }
		        })
		        .build();
		        feedDialog.show();
	  }
	  
		  public FacebookDialog.Callback dialogCallback = new FacebookDialog.Callback() {

			@Override
			public void onError(FacebookDialog.PendingCall pendingCall, Exception error, Bundle data) {
				  // Every native dialog error is logged, shown to the user in a long toast and
				  // reported as a failure.
				  Log.d(TAG, String.format("Error: %s", error.toString()));
				  //默认显示错误
				  Toast.makeText(mActivity, String.format("Error: %s", error.toString()), Toast.LENGTH_LONG).show();
			 
				  if (mShareCallBack != null) {
					  mShareCallBack.onFailure();
				  }
			}

			@Override
			public void onComplete(FacebookDialog.PendingCall pendingCall, Bundle data) {
				  Log.d(TAG, "Success!");
				  boolean didComplete = FacebookDialog.getNativeDialogDidComplete(data);
				  String completionGesture = FacebookDialog.getNativeDialogCompletionGesture(data);
				  Log.d(TAG, "didCancel : " + didComplete + ";completionGesture = " + completionGesture + ";postId" + FacebookDialog.getNativeDialogPostId(data));
				  // Success needs a completed dialog and a gesture that is present and not
				  // "cancel"; for example, didComplete true with gesture "cancel" reports neither
				  // success nor failure.
				  if (didComplete && completionGesture != null && !"cancel".equals(completionGesture)) {
					  if (mShareCallBack != null) {
						  mShareCallBack.onSuccess();
					  }
				  }
			}
		};
	  
	  public void setShareCallBack(ShareCallBack shareCallBack) {
		  // The callback may be null, since every report checks it before calling.
		  this.mShareCallBack = shareCallBack;
	  }
	  
	  /**
	   * onSuccess means a post was made, and onFailure means an error or a feed dialog closed
	   * without a post id; a cancel in the feed dialog reports neither.
	   */
	  public interface ShareCallBack {
		 public void onSuccess();
		 public void onFailure();
	  }

}
