/*
 * Bridges native game code to Google Play in-app billing. pay() records the requested item, then
 * queries the inventory on the main thread: an item still owned is consumed first, otherwise the
 * purchase flow starts, and a completed purchase is saved through PurchaseFileService and then
 * consumed. After a successful consume a waiting dialog opens and the receipt goes to
 * nativePayCallback on the Cocos2d-x GL thread. Native code reports the outcome through
 * notifyGoogle, which closes the dialog and decides whether the saved record is deleted.
 * setContext must run before any other call, and initialize starts a timer that resends saved,
 * unverified purchases.
 */
package org.obdevex.googleplay;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.cocos2dx.android.R;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.cocos2dx.tool.GooglePurchaseData;
import org.cocos2dx.tool.PurchaseFileService;

import util.IabHelper;
import util.IabResult;
import util.Inventory;
import util.Purchase;

public class googleplayapiwraper {
    
    /**
     * Set by setContext and cast to Activity when the purchase flow launches, so it must be an
     * Activity.
     */
    public static Context m_ctx = null;
    /**
     * Created in initialize only when Play services are available; null again after destory, which
     * makes the purchase callback and handleActivityResult do nothing.
     */
    public static IabHelper mHelper = null;
    /**
     * Item, request code and extra data are held between pay() and the inventory callback, and are
     * cleared once the purchase flow is launched.
     */
    private static  String m_strSku = "";
    private static  String m_strRequestCode = "";
    private static  String m_strExteraData = "";
    /**
     * Set only by a successful helper setup; pay() refuses to run until then.
     */
    static boolean m_bInitSuccessful = false;
    
    /**
     * True from when pay() accepts a request until the purchase fails or a consume finishes; a
     * second pay() in that window only shows a processing toast.
     */
    private static boolean m_bPurchaseStatus = false;
    
    private static Timer timer = null;   //购买定时查询服务
    
    private static ProgressDialog dialog = null;
    /**
     * Cancelled by notifyGoogle, or replaced by a newer consume, before it fires.
     */
    private static Timer timerEndDalog = null;  //计时8s没验证成功关掉等待框
    
    private static int m_notifyTime = 0;
    private static int MAXNOTIFYTIME = 3;

    /**
     * Holds purchases from completion until a verification result deletes them; needs setContext
     * first.
     */
    private static PurchaseFileService purchaseService = null;
    
    /**
     * notifyGoogle deletes the stored record with this id, so it must name the purchase whose
     * result native code is reporting.
     */
    private static String m_curOrderId = "";  //当前订单号
    
    /**
     * True while native code is verifying a purchase; blocks the periodic resend and is cleared by
     * notifyGoogle or by the 8 s timeout.
     */
    private static boolean m_bNotifyProcessing = false;
    
    /**
     * Implemented in native code and invoked only through queueEvent, so it runs on the GL thread.
     */
    public static native void nativePayCallback(String purchaseInfo, String signature);
    
    class PurchaseData {
        String m_purchaseInfo;
        String m_purchaseSignature;
    }
    
    /**
     * Must run before initialize, pay and notifyGoogle, which read m_ctx and purchaseService.
     */
    public static void setContext(Context ctx) {
        m_ctx = ctx;
        purchaseService = new PurchaseFileService(m_ctx);
    }
    
