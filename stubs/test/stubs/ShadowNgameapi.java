// Stand-in for the game's C++ side of org.obdevex.ngame.ngameapi: records the native callbacks.
package stubs;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(org.obdevex.ngame.ngameapi.class)
public class ShadowNgameapi
{
	// Names of the native methods called, in order.
	public static final List<String> calls = new CopyOnWriteArrayList<String>();

	public static void reset()
	{
		calls.clear();
	}

	@Implementation
	protected static void nativeLoginSuccess()
	{
		calls.add("nativeLoginSuccess");
	}

	@Implementation
	protected static void nativeBindSuccess()
	{
		calls.add("nativeBindSuccess");
	}

	@Implementation
	protected static void nativeShareSuccess()
	{
		calls.add("nativeShareSuccess");
	}

	@Implementation
	protected static void nativeShareFail()
	{
		calls.add("nativeShareFail");
	}
}
