/*
 * Drives MainActivity and the account fragment against the ForumServer. The tests cover signing in
 * through the sign-in screen's result, card rows and search starting their screens, signing out
 * with and without confirming, reloading, and the dark config. Each step that starts background
 * work waits with idleUntil for the visible result rather than sleeping for a fixed time.
 */
package com.wellaren.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SearchView;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;

import com.wellaren.ForumTestCase;
import com.wellaren.activity.forum.ForumMessageActivity;
import com.wellaren.activity.forum.ForumPeopleActivity;
import com.wellaren.activity.forum.ForumProfileActivity;
import com.wellaren.activity.forum.ForumSearchActivity;
import com.wellaren.activity.forum.ForumSignInActivity;
import com.wellaren.activity.forum.ForumStatisticsActivity;
import com.wellaren.forum.account.ForumAccountFragment;
import com.wellaren.model.forum.ForumModule;
import com.wellaren.model.forum.ForumStatistics;
import com.yellowbee.craft.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Arrays;

public class AccountScreenTest extends ForumTestCase {
	private MainActivity activity;

	private View card(int id) {
		return activity.findViewById(id);
	}

	private Fragment screen() {
		return activity.getSupportFragmentManager().findFragmentById(android.R.id.content);
	}

	private void launch() throws InterruptedException {
		// setup() runs create through resume, so MainActivity adds the account fragment. Waiting
		// for the account card to be visible lets the fragment's first load show before any
		// assertion.
		activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		idleUntil(() -> card(R.id.card_account).getVisibility() == View.VISIBLE);
	}

