package com.obtatec.youju.statistics.sdk.business.events;

/**
 * A custom event as the app reports it, before it is attached to a session.
 */
public class RawAppEvent {

    private String mEventId;

    private String mLabel;

    private long mOccurTime;

    public RawAppEvent(String eventId, String label, long occurTime) {
        mEventId = eventId;
        mLabel = label;
        mOccurTime = occurTime;
    }

    public AppEvent toAppEvent() {
        return new AppEvent(mEventId, mLabel, mOccurTime);
    }
}
