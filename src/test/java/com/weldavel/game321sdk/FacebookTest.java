/*
 * Robolectric tests of Facebook login, bind and share that run through the Facebook SDK's own
 * Session, LoginActivity and WebDialog, with only the graph calls shadowed. signIn plays the
 * sign-in step. It builds the SDK's login activity from the intent the screen started for a
 * result, redirects its web view to an fbconnect URL carrying a token, and feeds the activity's
 * result back to the caller. redirect and webView reach the dialog's private WebView by reflection
 * to act as Facebook's page. tearDown clears the session and its token cache so one test's login
 * does not leak into the next.
 */
package com.weldavel.game321sdk;

import static com.weldavel.game321sdk.TestSupport.next;
import static com.weldavel.game321sdk.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.database.DatabaseUtils;
import android.webkit.WebView;
import android.widget.TextView;

import com.cocos2dx.android.R;
import com.facebook.AccessToken;
import com.facebook.AccessTokenSource;
import com.facebook.Session;
import com.facebook.widget.WebDialog;
import com.weldavel.game321sdk.db.DBHelper;
import com.weldavel.game321sdk.db.User;
import com.weldavel.game321sdk.net.NetWork;
import com.weldavel.game321sdk.tools.DBTools;
import com.weldavel.game321sdk.tools.NGameDefinition;
import com.weldavel.game321sdk.util.GuestUtil;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.Date;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.obdevex.ngame.ngameapi;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import stubs.NGamesServer;
import stubs.ShadowFacebookGraph;
import stubs.ShadowNgameapi;

/** Facebook login, bind and share through the real Facebook SDK; tests play Facebook's sign-in page. */
@Config(shadows = ShadowFacebookGraph.class)
public class FacebookTest extends TestSupport
{
	@Before
	@Override
	public void setUp() throws Exception
	{
		super.setUp();
		// granted at install on a device
		shadowOf(mGame.getApplication()).grantPermissions(Manifest.permission.INTERNET);
	}

	@After
	@Override
	public void tearDown()
	{
		super.tearDown();
		// the SDK keeps its first context for good, and the token cache with it
		new Session(mGame).closeAndClearTokenInformation();
		// Without clearing, the next test's Session.getActiveSession would return this test's
		// session.
		Session.setActiveSession(null);
	}

	@Test
	public void facebookLoginLogsInWithTheServersAccount() throws Exception
	{
		ngameapi.login();
		LoginActivity login = next(mGame);
		login.findViewById(R.id.ll_login_facebook).performClick();
		signIn(login, "fb-token-1");
		// The screen finishes only after the server has answered the Facebook login, so the test
		// polls for it.
		waitFor(() -> login.isFinishing());

		assertEquals("[nativeLoginSuccess]", ShadowNgameapi.calls.toString());
		// The server derives the user id from the Facebook token, so each token maps to its own
		// id.
		assertEquals(NGamesServer.facebookIdFor("fb-token-1"), ngameapi.getUserId());
		assertEquals("2", ngameapi.getBind());
		User user = DBTools.getAccountList(login).get(0);
		assertEquals(2, user.getAccountType());
		// A Facebook account is stored with an empty email, and the Facebook token goes in the
		// token column.
		assertEquals("", user.getEmail());
		assertEquals("fb-token-1", user.getToken());
	}

	@Test
	public void facebookBindBindsTheGuest() throws Exception
	{
		TestSupport.guestLogin(mGame);
		ngameapi.doBind();
		SelectBindActivity select = next(mGame);
		// The bind check's dialog must close before the Facebook option is clicked, or the click
		// would race the check's reply.
		waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());

		select.findViewById(R.id.layout_facebook_bind).performClick();
		signIn(select, "fb-token-2");
		waitFor(() -> ShadowNgameapi.calls.contains("nativeBindSuccess"));

