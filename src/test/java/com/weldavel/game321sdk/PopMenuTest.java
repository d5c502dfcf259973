/*
 * Checks the floating pop menu that appears after login, and the recharge page it opens. popView
 * looks the menu up among the window manager's views, touch and tap drive it with raw motion
 * events, and page reads the URL that the newest RechargeDialog's WebView loaded. Each recharge is
 * therefore checked against PAGE plus its query. The tests cover shrinking, opening, dragging and
 * edge snapping, the differences between guest and NGames accounts, the standalone topup form, and
 * preference flags that hide recharge or the whole menu.
 */
package com.weldavel.game321sdk;

import static com.weldavel.game321sdk.TestSupport.idle;
import static com.weldavel.game321sdk.TestSupport.next;
import static com.weldavel.game321sdk.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebView;

import com.cocos2dx.android.R;
import com.weldavel.game321sdk.pop.PopView;
import com.weldavel.game321sdk.pop.PopWindowManager;
import com.weldavel.game321sdk.tools.DBTools;
import com.weldavel.game321sdk.view.RechargeDialog;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.obdevex.ngame.ngameapi;
import org.robolectric.Robolectric;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import stubs.NGamesServer;

public class PopMenuTest extends TestSupport
{
	/**
	 * Prefix that every expected recharge URL starts with: the local server's recharge page with
	 * appid 10001, followed by the user id and the remaining query parameters.
	 */
	private static final String	PAGE	= "http://127.0.0.1:" + NGamesServer.PORT + "/recharge?appid=10001&userid=";

	/**
	 * Searches the views the shadow window manager holds; null means no menu is attached, which
	 * the hide tests rely on.
	 */
	private PopView popView()
	{
		ShadowWindowManagerImpl wm = Shadow.extract(mGame.getSystemService(Context.WINDOW_SERVICE));
		for (View v : wm.getViews())
			if (v instanceof PopView)
				return (PopView) v;
		return null;
	}

	/**
	 * Builds a motion event with down and event time 0 and dispatches it straight to the view
	 * rather than through the window.
	 */
	private static void touch(View v, int action, float x, float y)
	{
		v.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
	}

	/**
	 * A down and an up at the same point with no move between them, so the view sees a tap and not
	 * a drag.
	 */
	private static void tap(View v)
	{
		touch(v, MotionEvent.ACTION_DOWN, 10, 10);
		touch(v, MotionEvent.ACTION_UP, 10, 10);
	}

	/**
	 * The menu may be attached after guestLogin returns, so its presence is polled before it is
	 * fetched.
	 */
	private PopView guestLogin() throws Exception
	{
		TestSupport.guestLogin(mGame);
		waitFor(() -> popView() != null);
		return popView();
	}

	/** The page the last RechargeDialog loads. */
	private static String page()
	{
		// The WebView is the first child of the dialog's content view; the shadow reports the URL
		// it was last asked to load.
		RechargeDialog dialog = (RechargeDialog) ShadowDialog.getLatestDialog();
		WebView web = (WebView) ((ViewGroup) dialog.findViewById(android.R.id.content)).getChildAt(0);
		return shadowOf(web).getLastLoadedUrl();
	}

