/*
 * Closes the tracked current page when a page-end call matches it. A session and a current
 * activity must exist first. Then the stored current page is checked against this job's session,
 * activity and page name. On a match, its duration is updated with the nanosecond time and the
 * page is written to the database. Once both early checks pass, DurationTimeManager.onPageEnd runs
 * whether or not the page matched.
 */
package com.obtatec.youju.statistics.sdk.business.job;

import android.content.Context;

import com.obtatec.youju.statistics.sdk.business.DurationTimeManager;
import com.obtatec.youju.statistics.sdk.business.YouJuManager;
import com.obtatec.youju.statistics.sdk.business.events.PageEvent;
import com.obtatec.youju.statistics.sdk.exception.NoCurrentInfoException;
import com.obtatec.youju.statistics.sdk.exception.NotInitException;
import com.obtatec.youju.statistics.sdk.util.LogUtils;
import com.obtatec.youju.statistics.sdk.util.PageEventUtils;
import com.obtatec.youju.statistics.sdk.util.SessionUtil;
import com.obtatec.youju.statistics.sdk.util.Utils;

public class HandlePageEndJob extends Job {

    private static final String TAG = null;

    private Context mContext;

    private String mPageName = "";

    private long mCurrentNanoTime;

    public HandlePageEndJob(Context context, String pageName, long endTime, long currentNanoTime) {
        mPageName = pageName;
        mContext = context;
        mCurrentNanoTime = currentNanoTime;
    }

    @Override
    protected void runTask() {
        // These early returns happen before the try block, so onPageEnd is skipped for them.
        if (SessionUtil.noSession(mContext)) {
            LogUtils.loge(TAG, LogUtils.getMethodName() + "page end , no session");
            return;
        }
        if (noCurrentActivity(mContext)) {
            LogUtils.loge(TAG, LogUtils.getMethodName() + "page end , no current activity");
            return;
        }
        DurationTimeManager durationTimeManager = DurationTimeManager.getInstance(mContext);

        try {
            PageEvent lastPageEvent = PageEventUtils.getCurrentPageEvent(mContext);
            // The checks run in order (page present, same session, same activity, same name), and
            // the first failure logs its reason.
            if (isSamePage(lastPageEvent)) {
                finishedCurrentPage(lastPageEvent, durationTimeManager);
            }
        } finally {
            // Being in finally, onPageEnd runs even when the lookup or insert throws. The
            // exception still reaches Job.run, which prints it.
            durationTimeManager.onPageEnd();
        }
    }

    @Override
    protected void releaseResource() {
    }

    private void finishedCurrentPage(PageEvent pageEvent, DurationTimeManager durationTimeManager) {
        try {
            // If the duration update throws NoCurrentInfoException, the database insert is skipped
            // and only an error is logged.
            durationTimeManager.updatePageDuration(pageEvent.getPageName(), mCurrentNanoTime);
            PageEventUtils.insertPageToDB(mContext);
        } catch (NoCurrentInfoException e) {
            LogUtils.loge(TAG, LogUtils.getMethodName() + e.toString());
        }

    }

    private boolean isSamePage(PageEvent lastPageEvent) {
        if (lastPageEvent == null) {
            LogUtils.logd(TAG, LogUtils.getMethodName() + "no current page");
            return false;
        }

        if (isNotInSameSession(lastPageEvent)) {
            LogUtils.logd(TAG, LogUtils.getMethodName() + "not in same session");
            return false;
        }

        if (isNotInSameActivity(lastPageEvent)) {
            LogUtils.logd(TAG, LogUtils.getMethodName() + "not in same activity");
            return false;
        }

        if (isNotSamePageName(lastPageEvent)) {
            LogUtils.logd(TAG, LogUtils.getMethodName() + "not same page name");
            return false;
        }

        return true;
    }

    private boolean isNotSamePageName(PageEvent lastPageEvent) {
        // An exact, case-sensitive match on the name this job was built with.
        if (mPageName.equals(lastPageEvent.getPageName())) {
            return false;
        }

        return true;
    }

    private boolean isNotInSameActivity(PageEvent lastPageEvent) {
        String currentActivityName = PageEventUtils.getCurrentActivityName(mContext);
        // A missing current activity name counts as a different activity.
        if (Utils.isStringNull(currentActivityName)) {
            return true;
        }

        if (currentActivityName.equals(lastPageEvent.getActivityName())) {
            return false;
        }

        return true;
    }

    private boolean isNotInSameSession(PageEvent lastPageEvent) {
        String sessionId;
        try {
            // A null current session surfaces as a NullPointerException here and is treated as a
            // different session.
            sessionId = SessionUtil.getCurrentSession(mContext).getSessionId();
        } catch (NullPointerException e) {
            e.printStackTrace();
            return true;
        }
        if (sessionId.equals(lastPageEvent.getSessionId())) {
            return false;
        }
        return true;
    }

    private boolean noCurrentActivity(Context context) {
        try {
            // The activity name comes from YouJuManager, and an uninitialised manager counts as no
            // current activity.
            String currentActivityName = YouJuManager.getInstance().getCurrentActivityName();
            if (!Utils.isStringNotNull(currentActivityName)) {
                return true;
            }
        } catch (NotInitException e) {
            e.printStackTrace();
            return true;
        }
        return false;
    }

}