		assertEquals(NGamesServer.facebookIdFor("fb-token-2"), ngameapi.getUserId());
		assertNotNull(ShadowDialog.getLatestDialog().findViewById(R.id.tv_dialog_bind_confirm));
		assertEquals("1", DatabaseUtils.stringForQuery(new DBHelper(select).getReadableDatabase(),
				"SELECT bind FROM account WHERE account_type = 0", null));
		// the server has the guest bound too
		String url = NGameDefinition.getMethodUrl(select, "checkGuestIdBinding");
		// Asking checkGuestIdBinding directly confirms the bind was recorded on the server, not
		// only in the local table.
		assertTrue(NetWork.httpPost(url, "guestId=" + GuestUtil.getLocalGuest(select)).contains("\"data\":true"));
	}

	@Test
	public void facebookLoginAndBindShowRefusalsAndNetworkFaults() throws Exception
	{
		ngameapi.login();
		LoginActivity login = next(mGame);
		// the stand-in refuses an empty token; a stopped server is a network fault
		String[][] cases = { { "", "facebook token is required" },
				{ "fb-token-3", login.getString(R.string.com_weldavel_net_work_fault) } };
		for (String[] c : cases)
		{
			// Only the second case stops the server, and it stays stopped, so the empty-token
			// refusal must run first while the server is still up.
			if (!c[0].isEmpty())
				TestSupport.server.stop();
			// Pass 0 goes through the login path and pass 1 through the bind path, each with the
			// same token and expected message.
			for (int bind = 0; bind < 2; bind++)
			{
				// With a TextView the error is written into it; with null it is shown in an alert
				// dialog instead.
				for (TextView hint : new TextView[] { new TextView(login), null })
				{
					if (bind == 0)
						LoginActivity.loginFaceBook(login, c[0], hint);
					else
						AccountBindingActivity.bindFaceBookAccount(login, 2, c[0], hint);
					Dialog progress = ShadowDialog.getLatestDialog();
					waitFor(() -> !progress.isShowing());
					AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
					assertEquals(c[1], String.valueOf(hint != null ? hint.getText() : shadowOf(dialog).getMessage()));
					// Each alert is dismissed so that the next pass's getLatestAlertDialog returns
					// a fresh one.
					dialog.dismiss();
				}
			}
		}
		// No refusal or network fault may reach the game as a login or bind.
		assertTrue(ShadowNgameapi.calls.isEmpty());
	}

	@Test
	public void shareWithoutASessionLogsInThenShares() throws Exception
	{
		ngameapi.onInitShareHelper();
		ngameapi.shareOnCreate(null);
		// first the unopened session that shareOnCreate made, then no active session at all
		for (String token : new String[] { "fb-token-4", "fb-token-6" })
		{
			ngameapi.share("name", "caption", "description", "http://example.com", "http://example.com/p.png");
			TestSupport.idle();
			signIn(mGame, token);

			// After sign-in the share continues by loading the feed dialog in the web view.
			assertTrue(shadowOf(webView()).getLastLoadedUrl().contains("/dialog/feed"));
			redirect("fbconnect://success?post_id=1_2");
			// remove succeeds only once the call has been recorded, and it also clears it for the
			// next pass.
			waitFor(() -> ShadowNgameapi.calls.remove("nativeShareSuccess"));
			Session.getActiveSession().closeAndClearTokenInformation();
			Session.setActiveSession(null);
		}
	}

	@Test
	public void shareReportsAPostAsSuccessNoPostAsFailureAndCancelAsNothing() throws Exception
	{
		// The token is valid for one hour (3600000 ms), so the session opens without any sign-in
		// and share goes straight to the feed dialog.
		AccessToken token = AccessToken.createFromExistingAccessToken("fb-token-5",
				new Date(System.currentTimeMillis() + 3600000), null, AccessTokenSource.WEB_VIEW, Arrays.asList("public_profile"));
		Session.openActiveSessionWithAccessToken(mGame, token, null);
		ngameapi.onInitShareHelper();
		ngameapi.shareOnCreate(null);
		// Recorded calls accumulate across passes, and a cancel adds nothing, so the third
		// expectation equals the second.
		String[] expected = { "[nativeShareSuccess]", "[nativeShareSuccess, nativeShareFail]",
				"[nativeShareSuccess, nativeShareFail]" };
		String[] redirects = { "fbconnect://success?post_id=1_2", "fbconnect://success", "fbconnect://cancel" };
		for (int i = 0; i < 3; i++)
		{
			ngameapi.share("name", "caption", "description", "http://example.com", "http://example.com/p.png");
			TestSupport.idle();
			redirect(redirects[i]);
			CountDownLatch glThread = new CountDownLatch(1);
			Cocos2dxGLSurfaceView.getInstance().queueEvent(glThread::countDown);
			// This waits up to 5 seconds for the GL thread to run everything queued before this
			// marker, so calls it delivers are recorded before the check.
			assertTrue(glThread.await(5, TimeUnit.SECONDS));
			assertEquals(expected[i], ShadowNgameapi.calls.toString());
		}
	}

	/** Plays Facebook's sign-in in the SDK's login activity started from from, and hands its result back. */
	private void signIn(Activity from, String token) throws Exception
	{
		TestSupport.idle();
		// This is the request the screen started for a result; its requestCode is needed to route
		// the answer back.
		ShadowActivity.IntentForResult request = shadowOf(from).getNextStartedActivityForResult();
		ActivityController<com.facebook.LoginActivity> controller = Robolectric
				.buildActivity(com.facebook.LoginActivity.class, request.intent);
		// The calling activity is set before setup so that the SDK's login activity has a caller
		// to return its result to.
		shadowOf(controller.get()).setCallingActivity(from.getComponentName());
		controller.setup();
		// The token travels in the URL fragment with a 3600-second expiry, as the sign-in page's
		// redirect would carry it.
		redirect("fbconnect://success#access_token=" + token + "&expires_in=3600");
		ShadowActivity facebook = shadowOf(controller.get());
		// Finishing shows that the SDK accepted the redirect and produced a result.
		assertTrue(controller.get().isFinishing());
		// the game's onActivityResult forwards its results to the share helper
		if (from == mGame)
			ngameapi.shareOnActivityResult(request.requestCode, facebook.getResultCode(), facebook.getResultIntent());
		else
			shadowOf(from).receiveResult(request.intent, facebook.getResultCode(), facebook.getResultIntent());
		TestSupport.idle();
	}

	/** Sends the web view of the Facebook dialog showing last to url, as Facebook's page would. */
	private static void redirect(String url) throws Exception
	{
		WebView view = webView();
		shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, url);
	}

	private static WebView webView() throws Exception
	{
		Field field = WebDialog.class.getDeclaredField("webView");
		field.setAccessible(true);
		// The field is private to WebDialog. If the latest dialog is not a WebDialog, field.get
		// throws IllegalArgumentException.
		return (WebView) field.get(ShadowDialog.getLatestDialog());
	}
}
