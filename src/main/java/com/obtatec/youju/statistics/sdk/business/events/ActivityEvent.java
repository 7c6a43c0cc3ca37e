/*
 * Serialises an activity stay to JSON for preferences and back, and writes it as a provider row.
 * Both forms use the same four keys: name, session id, wall-clock start and duration in seconds.
 * YouJuManager creates one on resume with duration 0 and inserts the stored copy on pause.
 */
package com.obtatec.youju.statistics.sdk.business.events;

import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;

import com.obtatec.youju.statistics.sdk.util.LogUtils;
import com.obtatec.youju.statistics.sdk.util.Utils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * An activity's stay in front. Kept in preferences as the local activity record while the
 * activity is resumed, and stored in the provider's activity table when it pauses.
 */
public class ActivityEvent {

    private static final String TAG = ActivityEvent.class.getSimpleName();

    private static final String ACTIVITY_NAME = "activity_name";
    private static final String SESSION_ID = "session_id";
    private static final String OCCUR_TIME = "occur_time";
    private static final String DURATION = "duration";

    private String mActivityName;

    private String mSessionId;

    /**
     * Milliseconds since the epoch; YouJuManager passes the System.currentTimeMillis value taken
     * on resume.
     */
    private long mOccurTime;

    /**
     * Seconds.
     */
    private int mDuration = 0;

    public ActivityEvent(String activityName, String sessionId, long occurTime) {
        mActivityName = activityName;
        mSessionId = sessionId;
        mOccurTime = occurTime;
    }

    /**
     * Returns null when the string is empty or not an activity record.
     */
    public static ActivityEvent fromActivityEventString(String activityEventString) {
        // Covers both a missing key (null) and the "" that toActivityEventString returns on
        // failure.
        if (Utils.isStringNull(activityEventString)) {
            return null;
        }
        try {
            JSONObject jsonObject = new JSONObject(activityEventString);
            // All four keys are required. getString, getLong and getInt throw JSONException on a
            // missing or mistyped key, which makes the whole result null.
            ActivityEvent activityEvent = new ActivityEvent(jsonObject.getString(ACTIVITY_NAME),
                    jsonObject.getString(SESSION_ID), jsonObject.getLong(OCCUR_TIME));
            activityEvent.setDuration(jsonObject.getInt(DURATION));
            return activityEvent;
        } catch (JSONException e) {
            LogUtils.loge(TAG, LogUtils.getMethodName() + e.toString());
            return null;
        }
    }

    public void setDuration(int duration) {
        mDuration = duration;
    }

    public void insertToProvider(Context context) {
        ContentValues values = new ContentValues();
        values.put(ACTIVITY_NAME, mActivityName);
        values.put(SESSION_ID, mSessionId);
        values.put(OCCUR_TIME, mOccurTime);
        values.put(DURATION, mDuration);
        // The row goes through the ContentResolver to the provider for that authority; the Uri
        // that insert returns is not used.
        context.getContentResolver().insert(Uri.parse("content://com.obtatec.youju.statistics/activity"), values);
    }

    public String toActivityEventString() {
        try {
            // JSONObject.put with a null value drops the key, so a record with a null name or
            // session id is later rejected by fromActivityEventString.
            return new JSONObject().put(ACTIVITY_NAME, mActivityName).put(SESSION_ID, mSessionId)
                    .put(OCCUR_TIME, mOccurTime).put(DURATION, mDuration).toString();
        } catch (JSONException e) {
            LogUtils.loge(TAG, LogUtils.getMethodName() + e.toString());
            return "";
        }
    }
}
