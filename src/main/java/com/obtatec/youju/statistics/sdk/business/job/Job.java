/*
 * Runs runTask when run is called and prints any Throwable it throws. releaseResource then always
 * runs, and its own failures are printed as well.
 */
package com.obtatec.youju.statistics.sdk.business.job;

public abstract class Job implements Runnable {

    @Override
    public void run() {
        try {
            runTask();
        } catch (Throwable e) {
            e.printStackTrace();
        } finally {
            release();
        }
    }

    private void release() {
        try {
            releaseResource();
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }


    protected abstract void runTask();

    protected abstract void releaseResource();
}
