package com.wellaren.task;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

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
	private final List<String> events = Collections.synchronizedList(new ArrayList<String>());

	private final class Task extends BackgroundTask {
		private final String name;
		private final CountDownLatch release;

		Task(String name, CountDownLatch release) {
			this.name = name;
			this.release = release;
		}

		@Override
		protected void onPreExecute() {
			events.add(name + " pre");
		}

		@Override
		protected Object doInBackground() {
			events.add(name + " starts");
			try {
				release.await();
			} catch (InterruptedException ex) {
				throw new IllegalStateException(ex);
			}
			events.add(name + " ends");
			return name;
		}

		@Override
		protected void onPostExecute(Object result) {
			events.add(result + " post on " + (Looper.myLooper() == Looper.getMainLooper() ? "main" : "other"));
		}

		@Override
		protected void onCancelled() {
		}
	}

	@Test
	public void tasksRunOneAfterAnotherAndFinishOnTheMainThread() throws Exception {
		CountDownLatch release = new CountDownLatch(1);
		Task first = new Task("first", release);
		Task second = new Task("second", new CountDownLatch(0));
		assertEquals(BackgroundTask.Status.PENDING, first.status);
		first.execute();
		second.execute();
		assertEquals(BackgroundTask.Status.RUNNING, second.status);
		Thread.sleep(100);
		assertEquals(Arrays.asList("first pre", "second pre", "first starts"), events);

		release.countDown();
		for (int i = 0; i < 500 && second.status != BackgroundTask.Status.FINISHED; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		assertEquals(BackgroundTask.Status.FINISHED, first.status);
		assertEquals(Arrays.asList("first pre", "second pre", "first starts", "first ends", "second starts", "second ends"), events.subList(0, 6));
		assertEquals(Arrays.asList("first post on main", "second post on main"), Arrays.asList(events.get(6), events.get(7)));
	}
}
