/*
 * Starts an AsyncTask with the given parameters and returns it, choosing the executor by platform
 * version.
 */
package net.brisavia.codemon.util;

import android.annotation.TargetApi;
import android.os.AsyncTask;
import android.os.Build;

public class ExecutorTools {

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public static <T, K, L> AsyncTask<T, K, L> execute(AsyncTask<T, K, L> theTask, T... params) {
		// From Honeycomb on, execute() runs tasks one at a time, so the thread pool is named
		// explicitly to let tasks run in parallel; older versions call execute().
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			theTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, params);
		} else {
			theTask = theTask.execute(params);
		}
		return theTask;
	}
}
