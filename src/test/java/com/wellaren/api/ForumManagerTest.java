/*
 * Runs ForumManager's account calls against the forum server for module 1: loading the config,
 * refused and accepted sign-ins, loading the signed-in user and a profile, and signing out.
 * Refusals carry the server's message, and after each step loadUser(1) shows through module.user
 * whether the session has a user.
 */
package com.wellaren.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.wellaren.ForumTestCase;
import com.wellaren.api.ApiCalls.ApiResponse;
import com.wellaren.model.forum.ForumModule;

import org.junit.Test;

public class ForumManagerTest extends ForumTestCase {

	@Test
	public void theServerJudgesCredentialsAndSignOutEndsTheSession() throws Exception {
		ForumManager manager = appContext.forumManager;
		ForumModule module = manager.getModule(1);
		manager.loadForumConfig(1);
		assertEquals("1", module.forumConfig.signUpEnabled);
		assertFalse(module.isConversationEnabled());

		// An empty name is refused before any password is compared.
		ApiResponse<?> refused = manager.signIn("", "wonderland");
		assertEquals("Please enter your user name", refused.message);
		refused = manager.signIn("alice", "wrong");
		assertFalse(refused.success);
		assertEquals("Wrong user name or password", refused.message);
		assertFalse(manager.isSignedIn());
		manager.loadUser(1);
		assertNull(module.user);

		assertTrue(manager.signIn("alice", "wonderland").success);
		manager.loadUser(1);
		assertEquals("1", module.user.userId);
		// Looked up by user id with a null name.
		assertEquals("alice", manager.getUserProfile(1, null, "1").data.userName);

		assertTrue(manager.signOut(1));
		manager.loadUser(1);
		assertNull(module.user);
	}
}
