/*
 * Drives the Play billing wrapper under Robolectric through three cases: paying without Play
 * services, paying while busy or while a sku is still owned, and resending stored purchases. Two
 * shadows stand in for the outside world. One records each native pay callback into the shared
 * `calls` list. The other reports Play services present only while `sAvailable` is set. `setUp`
 * resets `calls` and hands the wrapper a fresh activity. `tearDown` cancels the wrapper's timers
 * and clears its private statics by reflection, so that no test inherits state from another.
 */
package org.obdevex.googleplay;

import static com.weldavel.game321sdk.TestSupport.idle;
import static com.weldavel.game321sdk.TestSupport.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.reflector.Reflector.reflector;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;

import com.cocos2dx.android.R;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.cocos2dx.tool.GooglePurchaseData;
import org.cocos2dx.tool.PurchaseFileService;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;
import org.robolectric.util.reflector.Static;

import stubs.ShadowGoogleplayapiwraper;
import util.IabHelper;

/**
 * The second shadow must be listed here as well as declared below, or the library's own
 * `isGooglePlayServicesAvailable` would run unshadowed.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = { ShadowGoogleplayapiwraper.class, GooglePlayPayTest.ShadowPlayServices.class })
public class GooglePlayPayTest
{
	/** Play services: the library's real check, unless a test says they are there. */
	@Implements(GooglePlayServicesUtil.class)
	public static class ShadowPlayServices
	{
		/**
		 * Static, so it outlives a test; `tearDown` sets it back to false for the next one.
		 */
		static boolean	sAvailable;

		@Implementation
		protected static int isGooglePlayServicesAvailable(Context context)
		{
			// When false, the reflector calls the library method directly, and under Robolectric
			// that reports SERVICE_MISSING, as the first test asserts.
			return sAvailable ? ConnectionResult.SUCCESS : reflector(Real.class).isGooglePlayServicesAvailable(context);
		}

		@ForType(GooglePlayServicesUtil.class)
		interface Real
		{
			@Static
			@Direct
			int isGooglePlayServicesAvailable(Context context);
		}
	}

	// Matches the stub `IabResult.toString` for response 1 with the message "User canceled.".
	private static final String			CANCELED	= "IabResult: User canceled. (response: 1)";
	// The same list the shadow fills, possibly from the GL thread, so tests poll it with `waitFor`
	// rather than reading it at once.
	private static final List<String[]>	calls		= ShadowGoogleplayapiwraper.calls;
	private Activity					mGame;

	@Before
	public void setUp()
	{
		// The list is static and would otherwise keep callbacks from earlier tests.
		ShadowGoogleplayapiwraper.reset();
		mGame = Robolectric.buildActivity(Activity.class).setup().get();
		googleplayapiwraper.setContext(mGame);
	}

	@After
	public void tearDown() throws Exception
	{
		googleplayapiwraper.destory();
		// Cancelling the dialog timer stops its task from firing in a later test; nulling the
		// field lets the next run create its own timer.
		Timer timer = (Timer) swap("timerEndDalog", null);
		if (timer != null)
			timer.cancel();
		swap("dialog", null);
		// Both flags go back to false so that a later `pay` is not refused as still processing.
		swap("m_bPurchaseStatus", false);
		swap("m_bNotifyProcessing", false);
		googleplayapiwraper.m_bInitSuccessful = false;
		ShadowPlayServices.sAvailable = false;
	}

	@Test
	public void payWarnsWithoutPlayServicesAndReportsAGivenPurchase() throws Exception
	{
		assertEquals(ConnectionResult.SERVICE_MISSING, GooglePlayServicesUtil.isGooglePlayServicesAvailable(mGame));
		googleplayapiwraper.initialize("game-public-key");
		idle();
		assertEquals(text(R.string.gmsservice_warnning), ShadowToast.getTextOfLatestToast());
		googleplayapiwraper.pay("pay-info", "gem", "extra");
		idle();
		// Two toasts: one from `initialize` and one from `pay`, both showing the missing-services
		// warning.
		assertEquals(2, ShadowToast.shownToastCount());
		assertEquals(text(R.string.gmsservice_warnning), ShadowToast.getTextOfLatestToast());
		// Billing was never set up, so the wrapper has no helper yet.
		assertNull(googleplayapiwraper.mHelper);

		// with Play services: the player cancels, and the next pay is accepted
		startBilling();
		// The toast count carries on from 2. With no `givePurchase` call, each flow ends canceled,
		// so the count reads 3 and then 4.
		for (int i = 3; i <= 4; i++)
		{
			googleplayapiwraper.pay("pay-info", "gem", "extra");
			idle();
			assertEquals(i, ShadowToast.shownToastCount());
			assertEquals(CANCELED, ShadowToast.getTextOfLatestToast());
		}
		// A canceled flow reaches the native side with nothing.
		assertTrue(calls.isEmpty());

		IabHelper.givePurchase("order-1");
		googleplayapiwraper.pay("pay-info", "gem", "extra");
		idle();
		ArrayList<GooglePurchaseData> stored = PurchaseFileService.getUnVerifyPurchaseData();
		assertEquals(1, stored.size());
		assertEquals("order-1", stored.get(0).getPurchaseOrderId());
		assertTrue(stored.get(0).getPurchaseInfo().contains("\"orderId\":\"order-1\""));
		// The sku is consumed at once, while the stored copy stays unverified until `notifyGoogle`
		// is called.
		assertFalse(owned("gem"));
		ProgressDialog dialog = (ProgressDialog) ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		assertEquals(text(R.string.verifyPruchase), shadowOf(dialog).getMessage().toString());
		// The native callback arrives asynchronously, so the test polls until it has been
		// recorded.
		waitFor(() -> calls.size() == 1);
		assertArrayEquals(new String[] { stored.get(0).getPurchaseInfo(), stored.get(0).getPurchaseSignature() },
				calls.get(0));
		assertFalse(googleplayapiwraper.handleActivityResult(12521, Activity.RESULT_OK, null));

		// A verified result deletes the stored purchase, dismisses the dialog and shows the
		// success toast.
		googleplayapiwraper.notifyGoogle(true, "");
		idle();
		assertTrue(PurchaseFileService.getUnVerifyPurchaseData().isEmpty());
		assertFalse(dialog.isShowing());
		assertEquals(text(R.string.verifySuccessful), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void payRefusesWhileBusyAndConsumesAnOwnedSku() throws Exception
	{
		startBilling();
		googleplayapiwraper.pay("pay-info", "gem", "extra");
		// The second `pay` comes before the first has finished, so it is refused. The two toasts
		// are one cancel and one "processing".
		googleplayapiwraper.pay("pay-info", "gem", "extra");
		idle();
		assertEquals(2, ShadowToast.shownToastCount());
		assertEquals(text(R.string.pruchase_processing), ShadowToast.getTextOfLatestToast());

		IabHelper.givePurchase("order-2");
		// Calling the helper directly leaves "gem" owned and unconsumed, as if a payment had been
		// made before `pay` ran.
		googleplayapiwraper.mHelper.launchPurchaseFlow(mGame, "gem", 1, (result, purchase) -> {}, "extra");
		assertTrue(owned("gem"));
		// With the sku already owned, `pay` consumes it and reports it to the native side; no new
		// flow is launched.
		googleplayapiwraper.pay("pay-info", "gem", "extra");
		idle();
		assertFalse(owned("gem"));
		waitFor(() -> calls.size() == 1);
		assertTrue(calls.get(0)[0].contains("\"orderId\":\"order-2\""));
		// no purchase flow: it would have ended unpaid with a toast
		assertEquals(2, ShadowToast.shownToastCount());
	}

	@Test
	public void storedPurchasesAreResentUntilNotifiedOtherThanNetworkError() throws Exception
	{
		PurchaseFileService.save("order-3", "{\"orderId\":\"order-3\"}", "sig-3");
		PurchaseFileService.save("order-4", "{\"orderId\":\"order-4\"}", "sig-4");
		// The deleted order must not be resent, so only order-3 is left.
		PurchaseFileService.delete("order-4");
		assertEquals(1, PurchaseFileService.getUnVerifyPurchaseData().size());

		googleplayapiwraper.checkingPruchaseData();
		waitFor(() -> calls.size() == 1);
		assertArrayEquals(new String[] { "{\"orderId\":\"order-3\"}", "sig-3" }, calls.get(0));
		// a notify is in progress: nothing is sent
		googleplayapiwraper.checkingPruchaseData();
		// The GL executor runs one event at a time, in order. Once this latch event runs, anything
		// the second check had queued has already run.
		CountDownLatch gl = new CountDownLatch(1);
		Cocos2dxGLSurfaceView.getInstance().queueEvent(gl::countDown);
		assertTrue(gl.await(5, TimeUnit.SECONDS));
		assertEquals(1, calls.size());

		// A network error keeps the stored purchase so that a later check sends it again.
		googleplayapiwraper.notifyGoogle(false, "network error");
		idle();
		assertEquals(1, PurchaseFileService.getUnVerifyPurchaseData().size());
		googleplayapiwraper.checkingPruchaseData();
		waitFor(() -> calls.size() == 2);
		// Any other failure message drops the stored purchase.
		googleplayapiwraper.notifyGoogle(false, "bad signature");
		idle();
		assertTrue(PurchaseFileService.getUnVerifyPurchaseData().isEmpty());
	}

	/** Play services there: billing set up; its 40 s resend timer is stopped, tests call the check. */
	private static void startBilling() throws Exception
	{
		ShadowPlayServices.sAvailable = true;
		googleplayapiwraper.initialize("game-public-key");
		idle();
		((Timer) swap("timer", null)).cancel();
	}

	private static boolean owned(String sku)
	{
		// A one-element array lets the lambda write the result. The stub helper calls the listener
		// before returning, so the value is set by the time it is read.
		boolean[] owned = new boolean[1];
		googleplayapiwraper.mHelper.queryInventoryAsync((result, inventory) -> owned[0] = inventory.hasPurchase(sku));
		return owned[0];
	}

	private String text(int id)
	{
		return mGame.getString(id);
	}

	/** Sets one of googleplayapiwraper's private statics, giving back the old value. */
	private static Object swap(String name, Object value) throws Exception
	{
		// The name must match the private field exactly, and `field.get(null)` works only because
		// these fields are static.
		Field field = googleplayapiwraper.class.getDeclaredField(name);
		field.setAccessible(true);
		Object old = field.get(null);
		field.set(null, value);
		return old;
	}
}
