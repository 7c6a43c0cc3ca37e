package com.obtatec.youju.statistics.sdk.util;

import android.content.Context;

import com.obtatec.youju.statistics.sdk.business.PreferenceOperator;
import com.obtatec.youju.statistics.sdk.business.events.ActivityEvent;

public class ActivityUtils {

    /**
     * The local record of the resumed activity, or null.
     */
    public static ActivityEvent getCurrentActivityEvent(Context context) {
        return PreferenceOperator.getInstance(context).getLocalActivityRecord();
    }
}
