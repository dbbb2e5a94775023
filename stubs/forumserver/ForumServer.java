// Stand-in for the forum's server, on the JDK alone: an HTTP server on 127.0.0.1 that keeps the
// users with passwords, sessions (a cookie), topics, replies and follows of a data file, and
// computes the config, the signed-in user, profiles, statistics and a user's posts from them.
// Start: java stubs/forumserver/ForumServer.java stubs/forumserver/forum-data.txt 8642
package forumserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.LocalDate;
import java.time.ZoneOffset;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

/**
 * Loads a whitespace-separated data file once in start, sorting each line by its first word into
 * config, users with their fields, follows, topics and replies, then answers every HTTP path
 * through handle, which is synchronized so the shared maps and lists are touched by one request at
 * a time. Each request merges query and body parameters, drops sessions idle longer than
 * SESSION_MILLIS, and reuses the session named by the cookie or opens a new one with a Set-Cookie
 * header, except on /signout. The path picks a handler whose result is wrapped by ok or fail and
 * written by json with status 200, so a failure shows only in the success field.
 */
public final class ForumServer {
	/** A session not seen for this long is no longer live. */
	static final long SESSION_MILLIS = 15 * 60 * 1000;

	private final Map<String, String> config = new LinkedHashMap<>();
	private final Map<String, User> users = new LinkedHashMap<>();
	private final Map<String, Session> sessions = new HashMap<>();
	private final List<String[]> topics = new ArrayList<>();
	private final List<String[]> replies = new ArrayList<>();
	private final List<String[]> follows = new ArrayList<>();
	private HttpServer http;

	static final class User {
		String id, name, password;
		long registered;
		Long lastSeen;
		final List<Map<String, Object>> fields = new ArrayList<>();
	}

	static final class Session {
		User user;
		long lastSeen;
	}

	public static void main(String[] args) throws IOException {
		start(args.length > 0 ? args[0] : "stubs/forumserver/forum-data.txt", args.length > 1 ? Integer.parseInt(args[1]) : 8642);
		System.out.println("forum stand-in listening on 127.0.0.1");
	}

	public static ForumServer start(String dataFile, int port) throws IOException {
		ForumServer server = new ForumServer();
		for (String line : Files.readAllLines(Paths.get(dataFile), StandardCharsets.UTF_8)) {
			String[] f = line.trim().split("\\s+", 4);
			switch (f[0]) {
			case "config":
				server.config.put(f[1], f[2]);
				break;
			case "user":
				String[] u = line.trim().split("\\s+");
				User user = new User();
				user.id = u[1];
				user.name = u[2];
				user.password = u[3];
				user.registered = LocalDate.parse(u[4]).atStartOfDay(ZoneOffset.UTC).toInstant().toEpochMilli();
				server.users.put(user.id, user);
				break;
			case "field":
				server.users.get(f[1]).fields.add(map("name", f[2], "value", f[3]));
				break;
			case "follow":
				server.follows.add(f);
				break;
			case "topic":
				server.topics.add(f);
				break;
			case "reply":
				server.replies.add(f);
				break;
			}
		}
		server.http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.http.createContext("/", server::handle);
		server.http.start();
		return server;
	}

	public void stop() {
		http.stop(0);
	}

