package com.belrelix.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Runs doInBackground() on its own thread. A thrown exception or setError() makes the task fail;
 * onSucceededOnMainThread or onFailedOnMainThread, then onFinishedOnMainThread, run on the main
 * thread.
 */
public abstract class SaneAsyncTask {
	private final Context context;
	private final AtomicBoolean cancellable = new AtomicBoolean(false);
	private volatile Throwable error;

	public SaneAsyncTask(Context context) {
		this.context = context;
	}

	public Context getContext() {
		return context;
	}

	/**
	 * The flag the running work checks; true once the work should stop.
	 */
	public AtomicBoolean getCancellable() {
		return cancellable;
	}

	protected void setError(Throwable error) {
		this.error = error;
	}

	/**
	 * Call on the main thread: onPreExecute runs at once, the work on a new thread.
	 */
	public SaneAsyncTask execute() {
		onPreExecute();
		final Handler mainHandler = new Handler(Looper.getMainLooper());
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					doInBackground();
				} catch (Throwable e) {
					setError(e);
				}
				mainHandler.post(new Runnable() {
					@Override
					public void run() {
						try {
							if (error == null) {
								onSucceededOnMainThread();
							} else {
								onFailedOnMainThread(error);
							}
						} finally {
							onFinishedOnMainThread();
						}
					}
				});
			}
		}, getClass().getSimpleName()).start();
		return this;
	}

	protected void onPreExecute() {
	}

	protected abstract void doInBackground();

	protected void onSucceededOnMainThread() {
	}

	protected void onFailedOnMainThread(Throwable error) {
	}

	protected void onFinishedOnMainThread() {
	}
}
