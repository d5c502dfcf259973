/*
 * Covers the NGames account screens reached from the login screen: signing in with name and
 * password, a network fault with back navigation, and registering a new account. Each test opens
 * NGamesLoginActivity through openNGamesLogin, fills fields with type, and reads the screen's
 * single hint line with hint to see which check stopped the form. Replies from the local
 * NGamesServer arrive off the main thread, so results are awaited with waitFor. Success is judged
 * from ShadowNgameapi's recorded calls, ngameapi's getters and the account rows in DBTools.
 */
package com.weldavel.game321sdk;

import static com.weldavel.game321sdk.TestSupport.next;
import static com.weldavel.game321sdk.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.cocos2dx.android.R;
import com.weldavel.game321sdk.db.User;
import com.weldavel.game321sdk.net.NetWork;
import com.weldavel.game321sdk.pop.PopWindowManager;
import com.weldavel.game321sdk.tools.DBTools;
import com.weldavel.game321sdk.tools.NGameDefinition;

import org.junit.Before;
import org.junit.Test;
import org.obdevex.ngame.ngameapi;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import stubs.ShadowNgameapi;

public class NGamesAccountTest extends TestSupport
{
	@Before
	@Override
	public void setUp() throws Exception
	{
		// super.setUp must run first, because it creates mGame and starts the server that the
		// sign-up request below is posted to.
		super.setUp();
		// an account already on the server
		NetWork.httpPost(NGameDefinition.getMethodUrl(mGame, "game321Sign"), "username=taken1&password=secret1");
	}

	/**
	 * Registration screens check a field as its text changes, so setting the text alone can change
	 * the hint that the assertions read.
	 */
	static void type(Activity a, int id, String text)
	{
		((EditText) a.findViewById(id)).setText(text);
	}

	/**
	 * Each screen reports its current problem in this one line; an empty string means the last
	 * checked field passed.
	 */
	static String hint(Activity a)
	{
		return ((TextView) a.findViewById(R.id.hint_tv)).getText().toString();
	}

	/**
	 * Follows the player's path: ngameapi.login starts LoginActivity, whose NGames row starts
	 * NGamesLoginActivity, and next builds each started screen from its intent.
	 */
	private NGamesLoginActivity openNGamesLogin() throws Exception
	{
		ngameapi.login();
		LoginActivity login = next(mGame);
		login.findViewById(R.id.ll_login_ngames).performClick();
		return next(login);
	}

	@Test
	public void ngamesLoginStoresTheAccount() throws Exception
	{
		NGamesLoginActivity screen = openNGamesLogin();
		// The right button submits, and each press stops at the first missing field, so an empty
		// form asks for the account first and then for the password.
		View loginBtn = screen.findViewById(R.id.right_button);
		loginBtn.performClick();
		assertEquals(screen.getString(R.string.com_weldavel_hint_input_account), hint(screen));
		type(screen, R.id.input_account_edt, "taken1");
		loginBtn.performClick();
		assertEquals(screen.getString(R.string.com_weldavel_hint_input_password), hint(screen));
		type(screen, R.id.input_password_edt, "wrong1");
		loginBtn.performClick();
		// The wrong-password reply comes back from the server asynchronously, so the hint is
		// polled rather than read once.
		waitFor(() -> "wrong password".equals(hint(screen)));
		type(screen, R.id.input_password_edt, "secret1");
		loginBtn.performClick();
		// The screen finishes only on a successful login, so its finishing is the signal to check
		// the state the login left.
		waitFor(() -> screen.isFinishing());

		assertEquals("[nativeLoginSuccess]", ShadowNgameapi.calls.toString());
		assertEquals("Login successful", ShadowToast.getTextOfLatestToast());
		assertEquals("taken1", ngameapi.getUserName());
		assertEquals("1", ngameapi.getBind());
		User stored = DBTools.getAccountList(mGame).get(0);
		assertEquals("taken1", stored.getAccount());
		assertEquals(1, stored.getAccountType());
	}

