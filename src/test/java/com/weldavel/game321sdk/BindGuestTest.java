/*
 * Robolectric tests for binding a logged-in guest to an account. Each test starts from a guest
 * login and opens the bind choice screen through ngameapi.doBind. It walks either
 * register-and-bind or bind-to-existing, going back once and returning along the way. assertBound
 * then checks the game callback, the bind dialog, the guest row's bind column and
 * ngameapi.getBind.
 */
package com.weldavel.game321sdk;

import static com.weldavel.game321sdk.NGamesAccountTest.hint;
import static com.weldavel.game321sdk.NGamesAccountTest.type;
import static com.weldavel.game321sdk.TestSupport.next;
import static com.weldavel.game321sdk.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cocos2dx.android.R;
import com.weldavel.game321sdk.db.DBHelper;
import com.weldavel.game321sdk.net.NetWork;
import com.weldavel.game321sdk.tools.DBTools;
import com.weldavel.game321sdk.tools.NGameDefinition;

import org.junit.Before;
import org.junit.Test;
import org.obdevex.ngame.ngameapi;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import stubs.ShadowNgameapi;

public class BindGuestTest extends TestSupport
{
	@Before
	@Override
	public void setUp() throws Exception
	{
		super.setUp();
		// the guest to bind, logged in as GuestLoginTest does
		TestSupport.guestLogin(mGame);
		// Calls recorded during the guest login are cleared here, so assertBound compares only the
		// calls the bind produces.
		ShadowNgameapi.reset();
	}

	private SelectBindActivity openSelectBind() throws Exception
	{
		ngameapi.doBind();
		SelectBindActivity select = next(mGame);
		// the bind check's progress dialog closes when its reply is in
		waitFor(() -> ShadowDialog.getShownDialogs().stream().noneMatch(d -> d instanceof ProgressDialog && d.isShowing()));
		return select;
	}

	/** The game hears of the bind, the bind dialog says so and closes the screen, and the guest row is marked bound. */
	private void assertBound(Activity screen) throws Exception
	{
		// The bind reply arrives asynchronously, so the recorded calls are polled until something
		// appears.
		waitFor(() -> !ShadowNgameapi.calls.isEmpty());
		assertEquals("[nativeBindSuccess]", ShadowNgameapi.calls.toString());
		TextView confirm = ShadowDialog.getLatestDialog().findViewById(R.id.tv_dialog_bind_confirm);
		// one message fits every bind
		assertEquals("Account bound", ((TextView) ((ViewGroup) confirm.getParent()).getChildAt(0)).getText().toString());
		confirm.performClick();
		assertTrue(screen.isFinishing());
		SQLiteDatabase db = new DBHelper(mGame).getReadableDatabase();
		// The guest row (account type 0) must have bind "1" after any successful bind.
		assertEquals("1", DatabaseUtils.stringForQuery(db, "SELECT bind FROM account WHERE account_type = 0", null));
		db.close();
		assertEquals("1", ngameapi.getBind());
	}

	@Test
	public void registerAndBindThenTheGuestIsBound() throws Exception
	{
		SelectBindActivity select = openSelectBind();
		select.findViewById(R.id.register_btn).performClick();
		RegisterActivity reg = next(select);
		reg.onBackPressed();
		select = next(reg);
		// Coming back from the register screen reopens the choice screen with the extra that asks
		// it to check the bind again.
		assertTrue(select.getIntent().getBooleanExtra(SelectBindActivity.INTENT_KEY_NEEDCHECKBIND, false));
		select.findViewById(R.id.register_btn).performClick();
		reg = next(select);
		// A register screen opened from the bind choice runs in registerType 1.
		assertEquals(1, reg.registerType);
		type(reg, R.id.input_account_edt, "player03");
		type(reg, R.id.input_password_edt, "secret3");
		type(reg, R.id.input_confirm_password_edt, "secret3");
		reg.findViewById(R.id.register_button).performClick();
		assertBound(reg);
		assertEquals("player03", ngameapi.getUserName());

		// now the server answers that the guest is bound: the dialog closes the screen
		select = openSelectBind();
		AlertDialog bound = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(select.getString(R.string.com_weldavel_guest_is_bind), shadowOf(bound).getMessage());
		bound.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Idling lets the work posted by the alert's click run before isFinishing is read.
		TestSupport.idle();
		assertTrue(select.isFinishing());
	}

	@Test
	public void bindToAnExistingAccount() throws Exception
	{
		// owner1/secret1 is posted to the server's game321Sign method first, so the later bind has
		// an account with those credentials.
		NetWork.httpPost(NGameDefinition.getMethodUrl(mGame, "game321Sign"), "username=owner1&password=secret1");
		SelectBindActivity select = openSelectBind();
		select.findViewById(R.id.layout_game321_bind).performClick();
		AccountBindingActivity bind = next(select);
		bind.findViewById(R.id.title_back_btn).performClick();
		select = next(bind);
		assertTrue(select.getIntent().getBooleanExtra(SelectBindActivity.INTENT_KEY_NEEDCHECKBIND, false));
		select.findViewById(R.id.layout_game321_bind).performClick();
		bind = next(select);
		// Confirming with empty fields only shows the input-account hint and does not bind.
		bind.findViewById(R.id.right_button).performClick();
		assertEquals(bind.getString(R.string.com_weldavel_hint_input_account), hint(bind));
		type(bind, R.id.input_account_edt, "owner1");
		type(bind, R.id.input_password_edt, "secret1");
		bind.findViewById(R.id.right_button).performClick();
		assertBound(bind);
		// The bound account is saved with the newest login time, and getAccountList orders by
		// login time descending, so it comes first.
		assertEquals("owner1", DBTools.getAccountList(mGame).get(0).getAccount());
	}
}
