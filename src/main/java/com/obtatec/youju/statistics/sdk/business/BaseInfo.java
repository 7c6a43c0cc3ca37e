/*
 * Holds a start time that the activity, page and session info types extend.
 */
package com.obtatec.youju.statistics.sdk.business;

public class BaseInfo {

    private long mStartNanoTime;

    public BaseInfo(long startNanoTime) {
        mStartNanoTime = startNanoTime;
    }

    public long getStartNanoTime() {
        return mStartNanoTime;
    }
}
