/*
 * Before each test, clears the three singletons, registers StatisticsProvider under the statistics
 * authority and initialises YouJuManager; after each test, calls DurationTimeManager.onQuit.
 * Subclasses drive the SDK through mManager or by running jobs directly. They read results with
 * rows, which queries one table through the content resolver in _id order. waitForJobs lets them
 * wait for the work that the public calls queue.
 */
package com.obtatec.youju.statistics.sdk;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.net.Uri;

import com.obtatec.youju.statistics.StatisticsProvider;
import com.obtatec.youju.statistics.sdk.business.DurationTimeManager;
import com.obtatec.youju.statistics.sdk.business.PreferenceOperator;
import com.obtatec.youju.statistics.sdk.business.YouJuManager;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * Fresh singletons, the provider stand-in and an initialised YouJuManager for each test.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class StatisticsTestCase {

    /**
     * Nanoseconds per second, matching System.nanoTime(), for the nano-time arguments that the
     * handlers and jobs take.
     */
    protected static final long SECOND = 1000000000L;

    protected Context mContext;

    protected YouJuManager mManager;

    @Before
    public void setUp() throws Exception {
        // The singletons are cleared before init, so no instance from an earlier test is reused.
        reset(DurationTimeManager.class);
        reset(PreferenceOperator.class);
        reset(YouJuManager.class);
        // Registers the provider at the authority whose content URIs rows() queries.
        Robolectric.setupContentProvider(StatisticsProvider.class, "com.obtatec.youju.statistics");
        mContext = RuntimeEnvironment.getApplication();
        // init must come before getInstance, which throws NotInitException while the instance is
        // null, as YouJuManagerTest shows.
        YouJuManager.init(mContext);
        mManager = YouJuManager.getInstance();
        // Opens the database before any call whose time is measured.
        rows("session");
    }

    @After
    public void tearDown() {
        // Runs after every test, whatever its result, on that test's DurationTimeManager
        // singleton.
        DurationTimeManager.getInstance(mContext).onQuit();
    }

    /**
     * Works only for classes with a static field named sInstance; getDeclaredField throws
     * NoSuchFieldException otherwise. The target passed to set is null because the field is
     * static.
     */
    protected static void reset(Class<?> singleton) throws Exception {
        Field instance = singleton.getDeclaredField("sInstance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    /**
     * Waits until the work queued by the public calls has run.
     */
    protected void waitForJobs() throws Exception {
        // The empty task's future completes once the executor has run it, or throws
        // TimeoutException after 10 s. Earlier tasks are covered only if the executor runs tasks
        // in the order they were submitted.
        Field executor = YouJuManager.class.getDeclaredField("mExecutorService");
        executor.setAccessible(true);
        ((ExecutorService) executor.get(mManager)).submit(() -> { }).get(10, TimeUnit.SECONDS);
    }

    protected List<ContentValues> rows(String table) {
        List<ContentValues> rows = new ArrayList<>();
        // A null projection returns all columns, and ordering by _id gives insertion order, which
        // the tests rely on for first and last rows.
        try (Cursor cursor = mContext.getContentResolver().query(
                Uri.parse("content://com.obtatec.youju.statistics/" + table), null, null, null, "_id")) {
            while (cursor.moveToNext()) {
                ContentValues values = new ContentValues();
                // Copies the current row's columns into a fresh ContentValues, so the list holds
                // one object per row.
                DatabaseUtils.cursorRowToContentValues(cursor, values);
                rows.add(values);
            }
        }
        return rows;
    }
}