    /**
     * Runs on the main thread when the 8 s timer fires: it drops the timer, closes a still-open
     * dialog with a timeout toast, and clears the processing flag so the periodic check may resend
     * the saved purchase.
     */
    public static void closeWatingDialog() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run(){
                
                timerEndDalog.cancel();
                timerEndDalog = null;
                
                if(dialog != null) {
                    dialog.dismiss();
                    dialog = null;
                    
                    Toast.makeText(m_ctx, m_ctx.getString(R.string.outTime), Toast.LENGTH_LONG).show();
                }
                
                m_bNotifyProcessing = false;
            }
        });
    }
	/**
     * 初始化
     * @param base64EncodedPublicKey
     */
    public static void initialize(final String base64EncodedPublicKey) {

    	// Posted to the main thread because the helper and the toasts are created there.
    	new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run(){
                // Without Play services mHelper stays null and m_bInitSuccessful stays false, so
                // pay() only shows the warning.
                int response = GooglePlayServicesUtil.isGooglePlayServicesAvailable(m_ctx);
                if (response != ConnectionResult.SUCCESS) {
                	Toast.makeText(m_ctx,
                            m_ctx.getString(R.string.gmsservice_warnning),
                            Toast.LENGTH_LONG).show();
                } else {
                	mHelper = new IabHelper(m_ctx, base64EncodedPublicKey);
                    mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {

              			@Override
              			public void onIabSetupFinished(IabResult result) {
                              if (!result.isSuccess()) {
              					Toast.makeText(m_ctx,
              							result.toString(),
              							Toast.LENGTH_SHORT).show();
                              } else {
                              	m_bInitSuccessful = true;
                              	
                                 // A daemon timer, so it does not keep the process alive.
                                 timer = new Timer(true);
                                 TimerTask task = new TimerTask(){
                                      public void run() {
                                      	checkingPruchaseData();
                                      }
                                 };
                                 
                                 // The first resend check runs 10 000 ms after setup, then every
                                 // 40 000 ms, on the timer's own thread.
                                 timer.schedule(task, 10000, 1000*40);
                              }
              			}
                    });
                }
            }
        });
    }
    
	/**
     * 退出清理
     */
	public static void destory() {
		// Disposing and then nulling makes later purchase callbacks and handleActivityResult see
		// no helper.
		if (mHelper != null) {
			mHelper.dispose();
		}
		mHelper = null;
	}
    
    
    /**
     * 支付请求
     * @param payInfo
     * @param strSku 游戏内商品 ID
     * @param strInfo
     */
    public static void pay(final String payInfo, final String strSku, final String strInfo) {
    	
    	// When setup has not succeeded, a warning is shown on the main thread and the call ends.
    	if(!m_bInitSuccessful){
    		new Handler(Looper.getMainLooper()).post(new Runnable() {
	            public void run(){
	            	Toast.makeText(m_ctx,
	                        m_ctx.getString(R.string.gmsservice_warnning),
	                        Toast.LENGTH_LONG).show();
	            }
    		});
    		return;
    	}
    	
    	if(payInfo != null && strSku != null) {
    		
    		if(!m_bInitSuccessful)
    			return;
    		
    		// The flag is set before the asynchronous query, so a pay() that arrives meanwhile
    		// only gets the processing toast.
    		if(!m_bPurchaseStatus) {
    			m_strSku = strSku;
    			// A fixed request code, parsed back to an int when the purchase flow is launched.
    			m_strRequestCode = "12521";
    			m_strExteraData = strInfo;
    			m_bPurchaseStatus = true;
    			
    			new Handler(Looper.getMainLooper()).post(new Runnable() {
    	            public void run(){
    	            	if(mHelper != null) {
    	            		mHelper.queryInventoryAsync(mGotInventoryListener);
    	            	}
    	            }
    	    	});
    			
    		} else {
    			new Handler(Looper.getMainLooper()).post(new Runnable() {
    	            public void run(){
    	            	Toast.makeText(m_ctx, m_ctx.getString(R.string.pruchase_processing), Toast.LENGTH_SHORT).show();
    	            }
    		    });
    		}
    	}
    }
    
    /**
     * Runs after the inventory query. If the query fails, the purchase flow is launched anyway. If
     * the item is still owned, it is consumed first, which leads to verification and leaves the
     * pending fields set. Otherwise the purchase flow is launched and the pending fields are
     * cleared.
     */
    static IabHelper.QueryInventoryFinishedListener mGotInventoryListener = new IabHelper.QueryInventoryFinishedListener() {
		public void onQueryInventoryFinished(IabResult result, Inventory inventory) {

			if (result.isFailure()) {
				mHelper.launchPurchaseFlow((Activity) m_ctx, m_strSku, Integer.parseInt(m_strRequestCode), mPurchaseFinishedListener, m_strExteraData);
		        
		        m_strSku = "";
		        m_strRequestCode = "";
		        m_strExteraData = "";
			} else {
				if (inventory.hasPurchase(m_strSku)) {
					mHelper.consumeAsync(inventory.getPurchase(m_strSku),
							mConsumeFinishedListener);
				} else {
					mHelper.launchPurchaseFlow((Activity) m_ctx, m_strSku, Integer.parseInt(m_strRequestCode), mPurchaseFinishedListener, m_strExteraData);
			        
			        m_strSku = "";
			        m_strRequestCode = "";
			        m_strExteraData = "";
				}
			}
		};
	};
    
    /**
     * On success, any existing dialog and timer are replaced, verification gets 8000 ms before
     * closeWatingDialog fires, and the receipt goes to native code. On failure the error is shown.
     * In both cases the purchase lock is released, so pay() can run again while verification is
     * still pending.
     */
    static IabHelper.OnConsumeFinishedListener mConsumeFinishedListener = new IabHelper.OnConsumeFinishedListener() {
		public void onConsumeFinished(Purchase purchase, IabResult result) {
			
			if (result.isSuccess()) {
				if(dialog != null) {
					if(timerEndDalog != null){
						timerEndDalog.cancel();
						timerEndDalog = null;
					}
					
					dialog.dismiss();
					dialog = null;
				}
				
				dialog = ProgressDialog.show(m_ctx, null, m_ctx.getString(R.string.verifyPruchase));
				
				timerEndDalog = new Timer(true);
                TimerTask task = new TimerTask(){
                     public void run() {
                     	 closeWatingDialog();
                     }
                };
                
                timerEndDalog.schedule(task, 8000);
                sendPurchaseInfo(purchase);
			} else {
				Toast.makeText(m_ctx, result.toString(),
						Toast.LENGTH_SHORT).show();
			}
			
			m_bPurchaseStatus = false;
		}
	};

    /**
     * The purchase is saved before it is consumed, so the receipt stays stored if consume or
     * verification never completes, and the periodic check resends it.
     */
    static IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {

		public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
			if (mHelper == null)
				return;

			if (result.isFailure()) {
				// Only positive response codes produce a toast; zero or negative codes end the
				// attempt silently.
				if (result.getResponse() > 0) {
					Toast.makeText(m_ctx, result.toString(), Toast.LENGTH_SHORT).show();
				} 
				
				m_bPurchaseStatus = false;
			} else {
				purchaseService.save(purchase.getOrderId(), purchase.getOriginalJson(), purchase.getSignature());
				mHelper.consumeAsync(purchase, mConsumeFinishedListener);
			}
		}
	};
	
    /**
     * To be called from the Activity's onActivityResult; returns true only when a helper exists
     * and handled the result, otherwise the caller handles it.
     */
    public static boolean handleActivityResult(int requestCode,	int resultCode, Intent data) {
		// Pass on the activity result to the helper for handling
		if (mHelper == null
				|| !mHelper.handleActivityResult(requestCode, resultCode, data)) {
			return false;
		}
		
		return true;
	}

    
    /**
     * Runs on the timer thread. It loads stored, unverified purchases and queues each one to
     * native code on the GL thread, setting m_curOrderId just before the native call. It does
     * nothing while a verification is in progress.
     */
    static void checkingPruchaseData() {
    	
    	if(m_bNotifyProcessing) 
    		return;

        ArrayList<GooglePurchaseData> purchaseArray = purchaseService.getUnVerifyPurchaseData();
        for(int i = 0; i < purchaseArray.size() && !m_bNotifyProcessing; i++){
             final GooglePurchaseData purchaseData = purchaseArray.get(i);
             
             Cocos2dxGLSurfaceView.getInstance().queueEvent(new Runnable() {
                                                            public void run() {
                                                            	m_curOrderId = purchaseData.getPurchaseOrderId();
                                                            	
                                                            	m_bNotifyProcessing = true;
                                                            	nativePayCallback(purchaseData.getPurchaseInfo(), purchaseData.getPurchaseSignature());
                                                            }
             });
        }
   }
    
   static void sendPurchaseInfo(final Purchase purchase) {
       final String strPurchaseInfo = purchase.getOriginalJson();
       final String strSingnature = purchase.getSignature();
       
       // The order id is set before queuing, so the later notifyGoogle deletes this purchase's
       // record.
       m_curOrderId = purchase.getOrderId();
       Cocos2dxGLSurfaceView.getInstance().queueEvent(new Runnable() {
                           public void run() {
                        	
                        	   m_bNotifyProcessing = true;
                               nativePayCallback(strPurchaseInfo, strSingnature);
                        }
       });   
   }
    
    /**
     * Called by native code with the verification result and posted to the main thread. Success
     * deletes the stored record and resets the notify count. A failure whose message is exactly
     * "network error" keeps the record for the periodic resend, and any other failure deletes it.
     * strMsg must be non-null whenever bSuccessful is false.
     */
    public static void notifyGoogle(final boolean bSuccessful, final String strMsg)  {
    	new Handler(Looper.getMainLooper()).post(new Runnable() {
    		public void run() {
    			if(dialog != null) {
    				dialog.dismiss();
    				dialog = null;
    				
    				if(timerEndDalog != null){
    					timerEndDalog.cancel();
    					timerEndDalog = null;
    				}
    			}
    			
    			if(bSuccessful) {
    				purchaseService.delete(m_curOrderId);
    				Toast.makeText(m_ctx, m_ctx.getString(R.string.verifySuccessful), Toast.LENGTH_LONG).show();
    				
    				m_notifyTime = 0;
    			} else {
    				if(!strMsg.equals("network error")) {
    					purchaseService.delete(m_curOrderId);
    				}
            	}
    			
    			// Cleared last, after the record has been handled, so the periodic check cannot
    			// resend a purchase that is being deleted.
    			m_bNotifyProcessing = false;
    		}
    	});
    }
 
}
