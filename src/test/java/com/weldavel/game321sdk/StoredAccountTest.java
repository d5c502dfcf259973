/*
 * Tests the local account list: logging in from a stored row without the server, deleting rows,
 * how saveAccount merges and orders rows, and that a destroyed login screen can be collected. save
 * adds rows in call order with a short pause between them, and openLogin opens the login screen
 * that ngameapi.login starts. Results are read back through ngameapi and through
 * DBTools.getAccountList, which lists the newest row first.
 */
package com.weldavel.game321sdk;

import static com.weldavel.game321sdk.TestSupport.next;
import static com.weldavel.game321sdk.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ListView;

import com.cocos2dx.android.R;
import com.weldavel.game321sdk.db.User;
import com.weldavel.game321sdk.tools.DBTools;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import org.junit.Test;
import org.obdevex.ngame.ngameapi;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import stubs.ShadowNgameapi;

public class StoredAccountTest extends TestSupport
{
	/** Saves an account a little later than the one before, as a login does. */
	private void save(int type, String id, String account, String email, String serviceToken) throws Exception
	{
		// Without the pause, two saves could share a time and the newest-first order the tests
		// expect would be ambiguous.
		Thread.sleep(5);
		DBTools.saveAccount(mGame, type, id, account, email, "tok", serviceToken);
	}

	private LoginActivity openLogin() throws Exception
	{
		ngameapi.login();
		return next(mGame);
	}

	@Test
	public void pickedAccountLogsInWithoutTheServer() throws Exception
	{
		save(0, "g1", "g1", "", "gt");
		save(1, "11", "ng", "", "nt");
		save(2, "fb1", "fbName", "f@x", "ft");
		// The server is stopped, so any login that needed it would fail.
		TestSupport.server.stop();
		// newest first; each login moves its account to the top, leaving the next pick in place
		String[][] rows = { { "fb1", "fbName", "2", "ft", "f@x" }, { "11", "ng", "1", "nt", null },
				{ "g1", "g1", "0", "gt", null } };
		for (int i = 0; i < 3; i++)
		{
			LoginActivity login = openLogin();
			ListView list = login.findViewById(R.id.accountAutoView);
			// Trace: saving g1, 11, fb1 lists fb1, 11, g1. Round 0 picks fb1 at row 0, and it
			// stays on top. Round 1 picks 11 at row 1, moving it up to give 11, fb1, g1, so row 2
			// still holds g1 in round 2.
			list.performItemClick(null, i, i);
			login.findViewById(R.id.btn_login).performClick();
			assertTrue(login.isFinishing());
			String[] r = rows[i];
			assertEquals(r[0], ngameapi.getUserId());
			assertEquals(r[1], ngameapi.getUserName());
			assertEquals(r[2], ngameapi.getBind());
			assertEquals(r[3], ngameapi.getToken());
			// Only the Facebook row has an email; the others expect null, not the empty string
			// they were saved with.
			assertEquals(r[4], ngameapi.getEmail());
			assertEquals(i + 1, ShadowNgameapi.calls.size());
		}
	}

	@Test
	public void aDestroyedLoginScreenIsLetGo() throws Exception
	{
		// The activity is made in a helper, so no local in this frame keeps it reachable, and up
		// to ten gc calls give the collector chances to clear the reference.
		WeakReference<LoginActivity> screen = openAndDestroyLogin();
		for (int i = 0; i < 10 && screen.get() != null; i++)
			System.gc();
		assertNull(screen.get());
	}

	/** The login screen the game opened, destroyed as when the game is closed. */
	private WeakReference<LoginActivity> openAndDestroyLogin() throws Exception
	{
		ngameapi.login();
		TestSupport.idle();
		// Builds LoginActivity from the intent that ngameapi.login started, then runs it through
		// pause, stop and destroy.
		ActivityController<LoginActivity> login = Robolectric.buildActivity(LoginActivity.class,
				shadowOf(mGame).getNextStartedActivity()).setup();
		login.pause().stop().destroy();
		return new WeakReference<LoginActivity>(login.get());
	}

	@Test
	public void deletingTheLastAccountShowsTheGuestButton() throws Exception
	{
		save(0, "g1", "g1", "", "gt");
		save(1, "11", "ng", "", "nt");
		LoginActivity login = openLogin();
		ListView list = login.findViewById(R.id.accountAutoView);
		// getView builds a fresh row for position 0, which is ng because it was saved last, and
		// its delete button removes that row straight away, leaving g1.
		list.getAdapter().getView(0, null, list).findViewById(R.id.btn_account_del).performClick();
		ArrayList<User> left = DBTools.getAccountList(mGame);
		assertEquals(1, left.size());
		assertEquals("g1", left.get(0).getAccount());
		list.getAdapter().getView(0, null, list).findViewById(R.id.btn_account_del).performClick();
		assertTrue(DBTools.getAccountList(mGame).isEmpty());

		// With no accounts left, the NGames row still opens NGamesLoginActivity, and the guest
		// button logs in and stores the guest under the id ngameapi reports.
		login.findViewById(R.id.ll_login_ngames).performClick();
		assertEquals(NGamesLoginActivity.class.getName(),
				shadowOf(login).getNextStartedActivity().getComponent().getClassName());
		login.findViewById(R.id.btn_guest_login).performClick();
		waitFor(() -> !ShadowNgameapi.calls.isEmpty());
		assertEquals(ngameapi.getUserId(), DBTools.getAccountList(mGame).get(0).getId());
	}

	@Test
	public void accountRowsAreKeptPerAccountAndTypeNewestFirst() throws Exception
	{
		// Rows are keyed by account name and type: the third save replaces the first (a, type 1)
		// and moves it to the top, giving t3 then t2.
		save(1, "1", "a", "", "t1");
		save(2, "2", "a", "", "t2");
		save(1, "1", "a", "", "t3");
		ArrayList<User> list = DBTools.getAccountList(mGame);
		assertEquals(2, list.size());
		assertEquals("t3", list.get(0).getService_token());
		assertEquals(2, list.get(1).getAccountType());
		// Deleting by name and type removes only the type 1 row, leaving t2.
		DBTools.deleteAccount(mGame, "a", 1);
		list = DBTools.getAccountList(mGame);
		assertEquals(1, list.size());
		assertEquals("t2", list.get(0).getService_token());
	}
}
