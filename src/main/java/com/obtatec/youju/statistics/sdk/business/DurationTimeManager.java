/*
 * Tracks the running session, the resumed activity and the open page, each with its nanoTime start
 * point, and keeps their stored durations up to date. The lifecycle callbacks (onNewSession,
 * onSessionContinue, onResume, onPause, onPageStart, onPageEnd, onQuit) replace this shared state
 * under one lock. Each resume or session start tries to schedule a single background job, which
 * writes the elapsed session, activity and page durations through PreferenceOperator. The job
 * stops itself once the app is no longer in the foreground or the screen is off, and onQuit
 * cancels it. isNewSession, isNewSessionWhenEvent and getInterval read the same state to decide
 * where one session ends and the next begins.
 */
package com.obtatec.youju.statistics.sdk.business;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.os.Build;
import android.os.PowerManager;

import com.obtatec.youju.statistics.sdk.business.events.ActivityEvent;
import com.obtatec.youju.statistics.sdk.business.events.PageEvent;
import com.obtatec.youju.statistics.sdk.business.events.SessionEvent;
import com.obtatec.youju.statistics.sdk.business.job.Job;
import com.obtatec.youju.statistics.sdk.exception.NoCurrentInfoException;
import com.obtatec.youju.statistics.sdk.exception.NotInitException;
import com.obtatec.youju.statistics.sdk.util.ActivityUtils;
import com.obtatec.youju.statistics.sdk.util.LogUtils;
import com.obtatec.youju.statistics.sdk.util.PageEventUtils;
import com.obtatec.youju.statistics.sdk.util.SessionUtil;
import com.obtatec.youju.statistics.sdk.util.Utils;

import java.util.List;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Process-wide singleton. The current-info fields and flags below are assigned only while holding
 * mSynObject, and most methods copy an info reference under the lock and then compute outside it.
 */
public class DurationTimeManager {

    /**
     * Volatile so that the unsynchronized null check in getInstance sees a fully built instance
     * published by init.
     */
    private static volatile DurationTimeManager sInstance = null;

    private static final String TAG = DurationTimeManager.class.getSimpleName();

    /**
     * One worker thread, so refresh runs never overlap each other.
     */
    private ScheduledThreadPoolExecutor mScheduledThreadPoolExecutor = new ScheduledThreadPoolExecutor(1);

    private Context mContext;

    private CurrentActivityInfo mCurrentActivityInfo = null;

    private CurrentSessionInfo mCurrentSessionInfo = null;

    private CurrentPageInfo mCurrentPageInfo = null;

    /**
     * Lock that guards the current-info fields, mQuited, mRefreshJobStarted and mRefreshFuture.
     */
    private Object mSynObject = new Object();

    /**
     * Set by onQuit and cleared by every session start, continue or resume. While it is true, the
     * refresh job is not scheduled and a scheduled run returns without doing any work.
     */
    private boolean mQuited = false;

    /**
     * True from scheduling until quitRefreshDurationJob runs, so at most one refresh job is
     * scheduled at a time.
     */
    private boolean mRefreshJobStarted = false;

    public boolean hasStartedRefreshJob() {
        synchronized (mSynObject) {
            return mRefreshJobStarted;
        }
    }

    private String mPackageNameString;

    /**
     * Handle of the scheduled job, kept so that quitRefreshDurationJob can cancel it.
     */
    private Future<?> mRefreshFuture = null;

    /**
     * Caches the package name, which checkForeground and checkForegroundL compare against the top
     * task or process.
     */
    private DurationTimeManager(Context context) {
        super();
        mContext = context;
        mPackageNameString = context.getPackageName();
    }

    /**
     * Synchronized on the class, so two first callers that both pass the null check in getInstance
     * still create only one instance.
     */
    private synchronized static void init(Context context) {
        if (sInstance == null) {
            sInstance = new DurationTimeManager(context);
        }
    }

