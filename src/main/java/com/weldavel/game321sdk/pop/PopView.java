/*
 * Shows a draggable floating icon as a window. A press expands the icon, a drag moves the window
 * under the finger, and a release within 5 px of the press toggles the PopMenuView; a longer drag
 * snaps the window to the nearer side and records that side. A Handler message posted 1000 ms
 * after construction, release or an outside touch collapses the icon to its narrow edge image
 * unless the menu is open, and every new touch cancels the pending message. Positions are written
 * into the LayoutParams given to setParams and applied with updateViewLayout, so setParams must
 * run before any touch moves the window.
 */
package com.weldavel.game321sdk.pop;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.cocos2dx.android.R;

import java.lang.reflect.Field;

public class PopView extends LinearLayout {

    /**
     * 小悬浮窗的宽度
     */
    public static int popViewWidth;

    /**
     * 小悬浮窗的高度
     */
    public static int popViewHeight;

    public static int popLogoWidth;

    public static int popLogoHeight;

    public Context context;

    public static final String TAG = "FloatWindowSmallView";

    /**
     * 记录小悬浮窗的布局对象
     */

    private LinearLayout popLayout;

    /**
     * 记录系统状态栏的高度
     */
    private static int statusBarHeight;

    /**
     * 用于更新小悬浮窗的位置
     */
    private WindowManager windowManager;

    /**
     * 小型悬浮窗的参数布局
     */
    private WindowManager.LayoutParams mParams;

    /**
     * 是否点击
     */
    private boolean isPressed = false;

    /**
     * 小悬浮窗图标
     */

    private ImageView iv_pop_menu_logo;

    /**
     * 小型悬浮窗的窄小图片
     */
    private ImageView iv_pop_menu_narrow;

    /**
     * 记录手指按下时在屏幕上的横坐标的值
     */
    private float xDownInScreen;

    /**
     * 记录手指按下时在屏幕上的纵坐标的值
     */
    private float yDownInScreen;

    /**
     * 记录手指按下时在小悬浮窗的View上的横坐标的值
     */
    private float xDownInView;

    /**
     * 记录手指按下时在小悬浮窗的View上的纵坐标的值
     */
    private float yDownInView;

    private float xMoveInScreen;

    private float yMoveInScreen;

    /**
     * Screen width taken at construction; it splits left from right and gives the right-edge
     * position.
     */
    int windowWidth = 0;

    PopMenuView mPopMenuView;

    /**
     * 记录menu的模式
     */
    private int menuMode = PopMenuView.MODE_MENU_LEFT;

    /**
     * Handler message code for the delayed collapse.
     */
    public static final int CHANGE_POPSTATUS_SHARINKAGE = 1;

