/*
 * Wraps each forum call in ApiCalls.post and turns the JSON answer into model objects or
 * ApiResponse values. The configured Config supplies the single module. getModule both looks it up
 * and remembers it, and signIn and the load methods rely on that remembered module. Results are
 * written into the module (forumConfig, user) or returned, with data filled only when the answer
 * carries it.
 */
package com.wellaren.api;

import com.wellaren.api.ApiCalls.ApiResponse;
import com.wellaren.context.ConfigManager;
import com.wellaren.context.ForumEnums;
import com.wellaren.model.ProfileItem;
import com.wellaren.model.forum.ForumModule;
import com.wellaren.model.forum.ForumProfile;
import com.wellaren.model.forum.ForumStatistics;
import com.wellaren.util.ErrorLogger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * The forum calls of the configured module. signIn has no module id, so the manager works on the
 * module that getModule last gave. session is the cookie of a signed-in session, null when signed
 * out; sessionCookies is the cookie sent with every call.
 */
public final class ForumManager {
	/**
	 * Copied from sessionCookies only when signIn succeeds. isSignedIn tests it, and
	 * ProfilePostsFragment uses it to skip signing in again.
	 */
	public String session;
	/**
	 * Replaced by ApiCalls.post from every Set-Cookie, signed in or not, and sent back on every
	 * call.
	 */
	public String sessionCookies;

	private final ConfigManager.Config config;
	/**
	 * Set by getModule and read by signIn and the load methods. Every call that takes a module id
	 * refreshes it first.
	 */
	private ForumModule module;

	public ForumManager(ConfigManager.Config config) {
		this.config = config;
	}

	/** The module with this id, or null when none is configured under it. */
	public ForumModule getModule(long moduleId) {
		// Only one module is configured, so any other id gives null and leaves the remembered
		// module unchanged. For example, 2 gives null when the config says 1.
		if (config.forumModule.id != moduleId) {
			return null;
		}
		module = config.forumModule;
		return module;
	}

	public void loadForumConfig(long moduleId) throws IOException, JSONException {
		// The config call sends no fields. On a failed answer or missing data, the module keeps
		// whatever forumConfig it had, which may be null.
		JSONObject answer = ApiCalls.post(this, getModule(moduleId).url, "config");
		JSONObject data = answer.optJSONObject("data");
		if (answer.optBoolean("success") && data != null) {
			ForumModule.ForumConfig forumConfig = new ForumModule.ForumConfig();
			// Flags are stored as the server's strings; ForumModule treats only "1" as enabled.
			forumConfig.signUpEnabled = data.optString("signUpEnabled", null);
			forumConfig.guestPeopleEnabled = data.optString("guestPeopleEnabled", null);
			forumConfig.guestSearchEnabled = data.optString("guestSearchEnabled", null);
			forumConfig.guestOkay = data.optString("guestOkay", null);
			forumConfig.messageEnabled = data.optString("messageEnabled", null);
			forumConfig.conversationEnabled = data.optString("conversationEnabled", null);
			module.forumConfig = forumConfig;
		}
	}

	public boolean isSignedIn() {
		return session != null;
	}

	/** Signs in to the last module given; the server judges the credentials. */
	public ApiResponse<ForumModule.ForumUser> signIn(String userName, String password) throws IOException, JSONException {
		// module is the one the last getModule call stored, so callers must call getModule first.
		// The cookie set by this very answer is already in sessionCookies when it is copied to
		// session.
		JSONObject answer = ApiCalls.post(this, module.url, "signin", "name", userName, "password", password);
		ApiResponse<ForumModule.ForumUser> response = new ApiResponse<ForumModule.ForumUser>(answer);
		if (response.success) {
			session = sessionCookies;
		}
		return response;
	}

	/** Loads the session's user into the module, or null when the session is not signed in. */
	public void loadUser(long moduleId) throws IOException, JSONException {
		JSONObject answer = ApiCalls.post(this, getModule(moduleId).url, "user");
		JSONObject data = answer.optJSONObject("data");
		ForumModule.ForumUser user = null;
		if (answer.optBoolean("success") && data != null) {
			user = new ForumModule.ForumUser();
			user.userName = data.optString("userName", null);
			user.userId = data.optString("userId", null);
			user.avatarUrl = data.optString("avatarUrl", null);
		}
		// Assigned even when null, so a failed answer clears a previously loaded user and
		// ForumModule.isSignedIn turns false.
		module.user = user;
	}

