/*
 * Stand-in for the Microsoft services the OneDrive code calls (not the real services): a small HTTP
 * server on loopback, for one user and one drive kept in memory, that plays
 *  - the sign-in page GET login.microsoftonline.com/common/oauth2/v2.0/authorize, which signs the
 *    user in at once and redirects to its redirect_uri (the nativeclient URL) with a new code;
 *  - the token endpoint POST login.live.com/oauth20_token.srf, which trades a code it issued (once,
 *    for the same client_id and redirect_uri) or a refresh token it issued (any number of times) for
 *    {token_type, scope, expires_in, access_token, refresh_token, user_id}, and refuses anything
 *    else with 400;
 *  - Microsoft Graph v1.0 at graph.microsoft.com: /me, the children of the root and of a folder, a
 *    new folder, a new file by path, PUT and GET of the content (GET answers 302 to /dl/{id}, which
 *    gives the bytes), DELETE, and rename by PATCH or by POST with X-HTTP-Method-Override: PATCH.
 *    A missing, unknown or expired bearer token gets 401.
 * start() routes the three hosts here through HostRouter; close() stops the server.
 */
package loopback.onedrive;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import loopback.HostRouter;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OneDriveServer implements Closeable {
	public static final String USER = "user@example.com";
	private static final String[] HOSTS = {"login.microsoftonline.com", "login.live.com", "graph.microsoft.com"};
	private static final Pattern CHILDREN = Pattern.compile("/me/drive/(?:root|items/([^/:]+))/children");
	private static final Pattern BY_PATH = Pattern.compile("/me/drive/(?:root|items/([^/:]+)):/([^/]+):/content");
	private static final Pattern CONTENT = Pattern.compile("/me/drive/items/([^/:]+)/content");
	private static final Pattern ITEM = Pattern.compile("/me/drive/items/([^/:]+)");

	/** Lifetime in seconds of the access tokens issued from now on. */
	public volatile int tokenLifetime = 3600;

	private final HttpServer mServer;
	private final String mBase;
	/** code → "client_id redirect_uri" it was issued for. */
	private final Map<String, String> mCodes = new HashMap<>();
	private final Set<String> mRefreshTokens = new HashSet<>();
	/** access token → end of its life (ms). */
	private final Map<String, Long> mAccessTokens = new HashMap<>();
	private final Map<String, Item> mItems = new LinkedHashMap<>();
	private int mNextId;

	private static class Item {
		String id, name, parentId;
		byte[] data; // null for a folder
	}

	public OneDriveServer() throws IOException {
		mServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		mBase = "http://127.0.0.1:" + mServer.getAddress().getPort();
		mServer.createContext("/", exchange -> {
			try {
				handle(exchange);
			} catch (JSONException e) {
				send(exchange, 400, error("invalidRequest", e.getMessage()));
			}
			exchange.close();
		});
		Item root = new Item();
		root.id = "root";
		mItems.put(root.id, root);
	}

	public OneDriveServer start() {
		mServer.start();
		for (String host : HOSTS) {
			HostRouter.route(host, mBase);
		}
		return this;
	}

	@Override
	public void close() {
		for (String host : HOSTS) {
			HostRouter.unroute(host);
		}
		mServer.stop(0);
	}

	//---- the drive, for tests: paths are names from the root joined by "/", "" is the root

	public synchronized String addFolder(String parentPath, String name) {
		return add(find(parentPath).id, name, null).id;
	}

	public synchronized String addFile(String parentPath, String name, byte[] data) {
		return add(find(parentPath).id, name, data).id;
	}

	/** The content of the file at the path, or null if there is none. */
	public synchronized byte[] content(String path) {
		Item item = find(path);
		return item == null ? null : item.data;
	}

	/** The names in the folder at the path, a folder's with "/" after it, in the order made. */
	public synchronized List<String> list(String path) {
		List<String> names = new ArrayList<>();
		for (Item child : children(find(path).id)) {
			names.add(child.data == null ? child.name + "/" : child.name);
		}
		return names;
	}

	private Item find(String path) {
		Item item = mItems.get("root");
		for (String name : path.isEmpty() ? new String[0] : path.split("/")) {
			item = item == null ? null : child(item.id, name);
		}
		return item;
	}

	private Item child(String parentId, String name) {
		for (Item child : children(parentId)) {
			if (child.name.equals(name)) {
				return child;
			}
		}
		return null;
	}

	private List<Item> children(String parentId) {
		List<Item> list = new ArrayList<>();
		for (Item item : mItems.values()) {
			if (parentId.equals(item.parentId)) {
				list.add(item);
			}
		}
		return list;
	}

	private Item add(String parentId, String name, byte[] data) {
		Item item = new Item();
		item.id = "item" + (++mNextId);
		item.name = name;
		item.parentId = parentId;
		item.data = data;
		mItems.put(item.id, item);
		return item;
	}

	private void delete(Item item) {
		for (Item child : children(item.id)) {
			delete(child);
		}
		mItems.remove(item.id);
	}

	private JSONObject json(Item item) throws JSONException {
		// Items carry only id, name, webUrl, size, parentReference and folder or file; real Graph
		// driveItems also carry fields such as eTag and lastModifiedDateTime, which are absent
		// here.
		JSONObject json = new JSONObject()
				.put("id", item.id)
				.put("name", item.name)
				.put("webUrl", "https://onedrive.live.com/?id=" + item.id)
				.put("size", item.data == null ? 0 : item.data.length)
				.put("parentReference", new JSONObject().put("id", item.parentId));
		if (item.data == null) {
			json.put("folder", new JSONObject().put("childCount", children(item.id).size()));
		} else {
			json.put("file", new JSONObject());
		}
		return json;
	}

	//---- HTTP

	private synchronized void handle(HttpExchange exchange) throws IOException, JSONException {
		String method = exchange.getRequestMethod();
		String override = exchange.getRequestHeaders().getFirst("X-HTTP-Method-Override");
		if ("POST".equals(method) && override != null) {
			method = override.toUpperCase();
		}
		String path = exchange.getRequestURI().getPath(); // percent-decoded once
		byte[] body = readAll(exchange.getRequestBody());

		if (path.equals("/common/oauth2/v2.0/authorize")) {
			authorize(exchange);
		} else if (path.equals("/oauth20_token.srf") && method.equals("POST")) {
			token(exchange, form(new String(body, StandardCharsets.UTF_8)));
		} else if (path.startsWith("/dl/") && method.equals("GET") && mItems.containsKey(path.substring(4))) {
			send(exchange, 200, mItems.get(path.substring(4)).data);
		} else if (!path.startsWith("/v1.0/")) {
			send(exchange, 404, error("itemNotFound", path));
		} else if (!isValidBearer(exchange.getRequestHeaders().getFirst("Authorization"))) {
			send(exchange, 401, error("InvalidAuthenticationToken", "Access token is empty, unknown or expired."));
		} else {
			graph(exchange, method, path.substring("/v1.0".length()), body);
		}
	}

	/**
	 * Unlike the real sign-in page, this one shows nothing and signs in at once. It also ignores
	 * any state parameter, which OAuth 2.0 has the server echo back in the redirect.
	 */
	private void authorize(HttpExchange exchange) throws IOException {
		Map<String, String> query = form(exchange.getRequestURI().getRawQuery());
		String redirect = query.get("redirect_uri");
		String clientId = query.get("client_id");
		if (redirect == null) {
			send(exchange, 400, "no redirect_uri".getBytes(StandardCharsets.UTF_8));
			return;
		}
		String answer;
		if (clientId == null || clientId.isEmpty() || !"code".equals(query.get("response_type"))) {
			answer = "error=invalid_request";
		} else {
			String code = "M." + UUID.randomUUID();
			mCodes.put(code, clientId + " " + redirect);
			answer = "code=" + code;
		}
		exchange.getResponseHeaders().set("Location", redirect + "?" + answer);
		send(exchange, 302, (byte[]) null);
	}

	private void token(HttpExchange exchange, Map<String, String> form) throws IOException, JSONException {
		String grant = form.get("grant_type");
		boolean ok;
		if ("authorization_code".equals(grant)) {
			String issuedFor = mCodes.remove(form.get("code"));
			ok = issuedFor != null && issuedFor.equals(form.get("client_id") + " " + form.get("redirect_uri"));
		} else {
			// A refresh token here never expires and stays valid after newer ones are issued; real
			// Microsoft refresh tokens have a limited lifetime.
			ok = "refresh_token".equals(grant) && mRefreshTokens.contains(form.get("refresh_token"));
		}
		if (!ok) {
			send(exchange, 400, new JSONObject().put("error", "invalid_grant").toString().getBytes(StandardCharsets.UTF_8));
			return;
		}
		String access = "EwA." + UUID.randomUUID();
		String refresh = "M.R3." + UUID.randomUUID();
		mAccessTokens.put(access, System.currentTimeMillis() + tokenLifetime * 1000L);
		mRefreshTokens.add(refresh);
		// scope is the same fixed string whatever the request asked for, where the real endpoint
		// answers with the scopes actually granted.
		send(exchange, 200, new JSONObject()
				.put("token_type", "bearer")
				.put("scope", "User.Read Files.ReadWrite.All offline_access")
				.put("expires_in", tokenLifetime)
				.put("access_token", access)
				.put("refresh_token", refresh)
				.put("user_id", "u1"));
	}

	private boolean isValidBearer(String authorization) {
		Long end = authorization == null || !authorization.startsWith("Bearer ") ? null
				: mAccessTokens.get(authorization.substring("Bearer ".length()));
		return end != null && System.currentTimeMillis() < end;
	}

	private void graph(HttpExchange exchange, String method, String path, byte[] body) throws IOException, JSONException {
		Matcher m;
		if (path.equals("/me") && method.equals("GET")) {
			// /me names the same user whichever valid token is sent, since the drive belongs to
			// one user.
			send(exchange, 200, new JSONObject().put("id", "u1").put("displayName", "Test User")
					.put("mail", USER).put("userPrincipalName", USER));
		} else if ((m = CHILDREN.matcher(path)).matches()) {
			Item folder = mItems.get(m.group(1) == null ? "root" : m.group(1));
			if (folder == null || folder.data != null) {
				send(exchange, 404, error("itemNotFound", path));
			} else if (method.equals("GET")) {
				// All children come back in one response with no @odata.nextLink, whereas Graph
				// pages large folder listings.
				JSONArray value = new JSONArray();
				for (Item child : children(folder.id)) {
					value.put(json(child));
				}
				send(exchange, 200, new JSONObject().put("value", value));
			} else if (method.equals("POST")) {
				newFolder(exchange, folder, new JSONObject(new String(body, StandardCharsets.UTF_8)));
			} else {
				send(exchange, 405, error("invalidRequest", method));
			}
		} else if ((m = BY_PATH.matcher(path)).matches() && method.equals("PUT")) {
			Item folder = mItems.get(m.group(1) == null ? "root" : m.group(1));
			Item file = folder == null ? null : child(folder.id, m.group(2));
			if (folder == null || folder.data != null || (file != null && file.data == null)) {
				send(exchange, 409, error("nameAlreadyExists", m.group(2)));
			} else if (file == null) {
				send(exchange, 201, json(add(folder.id, m.group(2), body)));
			} else {
				file.data = body;
				send(exchange, 200, json(file));
			}
		} else if ((m = CONTENT.matcher(path)).matches() || (m = ITEM.matcher(path)).matches()) {
			Item item = mItems.get(m.group(1));
			boolean content = m.pattern() == CONTENT;
			if (item == null || (content && item.data == null)) {
				send(exchange, 404, error("itemNotFound", path));
			} else if (content && method.equals("GET")) {
				exchange.getResponseHeaders().set("Location", mBase + "/dl/" + item.id);
				send(exchange, 302, (byte[]) null);
			} else if (content && method.equals("PUT")) {
				item.data = body;
				send(exchange, 200, json(item));
			} else if (!content && method.equals("DELETE")) {
				delete(item);
				send(exchange, 204, (byte[]) null);
			} else if (!content && method.equals("PATCH")) {
				String name = new JSONObject(new String(body, StandardCharsets.UTF_8)).getString("name");
				if (child(item.parentId, name) != null) {
					send(exchange, 409, error("nameAlreadyExists", name));
					return;
				}
				item.name = name;
				send(exchange, 200, json(item));
			} else {
				send(exchange, 405, error("invalidRequest", method));
			}
		} else {
			send(exchange, 400, error("invalidRequest", method + " " + path));
		}
	}

	/** POST …/children: {"name":N,"folder":{},"@microsoft.graph.conflictBehavior":"rename"|"fail"}. */
	private void newFolder(HttpExchange exchange, Item parent, JSONObject request) throws IOException, JSONException {
		String name = request.getString("name");
		request.getJSONObject("folder");
		if (child(parent.id, name) != null) {
			if (!"rename".equals(request.optString("@microsoft.graph.conflictBehavior"))) {
				send(exchange, 409, error("nameAlreadyExists", name));
				return;
			}
			String base = name;
			for (int i = 1; child(parent.id, name) != null; i++) {
				name = base + " " + i;
			}
		}
		send(exchange, 201, json(add(parent.id, name, null)));
	}

	private static JSONObject error(String code, String message) {
		try {
			return new JSONObject().put("error", new JSONObject().put("code", code).put("message", message));
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
	}

	private static Map<String, String> form(String text) {
		Map<String, String> map = new HashMap<>();
		for (String pair : text == null ? new String[0] : text.split("&")) {
			String[] kv = pair.split("=", 2);
			map.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8),
					kv.length < 2 ? "" : URLDecoder.decode(kv[1], StandardCharsets.UTF_8));
		}
		return map;
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		for (int n; (n = in.read(buffer)) > 0; ) {
			out.write(buffer, 0, n);
		}
		return out.toByteArray();
	}

	private static void send(HttpExchange exchange, int status, JSONObject json) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", "application/json");
		send(exchange, status, json.toString().getBytes(StandardCharsets.UTF_8));
	}

	private static void send(HttpExchange exchange, int status, byte[] body) throws IOException {
		if (body == null || status == 204) {
			exchange.sendResponseHeaders(status, -1);
			return;
		}
		exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		OutputStream out = exchange.getResponseBody();
		out.write(body);
		out.close();
	}
}
