/*
 * Tests how HandleAppEventJob decides which session an event row joins. It covers the session of a
 * resumed activity, a new session when none exists, and a new one after a long gap without
 * activity or when the saved session began a day earlier. Reserved ids store nothing at all. Each
 * test sets up session state through the manager's resume and pause handlers or SessionUtil. It
 * then runs the job synchronously on the test thread with explicit wall-clock and monotonic times,
 * and reads the rows back through the provider.
 */
package com.obtatec.youju.statistics.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import com.obtatec.youju.statistics.sdk.business.events.RawAppEvent;
import com.obtatec.youju.statistics.sdk.business.job.HandleAppEventJob;
import com.obtatec.youju.statistics.sdk.util.SessionUtil;

import org.junit.Test;

public class AppEventTest extends StatisticsTestCase {

    private static final String MAIN = "com.example.MainActivity";

    /**
     * One hour in nanoseconds, for offsets to the monotonic time. SECOND is a long, so 3600 *
     * SECOND is computed in long arithmetic (3.6e12) without overflow.
     */
    private static final long HOUR = 3600 * SECOND;

    private void runEvent(String eventId, long time, long nanoTime) {
        // Calling run() directly skips the manager's executor, so the rows exist when this
        // returns. The nano time is passed apart from the wall-clock time, which lets a test move
        // one clock without the other.
        new HandleAppEventJob(mContext, new RawAppEvent(eventId, "label", time), nanoTime).run();
    }

    private String lastEventSessionId() {
        // Rows come sorted by _id, so the last one is the most recently inserted event.
        return rows("event").get(rows("event").size() - 1).getAsString("session_id");
    }

    @Test
    public void eventInAResumedActivityTakesItsSession() {
        long time = System.currentTimeMillis();
        long nanoTime = System.nanoTime();
        mManager.handleActivityResume(MAIN, time, nanoTime);
        // One second after the resume on both clocks, while the activity is still in the
        // foreground.
        runEvent("click", time + 1000, nanoTime + SECOND);

        assertEquals(1, rows("session").size());
        assertEquals("click", rows("event").get(0).getAsString("event_id"));
        assertEquals(rows("session").get(0).getAsString("session_id"), lastEventSessionId());
    }

    @Test
    public void eventWithoutSessionStartsOne() {
        long time = System.currentTimeMillis();
        runEvent("click", time, System.nanoTime());

        assertEquals(1, rows("session").size());
        assertEquals(rows("session").get(0).getAsString("session_id"), lastEventSessionId());
        // The event's wall-clock time is saved as the start time of the session it opened; -1
        // would mean the key was never written.
        assertEquals(time, mContext.getSharedPreferences("youju_statistics", 0)
                .getLong("last_event_session_start_time", -1));
    }

    @Test
    public void eventWithNoActivityExpiresASessionOfADay() {
        long time = System.currentTimeMillis();
        long nanoTime = System.nanoTime();
        mManager.handleActivityResume(MAIN, time, nanoTime);
        mManager.handleActivityPause(MAIN, time + 1000, nanoTime + SECOND);

        // The wall clock moves 2 s, but the monotonic clock moves an hour past the pause, and the
        // session is still kept.
        runEvent("click", time + 2000, nanoTime + HOUR);
        assertEquals(1, rows("session").size());

        // 25 hours on the monotonic clock, against only 3 s on the wall clock, starts a second
        // session, so the gap is measured on the nano time.
        runEvent("click", time + 3000, nanoTime + 25 * HOUR);
        assertEquals(2, rows("session").size());
        assertEquals(rows("session").get(1).getAsString("session_id"), lastEventSessionId());
    }

    @Test
    public void withoutDurationInfoASessionFromBeforeTodayIsReplaced() {
        long time = System.currentTimeMillis();
        // Creates a current session whose start is exactly one day before now, with 0 as the last
        // argument.
        String oldSessionId = SessionUtil.createNewSessionEvent(mContext, time - 24 * 3600 * 1000L, 0).getSessionId();
        runEvent("click", time, System.nanoTime());

        assertEquals(1, rows("session").size());
        assertNotEquals(oldSessionId, lastEventSessionId());
    }

    @Test
    public void reservedIdsStoreNothing() {
        runEvent("YouJuAppList", System.currentTimeMillis(), System.nanoTime());
        runEvent("newPage", System.currentTimeMillis(), System.nanoTime());

        // The session table stays empty too, so these ids are dropped before any session is
        // started.
        assertEquals(0, rows("event").size());
        assertEquals(0, rows("session").size());
    }
}
