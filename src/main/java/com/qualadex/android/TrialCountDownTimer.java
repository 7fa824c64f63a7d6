/*
 * Adapts CountDownTimer to a countdown that ticks once a second and delivers the time left already
 * split up for display. onTick wraps each remaining millisecond value in a TimeHolder and passes
 * it to the subclass's updateTimerView. Starting, cancelling and onFinish work as in
 * CountDownTimer.
 */
package com.qualadex.android;

import android.os.CountDownTimer;

import androidx.annotation.NonNull;

import java.util.concurrent.TimeUnit;

/**
 * Counts down to the end of a trial or add-on period, ticking once a second, and hands the time
 * left to {@link #updateTimerView(TimeHolder)} split into hours, minutes and seconds. Subclasses
 * also implement {@link #onFinish()}.
 */
public abstract class TrialCountDownTimer extends CountDownTimer {

    private static final long TICK_INTERVAL_MS = 1000;

    public TrialCountDownTimer(long millisInFuture) {
        super(millisInFuture, TICK_INTERVAL_MS);
    }

    /**
     * Called on every tick with the time left.
     */
    public abstract void updateTimerView(@NonNull TimeHolder timeHolder);

    @Override
    public void onTick(long millisUntilFinished) {
        updateTimerView(new TimeHolder(millisUntilFinished));
    }

    /**
     * Time left as whole hours (not capped at 24), minutes and seconds.
     */
    public static class TimeHolder {
        public final long hours;
        public final long minutes;
        public final long seconds;

        public TimeHolder(long millis) {
            // A negative input is clamped to 0, and leftover milliseconds are dropped. Example:
            // 90061000 ms is 90061 s, which gives 25 h, 1 min and 1 s.
            long totalSeconds = TimeUnit.MILLISECONDS.toSeconds(Math.max(0, millis));
            hours = totalSeconds / 3600;
            minutes = (totalSeconds % 3600) / 60;
            seconds = totalSeconds % 60;
        }
    }
}
