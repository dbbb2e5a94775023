/*
 * Checks that BackgroundTask runs queued tasks one at a time and delivers results on the main
 * looper. Each Task logs to background from its worker thread around a wait on a latch, then logs
 * to posted from onPostExecute with the looper it ran on. The first task's latch is held shut so
 * the second task can be seen waiting.
 */
package com.wellaren.task;

import static org.junit.Assert.assertEquals;

import android.os.Looper;

import com.wellaren.ForumTestCase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;

@RunWith(RobolectricTestRunner.class)
public class BackgroundTaskTest {
	/**
	 * Synchronized because doInBackground appends from a worker thread while the test reads the
	 * list.
	 */
	private final List<String> background = Collections.synchronizedList(new ArrayList<String>());
	private final List<String> posted = new ArrayList<String>();

	private final class Task extends BackgroundTask {
		private final String name;
		private final CountDownLatch release;

		Task(String name, CountDownLatch release) {
			this.name = name;
			this.release = release;
		}

		@Override
		protected void onPreExecute() {
		}

		@Override
		protected Object doInBackground() {
			background.add(name + " starts");
			try {
				release.await();
			} catch (InterruptedException ex) {
				throw new IllegalStateException(ex);
			}
			background.add(name + " ends");
			return name;
		}

		@Override
		protected void onPostExecute(Object result) {
			posted.add(result + (Looper.myLooper() == Looper.getMainLooper() ? " on main" : " elsewhere"));
		}

		@Override
		protected void onCancelled() {
		}
	}

	@Test
	public void tasksRunOneAfterAnotherAndFinishOnTheMainThread() throws Exception {
		CountDownLatch release = new CountDownLatch(1);
		Task first = new Task("first", release);
		// A latch of count 0 never blocks, so only the first task can hold up the queue.
		Task second = new Task("second", new CountDownLatch(0));
		assertEquals(BackgroundTask.Status.PENDING, first.status);
		first.execute();
		second.execute();
		// Status is RUNNING from execute() even though second has not started yet, as the log
		// check below shows.
		assertEquals(BackgroundTask.Status.RUNNING, second.status);
		// The pause gives a task running alongside time to log; seeing only first's start shows
		// that second is still queued.
		Thread.sleep(100);
		assertEquals(Arrays.asList("first starts"), background);

		release.countDown();
		ForumTestCase.idleUntil(() -> second.status == BackgroundTask.Status.FINISHED);
		assertEquals(BackgroundTask.Status.FINISHED, first.status);
		assertEquals(Arrays.asList("first starts", "first ends", "second starts", "second ends"), background);
		assertEquals(Arrays.asList("first on main", "second on main"), posted);
	}
}
