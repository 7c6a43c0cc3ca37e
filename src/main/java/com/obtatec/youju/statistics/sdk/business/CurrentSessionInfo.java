/*
 * Carries a session id and start time, plus a resume time, a last quit time and a duration. The
 * last three stay mutable so callers can update them in place as the session runs.
 */
package com.obtatec.youju.statistics.sdk.business;

public class CurrentSessionInfo extends BaseInfo {

    private String mSessionId;

    /**
     * -1 means not set yet; the last quit time below uses the same marker, and the duration starts
     * at 0.
     */
    private long mResumeNanoTime = -1L;

    private long mLastQuitNanoTime = -1L;

    private int mDuration = 0;

    public CurrentSessionInfo(String sessionId, long startNanoTime) {
        super(startNanoTime);
        mSessionId = sessionId;
    }

    public String getSessionId() {
        return mSessionId;
    }

    public long getResumeNanoTime() {
        return mResumeNanoTime;
    }

    public void setResumeNanoTime(long resumeNanoTime) {
        mResumeNanoTime = resumeNanoTime;
    }

    public long getLastQuitNanoTime() {
        return mLastQuitNanoTime;
    }

    public void setLastQuitNanoTime(long lastQuitNanoTime) {
        mLastQuitNanoTime = lastQuitNanoTime;
    }

    public int getDuration() {
        return mDuration;
    }

    public void setDuration(int duration) {
        mDuration = duration;
    }
}