	@Test
	public void guestMenuShrinksOpensBindsSnapsAndHides() throws Exception
	{
		PopView pop = guestLogin();
		// After a second of idle time the menu has shrunk to the narrow handle and hidden its
		// logo.
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		assertEquals(View.VISIBLE, pop.findViewById(R.id.iv_pop_menu_narrow).getVisibility());
		assertEquals(View.GONE, pop.findViewById(R.id.iv_pop_menu_logo).getVisibility());

		// A tap expands the menu again, so the logo becomes visible.
		tap(pop);
		assertEquals(View.VISIBLE, pop.findViewById(R.id.iv_pop_menu_logo).getVisibility());
		// doRecharge supplies the server id s1, which the recharge URL carries as sid.
		ngameapi.doRecharge("s1");
		idle();
		pop.findViewById(R.id.pop_menu_recharge_btn).performClick();
		// For a guest the URL ends with usertype=facebook, while the NGames account test below
		// expects ngames.
		assertEquals(PAGE + ngameapi.getUserId() + "&sid=s1&username=" + ngameapi.getUserName()
				+ "&usertype=facebook", page());
		pop.findViewById(R.id.pop_menu_bbs_btn).performClick();
		assertEquals(mGame.getString(R.string.pop_fans_facebook), shadowOf(mGame).getNextStartedActivity().getDataString());
		View bind = pop.findViewById(R.id.pop_menu_bind_btn);
		assertEquals(View.VISIBLE, bind.getVisibility());
		bind.performClick();
		assertEquals(SelectBindActivity.class.getName(), shadowOf(mGame).getNextStartedActivity().getComponent()
				.getClassName());

		// Tapping again closes the menu, so its buttons leave the view tree and findViewById
		// returns null.
		tap(pop);
		assertNull(pop.findViewById(R.id.pop_menu_bind_btn));
		// Dragging from x 10 to width minus 20 and releasing snaps the window to width minus
		// popViewWidth, flush with the right edge.
		int width = mGame.getWindowManager().getDefaultDisplay().getWidth();
		touch(pop, MotionEvent.ACTION_DOWN, 10, 100);
		touch(pop, MotionEvent.ACTION_MOVE, width - 20, 100);
		touch(pop, MotionEvent.ACTION_UP, width - 20, 100);
		assertEquals(width - PopView.popViewWidth, ((WindowManager.LayoutParams) pop.getLayoutParams()).x);
		// on the right side, a dismissed menu leaves the logo against the edge
		tap(pop);
		// Two taps open and close the menu again; x is then measured against the logo's width
		// rather than the full menu width.
		tap(pop);
		View logo = pop.findViewById(R.id.iv_pop_menu_logo);
		assertEquals(width - logo.getWidth(), ((WindowManager.LayoutParams) pop.getLayoutParams()).x);

		// hidePopView acts through the main looper, so the looper is drained before checking that
		// the view left the window manager.
		ngameapi.hidePopView();
		idle();
		assertNull(popView());
		assertFalse(PopWindowManager.isWindowShowing());
	}

	@Test
	public void ngamesAccountRechargesWithoutBindButton() throws Exception
	{
		// A stored type 1 row with id 53865 and name ngamer, which the login button then logs in
		// with.
		DBTools.saveAccount(mGame, 1, "53865", "ngamer", "", "", "st");
		ngameapi.login();
		LoginActivity login = next(mGame);
		login.findViewById(R.id.btn_login).performClick();
		idle();
		PopView pop = popView();
		ngameapi.doRecharge("s1");
		idle();
		tap(pop);
		// The bind button stays hidden for an NGames account, unlike for a guest.
		assertEquals(View.GONE, pop.findViewById(R.id.pop_menu_bind_btn).getVisibility());
		pop.findViewById(R.id.pop_menu_recharge_btn).performClick();
		assertEquals(PAGE + "53865&sid=s1&username=ngamer&usertype=ngames", page());
	}

	@Test
	public void topupFormRechargesWithItsValues() throws Exception
	{
		// The topup form is built on its own, without a login, and recharges with whatever its
		// fields hold.
		TopupParamActivity form = Robolectric.buildActivity(TopupParamActivity.class).setup().get();
		form.edt_topup_param_userid.setText("77");
		form.edt_topup_param_username.setText("bob");
		form.edt_topup_param_sid.setText("s2");
		// Spinner position 1 yields usertype=facebook; idle lets the selection settle before
		// submit.
		form.spinner_topup_param_usertype.setSelection(1);
		idle();
		form.findViewById(R.id.btn_submit).performClick();
		assertEquals(PAGE + "77&sid=s2&username=bob&usertype=facebook", page());
	}

	@Test
	public void spFlagsHideRechargeAndThePop() throws Exception
	{
		// isShowRecharge is written before login, so the menu built afterwards hides the recharge
		// button.
		mGame.getSharedPreferences("ngames_sp", 0).edit().putBoolean("isShowRecharge", false).commit();
		PopView pop = guestLogin();
		tap(pop);
		assertEquals(View.GONE, pop.findViewById(R.id.pop_menu_recharge_btn).getVisibility());

		// With isShowPop false, hiding the menu and showing it again leaves no pop view attached.
		mGame.getSharedPreferences("ngames_sp", 0).edit().putBoolean("isShowPop", false).commit();
		ngameapi.hidePopView();
		ngameapi.showPopView();
		idle();
		assertNull(popView());
		assertFalse(PopWindowManager.isWindowShowing());
	}
}
