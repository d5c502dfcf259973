// Stand-in for Facebook's Graph API server: answers the SDK's Graph requests in memory, as a Robolectric
// shadow of the point where the SDK reads the server's reply. "me" with a session is the user whose id
// NGamesServer.facebookIdFor gives for the session's token; every other request is refused.
package stubs;

import com.facebook.Request;
import com.facebook.RequestBatch;
import com.facebook.Response;

import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(Response.class)
public class ShadowFacebookGraph
{
	@Implementation
	@SuppressWarnings("unchecked")
	protected static List<Response> fromHttpConnection(HttpURLConnection connection, RequestBatch requests) throws Exception
	{
		JSONArray replies = new JSONArray();
		for (Request r : requests)
		{
			JSONObject body;
			if ("me".equals(r.getGraphPath()) && r.getSession() != null)
			{
				String id = NGamesServer.facebookIdFor(r.getSession().getAccessToken());
				body = new JSONObject().put("id", id).put("name", "fb_user_" + id.substring(2));
			}
			else
			{
				body = new JSONObject().put("error", new JSONObject().put("message", "not served by the Graph stand-in")
						.put("type", "GraphMethodException").put("code", 100));
			}
			replies.put(new JSONObject().put("code", 200).put("body", body.toString()));
		}
		// The connection never opens: the reply comes with status 200 from here.
		HttpURLConnection answered = new HttpURLConnection(connection.getURL())
		{
			@Override
			public int getResponseCode()
			{
				return 200;
			}

			@Override
			public void connect()
			{
			}

			@Override
			public void disconnect()
			{
			}

			@Override
			public boolean usingProxy()
			{
				return false;
			}
		};
		// A lone request's reply is its body; a batch's is the list of {code, body}.
		String raw = requests.size() == 1 ? replies.getJSONObject(0).getString("body") : replies.toString();
		Method parse = Response.class.getDeclaredMethod("createResponsesFromString", String.class, HttpURLConnection.class,
				RequestBatch.class, boolean.class);
		parse.setAccessible(true);
		return (List<Response>) parse.invoke(null, raw, answered, requests, false);
	}
}
