package com.obtatec.youju.statistics.sdk.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

public class PackageInfoUtils {

    private static final String TAG = PackageInfoUtils.class.getSimpleName();

    /**
     * The app's version name and a line break, or "" when the package info can't be read.
     */
    public static String getVersionInfo(Context context) {
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return packageInfo.versionName + "\n";
        } catch (PackageManager.NameNotFoundException e) {
            LogUtils.loge(TAG, LogUtils.getMethodName() + e.toString());
            return "";
        }
    }
}
