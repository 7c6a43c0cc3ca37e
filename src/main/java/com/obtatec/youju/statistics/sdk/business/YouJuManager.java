/*
 * Turns activity lifecycle calls, custom events, page marks and errors into stored statistics.
 * Resume continues the stored session or starts a new one, then marks the activity as current and
 * saves its record. Pause closes the durations, moves that record from preferences into the
 * provider and clears the current name. Events, pages and errors are handed to job objects built
 * from the context and the captured times. State lives in PreferenceOperator and
 * DurationTimeManager, and init must run before getInstance, which otherwise throws
 * NotInitException.
 */
package com.obtatec.youju.statistics.sdk.business;

import android.app.Activity;
import android.content.Context;

import com.obtatec.youju.statistics.sdk.business.events.ActivityEvent;
import com.obtatec.youju.statistics.sdk.business.events.RawAppEvent;
import com.obtatec.youju.statistics.sdk.business.events.SessionEvent;
import com.obtatec.youju.statistics.sdk.business.job.HandleAppEventJob;
import com.obtatec.youju.statistics.sdk.business.job.HandleErrorJob;
import com.obtatec.youju.statistics.sdk.business.job.HandlePageEndJob;
import com.obtatec.youju.statistics.sdk.business.job.HandlePageStartJob;
import com.obtatec.youju.statistics.sdk.exception.NoCurrentInfoException;
import com.obtatec.youju.statistics.sdk.exception.NotInitException;
import com.obtatec.youju.statistics.sdk.util.ActivityUtils;
import com.obtatec.youju.statistics.sdk.util.LogUtils;
import com.obtatec.youju.statistics.sdk.util.SessionUtil;
import com.obtatec.youju.statistics.sdk.util.Utils;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The SDK's entry point. Each public call takes the time on the caller's thread and runs its work
 * on one single-thread executor, in call order.
 */
public class YouJuManager {

    private static final String TAG = YouJuManager.class.getSimpleName();

    private static volatile YouJuManager sInstance = null;

    private Context mContext;

    /**
     * One worker thread runs the queued jobs one after another in submission order, so their
     * read-modify-write steps on stored session and activity state never interleave.
     */
    private ExecutorService mExecutorService = Executors.newSingleThreadExecutor();

    /**
     * Volatile because it is set from the app's threads and read on the worker thread in
     * handleActivityResume.
     */
    private volatile boolean mUserImprovementDisabled = false;

    /**
     * Written on the worker thread and read by getCurrentActivityName from any thread, hence
     * volatile.
     */
    private volatile String mCurrentActivityName = null;

    private YouJuManager(Context context) {
        mContext = context;
    }

    public synchronized static void init(Context context) {
        if (sInstance == null) {
            // Keeping the application context rather than the given one avoids the singleton
            // holding an Activity for its whole lifetime.
            sInstance = new YouJuManager(context.getApplicationContext());
        }
    }

    public static YouJuManager getInstance() throws NotInitException {
        if (sInstance == null) {
            throw new NotInitException("YouJuManager is not initialised, call init first");
        }
        return sInstance;
    }

    public void onResume(Activity activity) {
        // The name and both clocks are read here, on the caller's thread, so a queue delay doesn't
        // shift the recorded times. currentTimeMillis gives the stored occur time, and the
        // nanoTime reading is what DurationTimeManager works with.
        final String activityName = activity.getClass().getName();
        final long time = System.currentTimeMillis();
        final long nanoTime = System.nanoTime();
        mExecutorService.execute(new Runnable() {
            @Override
            public void run() {
                handleActivityResume(activityName, time, nanoTime);
            }
        });
    }

    public void onPause(Activity activity) {
        // Times are captured before queueing for the same reason as in onResume.
        final String activityName = activity.getClass().getName();
        final long time = System.currentTimeMillis();
        final long nanoTime = System.nanoTime();
        mExecutorService.execute(new Runnable() {
            @Override
            public void run() {
                handleActivityPause(activityName, time, nanoTime);
            }
        });
    }

    public void onEvent(String eventId, String label) {
        long time = System.currentTimeMillis();
        long nanoTime = System.nanoTime();
        // The raw event is stamped with the wall-clock time now, and the monotonic reading is
        // passed to the job separately.
        mExecutorService.execute(new HandleAppEventJob(mContext, new RawAppEvent(eventId, label, time), nanoTime));
    }

    public void onPageStart(String pageName) {
        long time = System.currentTimeMillis();
        long nanoTime = System.nanoTime();
        mExecutorService.execute(new HandlePageStartJob(mContext, pageName, time, nanoTime));
    }

    public void onPageEnd(String pageName) {
        long time = System.currentTimeMillis();
        long nanoTime = System.nanoTime();
        mExecutorService.execute(new HandlePageEndJob(mContext, pageName, time, nanoTime));
    }