    /**
     * The context is used only on the first call. Later calls return the existing instance
     * whatever context they pass.
     */
    public static DurationTimeManager getInstance(Context context) {
        if (sInstance == null) {
            init(context);
        }
        return sInstance;
    }

    /**
     * Foreground is checked before taking the lock because the check queries system services. A
     * quit session, or a job that is already scheduled, makes this a no-op.
     */
    private void startRefreshDurationJobIfNeed() {
        if (checkIsForeground()) {
            synchronized (mSynObject) {
                if (mQuited) {
                    LogUtils.logd(TAG, LogUtils.getMethodName() + " already quited");
                    return;
                }
                if (!mRefreshJobStarted) {
                    LogUtils.logd(TAG, LogUtils.getMethodName());
                    // refresh the stored durations once a minute while in foreground
                    mRefreshFuture = mScheduledThreadPoolExecutor.scheduleWithFixedDelay(
                            new RefreshDurationJob(), 60000L, 60000L,
                            TimeUnit.MILLISECONDS);
                    mRefreshJobStarted = true;
                }
            }
        }
    }

    /**
     * Cancels with interruption and resets the flag so that a later resume can schedule a fresh
     * job. mQuited is left unchanged, and the method returns at once when nothing is scheduled.
     */
    private void quitRefreshDurationJob() {
        synchronized (mSynObject) {
            if (!mRefreshJobStarted) {
                return;
            }
            if (mRefreshFuture != null) {
                LogUtils.logd(TAG, LogUtils.getMethodName());
                mRefreshFuture.cancel(true);
                mRefreshFuture = null;
            }
            mRefreshJobStarted = false;
        }
    }

    /**
     * Reports a new session once 86400000 ms (24 hours) have passed since the current session
     * started, whatever the activity. Throws when no session has been recorded. Example: a session
     * that started 25 hours ago gives true.
     */
    public boolean isNewSessionWhenEvent(long currentNanoTime) throws NoCurrentInfoException {
        CurrentSessionInfo currentSessionInfo = null;
        synchronized (mSynObject) {
            if (mCurrentSessionInfo == null) {
                throw new NoCurrentInfoException("no current session info when judge new session");
            }
            currentSessionInfo = mCurrentSessionInfo;
        }
        long sessionStartNanoTime = currentSessionInfo.getStartNanoTime();
        if (Utils.changeNanosecondToMillSecond(currentNanoTime - sessionStartNanoTime) >= 86400000L) {
            return true;
        }
        return false;
    }

    /**
     * Measures from the start of the currently resumed activity. With no resumed activity (after
     * onPause) it returns false.
     */
    private boolean isTwoResumeInHalfMin(long currentNanoTime) {
        CurrentActivityInfo currentActivityInfo = null;
        synchronized (mSynObject) {
            if (mCurrentActivityInfo == null) {
                return false;
            } else {
                currentActivityInfo = mCurrentActivityInfo;
            }
        }
        long intervalBetweenActivity = currentNanoTime
                - currentActivityInfo.getStartNanoTime();
        if (Utils.changeNanosecondToMillSecond(intervalBetweenActivity) < 30000) {
            LogUtils.loge(TAG, LogUtils.getMethodName());
            return true;
        }
        return false;
    }

    /**
     * Same check with a 60000 ms limit. isNewSession reaches it only after the 30000 ms check
     * failed, so true here means a gap of 30 to 60 seconds.
     */
    private boolean isTwoResumeInOneMin(long currentNanoTime) {
        CurrentActivityInfo currentActivityInfo = null;
        synchronized (mSynObject) {
            if (mCurrentActivityInfo == null) {
                return false;
            } else {
                currentActivityInfo = mCurrentActivityInfo;
            }
        }
        long intervalBetweenActivity = currentNanoTime
                - currentActivityInfo.getStartNanoTime();
        if (Utils.changeNanosecondToMillSecond(intervalBetweenActivity) < 60000L) {
            LogUtils.loge(TAG, LogUtils.getMethodName());
            return true;
        }
        return false;
    }