	@Test
	public void ngamesLoginNetworkFaultBackAndRegisterButtons() throws Exception
	{
		NGamesLoginActivity screen = openNGamesLogin();
		type(screen, R.id.input_account_edt, "taken1");
		type(screen, R.id.input_password_edt, "secret1");
		// Once the server is stopped, the submit fails and the screen shows the network-fault hint
		// instead of finishing.
		TestSupport.server.stop();
		screen.findViewById(R.id.right_button).performClick();
		waitFor(() -> screen.getString(R.string.com_weldavel_net_work_fault).equals(hint(screen)));

		// Both the system back and the title back button lead to a fresh LoginActivity, found by
		// building the next screen started each time.
		screen.onBackPressed();
		assertTrue(screen.isFinishing());
		LoginActivity login = next(screen);
		login.findViewById(R.id.ll_login_ngames).performClick();
		NGamesLoginActivity again = next(login);
		again.findViewById(R.id.title_back_btn).performClick();
		assertTrue(next(again) instanceof LoginActivity);

		// The left button opens registration with registerType 0, and back from there returns to
		// the NGames login screen.
		again.findViewById(R.id.left_button).performClick();
		RegisterActivity reg = next(again);
		assertEquals(0, reg.registerType);
		reg.onBackPressed();
		assertTrue(next(reg) instanceof NGamesLoginActivity);
		// None of these paths may log in, so the native callback log must stay empty.
		assertTrue(ShadowNgameapi.calls.isEmpty());
	}

	@Test
	public void registerLogsInTheNewAccount() throws Exception
	{
		NGamesLoginActivity screen = openNGamesLogin();
		screen.findViewById(R.id.left_button).performClick();
		RegisterActivity reg = next(screen);
		type(reg, R.id.input_account_edt, "taken1");
		type(reg, R.id.input_password_edt, "secret1");
		type(reg, R.id.input_confirm_password_edt, "secret1");
		reg.findViewById(R.id.register_button).performClick();
		// taken1 was signed up in setUp, so the first attempt is refused with an alert dialog;
		// renaming the account to player02 and submitting again succeeds.
		waitFor(() -> "username already exists".equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()));
		type(reg, R.id.input_account_edt, "player02");
		reg.findViewById(R.id.register_button).performClick();
		waitFor(() -> reg.isFinishing());

		assertEquals("[nativeLoginSuccess]", ShadowNgameapi.calls.toString());
		assertEquals("Registered", ShadowToast.getTextOfLatestToast());
		assertEquals("player02", ngameapi.getUserName());
		assertEquals(1, DBTools.getAccountList(mGame).get(0).getAccountType());
		// Draining the looper lets the pop window appear after the login that the registration
		// performed.
		TestSupport.idle();
		assertTrue(PopWindowManager.isWindowShowing());
	}

	@Test
	public void registerHintsAndCheckOrder() throws Exception
	{
		NGamesLoginActivity screen = openNGamesLogin();
		screen.findViewById(R.id.left_button).performClick();
		RegisterActivity reg = next(screen);
		String rules = reg.getString(R.string.com_weldavel_register_account_rules);
		// the account rule: a letter, then letters or digits, 6 to 16 in all
		String[][] names = { { "1abcdef", reg.getString(R.string.com_weldavel_register_fault_account_first) },
				{ "abcde", rules }, { "abc_def", rules }, { "abcdefghijklmnopq", rules }, { "", rules },
				{ "aB3456", "" }, { "abcdefghijklmnop", "" } };
		for (String[] n : names)
		{
			type(reg, R.id.input_account_edt, n[0]);
			// The input account name serves as the assertion message, so a failing row names its
			// input.
			assertEquals(n[0], n[1], hint(reg));
		}
		// A five-character password gets the password rule hint, and six characters clear it.
		type(reg, R.id.input_password_edt, "12345");
		assertEquals(reg.getString(R.string.com_weldavel_register_password_rules), hint(reg));
		type(reg, R.id.input_password_edt, "123456");
		assertEquals("", hint(reg));

		// check() reports the first failing field
		type(reg, R.id.input_password_edt, "");
		// Each row fills one more field and presses register. A short account on submit gives the
		// account fault string, not the rules hint shown while typing, and the last row ends on a
		// mismatched confirmation.
		Object[][] steps = { { R.id.input_account_edt, "", R.string.com_weldavel_hint_input_account },
				{ R.id.input_account_edt, "abc", R.string.com_weldavel_register_fault_account },
				{ R.id.input_account_edt, "player03", R.string.com_weldavel_hint_input_password },
				{ R.id.input_password_edt, "12345", R.string.com_weldavel_register_password_rules },
				{ R.id.input_password_edt, "123456", R.string.com_weldavel_hint_input_confirm_password },
				{ R.id.input_confirm_password_edt, "654321", R.string.com_weldavel_hint_input_confirm_password_fault } };
		for (Object[] s : steps)
		{
			type(reg, (Integer) s[0], (String) s[1]);
			reg.findViewById(R.id.register_button).performClick();
			assertEquals(reg.getString((Integer) s[2]), hint(reg));
		}
		// No step reached the server's login, so no native callback may have been recorded.
		assertTrue(ShadowNgameapi.calls.isEmpty());
	}
}
