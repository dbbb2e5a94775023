/*
 * Gives each Robolectric test a fresh ForumServer loaded from DATA, listening on the port of the
 * app's configured forum URL so the app's own requests reach it. After each test it drains the
 * shared background queue before stopping the server. It also offers helpers that pump the main
 * looper until a condition holds and that read and tap card rows by their text.
 */
package com.wellaren;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.wellaren.context.ApplicationContext;
import com.wellaren.task.BackgroundTask;

import forumserver.ForumServer;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/** Runs the app against the forum stand-in, started on the port of the app's configured URL. */
@RunWith(RobolectricTestRunner.class)
public abstract class ForumTestCase {
	protected static final String DATA = "stubs/forumserver/forum-data.txt";
	protected ApplicationContext appContext;
	protected ForumServer server;

	@Before
	public void startForum() throws Exception {
		appContext = (ApplicationContext) RuntimeEnvironment.getApplication();
		server = startForum(DATA);
	}

	protected ForumServer startForum(String dataFile) throws Exception {
		// Subclasses can call this with another data file to serve different forum content.
		return ForumServer.start(dataFile, new URL(appContext.configManager.config.forumModule.url).getPort());
	}

	/** Lets the tasks still queued end against this test's forum before it stops. */
	@After
	public void stopForum() throws InterruptedException {
		// Tasks run in submission order on one thread, so by the time this empty task finishes,
		// every earlier task's network call has ended.
		BackgroundTask last = new BackgroundTask() {
			@Override
			protected void onPreExecute() {
			}

			@Override
			protected Object doInBackground() {
				return null;
			}

			@Override
			protected void onPostExecute(Object result) {
			}

			@Override
			protected void onCancelled() {
			}
		}.execute();
		idleUntil(() -> last.status == BackgroundTask.Status.FINISHED);
		server.stop();
	}

	/** Runs the main looper while the background tasks work, until the condition holds. */
	public static void idleUntil(BooleanSupplier condition) throws InterruptedException {
		// Runs at most 1000 rounds of 10 ms, roughly ten seconds. Each round runs the main-thread
		// work that has been posted, such as onPostExecute callbacks.
		for (int i = 0; i < 1000 && !condition.getAsBoolean(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		assertTrue("timed out", condition.getAsBoolean());
	}

	/** The non-empty texts of the shown TextViews in view, in order. */
	protected static List<String> texts(View view) {
		List<String> texts = new ArrayList<String>();
		// Depth-first: a view's own text comes before its children's, and hidden or empty views
		// are skipped.
		if (view instanceof TextView && view.isShown() && ((TextView) view).getText().length() > 0) {
			texts.add(((TextView) view).getText().toString());
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
		}
		return texts;
	}

	/** Taps the card row whose label is the text. */
	protected static void tap(View card, String label) {
		// Looks only at the card's direct children and clicks the first one whose texts include
		// the label.
		for (int i = 0; i < ((ViewGroup) card).getChildCount(); i++) {
			View row = ((ViewGroup) card).getChildAt(i);
			if (texts(row).contains(label)) {
				row.performClick();
				return;
			}
		}
		throw new AssertionError("no row " + label);
	}
}