    /**
     * Decides in a fixed order. A resumed activity that started under 30 s ago keeps the session,
     * and one that started 30 to 60 s ago forces a new one. Otherwise the gap since the last quit
     * is compared with defaultIntervalTime on the same millisecond scale. Example: with no resumed
     * activity and a limit of 30000, a last quit 40000 ms ago gives true and one 10000 ms ago
     * gives false.
     */
    public boolean isNewSession(long currentNanoTime, long defaultIntervalTime) throws NoCurrentInfoException {

        // These two checks must stay in this order. Swapping them would make every gap under 60 s
        // start a new session.
        if (isTwoResumeInHalfMin(currentNanoTime)) {
            return false;
        }

        if (isTwoResumeInOneMin(currentNanoTime)) {
            return true;
        }

        CurrentSessionInfo currentSessionInfo = null;
        synchronized (mSynObject) {
            if (mCurrentSessionInfo == null) {
                throw new NoCurrentInfoException("no current session info when judge new session");
            }
            currentSessionInfo = mCurrentSessionInfo;
        }
        long lastQuitTime = currentSessionInfo.getLastQuitNanoTime();
        // -1 is treated as no recorded quit, and such a session counts as new.
        if (lastQuitTime == -1L) {
            return true;
        }
        if (Utils.changeNanosecondToMillSecond(currentNanoTime - lastQuitTime) >= defaultIntervalTime) {
            return true;
        }
        return false;
    }


    /**
     * Replaces the session info outright, discarding any earlier resume time or carried duration.
     * The refresh job is started only when the session began from a resume.
     */
    public void onNewSession(String sessionId, long nanoTime, boolean isStartByResume) {
        synchronized (mSynObject) {
            mQuited = false;
            mCurrentSessionInfo = new CurrentSessionInfo(sessionId, nanoTime);
        }
        if (isStartByResume) {
            startRefreshDurationJobIfNeed();
        }
    }

    /**
     * For the same id, the original start time is kept and only the resume point and the
     * carried-over duration change. A different or missing id builds fresh info that starts at
     * nanoTime with that duration.
     */
    public void onSessionContinue(String sessionId, long nanoTime, int lastDuration) {
        synchronized (mSynObject) {
            mQuited = false;
            if (mCurrentSessionInfo != null) {
                // Returning here skips startRefreshDurationJobIfNeed, so on this path the job is
                // scheduled only by onResume.
                if (mCurrentSessionInfo.getSessionId().equals(sessionId)) {
                    mCurrentSessionInfo.setResumeNanoTime(nanoTime);
                    mCurrentSessionInfo.setDuration(lastDuration);
                    return;
                } else {
                    LogUtils.loge(TAG, LogUtils.getMethodName() + "not same session ,session id = " + sessionId +
                            " , id manager session id = " + mCurrentSessionInfo.getSessionId());
                }
            }
            mCurrentSessionInfo = new CurrentSessionInfo(sessionId, nanoTime);
            mCurrentSessionInfo.setDuration(lastDuration);
        }
        startRefreshDurationJobIfNeed();
    }

    /**
     * Each resume replaces the activity info, which resets the 30 and 60 second windows used by
     * isNewSession.
     */
    public void onResume(String activityName, long nanoTime) {
        synchronized (mSynObject) {
            mQuited = false;
            mCurrentActivityInfo = new CurrentActivityInfo(activityName, nanoTime);
        }
        startRefreshDurationJobIfNeed();
    }

    /**
     * Clearing the activity info makes isNewSession fall through to the last-quit comparison, with
     * nanoTime as the quit point.
     */
    public void onPause(long nanoTime) {
        synchronized (mSynObject) {
            mCurrentActivityInfo = null;
            if (mCurrentSessionInfo != null) {
                mCurrentSessionInfo.setLastQuitNanoTime(nanoTime);
            }
        }
    }

