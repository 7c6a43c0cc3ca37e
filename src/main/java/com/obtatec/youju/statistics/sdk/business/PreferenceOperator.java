/*
 * Wraps one private SharedPreferences file behind a lazily created singleton. Each setter writes a
 * single key with apply(), so the value is visible to getters at once and reaches disk in the
 * background. Session and page records are stored as strings that their event classes build. The
 * activity record is converted to and from ActivityEvent here. Getters return null when a key is
 * absent.
 */
package com.obtatec.youju.statistics.sdk.business;

import android.content.Context;
import android.content.SharedPreferences;

import com.obtatec.youju.statistics.sdk.business.events.ActivityEvent;

/**
 * The SDK's own state, one key a value in one preferences file: the current session, page and
 * activity record, and the last resumed activity's name.
 */
public class PreferenceOperator {

    private static final String PREFERENCES_NAME = "youju_statistics";

    private static final String KEY_LAST_EVENT_SESSION_START_TIME = "last_event_session_start_time";
    private static final String KEY_LAST_ACTIVITY_NAME = "last_activity_name";
    private static final String KEY_CURRENT_PAGE_INFO = "current_page_info";
    private static final String KEY_LOCAL_ACTIVITY_RECORD = "local_activity_record";
    private static final String KEY_CURRENT_SESSION_INFO = "current_session_info";

    /**
     * Volatile so that the unsynchronised null check in getInstance sees an instance fully
     * published by init.
     */
    private static volatile PreferenceOperator sInstance = null;

    private SharedPreferences mSharedPreferences;

    private PreferenceOperator(Context context) {
        // MODE_PRIVATE keeps the file to this app; the context is only used here and is not
        // stored.
        mSharedPreferences = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
    }

    /**
     * The second null check under the class lock means that two threads racing past getInstance's
     * check still create only one instance.
     */
    private synchronized static void init(Context context) {
        if (sInstance == null) {
            sInstance = new PreferenceOperator(context);
        }
    }

    /**
     * Only the first call's context opens the file; contexts passed on later calls are ignored.
     */
    public static PreferenceOperator getInstance(Context context) {
        if (sInstance == null) {
            init(context);
        }
        return sInstance;
    }

    public void setLastEventSessionStartTime(long time) {
        mSharedPreferences.edit().putLong(KEY_LAST_EVENT_SESSION_START_TIME, time).apply();
    }

    public String getLastActivityName() {
        return mSharedPreferences.getString(KEY_LAST_ACTIVITY_NAME, null);
    }

    /**
     * A null name removes the key.
     */
    public void setLastActivityName(String activityName) {
        mSharedPreferences.edit().putString(KEY_LAST_ACTIVITY_NAME, activityName).apply();
    }

    public String getCurrentPageInfo() {
        return mSharedPreferences.getString(KEY_CURRENT_PAGE_INFO, null);
    }

    public void saveCurrentPageInfo(String pageInfo) {
        mSharedPreferences.edit().putString(KEY_CURRENT_PAGE_INFO, pageInfo).apply();
    }

    public ActivityEvent getLocalActivityRecord() {
        // Returns null when the key is missing or its JSON doesn't parse, because
        // fromActivityEventString handles both cases.
        return ActivityEvent.fromActivityEventString(mSharedPreferences.getString(KEY_LOCAL_ACTIVITY_RECORD, null));
    }

    public void saveLocalActivityRecord(ActivityEvent activityEvent) {
        // If serialising fails, toActivityEventString stores "", which the getter above reads back
        // as no record.
        mSharedPreferences.edit().putString(KEY_LOCAL_ACTIVITY_RECORD, activityEvent.toActivityEventString()).apply();
    }

    public void removeLocalActivityRecord() {
        mSharedPreferences.edit().remove(KEY_LOCAL_ACTIVITY_RECORD).apply();
    }

    public String getCurrentSessionInfo() {
        return mSharedPreferences.getString(KEY_CURRENT_SESSION_INFO, null);
    }

    public void saveCurrentSessionInfo(String sessionInfo) {
        mSharedPreferences.edit().putString(KEY_CURRENT_SESSION_INFO, sessionInfo).apply();
    }
}
