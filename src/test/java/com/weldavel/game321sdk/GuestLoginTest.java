/*
 * Drives a first guest login through the shared guestLogin helper. It checks that the SDK reports
 * one native login success and hands the game the locally stored guest id and token with bind "0".
 * It also checks that the guest is the only stored account, and that the floating pop window shows
 * once queued main-thread work has run.
 */
package com.weldavel.game321sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.weldavel.game321sdk.db.User;
import com.weldavel.game321sdk.pop.PopWindowManager;
import com.weldavel.game321sdk.tools.DBTools;
import com.weldavel.game321sdk.util.GuestUtil;

import java.util.ArrayList;

import org.junit.Test;
import org.obdevex.ngame.ngameapi;

import stubs.ShadowNgameapi;

public class GuestLoginTest extends TestSupport
{
	@Test
	public void firstGuestLoginStoresTheGuestAndReportsIt() throws Exception
	{
		LoginActivity login = TestSupport.guestLogin(mGame);

		assertEquals("[nativeLoginSuccess]", ShadowNgameapi.calls.toString());
		String guestId = GuestUtil.getLocalGuest(login);
		assertEquals(guestId, ngameapi.getUserId());
		assertEquals(GuestUtil.getLocalGuestToken(login), ngameapi.getToken());
		assertEquals("0", ngameapi.getBind());
		ArrayList<User> accounts = DBTools.getAccountList(login);
		assertEquals(1, accounts.size());
		assertEquals(guestId, accounts.get(0).getAccount());
		// The window is checked only after the main looper is drained, because it appears through
		// queued main-thread work rather than within the login itself.
		TestSupport.idle();
		assertTrue(PopWindowManager.isWindowShowing());
	}
}
