/*
 * Rate limiter paired with a stored version number. shouldCheck returns true at most once per
 * interval, six seconds by default, and records the time of each accepted call. setVersion,
 * getVersion and reset manage the version alongside it, and toString reports both values and the
 * elapsed time.
 */
package com.solnonia.throttle;

import java.util.concurrent.TimeUnit;

/**
 * <p>
 * 限制访问频率,并记录版本号
 * </P>
 * 
 */
public final class UpdateThrottle {
    /**
     * <p>
     * 上次访问时间
     * </P>
     */
    private long lastVisitTime;

    // 两次访问之间的最小间隔(毫秒)
    private final long intervalMillis;

    private long version;

    private StringBuilder sb;

    public UpdateThrottle() {
        this((long) TimeUnit.SECONDS.toMillis(6));
    }

    private UpdateThrottle(long limitMillis) {
        this.intervalMillis = limitMillis;
    }

    public final void reset() {
        this.lastVisitTime = 0;
        this.version = 0;
    }

    public final void setVersion(long seq) {
        this.version = seq;
    }

    public final boolean shouldCheck() {
        long now = System.currentTimeMillis();
        // The test is strictly greater: with 6000 ms, a call exactly 6000 ms after the last
        // accepted one is refused and one at 6001 is accepted. After construction or reset the
        // first call passes because lastVisitTime is 0.
        if ((now - this.lastVisitTime) > intervalMillis) {
            this.lastVisitTime = now;
            return true;
        }
        return false;
    }

    public final long getVersion() {
        return this.version;
    }

    @Override
    public final String toString() {
        // Reuses one builder across calls, emptying it each time instead of allocating a new one.
        if (sb == null) {
            sb = new StringBuilder(16);
        } else {
            sb.delete(0, sb.length());
        }

        return sb.append("版本号 :").append(this.version).append(",上次访问时间 :")
                .append(this.lastVisitTime).append(",本次访问时间:")
                .append(System.currentTimeMillis()).append(",时间间隔 :").append(intervalMillis)
                .append(",两次访问的时间差:").append(System.currentTimeMillis() - lastVisitTime)
                .toString();
    }


    public final boolean needsUpdate() {
        return this.shouldCheck();
    }

    public final void set(long seq) {
        this.setVersion(seq);
    }

    public final long get() {
        return this.getVersion();
    }
}