    /**
     * Page tracking is independent of activities; a new start replaces the previous page.
     */
    public void onPageStart(String pageName, long nanoTime) {
        synchronized (mSynObject) {
            mCurrentPageInfo = new CurrentPageInfo(pageName, nanoTime);
        }
    }

    public void onPageEnd() {
        synchronized (mSynObject) {
            mCurrentPageInfo = null;
        }
    }

    /**
     * mQuited is set before the cancel, so any refresh run that checks it afterwards does nothing.
     * quitRefreshDurationJob takes the same lock again, which Java allows for the same thread.
     */
    public void onQuit() {
        synchronized (mSynObject) {
            mQuited = true;
            quitRefreshDurationJob();
        }
    }

    /**
     * Returns the gap in seconds since the last quit, raised to at least
     * Utils.getDefaultIntervalInSecond(), or 0 when no quit has been recorded. Example: with a
     * default of 30, a quit 12 s ago gives 30 and a quit 95 s ago gives 95.
     */
    public long getInterval(long currentNanoTime) throws NoCurrentInfoException {
        CurrentSessionInfo currentSessionInfo = null;
        synchronized (mSynObject) {
            if (mCurrentSessionInfo == null) {
                throw new NoCurrentInfoException("current session info is null when get interval");
            }
            currentSessionInfo = mCurrentSessionInfo;
        }
        long defaultSessionInterval = Utils.getDefaultIntervalInSecond();
        long lastSessionQuitTime = currentSessionInfo.getLastQuitNanoTime();
        if (lastSessionQuitTime == -1L) {
            return 0;
        }
        long interval = currentNanoTime - currentSessionInfo.getLastQuitNanoTime();
        interval = Utils.changeNanosecondToSecond(interval);
		if (interval < defaultSessionInterval) {
            LogUtils.logd(TAG, LogUtils.getMethodName() + "interval < defaultSessionInterval, LastSessionQuitNanoTime = "
                    + currentSessionInfo.getLastQuitNanoTime() + ", getStartNanoTime() = "
                    + mCurrentSessionInfo.getStartNanoTime());
			interval = defaultSessionInterval;
		}
        return interval;
    }

    /**
     * Runs on the single executor thread with a fixed 60 s delay. It persists the session, then
     * the activity, then the page durations. Once the app is no longer in the foreground, it
     * replays a pause for the tracked activity and cancels itself.
     */
    private class RefreshDurationJob extends Job {

        @Override
        protected void runTask() {
            synchronized (mSynObject) {
                if (mQuited) {
                    return;
                }
            }
            updateCurrentSession();
            updateActivityDuration();
            updatePageDuration();
            // Leaving the foreground without an onPause, for example when the screen turns off, is
            // detected here. performPause passes the tracked activity name and the current times
            // to YouJuManager.handleActivityPause before the job stops.
            if (!checkIsForeground()) {
                LogUtils.logd(TAG, LogUtils.getMethodName() + "onRefresh, not in foreground");
                performPause();
                quitRefreshDurationJob();
            }
        }

