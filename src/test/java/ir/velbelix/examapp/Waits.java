/*
 * Polls a condition between passes of the main looper, up to a fixed deadline.
 */
package ir.velbelix.examapp;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.function.BooleanSupplier;

/** Runs the main looper until a condition holds, so replies from the stand-in server can arrive. */
public final class Waits {
    private Waits() {
    }

    public static void until(BooleanSupplier condition) throws InterruptedException {
        // A wall-clock deadline 10 s after the call.
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            // Running queued main-looper tasks before each check lets delivered replies take
            // effect first, so a condition already true returns on the first pass.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) throw new AssertionError("condition not met within 10 s");
            // The pause gives the server and Volley's threads time to answer.
            Thread.sleep(20);
        }
    }
}