    public void onError(Throwable throwable) {
        long time = System.currentTimeMillis();
        // Errors take only a wall-clock time; no nanoTime reading is passed on.
        mExecutorService.execute(new HandleErrorJob(mContext, throwable, time));
    }

    public void setUserImprovementDisabled(boolean disabled) {
        mUserImprovementDisabled = disabled;
    }

    public boolean isUserImprovementDisabled() {
        return mUserImprovementDisabled;
    }

    /**
     * The resumed activity, null after its pause.
     */
    public String getCurrentActivityName() {
        return mCurrentActivityName;
    }

    /**
     * Continues the current session or starts a new one, then starts the activity's record.
     */
    public void handleActivityResume(String activityName, long time, long nanoTime) {
        // When disabled, the resume is dropped entirely: no current name, session or activity
        // record is written.
        if (isUserImprovementDisabled()) {
            return;
        }
        mCurrentActivityName = activityName;
        PreferenceOperator preferenceOperator = PreferenceOperator.getInstance(mContext);
        // The name is also persisted so that PageEventUtils.getCurrentActivityName can read it
        // from preferences.
        preferenceOperator.setLastActivityName(activityName);

        DurationTimeManager durationTimeManager = DurationTimeManager.getInstance(mContext);
        SessionEvent sessionEvent = SessionUtil.getCurrentSession(mContext);
        // A new session starts when none is stored, or when isNewSession says so. Its threshold is
        // getDefaultIntervalInSecond() * 1000 = 30 * 1000 = 30000 ms, and it also returns true
        // when the manager has no session info.
        if (sessionEvent == null || isNewSession(durationTimeManager, nanoTime)) {
            // The interval argument is evaluated before createNewSessionEvent overwrites the
            // stored session. Any fallback inside getInterval therefore still reads the previous
            // session's last quit time.
            sessionEvent = SessionUtil.createNewSessionEvent(mContext, time,
                    SessionUtil.getInterval(mContext, time, false));
            // The provider row is written at the session's start, so it carries duration 0.
            sessionEvent.insertToProvider(mContext);
            durationTimeManager.onNewSession(sessionEvent.getSessionId(), nanoTime, true);
        } else {
            // A continued session hands the manager its id and its stored duration, which
            // SessionEvent keeps in seconds.
            durationTimeManager.onSessionContinue(sessionEvent.getSessionId(), nanoTime, sessionEvent.getDuration());
        }
        durationTimeManager.onResume(activityName, nanoTime);
        // The record carries the chosen session's id and keeps duration 0. It stays in preferences
        // until a pause moves it to the provider.
        preferenceOperator.saveLocalActivityRecord(new ActivityEvent(activityName, sessionEvent.getSessionId(), time));
    }

    /**
     * Maps the manager's NoCurrentInfoException to true, so a manager without session state leads
     * to a new session.
     */
    private boolean isNewSession(DurationTimeManager durationTimeManager, long nanoTime) {
        try {
            return durationTimeManager.isNewSession(nanoTime, Utils.getDefaultIntervalInSecond() * 1000);
        } catch (NoCurrentInfoException e) {
            LogUtils.logd(TAG, LogUtils.getMethodName() + e.toString());
            return true;
        }
    }

    /**
     * Saves the activity's and the session's durations, stores the activity record and clears the
     * resumed activity. Also called by the duration refresh job when the app leaves the
     * foreground.
     */
    public void handleActivityPause(String activityName, long time, long nanoTime) {
        DurationTimeManager durationTimeManager = DurationTimeManager.getInstance(mContext);
        try {
            // Both updates share one try block, so if the activity update throws, the session
            // update is skipped too.
            durationTimeManager.updateActivityDuration(activityName, nanoTime);
            durationTimeManager.updateCurrentSession(SessionUtil.getCurrentSession(mContext).getSessionId(),
                    time, nanoTime);
        } catch (NoCurrentInfoException e) {
            LogUtils.loge(TAG, LogUtils.getMethodName() + e.toString());
        }
        PreferenceOperator preferenceOperator = PreferenceOperator.getInstance(mContext);
        ActivityEvent activityEvent = ActivityUtils.getCurrentActivityEvent(mContext);
        // The record is null when no resume stored one, for example while improvement was
        // disabled, or when the stored string didn't parse; then nothing is inserted.
        if (activityEvent != null) {
            activityEvent.insertToProvider(mContext);
            // Removing the record after inserting it means a second pause can't store the same
            // record again.
            preferenceOperator.removeLocalActivityRecord();
        }
        // These calls run whether or not the updates above threw NoCurrentInfoException.
        durationTimeManager.onPause(nanoTime);
        durationTimeManager.onQuit();
        mCurrentActivityName = null;
        // Passing null removes the stored name, so PageEventUtils.getCurrentActivityName returns
        // null until the next resume.
        preferenceOperator.setLastActivityName(null);
    }
}
