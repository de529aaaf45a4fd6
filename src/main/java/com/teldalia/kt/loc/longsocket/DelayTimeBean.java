/*
 * Schedules a timeout for a delay queue: each entry works out its remaining time from endTime, and
 * start runs the callback when there is one. Entries order by remaining delay, so the entry that
 * expires soonest comes first.
 */
package com.teldalia.kt.loc.longsocket;

import java.util.concurrent.Delayed;
import java.util.concurrent.TimeUnit;

/**
 * An entry of the delay queue: it expires DELAY_TIME after it was created and then runs its
 * callback. The one-argument form has no callback and expires at once (the "STOP" marker).
 */
public class DelayTimeBean implements Delayed {
    /**
     * 超时时间
     */
    public static final long DELAY_TIME = 30 * 1000;

    private String id;
    private IDelayChange delayChange;
    private long endTime;

    public DelayTimeBean(String id) {
        this.id = id;
        this.endTime = System.currentTimeMillis();
    }

    public DelayTimeBean(String id, IDelayChange delayChange) {
        this.id = id;
        this.delayChange = delayChange;
        // DELAY_TIME is 30 * 1000 = 30000 ms, so an entry created now expires in 30 seconds.
        this.endTime = System.currentTimeMillis() + DELAY_TIME;
    }

    public String getId() {
        return id;
    }

    public void start() {
        if (delayChange != null) {
            delayChange.endDelay();
        }
    }

    @Override
    public long getDelay(TimeUnit unit) {
        // The value goes negative after expiry; e.g. 5000 ms left converts to 5 in SECONDS.
        return unit.convert(endTime - System.currentTimeMillis(), TimeUnit.MILLISECONDS);
    }

    @Override
    public int compareTo(Delayed other) {
        long diff = getDelay(TimeUnit.MILLISECONDS) - other.getDelay(TimeUnit.MILLISECONDS);
        // Only the sign of the difference is returned, so the long value never has to fit in an
        // int.
        return diff > 0 ? 1 : (diff < 0 ? -1 : 0);
    }
}
