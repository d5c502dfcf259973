// Stand-in for the game's NGames account server: answers the SDK's form POSTs from in-memory state.
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class NGamesServer
{
	public static final int PORT = 18321;

	// An NGames or Facebook account.
	private static class Account
	{
		String id, name, password, type, token;
		Object email;
	}

	private final HttpServer server;
	private final Map<String, Account> byName = new HashMap<String, Account>();
	private final Map<String, Account> byFacebookId = new HashMap<String, Account>();
	private final Map<String, String> guestByImei = new HashMap<String, String>();
	private final Map<String, String> guestTokens = new HashMap<String, String>();
	private final Map<String, Account> boundGuests = new HashMap<String, Account>();
	private final Set<String> tokens = new HashSet<String>();
	private int counter = 10000;

	private NGamesServer(int port) throws IOException
	{
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", this::handle);
		server.start();
	}

	public static NGamesServer start(int port) throws IOException
	{
		return new NGamesServer(port);
	}

	public int port()
	{
		return server.getAddress().getPort();
	}

	public void stop()
	{
		server.stop(0);
	}

	public static void main(String[] args) throws IOException
	{
		// The server thread is not a daemon, so the JVM keeps running.
		NGamesServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : PORT);
		System.out.println("NGamesServer on http://127.0.0.1:" + s.port() + "/");
	}

	// The Facebook account id for a Facebook token; the account's name is "fb_user_" + its digits.
	public static String facebookIdFor(String token)
	{
		return "fb" + (token.hashCode() & 0x7fffffff);
	}

	private synchronized void handle(HttpExchange ex) throws IOException
	{
		String method = ex.getRequestURI().getPath().replaceAll("^/+|/+$", "");
		// Query parameters (recharge is a GET) and the form body are read alike.
		Map<String, String> p = parse(ex.getRequestURI().getRawQuery());
		p.putAll(parse(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));
		try
		{
			if ("recharge".equals(method))
			{
				send(ex, 200, "text/html", "<html><body>order appid=" + p.get("appid") + " userid=" + p.get("userid")
						+ " sid=" + p.get("sid") + " username=" + p.get("username") + " usertype=" + p.get("usertype")
						+ "</body></html>");
				return;
			}
			JSONObject r = answer(method, p);
			send(ex, r == null ? 404 : 200, "application/json", r == null ? "{}" : r.toString());
		}
		catch (JSONException | RuntimeException e)
		{
			send(ex, 500, "text/plain", e.toString());
		}
	}

	// The JSON reply for one method, or null for an unknown method.
	private JSONObject answer(String method, Map<String, String> p) throws JSONException
	{
		String guestId = p.getOrDefault("guestId", "");
		switch (method)
		{
			case "getGuestId":
			{
				String id = guestByImei.computeIfAbsent(String.valueOf(p.get("imei")), k -> "guest" + (++counter));
				String token = guestTokens.computeIfAbsent(id, k -> UUID.randomUUID().toString());
				tokens.add(token);
				return reply(0, "success").put("data", id).put("token", token);
			}
			case "checkGuestIdBinding":
			{
				Account a = boundGuests.get(guestId);
				JSONObject r = reply(0, "success").put("data", a != null);
				return a == null ? r : r.put("info", new JSONObject().put("id", a.id).put("name", a.name)
						.put("type", a.type).put("token", a.token));
			}
			case "game321Sign":
			{
				String name = p.getOrDefault("username", "");
				if (name.isEmpty() || p.getOrDefault("password", "").isEmpty() || byName.containsKey(name))
				{
					return reply(1, byName.containsKey(name) ? "username already exists" : "username and password are required");
				}
				Account a = newAccount(name, "ngames", p.getOrDefault("email", ""));
				a.password = p.get("password");
				byName.put(name, a);
				return reply(0, "success").put("data", data(a, guestId));
			}
			case "game321Login":
			{
				Account a = byName.get(p.get("username"));
				if (a == null || !a.password.equals(p.get("password")))
				{
					return reply(1, a == null ? "user does not exist" : "wrong password");
				}
				return reply(0, "success").put("data", data(a, guestId));
			}
			case "facebookLogin":
			{
				// Stands in for the server's own Facebook check: one account per token.
				String fbToken = p.getOrDefault("token", "");
				if (fbToken.isEmpty())
				{
					return reply(1, "facebook token is required");
				}
				String fbId = facebookIdFor(fbToken);
				if (!byFacebookId.containsKey(fbId))
				{
					Account a = newAccount("fb_user_" + fbId.substring(2), "facebook", JSONObject.NULL);
					a.id = fbId;
					byFacebookId.put(fbId, a);
				}
				return reply(0, "success").put("data", data(byFacebookId.get(fbId), guestId));
			}
			case "token":
			{
				return tokens.contains(p.get("token")) ? reply(0, "success") : reply(1, "invalid token");
			}
			default:
				return null;
		}
	}

	private Account newAccount(String name, String type, Object email)
	{
		Account a = new Account();
		a.id = String.valueOf(++counter);
		a.name = name;
		a.type = type;
		a.email = email;
		a.token = UUID.randomUUID().toString();
		tokens.add(a.token);
		return a;
	}

	// The account's "data", binding a non-empty guest id unless another account holds it.
	private JSONObject data(Account a, String guestId) throws JSONException
	{
		boolean bind = !guestId.isEmpty() && boundGuests.getOrDefault(guestId, a) == a;
		if (bind)
		{
			boundGuests.put(guestId, a);
		}
		return new JSONObject().put("id", a.id).put("name", a.name).put("email", a.email).put("token", a.token)
				.put("bind", bind ? "1" : "0");
	}

	private static JSONObject reply(int ret, String msg) throws JSONException
	{
		return new JSONObject().put("ret", ret).put("msg", msg);
	}

	private static Map<String, String> parse(String s)
	{
		Map<String, String> m = new HashMap<String, String>();
		for (String pair : s == null || s.isEmpty() ? new String[0] : s.split("&"))
		{
			int i = pair.indexOf('=');
			String k = i < 0 ? pair : pair.substring(0, i);
			String v = i < 0 ? "" : pair.substring(i + 1);
			m.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
		}
		return m;
	}

	private static void send(HttpExchange ex, int status, String type, String body) throws IOException
	{
		byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
		ex.getResponseHeaders().set("Content-Type", type + "; charset=utf-8");
		ex.sendResponseHeaders(status, bytes.length);
		try (OutputStream os = ex.getResponseBody())
		{
			os.write(bytes);
		}
	}
}
