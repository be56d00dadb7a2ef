/*
 * setBase keeps the target time itself and resets the parent's base to now, so the parent's
 * ticking only serves as a once-a-second trigger. Every tick, start and setBase recompute the text
 * from the wall clock. The running flag follows start and stop, so completion fires only while the
 * countdown runs.
 */
package ir.velbelix.examapp.helper;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Chronometer;

import java.util.Locale;

/**
 * A Chronometer that counts down to a wall-clock time (setBase takes System.currentTimeMillis()
 * based time) and shows the time left as mm:ss. When it reaches zero while running it stops and
 * calls the complete listener once.
 */
public class CountdownChronometer extends Chronometer {
    private long target;
    private boolean running;
    private OnChronometerTickListener completeListener;

    public CountdownChronometer(Context context) {
        super(context);
        init();
    }

    public CountdownChronometer(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        // Chronometer writes its own count-up text first on every tick; this listener then
        // replaces it with the time left.
        super.setOnChronometerTickListener(new OnChronometerTickListener() {
            @Override
            public void onChronometerTick(Chronometer chronometer) {
                showRemaining();
            }
        });
    }

    @Override
    public void setBase(long base) {
        target = base;
        // The parent's base only feeds the parent's own count-up text, which showRemaining
        // overwrites.
        super.setBase(android.os.SystemClock.elapsedRealtime());
        showRemaining();
    }

    @Override
    public void start() {
        running = true;
        super.start();
        showRemaining();
    }

    @Override
    public void stop() {
        running = false;
        super.stop();
    }

    public void setOnCompleteListener(OnChronometerTickListener listener) {
        this.completeListener = listener;
    }

    private void showRemaining() {
        long remaining = Math.max(0, target - System.currentTimeMillis());
        setText(formatRemaining(remaining));
        // stop clears running before the listener is called, so later ticks or setBase calls at
        // zero do not fire it again.
        if (remaining == 0 && running) {
            stop();
            if (completeListener != null) {
                completeListener.onChronometerTick(this);
            }
        }
    }

    // Whole seconds left, rounded up, as mm:ss.
    static String formatRemaining(long millis) {
        // Adding 999 rounds up, so 1 ms left shows 00:01, and 90500 ms gives 91 s, shown as 01:31.
        long seconds = (millis + 999) / 1000;
        return String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60);
    }
}
