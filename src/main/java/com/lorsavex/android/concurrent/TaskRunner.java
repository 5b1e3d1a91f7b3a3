/*
 * Hands Runnables either to the main thread, now or after a delay, through one shared main-looper
 * Handler, or to one shared background pool built by ThreadPools. A null Runnable is dropped
 * silently.
 */
package com.lorsavex.android.concurrent;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executor;

/**
 * 异步任务执行器：可投递到主线程或在后台线程执行。
 */
public class TaskRunner {

    private static Handler mainHandler = new Handler(Looper.getMainLooper());
    private static Executor backgroundExecutor = ThreadPools.createThreadPool("Executor");

    public static void postOnMain(Runnable runnable) {
        postOnMainDelayed(runnable, 0);
    }

    public static void postOnMainDelayed(Runnable runnable, long delay) {
        if (runnable == null) {
            return;
        }

        // A negative delay throws before anything is posted, and a delay of zero queues the task
        // at once.
        if (delay < 0) {
            throw new IllegalArgumentException("delay < 0");
        }

        mainHandler.postDelayed(runnable, delay);
    }

    public static void executeInBackground(Runnable runnable) {
        if (runnable == null) {
            return;
        }

        backgroundExecutor.execute(runnable);
    }
}
