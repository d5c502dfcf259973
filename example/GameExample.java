/*
 * Runs a Robolectric test that plays the game host for the SDK. The nested activity wires the
 * static ngameapi and googleplayapiwraper helpers into its lifecycle, with both running through
 * the shadows named in @Config. The test starts a local NGamesServer, builds that activity and
 * asks the SDK to log in. It then builds whatever activity the SDK started from the recorded
 * intent and prints its visible view tree. The server has to be up before login, and it is stopped
 * once the tree is printed.
 */
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.cocos2dx.tool.AndroidClientTool;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.obdevex.googleplay.googleplayapiwraper;
import org.obdevex.ngame.ngameapi;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;

import stubs.NGamesServer;
import stubs.ShadowGoogleplayapiwraper;
import stubs.ShadowNgameapi;

/**
 * The start: plays the game's part under Robolectric. A plain Activity stands for the game's and
 * makes the calls a cocos2d-x game's activity makes, then asks the SDK to log in and prints the
 * screen that opened with its controls.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = { ShadowNgameapi.class, ShadowGoogleplayapiwraper.class })
public class GameExample
{
	public static class GameActivity extends Activity
	{
		@Override
		protected void onCreate(Bundle savedInstanceState)
		{
			super.onCreate(savedInstanceState);
			// Contexts are handed over before onInitShareHelper, shareOnCreate and init run, so
			// each of those calls already sees this activity.
			AndroidClientTool.setActivity(this);
			ngameapi.setContext(this);
			ngameapi.onInitShareHelper();
			ngameapi.shareOnCreate(savedInstanceState);
			ngameapi.init();
			googleplayapiwraper.setContext(this);
			googleplayapiwraper.initialize("game-public-key");
		}

		@Override
		protected void onResume()
		{
			super.onResume();
			ngameapi.shareOnResume();
		}

		@Override
		protected void onPause()
		{
			super.onPause();
			ngameapi.shareOnPause();
		}

		@Override
		protected void onSaveInstanceState(Bundle outState)
		{
			super.onSaveInstanceState(outState);
			ngameapi.shareOnSaveInstanceState(outState);
		}

		@Override
		protected void onActivityResult(int requestCode, int resultCode, Intent data)
		{
			// The Google Play wrapper sees every result first, and the share helper gets it only
			// when the wrapper reports it did not handle it, so one result is never processed by
			// both.
			if (!googleplayapiwraper.handleActivityResult(requestCode, resultCode, data))
			{
				ngameapi.shareOnActivityResult(requestCode, resultCode, data);
			}
		}
	}

	@Test
	public void start() throws Exception
	{
		NGamesServer server = NGamesServer.start(NGamesServer.PORT);
		GameActivity game = Robolectric.buildActivity(GameActivity.class).setup().get();
		ngameapi.login();
		// Draining the main looper runs work posted by login, such as starting the SDK screen,
		// before the started intent is read below.
		Shadows.shadowOf(Looper.getMainLooper()).idle();

		Intent next = Shadows.shadowOf(game).getNextStartedActivity();
		// The activity class is resolved from the intent's component name and built with that
		// intent, so its extras reach the new screen just as a real start would deliver them.
		Activity screen = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
		System.out.println("SDK screen: " + screen.getClass().getName());
		// Starting at android.R.id.content prints only the activity's own layout, not the window
		// decor around it.
		print(screen.getWindow().getDecorView().findViewById(android.R.id.content), "  ");
		server.stop();
	}

	private static void print(View view, String indent)
	{
		// Invisible and gone views are skipped together with their whole subtree.
		if (view.getVisibility() != View.VISIBLE)
			return;
		// Views without an id (View.NO_ID is -1) print no name, so getResourceEntryName is only
		// asked about positive ids.
		String id = view.getId() > 0 ? " #" + view.getResources().getResourceEntryName(view.getId()) : "";
		String text = view instanceof TextView ? " \"" + ((TextView) view).getText() + "\"" : "";
		System.out.println(indent + view.getClass().getSimpleName() + id + text);
		if (view instanceof ViewGroup)
		{
			// Each level adds two spaces, so a child of the content view prints with four spaces
			// of indent.
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				print(((ViewGroup) view).getChildAt(i), indent + "  ");
		}
	}
}
