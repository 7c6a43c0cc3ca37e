/*
 * Records a custom app event. It converts the raw event, drops reserved event ids, attaches the
 * event to the current session or to a new one, and inserts it through its provider. runTask fixes
 * the order: the session lookup fills mCurrentSessionEvent, the expiry check reads it, and only
 * then is the event's session id set. A new session starts when none exists or the current one is
 * judged expired. Its start time goes to preferences, and DurationTimeManager is told of it with
 * the nanosecond time given to the constructor.
 */
package com.obtatec.youju.statistics.sdk.business.job;

import android.content.Context;

import com.obtatec.youju.statistics.sdk.business.DurationTimeManager;
import com.obtatec.youju.statistics.sdk.business.PreferenceOperator;
import com.obtatec.youju.statistics.sdk.business.YouJuManager;
import com.obtatec.youju.statistics.sdk.business.events.AppEvent;
import com.obtatec.youju.statistics.sdk.business.events.RawAppEvent;
import com.obtatec.youju.statistics.sdk.business.events.SessionEvent;
import com.obtatec.youju.statistics.sdk.exception.NoCurrentInfoException;
import com.obtatec.youju.statistics.sdk.exception.NotInitException;
import com.obtatec.youju.statistics.sdk.util.LogUtils;
import com.obtatec.youju.statistics.sdk.util.SessionUtil;
import com.obtatec.youju.statistics.sdk.util.Utils;

public class HandleAppEventJob extends Job {

    private static final String TAG = null;

    private Context mContext;

    private PreferenceOperator mPreferenceOperator;

    private RawAppEvent mRawAppEvent;

    private SessionEvent mCurrentSessionEvent;

    private AppEvent mAppEvent;

    private boolean mHasSession = true;

    private boolean mSessionExpired = false;

    private long mCurrentNanoTime;

    public HandleAppEventJob(Context context, RawAppEvent rawAppEvent, long nanoTime) {
        mContext = context;
        mRawAppEvent = rawAppEvent;
        mCurrentNanoTime = nanoTime;
        // The expiry check hands mCurrentNanoTime to DurationTimeManager. The other steps read the
        // time from the converted AppEvent.
    }

    @Override
    protected void runTask() {
        try {
            // Stops before anything is stored when the user-improvement switch is off, or when the
            // manager isn't initialised and throws NotInitException.
            if(YouJuManager.getInstance().isUserImprovementDisabled())
                return;
        } catch (NotInitException e) {
            return;
        }
        // Must run before isErrorAppId, which reads the converted event's id.
        initAppEvent();

        if (isErrorAppId()) {
            return;
        }

        mPreferenceOperator = PreferenceOperator.getInstance(mContext);

        // Besides returning whether a session exists, this stores it in mCurrentSessionEvent,
        // whose occur time the fallback branch of isSessionExpired reads.
        mHasSession = getCurrentSession();
        if (mHasSession) {
            mSessionExpired = isSessionExpired();
        }
        // After this block mCurrentSessionEvent is set on every path, which the session id update
        // below depends on.
        if (!mHasSession || mSessionExpired) {
            mCurrentSessionEvent = createNewSession();
            saveSessionStartTime();
        }
        updateEventSessionId(mCurrentSessionEvent.getSessionId());
        saveEvent();
    }


    private boolean isErrorAppId() {
        // Both reserved ids are rejected with an info log, and the event is never inserted.
        if (("YouJuAppList".equals(mAppEvent.getEventId()))
                || ("newPage".equals(mAppEvent.getEventId()))
        ) {
            LogUtils.logi("YouJuAgent", "can nou use event id like YouJuAppList");
            return true;
        }
        return false;
    }

    @Override
    protected void releaseResource() {
    }


    private void saveSessionStartTime() {
        PreferenceOperator.getInstance(mContext).setLastEventSessionStartTime(mAppEvent.getOccurTime());
    }

    private boolean getCurrentSession() {
        mCurrentSessionEvent = SessionUtil.getCurrentSession(mContext);
        if (mCurrentSessionEvent == null) {
            return false;
        }
        return true;
    }

    private void initAppEvent() {
        mAppEvent = mRawAppEvent.toAppEvent();
    }

    private SessionEvent createNewSession() {
        // The session starts at the event's occur time, with an interval worked out by
        // SessionUtil.getInterval from that same time.
        SessionEvent sessionEvent = SessionUtil.createNewSessionEvent(mContext, mAppEvent.getOccurTime(),
                SessionUtil.getInterval(mContext, mAppEvent.getOccurTime(), true));
        // The session row is inserted before DurationTimeManager hears of the new session id.
        sessionEvent.insertToProvider(mContext);
        DurationTimeManager.getInstance(mContext).onNewSession(sessionEvent.getSessionId(), mCurrentNanoTime, false);
        return sessionEvent;
    }


    private void updateEventSessionId(String sessionId) {
        mAppEvent.setSessionId(sessionId);
    }

    private void saveEvent() {
        mAppEvent.insertToProvider(mContext);
    }

    private boolean isSessionExpired() {
        if (hasCallOnresumeMethod()) { // an activity name is recorded, so the session is kept
            return false;
        }

        try {
            // DurationTimeManager judges expiry from the nanosecond time. When it has no duration
            // info, it throws NoCurrentInfoException and the date rules below decide instead.
            return DurationTimeManager.getInstance(mContext).isNewSessionWhenEvent(mCurrentNanoTime);
        } catch (NoCurrentInfoException e) {
            // no duration info: decide by the session start time
            LogUtils.logd(TAG, LogUtils.getMethodName() + "event " + e.toString());
            long sessionStartTime = mCurrentSessionEvent.getOccurTime();
            // An event older than its session's start counts as expired. For example, a session
            // started at 1000 and an event at 900 open a new session.
            if (mAppEvent.getOccurTime() < sessionStartTime) {
                LogUtils.logd(TAG, LogUtils.getMethodName() + "session Expired "
                                + "session start time = " + sessionStartTime
                                + ", current time = " + mAppEvent.getOccurTime()
                );
                return true;
            }
            // Otherwise the session survives only while its start falls on today's date, so the
            // first event on a new day opens a new session.
            if (Utils.isDateToday(sessionStartTime)) {
                return false;
            } else {
                LogUtils.logd(TAG, LogUtils.getMethodName() + "session Expired "
                                + "session start time = " + sessionStartTime
                );
                return true;
            }
        }
    }

    private boolean hasCallOnresumeMethod() {
        // Any name that Utils.isStringNotNull accepts counts as a recorded activity.
        if (Utils.isStringNotNull(mPreferenceOperator.getLastActivityName())) {
            return true;
        } else {
            return false;
        }
    }
}
