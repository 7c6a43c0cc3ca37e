/*
 * Tests the session rules kept by the manager's resume and pause handlers and by the
 * DurationTimeManager refresh job. Durations are stored in whole seconds from the nano times. A
 * break of 10 s keeps the session, while one of 40 s starts a new one with the break as its
 * interval. A repeated resume without a pause is checked at 20 s and at 65 s after the first. The
 * last test runs the private refresh job by reflection. With the screen on, it updates the
 * session, activity and page durations without storing; with the screen off, it stores the
 * activity row and stops itself.
 */
package com.obtatec.youju.statistics.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.ContentValues;
import android.os.PowerManager;

import com.obtatec.youju.statistics.sdk.business.DurationTimeManager;
import com.obtatec.youju.statistics.sdk.business.PreferenceOperator;
import com.obtatec.youju.statistics.sdk.business.job.HandlePageStartJob;
import com.obtatec.youju.statistics.sdk.util.ActivityUtils;
import com.obtatec.youju.statistics.sdk.util.SessionUtil;

import org.json.JSONObject;
import org.junit.Test;

import java.lang.reflect.Constructor;
import java.util.Collections;

public class SessionTest extends StatisticsTestCase {

    private static final String MAIN = "com.example.MainActivity";

    @Test
    public void pauseStoresTheActivityAndAShortBreakContinuesTheSession() {
        long time = System.currentTimeMillis();
        long nanoTime = System.nanoTime();
        mManager.handleActivityResume(MAIN, time, nanoTime);
        mManager.handleActivityPause(MAIN, time + 5000, nanoTime + 5 * SECOND);

        assertEquals(1, rows("session").size());
        ContentValues activity = rows("activity").get(0);
        // Five seconds of nano time between resume and pause give a stored duration of 5.
        assertEquals(5, (int) activity.getAsInteger("duration"));
        assertEquals(rows("session").get(0).getAsString("session_id"), activity.getAsString("session_id"));
        assertEquals(5, SessionUtil.getCurrentSession(mContext).getDuration());

        // The resume comes 10 s after the pause, and the session row count stays 1.
        mManager.handleActivityResume(MAIN, time + 15000, nanoTime + 15 * SECOND);
        mManager.handleActivityPause(MAIN, time + 18000, nanoTime + 18 * SECOND);
        assertEquals(1, rows("session").size());
        // The session duration adds the second stay: 5 + (18 - 15) = 8.
        assertEquals(8, SessionUtil.getCurrentSession(mContext).getDuration());
    }

    @Test
    public void aLongBreakStartsANewSessionWithItsInterval() {
        // The interval of a resume is measured against System.nanoTime(), so the pause is 40 s ago.
        long time = System.currentTimeMillis();
        // This resume is 45 s before now on both clocks, so the pause 5 s later lies 40 s in the
        // past.
        mManager.handleActivityResume(MAIN, time - 45000, System.nanoTime() - 45 * SECOND);
        long nanoTime = System.nanoTime();
        mManager.handleActivityPause(MAIN, time - 40000, nanoTime - 40 * SECOND);
        mManager.handleActivityResume(MAIN, time, nanoTime);

        assertEquals(2, rows("session").size());
        // The interval is the break in seconds: a pause at now - 40 s and a resume at now give 40.
        assertEquals(40, (long) rows("session").get(1).getAsLong("interval"));
        assertEquals(SessionUtil.getCurrentSession(mContext).getSessionId(),
                rows("session").get(1).getAsString("session_id"));
    }

    @Test
    public void aResumeWithoutPauseKeepsTheSessionWithinHalfAMinute() {
        long time = System.currentTimeMillis();
        long nanoTime = System.nanoTime();
        mManager.handleActivityResume(MAIN, time, nanoTime);
        // A second resume 20 s later, with no pause in between, keeps the session.
        mManager.handleActivityResume(MAIN, time + 20000, nanoTime + 20 * SECOND);
        assertEquals(1, rows("session").size());

        // 65 s after the first resume, and 45 s after the second, a new session row appears.
        mManager.handleActivityResume(MAIN, time + 65000, nanoTime + 65 * SECOND);
        assertEquals(2, rows("session").size());
    }

    @Test
    public void refreshUpdatesDurationsInForegroundAndPausesInBackground() throws Exception {
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.topActivity = new ComponentName(mContext.getPackageName(), MAIN);
        // Robolectric's ActivityManager reports a task whose top activity is MAIN in this package,
        // so the app looks to be in the foreground.
        shadowOf(mContext.getSystemService(ActivityManager.class)).setTasks(Collections.singletonList(task));
        long time = System.currentTimeMillis() - 120000;
        // Both clocks start 120 s back, so a refresh now measures 120 s for the session, the
        // activity and the page.
        long nanoTime = System.nanoTime() - 120 * SECOND;
        mManager.handleActivityResume(MAIN, time, nanoTime);
        new HandlePageStartJob(mContext, "home", time, nanoTime).run();
        DurationTimeManager durationTimeManager = DurationTimeManager.getInstance(mContext);
        // The resume alone has scheduled the refresh job.
        assertTrue(durationTimeManager.hasStartedRefreshJob());

        // RefreshDurationJob is a private inner class taking its DurationTimeManager. Building one
        // by reflection runs a single refresh synchronously instead of waiting for the schedule.
        Constructor<?> refreshJob = Class.forName(DurationTimeManager.class.getName() + "$RefreshDurationJob")
                .getDeclaredConstructor(DurationTimeManager.class);
        refreshJob.setAccessible(true);
        ((Runnable) refreshJob.newInstance(durationTimeManager)).run();
        assertEquals(120, SessionUtil.getCurrentSession(mContext).getDuration());
        assertEquals(120, new JSONObject(ActivityUtils.getCurrentActivityEvent(mContext).toActivityEventString())
                .getInt("duration"));
        assertEquals(120, new JSONObject(PreferenceOperator.getInstance(mContext).getCurrentPageInfo())
                .getInt("duration"));
        // While in the foreground, the refresh only updates the saved durations; no activity row
        // is written.
        assertEquals(0, rows("activity").size());

        // With the screen not interactive, the next refresh acts as a pause: it stores the
        // activity row, clears the current activity and stops the refresh job.
        shadowOf(mContext.getSystemService(PowerManager.class)).setIsInteractive(false);
        ((Runnable) refreshJob.newInstance(durationTimeManager)).run();
        assertEquals(1, rows("activity").size());
        assertNull(mManager.getCurrentActivityName());
        assertFalse(durationTimeManager.hasStartedRefreshJob());
    }
}
