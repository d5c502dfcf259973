/*
 * Connects native game code to the NGamesAgent account SDK and a Facebook share helper. setContext
 * must run first. init registers a login callback that stores the UserInfo and, depending on the
 * message type, reports a login or a bind to native code; the getters read that stored UserInfo.
 * UI work is posted to the main thread, and share results return to native code on the GL thread
 * through queueEvent. The share lifecycle methods forward Activity events to the helper and do
 * nothing until onInitShareHelper has created it.
 */
package org.obdevex.ngame;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.weldavel.game321sdk.SelectBindActivity;
import com.weldavel.game321sdk.facebook.FBShareHelper;
import com.weldavel.game321sdk.pop.PopWindowManager;
import com.weldavel.game321sdk.util.NGamesAgent;
import com.weldavel.game321sdk.util.UserInfo;

import org.cocos2dx.lib.Cocos2dxGLSurfaceView;

public class ngameapi {

	/**
	 * Must be an Activity, because several calls cast it.
	 */
	private static Context m_ctx = null;
	/**
	 * Null until the first onLogin callback; the getters dereference it, so they may only be
	 * called after a login has been stored.
	 */
	private static UserInfo m_userInfo = null;
	
	private static FBShareHelper m_faceBookShareHelper = null;
	
	public static native void nativeLoginSuccess();
	public static native void nativeBindSuccess();
	
	public static native void nativeShareSuccess();
	public static native void nativeShareFail();
	
	public static void setContext(Context ctx) {
		m_ctx = ctx;
	}
	
	public static void onInitShareHelper() {
		// Needs setContext first; the helper reports through m_shareCallBack.
		m_faceBookShareHelper = new FBShareHelper((Activity)m_ctx, m_shareCallBack);
	}
	
	public static void init() {
		 // Posted to the main thread because the SDK is created with the Activity there.
		 new Handler(Looper.getMainLooper()).post(new Runnable() {
	            public void run(){
	    	
	    		NGamesAgent.create((Activity) m_ctx, new NGamesAgent.NGamesAgentCallBack() {
					@Override
					public void onLogin(UserInfo userInfo) {
						m_userInfo = userInfo;
						
						String msg = "id:" + userInfo.getId() + ", username = " + userInfo.getUserName() + 
		        				", userType = " + userInfo.getUserType() +", service_token = "+userInfo.getServiceToken() + ", email = " + userInfo.getEmail();
		        		
		        		// Types 1 and 3 report a login and show the floating view; types 2 and 4
		        		// report a bind; other types are ignored. Types 3 and 4 also add a
		        		// registration note to msg.
		        		switch (userInfo.getMessageType()) {
		        		case 3:
						{
							msg += " \n注册成功";
							nativeLoginSuccess();
							
							showPopView();
							break;
		        		}
						
		        		case 1:
						{
							nativeLoginSuccess();
							
							showPopView();
							break;
						}
						
		        		case 2:
						{
							nativeBindSuccess();
							break;
						}
		        		
		        		case 4:
					   {
							 msg += " \n注册绑定成功";
							 nativeBindSuccess();
							 break;
					   }
		        		default:
						  break;
		        		}
					}
				});
	    	}
		});
	} 
	
