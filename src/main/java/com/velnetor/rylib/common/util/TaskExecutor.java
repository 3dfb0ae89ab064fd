/*
 * Uses executeOnExecutor with THREAD_POOL_EXECUTOR instead of execute, whose tasks run one after
 * another on a serial executor.
 */
package com.velnetor.rylib.common.util;

import android.os.AsyncTask;

/**
 * Starts the wallet's background tasks on the shared thread pool, so that one slow request does
 * not hold back the others.
 */
public class TaskExecutor {

    public static void execute(AsyncTask<Object, ?, ?> task) {
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }
}
