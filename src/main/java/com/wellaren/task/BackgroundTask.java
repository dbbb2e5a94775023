/*
 * Runs a subclass's work in three steps: onPreExecute on the calling thread, doInBackground on a
 * single shared daemon thread, and onPostExecute posted back to the main looper with the result.
 * status moves from PENDING to RUNNING to FINISHED.
 */
package com.wellaren.task;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * Like AsyncTask: onPreExecute and onPostExecute run on the main thread, doInBackground on one
 * serial background thread shared by all tasks, so a task runs only after those executed before
 * it, and a sign-out finishes before the next load.
 */
public abstract class BackgroundTask {
	public enum Status {
		PENDING, RUNNING, FINISHED
	}

	private static final ExecutorService SERIAL = Executors.newSingleThreadExecutor(new ThreadFactory() {
		@Override
		public Thread newThread(Runnable runnable) {
			Thread thread = new Thread(runnable, "BackgroundTask");
			// A daemon thread, so the idle worker never keeps the process or a test JVM alive.
			thread.setDaemon(true);
			return thread;
		}
	});

	public volatile Status status = Status.PENDING;

	protected abstract void onPreExecute();

	protected abstract Object doInBackground();

	protected abstract void onPostExecute(Object result);

	protected abstract void onCancelled();

	public final BackgroundTask execute(Void... params) {
		status = Status.RUNNING;
		// Runs synchronously on whatever thread calls execute, before the work is queued.
		onPreExecute();
		final Handler mainHandler = new Handler(Looper.getMainLooper());
		SERIAL.execute(new Runnable() {
			@Override
			public void run() {
				final Object result = doInBackground();
				mainHandler.post(new Runnable() {
					@Override
					public void run() {
						// FINISHED is set on the main thread just before onPostExecute, after
						// doInBackground has returned.
						status = Status.FINISHED;
						onPostExecute(result);
					}
				});
			}
		});
		return this;
	}
}