	/** Ends the session on the server; false when the server or the call failed. */
	public boolean signOut(long moduleId) {
		try {
			// Any IO or JSON failure is logged and reported as false. session, sessionCookies and
			// the module's user are left as they were.
			return ApiCalls.post(this, getModule(moduleId).url, "signout").optBoolean("success");
		} catch (Exception ex) {
			ErrorLogger.log(ex);
			return false;
		}
	}

	/** The profile of the user with this name or id; either may be null. */
	public ApiResponse<ForumProfile> getUserProfile(long moduleId, String userName, String userId) throws IOException, JSONException {
		JSONObject answer = ApiCalls.post(this, getModule(moduleId).url, "profile", "name", userName, "id", userId);
		ApiResponse<ForumProfile> response = new ApiResponse<ForumProfile>(answer);
		JSONObject data = answer.optJSONObject("data");
		// Data is parsed whenever it is present, even when success is false, so a caller checks
		// success separately.
		if (data != null) {
			ForumProfile profile = new ForumProfile();
			profile.userName = data.optString("userName", null);
			profile.avatarUrl = data.optString("avatarUrl", null);
			// isNull is true for a missing key as well as a JSON null, so either case leaves the
			// field null. Timestamps are epoch milliseconds; for example, 0 gives the start of
			// 1970 UTC.
			profile.isOnline = data.isNull("isOnline") ? null : data.getBoolean("isOnline");
			profile.lastActivity = data.isNull("lastActivity") ? null : new Date(data.getLong("lastActivity"));
			profile.registerDate = data.isNull("registerDate") ? null : new Date(data.getLong("registerDate"));
			profile.postCount = number(data, "postCount");
			profile.followingCount = number(data, "followingCount");
			profile.followerCount = number(data, "followerCount");
			// Each custom field becomes a ProfileItem in server order. A missing array leaves
			// customFields null rather than empty.
			JSONArray fields = data.optJSONArray("customFields");
			if (fields != null) {
				profile.customFields = new ArrayList<ProfileItem>();
				for (int i = 0; i < fields.length(); i++) {
					ProfileItem field = new ProfileItem();
					field.name = fields.getJSONObject(i).optString("name", null);
					field.value = fields.getJSONObject(i).optString("value", null);
					profile.customFields.add(field);
				}
			}
			response.data = profile;
		}
		return response;
	}

	public ApiResponse<ForumStatistics> getStatistics(long moduleId) throws IOException, JSONException {
		JSONObject answer = ApiCalls.post(this, getModule(moduleId).url, "statistics");
		ApiResponse<ForumStatistics> response = new ApiResponse<ForumStatistics>(answer);
		JSONObject data = answer.optJSONObject("data");
		if (data != null) {
			ForumStatistics statistics = new ForumStatistics();
			statistics.totalThreads = number(data, "totalThreads");
			statistics.totalPosts = number(data, "totalPosts");
			statistics.totalMembers = number(data, "totalMembers");
			statistics.activeMembers = number(data, "activeMembers");
			statistics.totalOnline = number(data, "totalOnline");
			statistics.guestOnline = number(data, "guestOnline");
			response.data = statistics;
		}
		return response;
	}

	/** The titles of the topics the user started, or of the posts the user replied with. */
	public ApiResponse<List<String>> getUserPosts(long moduleId, String userName, String userId, ForumEnums.DisplayMode mode) throws IOException, JSONException {
		// mode.name() sends the enum constant's name, StartedBy or RepliedBy.
		JSONObject answer = ApiCalls.post(this, getModule(moduleId).url, "posts", "name", userName, "id", userId, "mode", mode.name());
		ApiResponse<List<String>> response = new ApiResponse<List<String>>(answer);
		// Here data is read as an array of titles rather than an object, and a missing array
		// leaves data null.
		JSONArray titles = answer.optJSONArray("data");
		if (titles != null) {
			response.data = new ArrayList<String>();
			for (int i = 0; i < titles.length(); i++) {
				response.data.add(titles.getString(i));
			}
		}
		return response;
	}

	/**
	 * Gives null for a missing key or a JSON null. getInt throws JSONException when the value is
	 * not a number.
	 */
	private static Integer number(JSONObject data, String name) throws JSONException {
		return data.isNull(name) ? null : data.getInt(name);
	}
}
