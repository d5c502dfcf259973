/*
 * Builds the horizontal strip of bind, recharge and fan-page buttons shown beside the floating
 * icon. PopView calls setConfig with its side, and setConfig rebuilds the children as the inflated
 * button row plus a stretching background filler placed after the row for the left side or before
 * it for the right side. Static fields hold the user details used by recharge and the account type
 * that decides bind visibility; they are set from outside through setRechargeUserInfo and
 * updatePopViewUI and shared by every instance.
 */
package com.weldavel.game321sdk.pop;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.cocos2dx.android.R;
import com.weldavel.game321sdk.SelectBindActivity;
import com.weldavel.game321sdk.tools.NGameDefinition;
import com.weldavel.game321sdk.tools.SPTools;
import com.weldavel.game321sdk.view.RechargeDialog;

public class PopMenuView extends LinearLayout implements View.OnClickListener {
	public static final String TAG = "PopMenuView";
	/**
	 * mode = 1 为左
	 */
	public static final int MODE_MENU_LEFT = 1;
	/**
	 * mode = 2 为右
	 */

	public static final int MODE_MENU_RIGHT = 2;

	/**
	 * Side the menu opens toward, either MODE_MENU_LEFT or MODE_MENU_RIGHT, set through setConfig.
	 */
	public int menuMode = MODE_MENU_LEFT;

	public static final int TYPE_MENU_BING = 1;
	public static final int TYPE_MENU_TOPUP = 2;
	public static final int TYPE_MENU_COMMENT = 3;
	public static final int TYPE_MENU_BBS = 4;

	public Context mContext;

	/**
	 * Static, so it points at the button from the most recent addButton call of any instance,
	 * which is what updatePopViewUI toggles.
	 */
	static Button bindBtn;
	Button rechargeBtn, bbsBtn;
	/**
	 * 回调之前充值需要的userid pass
	 */
	public static String mUserid = "";
	public static String mUsertype = "";
	/**
	 * 回调之前充值需要 的mUSid
	 */
	public static String mUSid = "";
	/**
	 * 回调之前充值需要的mCharacterName
	 */
	public static String mCharacterName = "";

	/**
	 * The value "0" shows the bind button; any other value hides it.
	 */
	public static String mAccountType = Integer.toString(0);

	public PopMenuView(Context context) {
		super(context);
		init(context);

	}

	public void init(Context context) {
		mContext = context;
		setOrientation(LinearLayout.HORIZONTAL);

	}

	/**
	 * Buttons are matched against those from the latest addButton. Recharge casts the context to
	 * Activity, so this view must be built with an Activity context, and the dialog is handed to
	 * the menu callback when one is set.
	 */
	public void onClick(View v) {
		if (v.equals(bindBtn)) {
			mContext.startActivity(new Intent(mContext, SelectBindActivity.class));
		} else if (v.equals(rechargeBtn)) {

			String appid = NGameDefinition.getNGameAppID(mContext);
			RechargeDialog recharge = RechargeDialog.recharge((Activity) mContext, appid, mUserid, mUSid,
					mCharacterName, mUsertype);
			if (mNGamesMenuCallBack != null) {
				mNGamesMenuCallBack.onRechargeMenuShow(recharge);
			}

		} else if (v.equals(bbsBtn)) {
			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(mContext.getString(R.string.pop_fans_facebook)));
			mContext.startActivity(intent);

		}
	}

	/**
	 * 设置显示模式
	 * 
	 * @param menuMode
	 */
	public void setConfig(int menuMode) {
		// Clearing first keeps repeated setConfig calls from stacking duplicate rows.
		removeAllViews();
		this.menuMode = menuMode;
		addButton();
		// Left mode appends the filler after the buttons; right mode inserts it at index 0 so the
		// buttons sit at the end next to the icon.
		if (menuMode == MODE_MENU_LEFT) {
			LinearLayout mLinearLayout = new LinearLayout(mContext);
			LinearLayout.LayoutParams mLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.MATCH_PARENT, 1.0f);
			mLinearLayout.setBackgroundResource(R.drawable.com_weldavel_pop_menu_bg_right_normal);
			addView(mLinearLayout, mLayoutParams);
		} else {
			LinearLayout mLinearLayout = new LinearLayout(mContext);
			LinearLayout.LayoutParams mLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.MATCH_PARENT, 1.0f);
			mLinearLayout.setBackgroundResource(R.drawable.com_weldavel_pop_menu_bg_left_normal);
			addView(mLinearLayout, 0, mLayoutParams);
		}

	}

	public void addButton() {
		LayoutInflater mInflater = LayoutInflater.from(mContext);
		LinearLayout mLinearLayout = (LinearLayout) mInflater.inflate(R.layout.com_weldavel_pop_menu_item, null);
		LinearLayout.LayoutParams mLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.MATCH_PARENT, 1.0f);

		bindBtn = (Button) mLinearLayout.findViewById(R.id.pop_menu_bind_btn);
		bindBtn.setOnClickListener(this);
		// Same rule as updatePopViewUI, applied each time the row is rebuilt.
		if (Integer.toString(0).equals(mAccountType)) {
			bindBtn.setVisibility(View.VISIBLE);
		} else {
			bindBtn.setVisibility(View.GONE);
		}

		rechargeBtn = (Button) mLinearLayout.findViewById(R.id.pop_menu_recharge_btn);
		rechargeBtn.setOnClickListener(this);

		// Recharge visibility follows the stored SPTools flag at the moment the row is built.
		if (SPTools.getInstance(mContext).isShowRecharge()) {
			rechargeBtn.setVisibility(View.VISIBLE);
		} else {
			rechargeBtn.setVisibility(View.GONE);
		}

		bbsBtn = (Button) mLinearLayout.findViewById(R.id.pop_menu_bbs_btn);
		bbsBtn.setOnClickListener(this);

		addView(mLinearLayout, mLayoutParams);

	}

	/**
	 * Clears the static callback, so it affects every instance, not just this one.
	 */
	public void onDestroy() {
		mNGamesMenuCallBack = null;
	}

	/**
	 * These values are read on the next recharge click, so they must be set before the menu is
	 * used for recharge.
	 */
	public static void setRechargeUserInfo(String userid, String usertype, String usid, String characterName) {

		mUserid = userid;
		mUsertype = usertype;
		mUSid = usid;
		mCharacterName = characterName;

	}

	/**
	 * Re-applies the bind visibility rule after mAccountType changes; it does nothing until a menu
	 * row has been built.
	 */
	public static void updatePopViewUI() {
		if (bindBtn != null) {
			if (!TextUtils.isEmpty(mAccountType) && Integer.toString(0).equals(mAccountType)) {
				bindBtn.setVisibility(View.VISIBLE);
			} else {
				bindBtn.setVisibility(View.GONE);
			}
		}

	}

	/**
	 * Stored statically so it survives menu recreation until onDestroy clears it.
	 */
	public static void setNGamesMenuCallBack(NGamesMenuCallBack mNGamesMenuCallBack) {
		PopMenuView.mNGamesMenuCallBack = mNGamesMenuCallBack;
	}

	private static NGamesMenuCallBack mNGamesMenuCallBack = null;

	public interface NGamesMenuCallBack {
		void onRechargeMenuShow(RechargeDialog dialog);
	}

}