	public static void login() {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run(){
            	// Starts the SDK login on the main thread.
            	NGamesAgent.toLogin((Activity) m_ctx);
            }
		});
	}
	
	public static void destory() {
		
	}
	
	/**
	 * Called after a login as well as from native code; does nothing without a context.
	 */
	public static void showPopView() {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run(){
        		if(m_ctx != null) {
        			PopWindowManager.createPopView(m_ctx);
        		}
            }
        });
	}
	
	public static void hidePopView() {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run(){
        		if(m_ctx != null) {
        			PopWindowManager.removePopView(m_ctx);
        		}
            }
        });
	}
	
	/**
	 * Passes the stored user's id, mapped user type, the given strSid and the user name; does
	 * nothing until both the context and a login exist.
	 */
	public static void doRecharge(final String strSid) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run(){
        		if(m_ctx != null && m_userInfo != null) {
        			NGamesAgent.setRechargeUserInfo(m_userInfo.getId(), NGamesAgent.getRechargeUserType(m_userInfo.getUserType()), strSid, m_userInfo.getUserName());
        		}
            }
        });
	}
	
	public static void doBind() {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run(){
        		if(m_ctx != null) {
        			// Opens the SDK's bind selection activity from the stored context.
        			m_ctx.startActivity(new Intent(m_ctx, SelectBindActivity.class));
        		}
            }
        });
	}
	
	/**
	 * Maps an empty id to null so native code can test for absence; the other getters follow the
	 * same rule.
	 */
	public static String getUserId() {
		String strId = m_userInfo.getId();
		
		if(strId.equals(""))
			return null;
		
		return strId;
	}

	public static String getUserName() {
          String userName = m_userInfo.getUserName();

          if (userName.equals(""))
        	  return null;

          return userName;
    }

	public static String getToken() {
		String token = m_userInfo.getServiceToken();

		if (token.equals(""))
			return null;

		return token;
	}

	/**
	 * Returns the stored user type, the same value that doRecharge maps.
	 */
	public static String getBind() {
		String bind = m_userInfo.getUserType();

		if (bind.equals(""))
			return null;

		return bind;
	}

	public static String getEmail() {
		String email = m_userInfo.getEmail();

		if (email.equals(""))
			return null;

		return email;
	}
	
	/**
	 * Both results are queued onto the GL thread, so the native share callbacks run there rather
	 * than on the helper's calling thread.
	 */
	static FBShareHelper.ShareCallBack m_shareCallBack = new FBShareHelper.ShareCallBack() {
		public void onFailure() {
			Cocos2dxGLSurfaceView.getInstance().queueEvent(new Runnable() {								
								public void run() {
									nativeShareFail();
								}
			});
		}
		
		@Override
		public void onSuccess() {
			Cocos2dxGLSurfaceView.getInstance().queueEvent(new Runnable() {								
								public void run() {
									nativeShareSuccess();
								}
			});
		}
	};
	
	/** 	
 	* 函数功能 			: 分享到Facebook 	
 	* 参数 			    : String strName 分享名称 	
 	* 						String strCaption 分享标题 	
 	*						String strDescription 分享描述 	
 	* 						String strLink 分享链接 	
 	*						String strPicture 分享图片链接 
 	*/
	
	public static void share(final String strName, final String strCaption, final String strDescription, final String strLink, final String strPicture) {
		// Ignored when onInitShareHelper or setContext has not run.
		new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run(){
            	if(m_ctx != null && m_faceBookShareHelper != null)
            		m_faceBookShareHelper.shareFacebook((Activity)m_ctx, strName, strCaption, strDescription, strLink, strPicture);
            }
		});
	}
	
	/**
	 * Call from the matching Activity lifecycle methods; this and the forwarding methods below do
	 * nothing before onInitShareHelper.
	 */
	public static void shareOnCreate(Bundle savedInstanceState) {
		if(m_faceBookShareHelper != null)
			m_faceBookShareHelper.onCreate(savedInstanceState);
	}
	
	public static void shareOnResume() {
		if(m_faceBookShareHelper != null)
			m_faceBookShareHelper.onResume();
	}
	
	public static void shareOnPause() {
		if(m_faceBookShareHelper != null)
			m_faceBookShareHelper.onPause();
	}
	
	public static void shareOnSaveInstanceState(Bundle outState) {
		if(m_faceBookShareHelper != null)
			m_faceBookShareHelper.onSaveInstanceState(outState);
	}
	
	/**
	 * Lets the helper handle results from the share screen; it runs alongside
	 * googleplayapiwraper.handleActivityResult if both receive the same callback.
	 */
	public static void shareOnActivityResult(int requestCode, int resultCode, Intent data) {
		if(m_faceBookShareHelper != null)
			m_faceBookShareHelper.onActivityResult(requestCode, resultCode, data);
	}
}
