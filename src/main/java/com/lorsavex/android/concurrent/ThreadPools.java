/*
 * Builds ThreadPoolExecutors with a bounded queue, whose threads are named after the pool plus a
 * running counter, such as "Executor#0" and "Executor#1".
 */
package com.lorsavex.android.concurrent;

import android.support.annotation.NonNull;
import android.text.TextUtils;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public class ThreadPools {

    /**
     * @param name 线程名字
     */
    public static ThreadPoolExecutor createThreadPool(String name) {
        // Uses 10 core threads, so the upper bound on threads becomes 1000.
        return createNamedThreadPool(name, 10);
    }

    /**
     * @param name      线程池名字
     * @param poolSize  核心线程数
     */
    public static ThreadPoolExecutor createNamedThreadPool(final String name, final int poolSize) {
        // Tasks beyond the running core threads wait in this queue of 64. Only when it is full are
        // extra threads started, up to poolSize * 100, and past that the default abort policy
        // rejects the task. With a keep-alive of 0, those extra threads end as soon as they go
        // idle.
        final LinkedBlockingQueue<Runnable> taskQueue = new LinkedBlockingQueue<>(64);
        return new ThreadPoolExecutor(poolSize, poolSize * 100, 0, TimeUnit.MILLISECONDS, taskQueue, new ThreadFactory() {
            private AtomicInteger counter = new AtomicInteger(0);

            @Override
            public Thread newThread(@NonNull Runnable r) {
                Thread thread = new Thread(r);
                thread.setPriority(Thread.NORM_PRIORITY);
                // A null or empty name gives just "#0", "#1" and so on.
                thread.setName((TextUtils.isEmpty(name) ? new StringBuilder() : new StringBuilder().append(name)).append("#").append(counter.getAndIncrement()).toString());
                return thread;
            }
        });
    }
}
