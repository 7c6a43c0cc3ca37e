/*
 * Runs the SDK end to end as a host app would and prints what it stored. After setting up the
 * provider, a version name and an activity, it calls the public YouJuManager methods for a resume,
 * three events, a page, an error and a pause. Those calls queue their work, so the test polls the
 * activity table until the pause's row appears, then dumps every table to standard output. It
 * asserts nothing and, unlike StatisticsTestCase, resets no singletons.
 */
package com.obtatec.youju.statistics.sdk;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.net.Uri;

import com.obtatec.youju.statistics.StatisticsProvider;
import com.obtatec.youju.statistics.sdk.business.YouJuManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The SDK used as an app would. Run with: mvn -B test -Dtest=YouJuExample
 */
@RunWith(RobolectricTestRunner.class)
public class YouJuExample {

    /**
     * Base content URI; a table name is appended to it for each query.
     */
    private static final String PROVIDER = "content://com.obtatec.youju.statistics/";

    @Test
    public void run() throws Exception {
        // The host's part: the statistics service's provider, the app's version and an activity.
        Robolectric.setupContentProvider(StatisticsProvider.class, "com.obtatec.youju.statistics");
        Context context = RuntimeEnvironment.getApplication();
        // Sets the version name that the SDK prefixes to stored error messages.
        shadowOf(context.getPackageManager()).getInternalMutablePackageInfo(context.getPackageName())
                .versionName = "1.0";
        Activity activity = Robolectric.buildActivity(Activity.class).create().get();

        YouJuManager.init(context);
        YouJuManager youJuManager = YouJuManager.getInstance();
        youJuManager.onResume(activity);
        youJuManager.onEvent("login", "by mail");
        youJuManager.onEvent("share", "photo");
        // A reserved id, so no event row appears for it.
        youJuManager.onEvent("YouJuAppList", "reserved, not stored");
        youJuManager.onPageStart("home");
        youJuManager.onPageEnd("home");
        youJuManager.onError(new IllegalStateException("example error"));
        youJuManager.onPause(activity);

        // The pause is the last work queued: wait until its activity row is stored.
        for (int i = 0; i < 100 && count(context, "activity") == 0; i++) {
            // Polls up to 100 times at 100 ms, about 10 s in all; if the row never appears, the
            // loop ends and the tables are printed anyway.
            Thread.sleep(100);
        }
        for (String table : new String[] {"session", "event", "page", "activity", "error_report"}) {
            // A null sort order leaves the row order to SQLite.
            try (Cursor cursor = context.getContentResolver().query(Uri.parse(PROVIDER + table), null, null, null, null)) {
                System.out.println(table + ":");
                System.out.println(DatabaseUtils.dumpCursorToString(cursor));
            }
        }
    }

    private static int count(Context context, String table) {
        // Counts all rows; try-with-resources closes the cursor once the count is read.
        try (Cursor cursor = context.getContentResolver().query(Uri.parse(PROVIDER + table), null, null, null, null)) {
            return cursor.getCount();
        }
    }
}
