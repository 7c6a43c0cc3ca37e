/*
 * A value holder filled through setters and turned into a ContentValues row. It inserts nothing
 * itself, so the caller supplies the table and the context.
 */
package com.obtatec.youju.statistics.sdk.business.events;

import android.content.ContentValues;

/**
 * An error report, stored in the provider's error_report table.
 */
public class ExceptionEvent {

    private String mErrorMessage;

    private String mMd5Code;

    /**
     * Stays 0 if setOccurTime is never called.
     */
    private long mOccurTime;

    public void setErrorMessage(String errorMessage) {
        mErrorMessage = errorMessage;
    }

    public void setMd5Code(String md5Code) {
        mMd5Code = md5Code;
    }

    public void setOccurTime(long occurTime) {
        mOccurTime = occurTime;
    }

    public ContentValues toContentValues() {
        ContentValues values = new ContentValues();
        values.put("error_message", mErrorMessage);
        values.put("md5_code", mMd5Code);
        values.put("occur_time", mOccurTime);
        return values;
    }
}
