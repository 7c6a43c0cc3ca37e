/*
 * Tests page rows. HandlePageStartJob saves the current page in the preferences only while a
 * session and a resumed activity exist. HandlePageEndJob turns it into a page row only when the
 * name and the activity still match. The first test goes through the manager's public calls and
 * waits for its executor. The others run the jobs directly with chosen times and drive the
 * activity state through the resume and pause handlers.
 */
package com.obtatec.youju.statistics.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.ContentValues;

import com.obtatec.youju.statistics.sdk.business.PreferenceOperator;
import com.obtatec.youju.statistics.sdk.business.job.HandlePageEndJob;
import com.obtatec.youju.statistics.sdk.business.job.HandlePageStartJob;

import org.junit.Test;
import org.robolectric.Robolectric;

public class PageTest extends StatisticsTestCase {

    private static final String MAIN = "com.example.MainActivity";

    @Test
    public void pageStartedAndEndedIsStored() throws Exception {
        // The activity is built without create(); only its class name, android.app.Activity, is
        // recorded with the page.
        Activity activity = Robolectric.buildActivity(Activity.class).get();
        mManager.onResume(activity);
        long before = System.currentTimeMillis();
        // The time bounds surround onPageStart, so occur_time is the page's start time taken at
        // the call.
        mManager.onPageStart("home");
        long after = System.currentTimeMillis();
        mManager.onPageEnd("home");
        waitForJobs();

        ContentValues page = rows("page").get(0);
        assertEquals(rows("session").get(0).getAsString("session_id"), page.getAsString("session_id"));
        assertEquals(Activity.class.getName(), page.getAsString("activity_name"));
        assertEquals("home", page.getAsString("page_name"));
        assertTrue(before <= page.getAsLong("occur_time") && page.getAsLong("occur_time") <= after);
        // The end follows the start almost at once, yet the stored duration is at least 1.
        assertTrue(page.getAsInteger("duration") >= 1);
    }

    @Test
    public void pageEndWithAnotherNameOrAfterTheActivityChangedStoresNothing() {
        long time = System.currentTimeMillis();
        long nanoTime = System.nanoTime();
        mManager.handleActivityResume(MAIN, time, nanoTime);
        new HandlePageStartJob(mContext, "home", time, nanoTime).run();
        // The end names "other" while "home" was started, so no row is written.
        new HandlePageEndJob(mContext, "other", time + 2000, nanoTime + 2 * SECOND).run();
        assertEquals(0, rows("page").size());

        new HandlePageStartJob(mContext, "home", time + 3000, nanoTime + 3 * SECOND).run();
        // A pause and the resume of another activity come between start and end, so ending "home"
        // under the new activity also writes nothing.
        mManager.handleActivityPause(MAIN, time + 4000, nanoTime + 4 * SECOND);
        mManager.handleActivityResume("com.example.OtherActivity", time + 5000, nanoTime + 5 * SECOND);
        new HandlePageEndJob(mContext, "home", time + 6000, nanoTime + 6 * SECOND).run();
        assertEquals(0, rows("page").size());
    }

    @Test
    public void pageStartWithoutSessionOrActivityDoesNothing() {
        long time = System.currentTimeMillis();
        long nanoTime = System.nanoTime();
        new HandlePageStartJob(mContext, "home", time, nanoTime).run();
        // Without a session or a resumed activity, the start leaves no current page in the
        // preferences.
        assertNull(PreferenceOperator.getInstance(mContext).getCurrentPageInfo());

        mManager.handleActivityResume(MAIN, time, nanoTime);
        mManager.handleActivityPause(MAIN, time + 1000, nanoTime + SECOND);
        // After the pause a session exists but no activity is resumed, and the start is still
        // ignored.
        new HandlePageStartJob(mContext, "home", time + 2000, nanoTime + 2 * SECOND).run();
        assertNull(PreferenceOperator.getInstance(mContext).getCurrentPageInfo());
    }
}
