package com.braviren.trueyoga;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import static org.robolectric.Shadows.shadowOf;

/**
 * Runs the main looper, which Robolectric keeps paused, so that loader, AsyncTask and Rx results
 * posted to it arrive.
 */
public final class MainLooper {

    /** Idles the main looper until the condition holds; fails once the time bound has passed. */
    public static void idleUntil(BooleanSupplier condition, long timeoutMillis) throws InterruptedException {
        // The bound is wall-clock time, not the looper's clock; the condition is checked before
        // each idle.
        long end = System.currentTimeMillis() + timeoutMillis;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out after " + timeoutMillis + " ms");
            }
            idle();
        }
        // One more idle after the condition holds runs work posted with it before the caller
        // asserts.
        idle();
    }

    /** Idles the main looper for the given time. */
    public static void idleFor(long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        // Each round moves the looper clock on 10 ms, so idleFor(200) runs about 20 rounds.
        while (System.currentTimeMillis() < end) {
            idle();
        }
    }

    /** Runs what is due on the main looper and moves its clock on by as long as it sleeps. */
    private static void idle() throws InterruptedException {
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        // The real sleep gives background threads time to post their results; without it the loop
        // spins without letting them run.
        Thread.sleep(10);
    }
}
