package com.belrelix.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SaneAsyncTaskTest {

	private final List<String> calls = new ArrayList<String>();

	private static String where() {
		return Looper.getMainLooper().getThread() == Thread.currentThread() ? "main" : "background";
	}

	private class Task extends SaneAsyncTask {
		final RuntimeException thrown;
		final Throwable error;
		Thread worker;

		Task(RuntimeException thrown, Throwable error) {
			super(RuntimeEnvironment.getApplication());
			this.thrown = thrown;
			this.error = error;
		}

		@Override
		protected void onPreExecute() {
			calls.add("pre " + where());
		}

		@Override
		protected void doInBackground() {
			worker = Thread.currentThread();
			calls.add("work " + where());
			if (thrown != null) {
				throw thrown;
			}
			if (error != null) {
				setError(error);
			}
		}

		@Override
		protected void onSucceededOnMainThread() {
			calls.add("succeeded " + where());
		}

		@Override
		protected void onFailedOnMainThread(Throwable e) {
			calls.add("failed " + e.getMessage() + " " + where());
		}

		@Override
		protected void onFinishedOnMainThread() {
			calls.add("finished " + where());
		}
	}

	private List<String> run(Task task) throws InterruptedException {
		calls.clear();
		task.execute();
		for (int i = 0; i < 500 && !calls.contains("finished main"); i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertNotSame(Looper.getMainLooper().getThread(), task.worker);
		return new ArrayList<String>(calls);
	}

	@Test
	public void reportsSuccessOrFailureThenFinishOnTheMainThread() throws Exception {
		assertEquals(Arrays.asList("pre main", "work background", "succeeded main", "finished main"),
				run(new Task(null, null)));
		assertEquals(Arrays.asList("pre main", "work background", "failed thrown main", "finished main"),
				run(new Task(new IllegalStateException("thrown"), null)));
		assertEquals(Arrays.asList("pre main", "work background", "failed set main", "finished main"),
				run(new Task(null, new Exception("set"))));
	}
}
