/*
 * Reads the current activity and page through PreferenceOperator, builds new pages for the stored
 * session, and copies the stored page into the provider's page table. insertPageToDB leaves the
 * stored page in preferences.
 */
package com.obtatec.youju.statistics.sdk.util;

import android.content.Context;
import android.net.Uri;

import com.obtatec.youju.statistics.sdk.business.PreferenceOperator;
import com.obtatec.youju.statistics.sdk.business.events.PageEvent;

public class PageEventUtils {

    private static final String TAG = PageEventUtils.class.getSimpleName();

    /**
     * The name of the resumed activity, as kept in preferences; null after its pause.
     */
    public static String getCurrentActivityName(Context context) {
        return PreferenceOperator.getInstance(context).getLastActivityName();
    }

    /**
     * A new page in the current session, which the caller makes sure exists.
     */
    public static PageEvent createPageEvent(Context context, String pageName, long startTime, String activityName) {
        // getCurrentSession returns null when no session is stored, so calling this without one
        // throws NullPointerException.
        String sessionId = SessionUtil.getCurrentSession(context).getSessionId();
        return new PageEvent(sessionId, activityName, pageName, startTime);
    }

    public static PageEvent getCurrentPageEvent(Context context) {
        return PageEvent.fromPageEventString(PreferenceOperator.getInstance(context).getCurrentPageInfo());
    }

    public static void insertPageToDB(Context context) {
        PageEvent pageEvent = getCurrentPageEvent(context);
        // A missing page, or one that fails to parse, is logged and skipped instead of inserting
        // an empty row.
        if (pageEvent == null) {
            LogUtils.loge(TAG, LogUtils.getMethodName() + "no current page");
            return;
        }
        context.getContentResolver().insert(Uri.parse("content://com.obtatec.youju.statistics/page"),
                pageEvent.toContentValues());
    }
}
