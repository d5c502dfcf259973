// Stand-in for the game's C++ side of org.obdevex.googleplay.googleplayapiwraper: records pay callbacks.
package stubs;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(org.obdevex.googleplay.googleplayapiwraper.class)
public class ShadowGoogleplayapiwraper
{
	// Each call as {purchaseInfo, signature}, in order.
	public static final List<String[]> calls = new CopyOnWriteArrayList<String[]>();

	public static void reset()
	{
		calls.clear();
	}

	@Implementation
	protected static void nativePayCallback(String purchaseInfo, String signature)
	{
		calls.add(new String[] { purchaseInfo, signature });
	}
}
