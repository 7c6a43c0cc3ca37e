package com.obtatec.youju.statistics.sdk.util;

import android.content.Context;

import com.obtatec.youju.statistics.sdk.business.DurationTimeManager;
import com.obtatec.youju.statistics.sdk.business.PreferenceOperator;
import com.obtatec.youju.statistics.sdk.business.events.SessionEvent;
import com.obtatec.youju.statistics.sdk.exception.NoCurrentInfoException;

import java.util.UUID;

public class SessionUtil {

    private static final String TAG = SessionUtil.class.getSimpleName();

    /**
     * The session kept in preferences, or null.
     */
    public static SessionEvent getCurrentSession(Context context) {
        return SessionEvent.fromSessionEventString(PreferenceOperator.getInstance(context).getCurrentSessionInfo());
    }

    public static boolean noSession(Context context) {
        return getCurrentSession(context) == null;
    }

    /**
     * Saves a new session as the current one and returns it. The caller inserts it into the
     * provider.
     */
    public static SessionEvent createNewSessionEvent(Context context, long occurTime, long interval) {
        SessionEvent sessionEvent = new SessionEvent(UUID.randomUUID().toString(), occurTime, interval);
        PreferenceOperator.getInstance(context).saveCurrentSessionInfo(sessionEvent.toSessionEventString());
        return sessionEvent;
    }

    /**
     * Seconds since the current session last quit. A resume asks DurationTimeManager first; an
     * event, or a resume it has no session info for, measures from the stored last quit time, and
     * gets 0 when there is no session or no quit yet.
     */
    public static long getInterval(Context context, long currentTime, boolean isEvent) {
        if (!isEvent) {
            try {
                return DurationTimeManager.getInstance(context).getInterval(System.nanoTime());
            } catch (NoCurrentInfoException e) {
                LogUtils.logd(TAG, LogUtils.getMethodName() + e.toString());
            }
        }
        SessionEvent sessionEvent = getCurrentSession(context);
        if (sessionEvent == null || sessionEvent.getLastQuitTime() == -1L) {
            return 0;
        }
        return (currentTime - sessionEvent.getLastQuitTime()) / 1000;
    }
}
