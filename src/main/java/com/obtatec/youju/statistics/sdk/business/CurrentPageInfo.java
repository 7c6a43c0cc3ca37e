/*
 * Pairs a page name with the start time inherited from BaseInfo; neither value can change after
 * the object is constructed.
 */
package com.obtatec.youju.statistics.sdk.business;

public class CurrentPageInfo extends BaseInfo {

    private String mCurrentPageName;

    public CurrentPageInfo(String currentPageName, long startNanoTime) {
        super(startNanoTime);
        mCurrentPageName = currentPageName;
    }

    public String getCurrentPageName() {
        return mCurrentPageName;
    }
}
