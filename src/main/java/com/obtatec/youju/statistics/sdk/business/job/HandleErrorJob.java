/*
 * Stores a throwable as an error report. The stack trace text is capped at 5000 bytes, prefixed
 * with the app version, Base64-encoded, hashed with MD5, and inserted with its occur time under
 * the error_report content URI. runTask drives the helpers in that order and returns early when
 * the manager is uninitialised or the user-improvement switch is off.
 */
package com.obtatec.youju.statistics.sdk.business.job;

import android.content.Context;
import android.net.Uri;

import com.obtatec.youju.statistics.sdk.business.YouJuManager;
import com.obtatec.youju.statistics.sdk.business.events.ExceptionEvent;
import com.obtatec.youju.statistics.sdk.exception.NotInitException;
import com.obtatec.youju.statistics.sdk.util.Base64;
import com.obtatec.youju.statistics.sdk.util.MD5Utils;
import com.obtatec.youju.statistics.sdk.util.PackageInfoUtils;
import com.obtatec.youju.statistics.sdk.util.Utils;

public class HandleErrorJob extends Job {

    private Context mContext;
    private Throwable mThrowable;
    private long mOccurTime;

    public HandleErrorJob(Context context, Throwable throwable, long occurTime) {
        mThrowable = throwable;
        mOccurTime = occurTime;
        mContext = context;
    }

    private boolean needSubErrorInfo(byte[] errorInfoBytes) {
        final int MAX_ERROR_INFO_LENGTH = 5000;
        // A trace of exactly 5000 bytes is kept whole, and only longer ones are cut.
        if (errorInfoBytes.length > MAX_ERROR_INFO_LENGTH) {
            return true;
        } else {
            return false;
        }
    }

    private String subErrorInfo(byte[] errorInfoBytes) {
        final int MAX_ERROR_INFO_LENGTH = 5000;
        // Keeps the first 5000 bytes. For example, a 7200-byte trace becomes 5000 bytes, decoded
        // with the same default charset that getBytes used.
        byte[] tmpErrorInfoBytes = new byte[MAX_ERROR_INFO_LENGTH];
        System.arraycopy(errorInfoBytes, 0, tmpErrorInfoBytes, 0, MAX_ERROR_INFO_LENGTH);
        return new String(tmpErrorInfoBytes);
    }

    @Override
    protected void runTask() {
        try {
            if(YouJuManager.getInstance().isUserImprovementDisabled()) {
                return;
            }
        } catch (NotInitException e) {
            return;
        }
        String traceString = Utils.getErrorInfo(mThrowable);
        String encodedTraceString = getEncodedTraceString(traceString);
        // The hash covers the encoded text, so an identical version and trace always give the same
        // code.
        String md5Code = MD5Utils.getMD5String(encodedTraceString);

        ExceptionEvent exceptionEvent = new ExceptionEvent();
        exceptionEvent.setErrorMessage(encodedTraceString);
        exceptionEvent.setMd5Code(md5Code);
        exceptionEvent.setOccurTime(mOccurTime);

        Uri uri = Uri.parse("content://com.obtatec.youju.statistics/error_report");
        mContext.getContentResolver().insert(uri, exceptionEvent.toContentValues());

    }

    private String getEncodedTraceString(String traceString) {
        // The limit counts bytes in the platform default charset, not characters.
        byte[] errorInfoBytes = traceString.getBytes();
        String tmpString = traceString;
        if (needSubErrorInfo(errorInfoBytes)) {
            tmpString = subErrorInfo(errorInfoBytes);
        }

        String version = PackageInfoUtils.getVersionInfo(mContext);
        // The version is added after truncation, so the encoded message can hold more than 5000
        // bytes of text.
        String message = version + tmpString;

        return Base64.encode(message);
    }

    @Override
    protected void releaseResource() {
    }
}
