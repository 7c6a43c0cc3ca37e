/*
 * Pairs an activity name with the start time inherited from BaseInfo; both are fixed once the
 * object is constructed.
 */
package com.obtatec.youju.statistics.sdk.business;

public class CurrentActivityInfo extends BaseInfo {

    private String mActivityName;

    public CurrentActivityInfo(String activityName, long startNanoTime) {
        super(startNanoTime);
        mActivityName = activityName;
    }

    public String getActivityName() {
        return mActivityName;
    }
}
