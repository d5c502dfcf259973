/*
 * Tests guest login when a guest file already exists on the device, and the server's token check.
 * post builds requests with the SDK's own URL and parameter helpers, so the test can create and
 * bind guests on the server directly. clickGuest presses the guest button on a freshly opened
 * login screen. The guest rounds check that a bound guest logs in as the account it was bound to,
 * and the token test covers synchronous, asynchronous and stalled checks.
 */
package com.weldavel.game321sdk;

import static com.weldavel.game321sdk.TestSupport.next;
import static com.weldavel.game321sdk.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import com.cocos2dx.android.R;
import com.weldavel.game321sdk.net.NetWork;
import com.weldavel.game321sdk.tools.DBTools;
import com.weldavel.game321sdk.tools.NGameDefinition;
import com.weldavel.game321sdk.util.GuestUtil;

import java.net.ServerSocket;
import java.util.HashMap;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.Test;
import org.obdevex.ngame.ngameapi;
import org.robolectric.shadows.ShadowAlertDialog;

import stubs.NGamesServer;
import stubs.ShadowNgameapi;

public class ReturningGuestTest extends TestSupport
{
	/** Posts to the stand-in as the SDK does; kv holds name, value pairs. */
	private JSONObject post(String method, String... kv) throws Exception
	{
		HashMap<String, String> map = new HashMap<String, String>();
		// kv is read two items at a time, so it must hold an even count or kv[i + 1] runs past the
		// end.
		for (int i = 0; i < kv.length; i += 2)
			map.put(kv[i], kv[i + 1]);
		// The request goes through the SDK's URL and parameter helpers, so the server sees it in
		// the SDK's format, and the reply is parsed as JSON.
		return new JSONObject(NetWork.httpPost(NGameDefinition.getMethodUrl(mGame, method),
				NGameDefinition.getRequestParams(mGame, map)));
	}

	/**
	 * Opens the login screen and presses guest; callers wait for the result themselves.
	 */
	private LoginActivity clickGuest() throws Exception
	{
		ngameapi.login();
		LoginActivity login = next(mGame);
		login.findViewById(R.id.btn_guest_login).performClick();
		return login;
	}

	@Test
	public void returningGuestLogsInAsItsBoundAccount() throws Exception
	{
		// not bound, bound by an NGames register, bound by a Facebook login
		String[] binds = { null, "game321Sign", "facebookLogin" };
		// Each round uses its own device id, so the server issues a fresh guest, which is written
		// to the local guest file. Rounds 1 and 2 then bind it, so i is also the expected bind
		// value.
		for (int i = 0; i < 3; i++)
		{
			JSONObject guest = post("getGuestId", "imei", "dev" + i);
			String id = guest.getString("data");
			GuestUtil.creatGustFile(mGame, id, guest.getString("token"));
			// A bind reply's data.id replaces the guest id, because the login should come back as
			// that account.
			if (binds[i] != null)
				id = post(binds[i], "username", "user" + i, "password", "pw", "email", "", "token", "fb" + i, "guestId",
						id).getJSONObject("data").getString("id");
			LoginActivity login = clickGuest();
			waitFor(() -> login.isFinishing());
			assertEquals(id, ngameapi.getUserId());
			assertEquals(String.valueOf(i), ngameapi.getBind());
			// The recorded calls accumulate across rounds, one success per round, so round i
			// expects i + 1.
			assertEquals(i + 1, ShadowNgameapi.calls.size());
			// the guest button shows only while no account is stored
			DBTools.deleteAllAccount(mGame);
		}

		// With the server down, pressing guest ends in an alert carrying the network-fault text.
		TestSupport.server.stop();
		clickGuest();
		String fault = mGame.getString(R.string.com_weldavel_net_work_fault);
		waitFor(() -> fault.equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()));
	}

	@Test
	public void tokenCheckKnowsIssuedTokens() throws Exception
	{
		String token = post("getGuestId", "imei", "dev").getString("token");
		// The server answers ret 0 for a token it issued and ret 1 for an unknown one.
		assertEquals(0, new JSONObject(NetWork.checkToken(mGame, token)).getInt("ret"));
		assertEquals(1, new JSONObject(NetWork.checkToken(mGame, "unknown")).getInt("ret"));

		// -1 marks a callback that has not run yet; the two async checks may finish in either
		// order.
		int[] codes = { -1, -1 };
		NetWork.checkAsyToken(mGame, token, (code, msg, data) -> codes[0] = code);
		NetWork.checkAsyToken(mGame, "unknown", (code, msg, data) -> codes[1] = code);
		waitFor(() -> codes[1] != -1 && codes[0] != -1);
		assertEquals(0, codes[0]);
		assertEquals(1, codes[1]);

		// a server that takes the request and never answers: the read times out as a fault
		TestSupport.server.stop();
		// A bare socket on the server's port accepts the connection but never answers, so
		// checkToken returns null. Running it as a FutureTask on its own thread lets the 60-second
		// get keep the test from hanging.
		try (ServerSocket stalled = new ServerSocket(NGamesServer.PORT))
		{
			FutureTask<String> reply = new FutureTask<String>(() -> NetWork.checkToken(mGame, token));
			new Thread(reply).start();
			assertNull(reply.get(60, TimeUnit.SECONDS));
		}
	}
}
