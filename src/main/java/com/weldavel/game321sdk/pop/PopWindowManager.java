/*
 * Keeps a single process-wide PopView and its LayoutParams in static fields. createPopView builds
 * both lazily, attaches the view if it is not attached, and passes the params to setParams, so
 * PopView and this class share and mutate one params object. removePopView detaches the view,
 * releases its menu and clears every static field so the next create starts fresh.
 */
package com.weldavel.game321sdk.pop;

import android.content.Context;
import android.graphics.PixelFormat;
import android.view.Gravity;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;

import com.weldavel.game321sdk.tools.SPTools;

public class PopWindowManager {

    /**
     * 用于控制在屏幕上添加或移除悬浮窗
     */
    private static WindowManager mWindowManager;

    /**
     * 小悬浮窗的实例
     */
    private static PopView smallWindow;


    /**
     * 小悬浮窗的参数
     */
    private static LayoutParams smallWindowParams;

    /**
     * 创建一个小悬浮窗。初始位置为屏幕的右部中间位置。
     */
    public static PopView createPopView(Context context) {
        // Returns null when the stored flag disables the icon, so callers must handle null.
        if (!SPTools.getInstance(context).isShowPop()) {
            return null;
        }
        WindowManager windowManager = getWindowManager(context);
        int screenWidth = windowManager.getDefaultDisplay().getWidth();
        int screenHeight = windowManager.getDefaultDisplay().getHeight();
        if (smallWindow == null) {
            smallWindow = new PopView(context);

        }
        if (smallWindowParams == null) {
            smallWindowParams = new LayoutParams();
            smallWindowParams.type = LayoutParams.TYPE_APPLICATION;
            smallWindowParams.format = PixelFormat.RGBA_8888;
            // 效果等同于在XML中android:focusable="false 加上FLAG_NOT_FOCUSABL效果导致EditText不可编辑。)
            smallWindowParams.flags = LayoutParams.FLAG_NOT_TOUCH_MODAL | LayoutParams.FLAG_NOT_FOCUSABLE
                    | LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH;
            smallWindowParams.windowAnimations = 0;
            smallWindowParams.gravity = Gravity.LEFT | Gravity.TOP;
            smallWindowParams.width = LayoutParams.WRAP_CONTENT;
            smallWindowParams.height = LayoutParams.WRAP_CONTENT;
            // Starting x at the full screen width makes setParams choose right mode; y starts at
            // half the screen height.
            smallWindowParams.x = screenWidth;
            smallWindowParams.y = screenHeight / 2;


        }
        // Checking the parent keeps repeated create calls from adding the same view twice.
        if (smallWindow.getParent() == null)
            windowManager.addView(smallWindow, smallWindowParams);

        // Runs on every create so the recorded side matches the current x.
        smallWindow.setParams(smallWindowParams);

        return smallWindow;

    }

    /**
     * 将小悬浮窗从屏幕上移除。
     */
    public static void removePopView(Context context) {
        // Detaches only an attached view, but the static fields below are cleared in every case.
        if (smallWindow != null && smallWindow.getParent() != null) {
            WindowManager windowManager = getWindowManager(context);
            windowManager.removeView(smallWindow);
            smallWindow.closePopView();
        }
        smallWindow = null;
        smallWindowParams = null;
        // Cleared so the next create fetches a window manager from its own context.
        mWindowManager = null;
    }

    public static void updateUsedPercent(Context context) {
        if (smallWindow != null) {
        }
    }

    /**
     * 是否有创建悬浮窗
     *
     * @return 有悬浮窗显示在桌面上返回true，没有的话返回false。
     */
    public static boolean isWindowShowing() {
        // Reports whether an instance exists, not whether it is attached.
        return smallWindow != null;
    }

    /**
     * 如果WindowManager还未创建，则创建一个新的WindowManager返回。否则返回当前已创建的WindowManager。
     *
     * @return WindowManager的实例，用于控制在屏幕上添加或移除悬浮窗。
     */
    private static WindowManager getWindowManager(Context context) {
        // The first context passed in supplies the cached window manager until removePopView
        // clears it.
        if (mWindowManager == null) {
            mWindowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        }
        return mWindowManager;
    }

}
