/*
 * Drives the forum profile screen under Robolectric and checks what it shows. open() builds the
 * activity for module 1, with or without a user, and waits until either the stats card or the
 * empty view is on screen. The tests then read the card's texts in order, and titles() reads the
 * post titles held by each pager page's list adapter. The last test taps a row to check the toast,
 * and submits a search to check the intent it starts.
 */
package com.wellaren.activity.forum;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Build;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.SearchView;
import android.widget.ListAdapter;

import com.wellaren.ForumTestCase;
import com.wellaren.forum.account.ProfilePostsFragment;
import com.wellaren.model.forum.ForumModule;
import com.yellowbee.craft.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ProfileScreenTest extends ForumTestCase {
	/**
	 * Set by open(), so each test must call open() before reading any view.
	 */
	private ForumProfileActivity activity;

	private void open(String userName, String userId) throws InterruptedException {
		Intent intent = new Intent(appContext, ForumProfileActivity.class).putExtra("ARG_MODULE_ID", 1L);
		// The user name and id go in only together, so a null name sends neither extra and the
		// screen falls back to the signed-in user. A name with a null id still sends ARG_USER_ID,
		// as null.
		if (userName != null) {
			intent.putExtra("ARG_USER_NAME", userName).putExtra("ARG_USER_ID", userId);
		}
		activity = Robolectric.buildActivity(ForumProfileActivity.class, intent).setup().get();
		// Waiting on either view lets the not-found case end too, since it shows the empty view
		// instead of the card.
		idleUntil(() -> activity.findViewById(R.id.card_profile_stats).isShown() || activity.findViewById(R.id.empty).isShown());
	}

	/** The titles listed on the pager's tab at position, once loaded. */
	private List<String> titles(int position) throws InterruptedException {
		((ViewPager) activity.findViewById(R.id.pager)).setCurrentItem(position);
		// Page 1 lists the topics the user started and every other position lists the topics
		// replied to; only 1 and 2 are used here.
		String mode = position == 1 ? "StartedBy" : "RepliedBy";
		List<String> titles = new ArrayList<String>();
		idleUntil(() -> {
			// The pages are looked up as child fragments of the activity's first fragment, and a
			// page counts only once its list adapter is set.
			for (Fragment page : activity.getSupportFragmentManager().getFragments().get(0).getChildFragmentManager().getFragments()) {
				if (page instanceof ProfilePostsFragment && page.getArguments().get("ARG_DISPLAY_MODE").toString().equals(mode)
						&& ((ProfilePostsFragment) page).getListAdapter() != null) {
					ListAdapter adapter = ((ProfilePostsFragment) page).getListAdapter();
					// Cleared first because the condition can run several times before it returns
					// true.
					titles.clear();
					for (int i = 0; i < adapter.getCount(); i++) {
						titles.add((String) adapter.getItem(i));
					}
					return true;
				}
			}
			return false;
		});
		return titles;
	}

	@Test
	public void aUsersProfileShowsTheRowsAndTheirPosts() throws Exception {
		open("alice", "1");
		List<String> rows = texts(activity.findViewById(R.id.card_profile_stats));
		assertEquals(Arrays.asList("alice", "Online", "No"), rows.subList(0, 3));
		assertEquals("Registered", rows.get(3));
		// Index 4, the value after Registered, is left unchecked. Posts is 5 because alice has 2
		// started topics and 3 replies, the titles checked below.
		assertEquals(Arrays.asList("Posts", "5", "Following", "1", "Followers", "2", "Location", "Lisbon"), rows.subList(5, 13));

		assertEquals(Arrays.asList("Welcome to the forum", "House rules"), titles(1));
		assertEquals(Arrays.asList("Re: Welcome to the forum", "Re: Show your builds", "Re: Songs for rainy days"), titles(2));
	}

	@Test
	public void withNoUserTheSignedInUserIsShown() throws Exception {
		ForumModule module = appContext.forumManager.getModule(1);
		// With credentials stored for module 1 and no user passed, the screen is expected to show
		// bob; the third row reads Yes here where alice's read No.
		appContext.credentialStore.setUserName(module, "bob");
		appContext.credentialStore.setPassword(module, "builder");
		open(null, null);
		List<String> rows = texts(activity.findViewById(R.id.card_profile_stats));
		assertEquals(Arrays.asList("bob", "Online", "Yes"), rows.subList(0, 3));
		assertEquals(Arrays.asList("Show your builds"), titles(1));
	}

	@Test
	public void anUnknownUserShowsTheEmptyViewAndTheServersMessage() throws Exception {
		open("nobody", null);
		assertTrue(activity.findViewById(R.id.empty).isShown());
		// The toast carries the server's failure message for a user that cannot be found.
		assertEquals("User not found", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void aRowTapToastsTheFullValueAndSearchOpensTheSearchScreen() throws Exception {
		open("carol", null);
		List<String> rows = texts(activity.findViewById(R.id.card_profile_stats));
		// The card shows a shortened value for carol's last field, and tapping its label row must
		// toast the full text.
		assertEquals(Arrays.asList("Song", "Somewhere over the ..."), rows.subList(rows.size() - 2, rows.size()));
		tap(activity.findViewById(R.id.card_profile_stats), "Song");
		assertEquals("Somewhere over the rainbow, way up high", ShadowToast.getTextOfLatestToast());

		// As on a platform that refuses an activity start from a non-activity context without a new task.
		appContext.getApplicationInfo().targetSdkVersion = Build.VERSION_CODES.P;
		((SearchView) shadowOf(activity).getOptionsMenu().findItem(R.id.menu_search).getActionView()).setQuery("some words", true);
		// The search start is read from the application context's shadow; the intent must name the
		// search activity and carry module id 1 and the submitted query.
		Intent search = shadowOf(appContext).getNextStartedActivity();
		assertEquals(ForumSearchActivity.class.getName(), search.getComponent().getClassName());
		assertEquals(1L, search.getLongExtra("ARG_MODULE_ID", 0));
		assertEquals("some words", search.getStringExtra("ARG_SEARCH_QUERY"));
	}
}