    public PopView(Context context) {
        super(context);
        this.context = context;
        windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        windowWidth = windowManager.getDefaultDisplay().getWidth();
        LayoutInflater.from(context).inflate(R.layout.com_weldavel_view_pop_menu, this);
        popLayout = (LinearLayout) findViewById(R.id.layout_pop_menu);
        popViewWidth = popLayout.getLayoutParams().width;
        popViewHeight = popLayout.getLayoutParams().height;
        iv_pop_menu_logo = (ImageView) findViewById(R.id.iv_pop_menu_logo);
        iv_pop_menu_narrow = (ImageView) findViewById(R.id.iv_pop_menu_narrow);
        popLogoWidth = iv_pop_menu_logo.getWidth();

        popLogoHeight = iv_pop_menu_logo.getHeight();
        // 延时收缩悬浮窗
        delayedSharinkage();

    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Becomes false only for a move while the menu is open, so such moves are reported as
        // unhandled.
        boolean isExcuate = true;
        Log.d("PopView", "event = " + event.getAction());
        // Every touch cancels a pending collapse, so the icon stays expanded while in use.
        resetSharinkage();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                isPressed = true;
                shrickagePop(false);
                // 手指按下时记录必要数据,纵坐标的值都需要减去状态栏高度
                xDownInView = event.getX();
                yDownInView = event.getY();
                xDownInScreen = event.getRawX();
                // The status bar height is subtracted so the value matches window y coordinates
                // measured from the top.
                yDownInScreen = event.getRawY() - getStatusBarHeight();
                // Move values start equal to the press values, so a tap with no ACTION_MOVE counts
                // as zero movement.
                xMoveInScreen = event.getRawX();
                yMoveInScreen = event.getRawY() - getStatusBarHeight();
                Log.d(TAG, "xDown = " + xDownInView + ";yDown = " + yDownInView);
                break;

            case MotionEvent.ACTION_MOVE:

                // 手指移动的时候更新小悬浮窗的位置
                if (!isMenuShow()) {
                    xMoveInScreen = event.getRawX();
                    yMoveInScreen = event.getRawY() - getStatusBarHeight();
                    // 手指移动画图标
                    updateViewPosition((int) (xMoveInScreen - xDownInView), (int) (yMoveInScreen - yDownInView));
                    Log.d(TAG, "xMove = " + xMoveInScreen + ";yMove = " + yMoveInScreen);
                } else {
                    isExcuate = false;
                }
                break;
            case MotionEvent.ACTION_UP:
                isPressed = false;
                delayedSharinkage();
                float x = event.getX();
                float y = event.getY();

                // Movement under 5 px on both axes counts as a tap and toggles the menu instead of
                // snapping.
                if (Math.abs(xDownInScreen - xMoveInScreen) < 5 && Math.abs(yDownInScreen - yMoveInScreen) < 5) {
                    if (isMenuShow()) {
                        dismissMenu();
                    } else {
                        showMenu();
                    }
                } else {

                    // Snapping happens only when the release x inside the view is at least
                    // popViewWidth. A window left edge below half the width goes to x 0 in left
                    // mode; above half goes to windowWidth - popViewWidth in right mode, e.g. 1080
                    // wide, left edge 600 > 540. Exactly half matches neither branch and leaves
                    // the window where it is.
                    if (x >= popViewWidth && (int) (xMoveInScreen - xDownInView) < (windowWidth / 2)) {
                        updateViewPosition(0, (int) (yMoveInScreen - yDownInView));
                        menuMode = PopMenuView.MODE_MENU_LEFT;
                        iv_pop_menu_narrow.setImageResource(R.drawable.com_weldavel_pop_icon_narrow_left);
                    } else if (x >= popViewWidth && (int) (xMoveInScreen - xDownInView) > (windowWidth / 2)) {
                        updateViewPosition(windowWidth - popViewWidth, (int) (yMoveInScreen - yDownInView));
                        iv_pop_menu_narrow.setImageResource(R.drawable.com_weldavel_pop_icon_narrow_right);
                        menuMode = PopMenuView.MODE_MENU_RIGHT;
                    }

                }

                break;

            // Delivered because the window watches outside touches; it schedules the collapse and
            // closes an open menu.
            case MotionEvent.ACTION_OUTSIDE:
                Log.d(TAG, "ACTION_OUTSIDE");

                delayedSharinkage();
                if (isMenuShow()) {
                    dismissMenu();
                }

                break;
            default:
                break;
        }
        return isExcuate;

    }

    /**
     * Stores the params object shared with the window manager and chooses the side from x: at or
     * left of the middle means left, so an initial x equal to the screen width gives right mode.
     */
    public void setParams(WindowManager.LayoutParams params) {
        mParams = params;
        if (mParams.x <= windowWidth / 2) {
            menuMode = PopMenuView.MODE_MENU_LEFT;
            iv_pop_menu_narrow.setImageResource(R.drawable.com_weldavel_pop_icon_narrow_left);
        } else {
            menuMode = PopMenuView.MODE_MENU_RIGHT;
            iv_pop_menu_narrow.setImageResource(R.drawable.com_weldavel_pop_icon_narrow_right);
        }
    }

    /**
     * The menu is created lazily and detached before reconfiguring, so repeated calls never add it
     * twice; in right mode it goes in at index 0, opening toward the screen centre.
     */
    public void showMenu() {

        if (mPopMenuView == null)
            mPopMenuView = new PopMenuView(context);
        if (mPopMenuView.getParent() != null)
            popLayout.removeView(mPopMenuView);

        mPopMenuView.setConfig(menuMode);
        LinearLayout.LayoutParams clp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.MATCH_PARENT);
        if (menuMode == PopMenuView.MODE_MENU_RIGHT) {
            popLayout.addView(mPopMenuView, 0, clp);
            iv_pop_menu_logo.setBackgroundResource(R.drawable.com_weldavel_pop_menu_bg_right_normal);
        } else {
            popLayout.addView(mPopMenuView, clp);
            iv_pop_menu_logo.setBackgroundResource(R.drawable.com_weldavel_pop_menu_bg_left_normal);
        }
    }

    /**
     * 移除menu
     */
    public void dismissMenu() {
        // Removes the menu, then pins the window to its recorded edge at the current y: x 0 for
        // left, windowWidth minus the icon width for right.
        iv_pop_menu_logo.setBackgroundResource(getResources().getColor(android.R.color.transparent));

        if (mPopMenuView != null && mPopMenuView.getParent() != null)
            popLayout.removeView(mPopMenuView);
        int x = 0;
        if (menuMode == PopMenuView.MODE_MENU_LEFT) {
            x = 0;
            Log.d(TAG, "\ufffd\ufffd\u02be\ufffd\ufffd\ufffd\ufffd\ufffd");
        } else {
            x = windowWidth - iv_pop_menu_logo.getWidth();
            Log.d(TAG, "\ufffd\ufffd\u02be\ufffd\ufffd\ufffd\u04b1\ufffd");
        }
        updateViewPosition(x, mParams.y);

    }

    /**
     * The menu counts as shown exactly when it is attached to a parent.
     */
    public boolean isMenuShow() {

        return mPopMenuView != null && mPopMenuView.getParent() != null;
    }

    /**
     * 更新小悬浮窗在屏幕中的位置。
     */
    private void updateViewPosition(int x, int y) {
        Log.d("updateViewPosition", "\ufffd\ufffd\u02be\ufffd\ufffd : x = " + x + ";y = " + y);

        mParams.x = x;
        mParams.y = y;
        windowManager.updateViewLayout(this, mParams);
    }

    /**
     * Collapsed state is inferred from whether the narrow image is visible.
     */
    public boolean isShrickageStatus() {
        if (iv_pop_menu_narrow.getVisibility() == View.VISIBLE) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Does nothing while the menu is open. Hiding swaps to the narrow image and pins it to the
     * recorded edge; showing restores the full logo.
     */
    public void shrickagePop(boolean isHide) {
        if (!isMenuShow()) {
            if (isHide) {
                iv_pop_menu_logo.setVisibility(View.GONE);
                iv_pop_menu_narrow.setVisibility(View.VISIBLE);

                if (menuMode == PopMenuView.MODE_MENU_LEFT) {
                    updateViewPosition(0, mParams.y);
                } else {
                    updateViewPosition(windowWidth - iv_pop_menu_narrow.getWidth(), mParams.y);
                }

            } else {
                iv_pop_menu_logo.setVisibility(View.VISIBLE);
                iv_pop_menu_narrow.setVisibility(View.GONE);
            }
        }
    }

    public void resetSharinkage() {
        mHandler.removeMessages(CHANGE_POPSTATUS_SHARINKAGE);
    }

    /**
     * Schedules the collapse only when not already collapsed.
     */
    public void delayedSharinkage() {

        if (!isShrickageStatus())
            mHandler.sendEmptyMessageDelayed(CHANGE_POPSTATUS_SHARINKAGE, 1000);
    }

    /**
     * Created with the looper of the thread that builds the view, so collapse runs on that thread.
     */
    public Handler mHandler = new Handler() {

        public void handleMessage(Message msg) {
            if (msg.what == CHANGE_POPSTATUS_SHARINKAGE) {
                shrickagePop(true);
            }
        };
    };



    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        return super.dispatchKeyEvent(event);

    }

    /**
     * Cancelling the pending collapse keeps the handler from moving a window that has been
     * removed; releasing the menu also clears the static menu callback.
     */
    public void closePopView() {

        resetSharinkage();

        if (mPopMenuView != null) {
            mPopMenuView.onDestroy();
            mPopMenuView = null;
        }

    }

    /**
     * Reads the platform status bar dimension by reflection and caches it statically; on failure
     * it stays 0 and is tried again on the next call.
     */
    private int getStatusBarHeight() {
        if (statusBarHeight == 0) {
            try {
                Class<?> c = Class.forName("com.android.internal.R$dimen");
                Object o = c.newInstance();
                Field field = c.getField("status_bar_height");
                int x = (Integer) field.get(o);
                statusBarHeight = getResources().getDimensionPixelSize(x);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return statusBarHeight;
    }
}
