package com.weldavel.game321sdk;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;

import com.cocos2dx.android.R;
import com.facebook.Session;
import com.weldavel.game321sdk.pop.PopMenuView;
import com.weldavel.game321sdk.pop.PopWindowManager;

import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.obdevex.ngame.ngameapi;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import stubs.NGamesServer;
import stubs.ShadowGoogleplayapiwraper;
import stubs.ShadowNgameapi;

/**
 * Shared steps: the NGames stand-in, the game's activity joined to ngameapi, waiting for replies
 * and following the screens the SDK starts. Each test starts the game and stops it after.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowNgameapi.class)
public abstract class TestSupport
{
	public static NGamesServer	server;

	protected Activity			mGame;

	@Before
	public void setUp() throws Exception
	{
		mGame = startGame();
	}

	@After
	public void tearDown()
	{
		stopGame(mGame);
	}

	/** Starts the server stand-in and a game activity that has called setContext and init, as the game does. */
	public static Activity startGame() throws Exception
	{
		ShadowNgameapi.reset();
		ShadowGoogleplayapiwraper.reset();
		PopMenuView.mAccountType = "0";
		Session.setActiveSession(null);
		server = NGamesServer.start(NGamesServer.PORT);
		Activity game = Robolectric.buildActivity(Activity.class).setup().get();
		// the device's id, which Robolectric leaves empty
		Settings.Secure.putString(game.getContentResolver(), Settings.Secure.ANDROID_ID, "device-1");
		ngameapi.setContext(game);
		ngameapi.init();
		idle();
		return game;
	}

	public static void stopGame(Activity game)
	{
		PopWindowManager.removePopView(game);
		server.stop();
	}

	public static void idle()
	{
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Runs the main looper until the condition holds: replies come from AsyncTask's own thread. */
	public static void waitFor(Callable<Boolean> condition) throws Exception
	{
		for (int i = 0; i < 500; i++)
		{
			idle();
			if (condition.call())
				return;
			Thread.sleep(10);
		}
		fail("timed out");
	}

	/** Logs in as the device's guest through the login screen that ngameapi.login opens. */
	public static LoginActivity guestLogin(Activity game) throws Exception
	{
		ngameapi.login();
		LoginActivity login = next(game);
		login.findViewById(R.id.btn_guest_login).performClick();
		waitFor(() -> login.isFinishing());
		return login;
	}

	/** Builds and shows the activity that from started last. */
	@SuppressWarnings("unchecked")
	public static <T extends Activity> T next(Activity from) throws Exception
	{
		idle();
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertNotNull("no screen started", intent);
		Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
		return Robolectric.buildActivity(type, intent).setup().get();
	}
}