        /**
         * Stamps the in-memory last-quit time with now before persisting, so that isNewSession and
         * getInterval measure later gaps from this refresh rather than from an older quit.
         */
        private void updateCurrentSession() {
            long currentNanoTime = System.nanoTime();
            String sessionId = null;
            synchronized (mSynObject) {
                if (mCurrentSessionInfo == null) {
                    return;
                }
                sessionId = mCurrentSessionInfo.getSessionId();
                mCurrentSessionInfo.setLastQuitNanoTime(currentNanoTime);
            }
            try {
                // Exceptions are printed and swallowed, so a failure here does not skip the
                // activity and page updates that follow.
                DurationTimeManager.this.updateCurrentSession(sessionId, System.currentTimeMillis(), currentNanoTime);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        private void performPause() {
            CurrentActivityInfo currentActivityInfo = null;
            synchronized (mSynObject) {
                if (mCurrentActivityInfo == null) {
                    return;
                }
                currentActivityInfo = mCurrentActivityInfo;
            }
            try {
                YouJuManager.getInstance().handleActivityPause(currentActivityInfo.getActivityName(),
                        System.currentTimeMillis(), System.nanoTime());
            } catch (NotInitException e) {
                e.printStackTrace();
            }
        }


        /**
         * Reads only the page name under the lock. The outer updatePageDuration checks it again
         * against the current info, so a page that ended or changed in between is skipped.
         */
        private void updatePageDuration() {
            String pageName = "";
            synchronized (mSynObject) {
                if (mCurrentPageInfo == null) {
                    return;
                } else {
                    pageName = mCurrentPageInfo.getCurrentPageName();
                }
            }

            long currentNanoTime = System.nanoTime();

            try {
                DurationTimeManager.this.updatePageDuration(pageName, currentNanoTime);
            } catch (NoCurrentInfoException e) {
                LogUtils.loge(TAG, LogUtils.getMethodName() + e.toString());
            }
        }

        @Override
        protected void releaseResource() {

        }

        /**
         * Outside the foreground nothing is written. When the recorded activity is not the top
         * activity, the stored activity record is removed instead of updated.
         */
        private void updateActivityDuration() {
            String activityName = null;
            synchronized (mSynObject) {
                if (mCurrentActivityInfo == null) {
                    return;
                } else {
                    activityName = mCurrentActivityInfo.getActivityName();
                }
            }
            if (checkIsForeground()) {
                if (!isSameActivityAsTop(activityName)) {
                    LogUtils.loge(TAG, LogUtils.getMethodName() + "not same as top");
                    removeLastActivityRecord(activityName);
                } else {
                    try {
                        DurationTimeManager.this.updateActivityDuration(activityName, System.nanoTime());
                    } catch (NoCurrentInfoException e) {
                        LogUtils.loge(TAG, LogUtils.getMethodName() + e.toString());
                    }
                }
            }
        }

        private boolean isSameActivityAsTop(String activityName) {
            final ActivityManager am = (ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE);
            String topActivityName = getTopActivityName(am);
            // Substring match, so any top class name that contains activityName counts. When the
            // top activity cannot be read the name is "", which matches only an empty
            // activityName.
            return topActivityName.contains(activityName);
        }

        private void removeLastActivityRecord(String activityName) {
            PreferenceOperator.getInstance(mContext).removeLocalActivityRecord();
        }

    }

    /**
     * The activity name works as a guard: if it does not match the current info, the activity
     * changed after the caller read it, and nothing is written. The duration is whole seconds from
     * the activity's start, at least 1.
     */
    public void updateActivityDuration(String activityName, long currentNanoTime) throws NoCurrentInfoException {
        CurrentActivityInfo currentActivityInfo = null;
        synchronized (mSynObject) {
            if (mCurrentActivityInfo == null) {
                throw new NoCurrentInfoException("CurrentActivityInfo is null");
            }
            currentActivityInfo = mCurrentActivityInfo;
        }
        if (!activityName.equals(currentActivityInfo.getActivityName())) {
            LogUtils.loge(TAG, LogUtils.getMethodName() + "activity not same, activity name = " + activityName +
                    " current activity info name = " + currentActivityInfo.getActivityName());
            return;
        }
        int duration = getDuration(currentNanoTime, currentActivityInfo);

        // Updates the stored activity record in place. Without a stored record there is nothing to
        // update.
        ActivityEvent activityEvent = ActivityUtils.getCurrentActivityEvent(mContext);
        if (activityEvent == null) {
            LogUtils.loge(TAG, LogUtils.getMethodName() + "no local activity record");
            return;
        }
        activityEvent.setDuration(duration);
        PreferenceOperator.getInstance(mContext).saveLocalActivityRecord(activityEvent);
        LogUtils.logd(TAG, LogUtils.getMethodName() + " activityName = " + activityName + " duration = " + duration);
    }

    /**
     * Persists the session's running duration, with currentTime (wall clock) as its last quit
     * time, into the stored session event. currentNanoTime only drives the duration.
     */
    public void updateCurrentSession(String sessionId, long currentTime, long currentNanoTime) throws NoCurrentInfoException {
        CurrentSessionInfo currentSessionInfo = null;
        synchronized (mSynObject) {
            if (mCurrentSessionInfo == null) {
                throw new NoCurrentInfoException("CurrentSessionInfo is null");
            }
            currentSessionInfo = mCurrentSessionInfo;
        }
        if (!sessionId.equals(currentSessionInfo.getSessionId())) {
            LogUtils.loge(TAG, LogUtils.getMethodName() + "sessionid not same, session id = " + sessionId +
                    " current session info id = " + currentSessionInfo.getSessionId());
            return;
        }

        int duration = getCurrentDuration(currentSessionInfo, currentNanoTime);

        SessionEvent sessionEvent = SessionUtil.getCurrentSession(mContext);
        if (sessionEvent == null) {
            LogUtils.loge(TAG, LogUtils.getMethodName() + "current session event is null");
            return;
        }
        sessionEvent.setDuration(duration);
        sessionEvent.setLastQuitTime(currentTime);
        PreferenceOperator.getInstance(mContext).saveCurrentSessionInfo(sessionEvent.toSessionEventString());

        LogUtils.logd(TAG, LogUtils.getMethodName() + " lastQuittime = " + currentTime +
                " currentDuration = " + duration + " lastDuration = " + currentSessionInfo.getDuration());
    }

    /**
     * Adds the time since the last resume, or since the start when no resume was set, to the
     * carried-over duration, and a result below 1 becomes 1. Example: 120 s carried over and a
     * resume 45 s ago give 165.
     */
    private int getCurrentDuration(CurrentSessionInfo currentSessionInfo, long currentNanoTime) {
        int currentDuration = currentSessionInfo.getDuration();
        long currentResumeNanoTime = currentSessionInfo.getResumeNanoTime();
        if (currentResumeNanoTime != -1L) {
            currentDuration += Utils.changeNanosecondToSecond(currentNanoTime
                    - currentResumeNanoTime);
        } else {
            currentDuration += Utils.changeNanosecondToSecond(currentNanoTime
                    - currentSessionInfo.getStartNanoTime());
        }
        if (currentDuration < 1) {
            currentDuration = 1;
        }
        return currentDuration;
    }

    /**
     * Writes only when the name matches both the in-memory page and the stored page event. A
     * stored record for another page is left untouched.
     */
    public void updatePageDuration(String pageName, long currentNanoTime) throws NoCurrentInfoException {
        CurrentPageInfo currentPageInfo = null;
        synchronized (mSynObject) {
            if (mCurrentPageInfo == null) {
                throw new NoCurrentInfoException("CurrentPageInfo is null");
            }
            currentPageInfo = mCurrentPageInfo;
        }
        if (!pageName.equals(currentPageInfo.getCurrentPageName())) {
            LogUtils.loge(TAG, LogUtils.getMethodName() + "page not same, page name = " + pageName +
                    " current page info name = " + currentPageInfo.getCurrentPageName());
            return;
        }

        PageEvent pageEvent = PageEventUtils.getCurrentPageEvent(mContext);
        if (pageEvent == null) {
            LogUtils.loge(TAG, LogUtils.getMethodName() + "no page in local");
            return;
        }
        if (!pageEvent.getPageName().equals(pageName)) {
            LogUtils.loge(TAG, LogUtils.getMethodName() + "page not same, page name = " + pageName +
                    " local page = " + pageEvent.getPageName());
            return;
        }
        int duration = getDuration(currentNanoTime, currentPageInfo);
        pageEvent.setDuration(duration);
        PreferenceOperator.getInstance(mContext).saveCurrentPageInfo(pageEvent.toPageEventString());
        LogUtils.loge(TAG, LogUtils.getMethodName() + " pageName = " + pageName + " duration = " + duration);
    }

    /**
     * Whole seconds since the info's start, never below 1. Shared by the activity and page
     * durations.
     */
    private int getDuration(long currentNanoTime, BaseInfo baseInfo) {
        int duration = Utils.changeNanosecondToSecond(currentNanoTime
                - baseInfo.getStartNanoTime());
        if (duration < 1) {
            duration = 1;
        }
        return duration;
    }

    /**
     * Any exception from the system services is reported as not foreground. That blocks scheduling
     * and stops a running refresh job on its next run.
     */
    private boolean checkIsForeground() {
        try {
            final ActivityManager am = (ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE);
            // From Lollipop onward the top running process is checked instead of the running
            // tasks.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                return checkForegroundL(am);
            } else {
                return checkForeground(am);
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Pre-Lollipop path: the top task's activity must belong to this package.
     */
    private boolean checkForeground(ActivityManager am) {
        if (isScreenOff()) {
            return false;
        }
        String topPackageName = getTopPackageName(am);
        if (mPackageNameString.equals(topPackageName)) {
            return true;
        }
        return false;
    }

    /**
     * Foreground means the first entry of getRunningAppProcesses is this package's process with
     * foreground importance. A null or empty list throws here, and checkIsForeground catches it.
     */
    private boolean checkForegroundL(ActivityManager am) {
        if (isScreenOff()) {
            return false;
        }
        List<ActivityManager.RunningAppProcessInfo> runningAppProcessInfos = am.getRunningAppProcesses();
        ActivityManager.RunningAppProcessInfo topAppProcessInfo = runningAppProcessInfos.get(0);
        String topAppPackageName = topAppProcessInfo.processName;
        if (mPackageNameString.equals(topAppPackageName) && topAppProcessInfo.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
            return true;
        }
        return false;
    }

    /**
     * A screen that is off makes both foreground checks fail before any task or process lookup.
     */
    private boolean isScreenOff() {
        PowerManager powerManager = (PowerManager) mContext.getSystemService(Context.POWER_SERVICE);
        if (powerManager.isScreenOn()) {
            return false;
        }
        return true;
    }

    /**
     * A null top activity makes getPackageName throw. The exception is caught and "" is returned,
     * which never equals a package name.
     */
    private String getTopPackageName(ActivityManager am) {
        try {
            ComponentName topActivity = getTopActivity(am);
            return topActivity.getPackageName();
        } catch (Exception e) {
            LogUtils.loge(TAG, LogUtils.getMethodName() + e.toString());
            return "";
        }
    }

    /**
     * Asks for the first running task only. Returns null when the list is null or empty, or when
     * the call throws.
     */
    private ComponentName getTopActivity(ActivityManager am) {
        try {
            List<ActivityManager.RunningTaskInfo> tasks = am.getRunningTasks(1);
            if (tasks != null && !tasks.isEmpty()) {
                return tasks.get(0).topActivity;
            }
            LogUtils.logd(TAG, LogUtils.getMethodName() + "tasks is null");
        } catch (Exception e) {
            LogUtils.loge(TAG, LogUtils.getMethodName() + e.toString());
        }
        return null;
    }

    /**
     * Same null handling as getTopPackageName: returns "" when no top activity is available.
     */
    private String getTopActivityName(ActivityManager am) {
        try {
            ComponentName topActivity = getTopActivity(am);
            return topActivity.getClassName();
        } catch (Exception e) {
            LogUtils.loge(TAG, LogUtils.getMethodName() + e.toString());
            return "";
        }
    }
}
