/*
 * Converts a session between its constructed form, a JSON string with five keys for preferences,
 * and a provider row with four keys. The last quit time exists only in the JSON, so the provider
 * row records the session as it stood at insert time. Parsing needs every key to be present.
 * SessionUtil.getInterval relies on the -1 last quit marker to tell apart a session that has never
 * quit.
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
 * A session: inserted into the provider's session table when it starts, and kept in preferences as
 * the current session, where its duration and last quit time are updated.
 */
public class SessionEvent {

    private static final String TAG = SessionEvent.class.getSimpleName();

    private static final String SESSION_ID = "session_id";
    private static final String OCCUR_TIME = "occur_time";
    private static final String INTERVAL = "interval";
    private static final String DURATION = "duration";
    private static final String LAST_QUIT_TIME = "last_quit_time";

    private String mSessionId;

    private long mOccurTime;

    /**
     * Seconds between the previous session's last quit and this session's start.
     */
    private long mInterval;

    /**
     * Seconds.
     */
    private int mDuration = 0;

    /**
     * Milliseconds, -1 until the session is first updated.
     */
    private long mLastQuitTime = -1L;

    public SessionEvent(String sessionId, long occurTime, long interval) {
        mSessionId = sessionId;
        mOccurTime = occurTime;
        mInterval = interval;
    }

    /**
     * Returns null when the string is empty or not a session.
     */
    public static SessionEvent fromSessionEventString(String sessionEventString) {
        // Null and "" both read as no session, which YouJuManager treats as a reason to start a
        // new one.
        if (Utils.isStringNull(sessionEventString)) {
            return null;
        }
        try {
            JSONObject jsonObject = new JSONObject(sessionEventString);
            // last_quit_time is required like the other keys; the constructor's -1 default applies
            // only to sessions built in code.
            SessionEvent sessionEvent = new SessionEvent(jsonObject.getString(SESSION_ID),
                    jsonObject.getLong(OCCUR_TIME), jsonObject.getLong(INTERVAL));
            sessionEvent.setDuration(jsonObject.getInt(DURATION));
            sessionEvent.setLastQuitTime(jsonObject.getLong(LAST_QUIT_TIME));
            return sessionEvent;
        } catch (JSONException e) {
            LogUtils.loge(TAG, LogUtils.getMethodName() + e.toString());
            return null;
        }
    }

    public String getSessionId() {
        return mSessionId;
    }

    public long getOccurTime() {
        return mOccurTime;
    }

    public int getDuration() {
        return mDuration;
    }

    public void setDuration(int duration) {
        mDuration = duration;
    }

    public long getLastQuitTime() {
        return mLastQuitTime;
    }

    public void setLastQuitTime(long lastQuitTime) {
        mLastQuitTime = lastQuitTime;
    }

    /**
     * last_quit_time is not part of the row, and the duration is written as it stands at the
     * moment of insertion.
     */
    public void insertToProvider(Context context) {
        ContentValues values = new ContentValues();
        values.put(SESSION_ID, mSessionId);
        values.put(OCCUR_TIME, mOccurTime);
        values.put(INTERVAL, mInterval);
        values.put(DURATION, mDuration);
        context.getContentResolver().insert(Uri.parse("content://com.obtatec.youju.statistics/session"), values);
    }

    public String toSessionEventString() {
        try {
            // The -1 last quit marker is written as is, so it survives a round trip through
            // preferences and still means never quit.
            return new JSONObject().put(SESSION_ID, mSessionId).put(OCCUR_TIME, mOccurTime)
                    .put(INTERVAL, mInterval).put(DURATION, mDuration)
                    .put(LAST_QUIT_TIME, mLastQuitTime).toString();
        } catch (JSONException e) {
            LogUtils.loge(TAG, LogUtils.getMethodName() + e.toString());
            return "";
        }
    }
}
