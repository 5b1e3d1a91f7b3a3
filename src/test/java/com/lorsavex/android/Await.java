/*
 * Blocks a test until a condition holds, alternating between draining the main looper and a short
 * sleep. The app's background work delivers its results through that looper, so a condition tied
 * to those results can only become true while the loop keeps running.
 */
package com.lorsavex.android;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.concurrent.locks.LockSupport;
import java.util.function.BooleanSupplier;

/**
 * Waiting for the app's background tasks, whose results come back through the main looper.
 */
public final class Await {

    /** Runs the main looper until the condition holds, for ten seconds at most. */
    public static void until(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            // Posted results are run before each check, so a result already delivered is seen
            // without sleeping first.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            // The test fails with "timed out" once ten seconds have passed without the condition
            // holding.
            assertTrue("timed out", System.currentTimeMillis() < end);
            // Sleeps 10 ms so background threads get time to post their results before the next
            // round.
            LockSupport.parkNanos(10_000_000L);
        }
    }
}