	private synchronized void handle(HttpExchange exchange) throws IOException {
		Map<String, String> params = new HashMap<>();
		String query = exchange.getRequestURI().getRawQuery();
		String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
		for (String pair : ((query == null ? "" : query) + "&" + body).split("&")) {
			String[] kv = pair.split("=", 2);
			if (kv.length == 2) {
				params.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8), URLDecoder.decode(kv[1], StandardCharsets.UTF_8));
			}
		}
		long now = System.currentTimeMillis();
		sessions.values().removeIf(s -> now - s.lastSeen > SESSION_MILLIS);
		String cookie = exchange.getRequestHeaders().getFirst("Cookie");
		String sessionId = cookie == null ? null : cookie.replaceAll(".*session=([^;]*).*", "$1");
		Session session = sessions.get(sessionId);
		String path = exchange.getRequestURI().getPath();
		if (session == null && !path.equals("/signout")) {
			session = new Session();
			sessionId = UUID.randomUUID().toString();
			sessions.put(sessionId, session);
			exchange.getResponseHeaders().add("Set-Cookie", "session=" + sessionId + "; Path=/");
		}
		if (session != null) {
			session.lastSeen = now;
			if (session.user != null) {
				session.user.lastSeen = now;
			}
		}

		Object answer;
		switch (path) {
		case "/config":
			answer = ok(config);
			break;
		case "/signin":
			answer = signIn(session, params.get("name"), params.get("password"));
			break;
		case "/user":
			answer = session.user == null ? fail("Not signed in") : ok(userOf(session.user));
			break;
		case "/signout":
			answer = sessions.remove(sessionId) == null ? fail("Not signed in") : ok(null);
			break;
		case "/profile":
			answer = profile(find(params));
			break;
		case "/posts":
			answer = posts(find(params), params.get("mode"));
			break;
		case "/statistics":
			answer = statistics();
			break;
		default:
			answer = fail("Unknown call " + path);
		}
		byte[] out = json(answer).getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().add("Content-Type", "application/json; charset=utf-8");
		exchange.sendResponseHeaders(200, out.length);
		try (OutputStream os = exchange.getResponseBody()) {
			os.write(out);
		}
	}

	private Object signIn(Session session, String name, String password) {
		if (name == null || name.isEmpty()) {
			return fail("Please enter your user name");
		}
		for (User user : users.values()) {
			if (user.name.equalsIgnoreCase(name) && user.password.equals(password)) {
				session.user = user;
				user.lastSeen = session.lastSeen;
				return ok(userOf(user));
			}
		}
		return fail("Wrong user name or password");
	}

	/** The user named by id or name, or null. */
	private User find(Map<String, String> params) {
		String id = params.get("id"), name = params.get("name");
		for (User user : users.values()) {
			if (user.id.equals(id) || user.name.equalsIgnoreCase(name)) {
				return user;
			}
		}
		return null;
	}

	private Object profile(User user) {
		if (user == null) {
			return fail("User not found");
		}
		Map<String, Object> profile = userOf(user);
		profile.put("isOnline", isOnline(user));
		profile.put("lastActivity", user.lastSeen);
		profile.put("registerDate", user.registered);
		profile.put("postCount", count(topics, user) + count(replies, user));
		int following = 0, followers = 0;
		for (String[] follow : follows) {
			following += follow[1].equals(user.id) ? 1 : 0;
			followers += follow[2].equals(user.id) ? 1 : 0;
		}
		profile.put("followingCount", following);
		profile.put("followerCount", followers);
		profile.put("customFields", user.fields);
		return ok(profile);
	}

	private Object posts(User user, String mode) {
		if (user == null) {
			return fail("User not found");
		}
		List<String> titles = new ArrayList<>();
		for (String[] topic : topics) {
			if ("StartedBy".equals(mode) && topic[2].equals(user.id)) {
				titles.add(topic[3]);
			}
			for (String[] reply : replies) {
				if ("RepliedBy".equals(mode) && reply[2].equals(user.id) && reply[1].equals(topic[1])) {
					titles.add("Re: " + topic[3]);
				}
			}
		}
		return ok(titles);
	}

	private Object statistics() {
		Set<User> online = new HashSet<>();
		Set<String> active = new HashSet<>();
		int guests = 0;
		for (Session session : sessions.values()) {
			if (session.user == null) {
				guests++;
			} else {
				online.add(session.user);
			}
		}
		for (String[] topic : topics) {
			active.add(topic[2]);
		}
		for (String[] reply : replies) {
			active.add(reply[2]);
		}
		return ok(map("totalThreads", topics.size(), "totalPosts", topics.size() + replies.size(), "totalMembers", users.size(),
				"activeMembers", active.size(), "totalOnline", online.size() + guests, "guestOnline", guests));
	}

	private boolean isOnline(User user) {
		for (Session session : sessions.values()) {
			if (session.user == user) {
				return true;
			}
		}
		return false;
	}

	private static int count(List<String[]> records, User user) {
		int n = 0;
		for (String[] record : records) {
			n += record[2].equals(user.id) ? 1 : 0;
		}
		return n;
	}

	private static Map<String, Object> userOf(User user) {
		return map("userName", user.name, "userId", user.id, "avatarUrl", "");
	}

	private static Map<String, Object> ok(Object data) {
		return map("success", true, "data", data);
	}

	private static Map<String, Object> fail(String message) {
		return map("success", false, "message", message);
	}

	private static Map<String, Object> map(Object... pairs) {
		Map<String, Object> map = new LinkedHashMap<>();
		for (int i = 0; i < pairs.length; i += 2) {
			map.put((String) pairs[i], pairs[i + 1]);
		}
		return map;
	}

	private static String json(Object value) {
		if (value instanceof Map) {
			StringBuilder sb = new StringBuilder("{");
			for (Map.Entry<?, ?> e : ((Map<?, ?>) value).entrySet()) {
				sb.append(sb.length() > 1 ? "," : "").append(json(e.getKey())).append(':').append(json(e.getValue()));
			}
			return sb.append('}').toString();
		}
		if (value instanceof List) {
			StringBuilder sb = new StringBuilder("[");
			for (Object item : (List<?>) value) {
				sb.append(sb.length() > 1 ? "," : "").append(json(item));
			}
			return sb.append(']').toString();
		}
		if (value instanceof String) {
			return "\"" + ((String) value).replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
		}
		return String.valueOf(value);
	}
}
