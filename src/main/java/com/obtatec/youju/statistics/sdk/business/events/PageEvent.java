/*
 * Moves a page record between three forms: built from its parts, a JSON string kept in
 * preferences, and a ContentValues row. The JSON and the row share the same five keys, so a page
 * read back from preferences can be written to the provider unchanged. Duration changes only
 * through setDuration, and a freshly built page has 0.
 */
package com.obtatec.youju.statistics.sdk.business.events;

import android.content.ContentValues;

import com.obtatec.youju.statistics.sdk.util.LogUtils;
import com.obtatec.youju.statistics.sdk.util.Utils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A page within an activity of a session. Kept in preferences as the current page while it runs,
 * and stored in the provider's page table when it ends.
 */
public class PageEvent {

    private static final String TAG = PageEvent.class.getSimpleName();

    private static final String SESSION_ID = "session_id";
    private static final String ACTIVITY_NAME = "activity_name";
    private static final String PAGE_NAME = "page_name";
    private static final String OCCUR_TIME = "occur_time";
    private static final String DURATION = "duration";

    private String mSessionId;

    private String mActivityName;

    private String mPageName;

    private long mOccurTime;

    /**
     * Seconds.
     */
    private int mDuration = 0;

    public PageEvent(String sessionId, String activityName, String pageName, long occurTime) {
        mSessionId = sessionId;
        mActivityName = activityName;
        mPageName = pageName;
        mOccurTime = occurTime;
    }

    /**
     * Returns null when the string is empty or not a page.
     */
    public static PageEvent fromPageEventString(String pageEventString) {
        // Catches both a missing preference (null) and the "" produced when toPageEventString
        // fails.
        if (Utils.isStringNull(pageEventString)) {
            return null;
        }
        try {
            JSONObject jsonObject = new JSONObject(pageEventString);
            // Every key must be present with a usable type, or the JSONException makes the whole
            // result null.
            PageEvent pageEvent = new PageEvent(jsonObject.getString(SESSION_ID), jsonObject.getString(ACTIVITY_NAME),
                    jsonObject.getString(PAGE_NAME), jsonObject.getLong(OCCUR_TIME));
            pageEvent.setDuration(jsonObject.getInt(DURATION));
            return pageEvent;
        } catch (JSONException e) {
            LogUtils.loge(TAG, LogUtils.getMethodName() + e.toString());
            return null;
        }
    }

    public String getSessionId() {
        return mSessionId;
    }

    public String getActivityName() {
        return mActivityName;
    }

    public String getPageName() {
        return mPageName;
    }

    public void setDuration(int duration) {
        mDuration = duration;
    }

    /**
     * The row for the provider's page table.
     */
    public ContentValues toContentValues() {
        // The same key names as the JSON form serve as the column names of the page row.
        ContentValues values = new ContentValues();
        values.put(SESSION_ID, mSessionId);
        values.put(ACTIVITY_NAME, mActivityName);
        values.put(PAGE_NAME, mPageName);
        values.put(OCCUR_TIME, mOccurTime);
        values.put(DURATION, mDuration);
        return values;
    }

    public String toPageEventString() {
        try {
            // On JSONException the result is "", which fromPageEventString reads back as no page.
            return new JSONObject().put(SESSION_ID, mSessionId).put(ACTIVITY_NAME, mActivityName)
                    .put(PAGE_NAME, mPageName).put(OCCUR_TIME, mOccurTime)
                    .put(DURATION, mDuration).toString();
        } catch (JSONException e) {
            LogUtils.loge(TAG, LogUtils.getMethodName() + e.toString());
            return "";
        }
    }
}
