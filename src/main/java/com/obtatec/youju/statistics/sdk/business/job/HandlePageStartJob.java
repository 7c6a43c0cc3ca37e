/*
 * Marks a page as started. If a session exists and a current activity name is known, it builds a
 * PageEvent from the page name, start time and activity, then saves its string form in preferences
 * as the current page info. DurationTimeManager.onPageStart then gets the page name and nanosecond
 * time, from a finally block so it runs even if saving throws.
 */
package com.obtatec.youju.statistics.sdk.business.job;

import android.content.Context;

import com.obtatec.youju.statistics.sdk.business.DurationTimeManager;
import com.obtatec.youju.statistics.sdk.business.PreferenceOperator;
import com.obtatec.youju.statistics.sdk.business.events.PageEvent;
import com.obtatec.youju.statistics.sdk.util.LogUtils;
import com.obtatec.youju.statistics.sdk.util.PageEventUtils;
import com.obtatec.youju.statistics.sdk.util.SessionUtil;
import com.obtatec.youju.statistics.sdk.util.Utils;

public class HandlePageStartJob extends Job {

    private Context mContext;

    private PreferenceOperator mPreferenceOperator;

    private String mPageName = "";

    /**
     * The constructor always replaces this default with the startTime it is given.
     */
    private long mStartTime = System.currentTimeMillis();

    private long mCurrentNanoTime;

    public HandlePageStartJob(Context context, String pageName, long startTime, long currentNanoTime) {
        mPageName = pageName;
        mStartTime = startTime;
        mContext = context;
        mCurrentNanoTime = currentNanoTime;
    }

    @Override
    protected void runTask() {
        // These early returns come before the try block, so onPageStart isn't called when there is
        // no session or activity.
        if (SessionUtil.noSession(mContext)) {
            LogUtils.logi("YouJuAgent", "onPageStart no session there");
            return;
        }
        String currentActivityName = PageEventUtils.getCurrentActivityName(mContext);
        if (Utils.isStringNull(currentActivityName)) {
            LogUtils.logi("YouJuAgent", "onPageStart no activity there");
            return;
        }

        try {
            mPreferenceOperator = PreferenceOperator.getInstance(mContext);
            createNewPage(currentActivityName);
        } finally {
            DurationTimeManager.getInstance(mContext).onPageStart(mPageName, mCurrentNanoTime);
        }
    }

    private void createNewPage(String currentActivityName) {
        PageEvent pageEvent = PageEventUtils.createPageEvent(mContext, mPageName, mStartTime, currentActivityName);
        mPreferenceOperator.saveCurrentPageInfo(pageEvent.toPageEventString());
    }

    @Override
    protected void releaseResource() {
    }

}
