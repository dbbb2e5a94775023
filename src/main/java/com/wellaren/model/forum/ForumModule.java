/*
 * Pairs a module's fixed id and URL with mutable state that ForumManager fills: forumConfig from
 * the config call and user from the user call. The checks read only that state and make no calls.
 */
package com.wellaren.model.forum;

/**
 * One configured forum: its id and URL, the config its server sent and the signed-in user. The
 * checks follow the config's "1" flags and the sign-in state.
 */
public class ForumModule {
	public final long id;
	public final String url;
	public ForumConfig forumConfig;
	public ForumUser user;

	public ForumModule(long id, String url) {
		this.id = id;
		this.url = url;
	}

	public static final class ForumConfig {
		public String signUpEnabled;
		public String guestPeopleEnabled;
		public String guestSearchEnabled;
		public String guestOkay;
		public String messageEnabled;
		public String conversationEnabled;
	}

	public static final class ForumUser {
		public String userName;
		public String userId;
		public String avatarUrl;
	}

	/**
	 * Depends on user, which loadUser sets or clears, and not on ForumManager's session.
	 */
	public boolean isSignedIn() {
		return user != null;
	}

	public boolean isGuestSearchEnabled() {
		return forumConfig != null && "1".equals(forumConfig.guestSearchEnabled);
	}

	public boolean isMessageEnabled() {
		return forumConfig != null && "1".equals(forumConfig.messageEnabled);
	}

	public boolean isConversationEnabled() {
		return forumConfig != null && "1".equals(forumConfig.conversationEnabled);
	}

	/** A guest is restricted when the forum does not let guests in. */
	public boolean isRestricted() {
		// A signed-in user is never restricted. A guest is restricted unless guestOkay is exactly
		// "1", which includes the time before the config has loaded.
		return !isSignedIn() && (forumConfig == null || !"1".equals(forumConfig.guestOkay));
	}
}
