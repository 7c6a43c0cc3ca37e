/*
 * A custom event with an id, a label and a wall-clock time. A caller attaches it to a session with
 * setSessionId before insertToProvider writes it as a row of the provider's event table.
 */
package com.obtatec.youju.statistics.sdk.business.events;

import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;

public class AppEvent {

    private String mEventId;

    private String mLabel;

    private long mOccurTime;

    /**
     * Null until setSessionId is called, so inserting before that writes a null session_id.
     */
    private String mSessionId;

    public AppEvent(String eventId, String label, long occurTime) {
        mEventId = eventId;
        mLabel = label;
        mOccurTime = occurTime;
    }

    public String getEventId() {
        return mEventId;
    }

    public long getOccurTime() {
        return mOccurTime;
    }

    public void setSessionId(String sessionId) {
        mSessionId = sessionId;
    }

    public void insertToProvider(Context context) {
        ContentValues values = new ContentValues();
        values.put("event_id", mEventId);
        values.put("label", mLabel);
        values.put("occur_time", mOccurTime);
        values.put("session_id", mSessionId);
        context.getContentResolver().insert(Uri.parse("content://com.obtatec.youju.statistics/event"), values);
    }
}