	/** Taps Sign in, types the credentials on the sign-in screen and waits for the reloaded account screen. */
	private void signIn(String userName, String password) throws InterruptedException {
		tap(card(R.id.card_account), "Sign in");
		// The tap must start the sign-in screen for a result with request code 3, one of the codes
		// MainActivity's onActivityResult reloads on.
		ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(3, request.requestCode);
		assertEquals(ForumSignInActivity.class.getName(), request.intent.getComponent().getClassName());
		// The sign-in screen is built from the captured intent, so it reads the same ARG_MODULE_ID
		// the account screen sent.
		Activity signInScreen = Robolectric.buildActivity(ForumSignInActivity.class, request.intent).setup().get();
		((EditText) signInScreen.findViewById(R.id.user_name)).setText(userName);
		((EditText) signInScreen.findViewById(R.id.password)).setText(password);
		signInScreen.findViewById(R.id.sign_in).performClick();
		assertEquals(Activity.RESULT_OK, shadowOf(signInScreen).getResultCode());
		assertTrue(signInScreen.isFinishing());

		// Delivering RESULT_OK makes MainActivity rebuild the fragment. Waiting for a different
		// fragment instance avoids reading the old screen's cards.
		Fragment before = screen();
		shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, null);
		idleUntil(() -> screen() != before && card(R.id.card_account).getVisibility() == View.VISIBLE);
	}

	private Intent nextStarted(Class<?> activityClass) {
		// Reads the next start recorded on the application and checks its class. It also checks
		// that the start carries module id 1, the id these tests pass to getModule.
		Intent intent = shadowOf(appContext).getNextStartedActivity();
		assertEquals(activityClass.getName(), intent.getComponent().getClassName());
		assertEquals(1L, intent.getLongExtra("ARG_MODULE_ID", 0));
		return intent;
	}

	@Test
	public void signingInWithTheRightPasswordShowsTheAccount() throws Exception {
		launch();
		assertEquals(Arrays.asList("Account", "Sign in", "Sign up"), texts(card(R.id.card_account)));
		assertEquals(Arrays.asList("Forum", "Statistics"), texts(card(R.id.card_forum)));
		assertTrue("guest search", shadowOf(activity).getOptionsMenu().findItem(R.id.menu_search).isVisible());

		signIn("alice", "wonderland");
		assertEquals(Arrays.asList("alice", "Messages", "Profile", "Sign out"), texts(card(R.id.card_account)));
		assertEquals(Arrays.asList("Forum", "People", "Statistics"), texts(card(R.id.card_forum)));
	}

	@Test
	public void aWrongPasswordLeavesTheScreenSignedOut() throws Exception {
		launch();
		signIn("alice", "looking-glass");
		assertEquals(Arrays.asList("Account", "Sign in", "Sign up"), texts(card(R.id.card_account)));
	}

	@Test
	public void cardRowsAndSearchStartTheirScreensWithTheExtras() throws Exception {
		// Each tap must produce a start carrying the module id, and the profile start also carries
		// the signed-in user's name and id.
		launch();
		signIn("bob", "builder");
		// As on a platform that refuses an activity start from a non-activity context without a new task.
		appContext.getApplicationInfo().targetSdkVersion = Build.VERSION_CODES.P;

		tap(card(R.id.card_account), "Profile");
		Intent profile = nextStarted(ForumProfileActivity.class);
		assertEquals("bob", profile.getStringExtra("ARG_USER_NAME"));
		assertEquals("2", profile.getStringExtra("ARG_USER_ID"));
		tap(card(R.id.card_account), "Messages");
		nextStarted(ForumMessageActivity.class);
		tap(card(R.id.card_forum), "People");
		nextStarted(ForumPeopleActivity.class);
		tap(card(R.id.card_forum), "Statistics");
		nextStarted(ForumStatisticsActivity.class);

		// Submitting a query in the search action view must start the search screen with the query
		// as ARG_SEARCH_QUERY.
		MenuItem search = shadowOf(activity).getOptionsMenu().findItem(R.id.menu_search);
		assertTrue(search.isVisible());
		((SearchView) search.getActionView()).setQuery("some words", true);
		assertEquals("some words", nextStarted(ForumSearchActivity.class).getStringExtra("ARG_SEARCH_QUERY"));
	}

	@Test
	public void signingOutAsksFirstThenEndsTheSession() throws Exception {
		launch();
		signIn("alice", "wonderland");
		ForumModule module = appContext.forumManager.getModule(1);

		tap(card(R.id.card_account), "Sign out");
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		assertEquals("alice", appContext.credentialStore.getUserName(module));
		assertEquals("alice", texts(card(R.id.card_account)).get(0));

		tap(card(R.id.card_account), "Sign out");
		Fragment before = screen();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idleUntil(() -> screen() != before && texts(card(R.id.card_account)).contains("Sign in"));
		assertNull(appContext.credentialStore.getUserName(module));
		assertNull(appContext.credentialStore.getPassword(module));
		// Asked directly, outside any task; members online are total online minus guests online.
		ForumStatistics statistics = appContext.forumManager.getStatistics(1).data;
		assertEquals("members online", 0, statistics.totalOnline - statistics.guestOnline);
	}

	@Test
	public void signingOutOnAnotherHostClearsTheCredentials() throws Exception {
		ForumModule module = appContext.forumManager.getModule(1);
		appContext.credentialStore.setUserName(module, "alice");
		appContext.credentialStore.setPassword(module, "wonderland");
		AppCompatActivity host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
		Bundle args = new Bundle();
		args.putLong("ARG_MODULE_ID", 1);
		ForumAccountFragment fragment = new ForumAccountFragment();
		fragment.setArguments(args);
		// commitNow attaches the fragment at once, so its load starts before the wait.
		host.getSupportFragmentManager().beginTransaction().replace(android.R.id.content, fragment).commitNow();
		idleUntil(() -> texts(host.findViewById(R.id.card_account)).contains("alice"));

		tap(host.findViewById(R.id.card_account), "Sign out");
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idleUntil(() -> appContext.credentialStore.getUserName(module) == null);
	}

	@Test
	public void refreshAndRequest111LoadTheAccountAgain() throws Exception {
		launch();
		ForumModule module = appContext.forumManager.getModule(1);
		appContext.credentialStore.setUserName(module, "carol");
		appContext.credentialStore.setPassword(module, "singer");
		shadowOf(activity).clickMenuItem(R.id.menu_refresh);
		idleUntil(() -> texts(card(R.id.card_account)).contains("carol"));

		// All four are cleared so that the next load finds no user, no session and no stored name.
		module.user = null;
		appContext.credentialStore.setUserName(module, null);
		appContext.forumManager.session = null;
		appContext.forumManager.sessionCookies = null;
		screen().onActivityResult(111, Activity.RESULT_OK, null);
		idleUntil(() -> texts(card(R.id.card_account)).contains("Sign in"));
	}

	@Test
	public void theDarkConfigPicksTheDarkLayouts() throws Exception {
		// Set before launch, so the config already holds the value when the activity and fragment
		// are created.
		appContext.configManager.config.PrimaryBgColor = "DARK";
		launch();
		assertEquals(0xFF212121, ((ColorDrawable) screen().getView().getBackground()).getColor());
	}
}
