/*
 * Tests YouJuManager's public calls together. One pass of resume, event, page start and end, error
 * and pause stores a single session, with the event, page and activity rows joined to it and occur
 * times in call order. It also checks that jobs run directly store nothing once the manager's
 * instance is cleared. With user improvement disabled, the same calls store nothing. Each test
 * relies on StatisticsTestCase for fresh singletons and waits on the executor before reading rows.
 */
package com.obtatec.youju.statistics.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.ContentValues;

import com.obtatec.youju.statistics.sdk.business.YouJuManager;
import com.obtatec.youju.statistics.sdk.business.events.RawAppEvent;
import com.obtatec.youju.statistics.sdk.business.job.HandleAppEventJob;
import com.obtatec.youju.statistics.sdk.business.job.HandleErrorJob;
import com.obtatec.youju.statistics.sdk.exception.NotInitException;

import org.junit.Test;
import org.robolectric.Robolectric;

public class YouJuManagerTest extends StatisticsTestCase {

    @Test
    public void publicCallsStoreTheirRowsInOneSession() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).get();
        mManager.onResume(activity);
        mManager.onEvent("click", "ok");
        mManager.onPageStart("home");
        mManager.onPageEnd("home");
        mManager.onError(new IllegalStateException("boom"));
        mManager.onPause(activity);
        // All the calls above only queue work; rows are read after the queue has drained.
        waitForJobs();

        String sessionId = rows("session").get(0).getAsString("session_id");
        assertEquals(1, rows("session").size());
        for (String table : new String[] {"event", "page", "activity"}) {
            assertEquals(table, 1, rows(table).size());
            // The table name is the assertion message, so a failure shows which table differs.
            assertEquals(table, sessionId, rows(table).get(0).getAsString("session_id"));
        }
        assertEquals(1, rows("error_report").size());
        ContentValues event = rows("event").get(0);
        ContentValues page = rows("page").get(0);
        // Occur times follow call order: the event no later than the page, and the page no later
        // than the error.
        assertTrue(event.getAsLong("occur_time") <= page.getAsLong("occur_time"));
        assertTrue(page.getAsLong("occur_time") <= rows("error_report").get(0).getAsLong("occur_time"));
        // After the pause, no current activity remains.
        assertEquals(null, mManager.getCurrentActivityName());
    }

    @Test
    public void beforeInitNothingIsStored() throws Exception {
        // setUp already ran init; clearing the instance again returns the manager to its state
        // before init.
        reset(YouJuManager.class);
        assertThrows(NotInitException.class, YouJuManager::getInstance);

        // Even when run directly with a context, the jobs store nothing while the manager is not
        // initialised.
        new HandleAppEventJob(mContext, new RawAppEvent("click", "ok", System.currentTimeMillis()),
                System.nanoTime()).run();
        new HandleErrorJob(mContext, new IllegalStateException("boom"), System.currentTimeMillis()).run();
        assertEquals(0, rows("session").size());
        assertEquals(0, rows("event").size());
        assertEquals(0, rows("error_report").size());
    }

    @Test
    public void disabledUserImprovementStoresNothing() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).get();
        // Disabled before the resume, so not even the session row is written.
        mManager.setUserImprovementDisabled(true);
        mManager.onResume(activity);
        mManager.onEvent("click", "ok");
        mManager.onError(new IllegalStateException("boom"));
        mManager.onPause(activity);
        waitForJobs();

        assertEquals(0, rows("session").size());
        assertEquals(0, rows("event").size());
        assertEquals(0, rows("error_report").size());
    }
}
