package com.weldavel.game321sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.weldavel.game321sdk.db.User;
import com.weldavel.game321sdk.pop.PopWindowManager;
import com.weldavel.game321sdk.tools.DBTools;
import com.weldavel.game321sdk.util.GuestUtil;

import java.util.ArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.obdevex.ngame.ngameapi;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import stubs.ShadowNgameapi;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowNgameapi.class)
public class GuestLoginTest
{
	private Activity	mGame;

	@Before
	public void setUp() throws Exception
	{
		mGame = TestSupport.startGame();
	}

	@After
	public void tearDown()
	{
		TestSupport.stopGame(mGame);
	}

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
		TestSupport.idle();
		assertTrue(PopWindowManager.isWindowShowing());
	}
}
