/*
 * Builds a URL-encoded form from name/value pairs and posts it over HttpURLConnection to the forum
 * URL joined with the call name. It then parses the whole reply as one JSON object. The
 * ForumManager passed in carries the cookie: it is read before the request and overwritten from
 * Set-Cookie after it.
 */
package com.wellaren.api;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Scanner;

/**
 * The HTTP calls to a forum server: a form post that sends and keeps the session cookie and reads
 * the JSON answer.
 */
public final class ApiCalls {

	/** One answer of the server: whether it succeeded, its message and the data it carried. */
	public static final class ApiResponse<T> {
		public boolean success;
		public String message;
		public T data;

		ApiResponse(JSONObject answer) {
			success = answer.optBoolean("success");
			// The null fallback keeps an absent message as null. data is left unset for the caller
			// to fill.
			message = answer.optString("message", null);
		}
	}

	/**
	 * Posts the fields (name, value, name, value, ...) to the forum's URL plus call, with the
	 * manager's session cookie. A cookie that the server sets replaces it.
	 */
	static JSONObject post(ForumManager manager, String url, String call, String... fields) throws IOException, JSONException {
		StringBuilder form = new StringBuilder();
		for (int i = 0; i < fields.length; i += 2) {
			// A null value is sent as empty; for example, the fields ("name", "a b", "id", null)
			// give name=a+b&id=.
			form.append(i > 0 ? "&" : "").append(fields[i]).append('=').append(URLEncoder.encode(fields[i + 1] == null ? "" : fields[i + 1], "UTF-8"));
		}
		HttpURLConnection connection = (HttpURLConnection) new URL(url + call).openConnection();
		connection.setConnectTimeout(5000);
		connection.setReadTimeout(10000);
		connection.setDoOutput(true);
		if (manager.sessionCookies != null) {
			connection.setRequestProperty("Cookie", manager.sessionCookies);
		}
		try (OutputStream out = connection.getOutputStream()) {
			out.write(form.toString().getBytes("UTF-8"));
		}
		// Reading a header sends the request, so the body must be written first. Only the
		// name=value part before the first ';' is kept; for example, "sid=x; Path=/" becomes
		// "sid=x".
		String cookie = connection.getHeaderField("Set-Cookie");
		if (cookie != null) {
			manager.sessionCookies = cookie.split(";")[0];
		}
		try (InputStream in = connection.getInputStream(); Scanner scanner = new Scanner(in, "UTF-8")) {
			// The \A delimiter makes next() return the whole stream as one token. A status of 400
			// or more makes getInputStream throw IOException instead.
			return new JSONObject(scanner.useDelimiter("\\A").next());
		}
	}
}
