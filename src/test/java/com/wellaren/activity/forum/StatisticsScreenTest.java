/*
 * Checks the forum statistics screen for module 1: the stats card's labels and values in order,
 * and a row tap that toasts its value. It also checks that a refresh picks up another client's
 * sign-in, that large counts from an enlarged data file are digit-grouped, and that the empty view
 * shows when the server is down. open() waits until the card or the empty view is shown.
 */
package com.wellaren.activity.forum;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.wellaren.ForumTestCase;
import com.wellaren.api.ForumManager;
import com.yellowbee.craft.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.nio.file.StandardOpenOption;
import java.util.Arrays;

public class StatisticsScreenTest extends ForumTestCase {
	private ForumStatisticsActivity activity;

	private void open() throws InterruptedException {
		Intent intent = new Intent(appContext, ForumStatisticsActivity.class).putExtra("ARG_MODULE_ID", 1L);
		activity = Robolectric.buildActivity(ForumStatisticsActivity.class, intent).setup().get();
		idleUntil(() -> activity.findViewById(R.id.card_statistics_stats).isShown() || activity.findViewById(R.id.empty).isShown());
	}

	@Test
	public void theFiguresAreTheForumsAndFollowSignIns() throws Exception {
		open();
		assertEquals(Arrays.asList("Statistics", "Threads", "4", "Posts", "9", "Members", "4", "Active members", "3", "Online", "1", "Guests online", "1"),
				texts(activity.findViewById(R.id.card_statistics_stats)));
		tap(activity.findViewById(R.id.card_statistics_stats), "Posts");
		assertEquals("9", ShadowToast.getTextOfLatestToast());

		// A separate ForumManager holds its own session, so its sign-in as dave adds an online
		// user that the activity's session does not share.
		ForumManager otherClient = new ForumManager(appContext.configManager.config);
		otherClient.getModule(1);
		otherClient.signIn("dave", "diver");
		shadowOf(activity).clickMenuItem(R.id.menu_refresh);
		// subList(9, 11) is the Online label and its value: Statistics sits at 0 and label-value
		// pairs start at 1, so Online falls at 9 and its count at 10.
		idleUntil(() -> texts(activity.findViewById(R.id.card_statistics_stats)).subList(9, 11).equals(Arrays.asList("Online", "2")));
	}

	@Test
	public void moreTopicsInTheDataShowGrouped() throws Exception {
		// The server is stopped so that it can be restarted on a copy of DATA with extra topics
		// appended.
		server.stop();
		File data = File.createTempFile("forum-data", ".txt");
		data.deleteOnExit();
		Files.copy(Paths.get(DATA), data.toPath(), StandardCopyOption.REPLACE_EXISTING);
		StringBuilder topics = new StringBuilder();
		// i from 5 to 1234 adds 1230 topics by author id 4. With the 4 threads and 9 posts seen in
		// the first test this makes 1,234 threads and 1,239 posts, and author 4 raises Active
		// members from 3 to 4.
		for (int i = 5; i <= 1234; i++) {
			topics.append("topic ").append(i).append(" 4 Topic number ").append(i).append('\n');
		}
		Files.write(data.toPath(), topics.toString().getBytes(), StandardOpenOption.APPEND);
		server = startForum(data.getPath());
		open();
		assertEquals(Arrays.asList("Threads", "1,234", "Posts", "1,239", "Members", "4", "Active members", "4"),
				texts(activity.findViewById(R.id.card_statistics_stats)).subList(1, 9));
	}

	@Test
	public void aStoppedServerShowsTheEmptyView() throws Exception {
		server.stop();
		open();
		assertTrue(activity.findViewById(R.id.empty).isShown());
		assertTrue(!activity.findViewById(R.id.card_statistics_stats).isShown());
	}
}
