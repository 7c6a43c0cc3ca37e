/*
 * Tests the error_report row that HandleErrorJob writes. error_message holds Base64 of the app's
 * version name, a newline and the trace from Utils.getErrorInfo; md5_code holds the MD5 of that
 * Base64 text; occur_time is the time of the call. A second test shows the trace is cut to 5000
 * characters before the version line is prepended.
 */
package com.obtatec.youju.statistics.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;

import com.obtatec.youju.statistics.sdk.business.job.HandleErrorJob;
import com.obtatec.youju.statistics.sdk.util.Utils;

import org.junit.Before;
import org.junit.Test;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Base64;

public class ErrorTest extends StatisticsTestCase {

    @Before
    public void setVersionName() {
        // Robolectric's package info is edited so the version prefix in every stored message is
        // the known "2.0".
        shadowOf(mContext.getPackageManager()).getInternalMutablePackageInfo(mContext.getPackageName())
                .versionName = "2.0";
    }

    private static String decode(ContentValues row) {
        // java.util's basic Base64 decoder rejects line breaks, so the stored text must be one
        // unwrapped Base64 string.
        return new String(Base64.getDecoder().decode(row.getAsString("error_message")), StandardCharsets.UTF_8);
    }

    @Test
    public void errorIsStoredWithVersionTraceAndMd5() throws Exception {
        Throwable throwable = new IllegalStateException("boom");
        long before = System.currentTimeMillis();
        mManager.onError(throwable);
        long after = System.currentTimeMillis();
        // onError only queues the job; the rows are read after the queue has run it.
        waitForJobs();

        ContentValues row = rows("error_report").get(0);
        assertEquals("2.0\n" + Utils.getErrorInfo(throwable), decode(row));
        // The digest is taken over the stored Base64 text, not over the decoded message.
        byte[] md5 = MessageDigest.getInstance("MD5").digest(row.getAsString("error_message").getBytes(StandardCharsets.UTF_8));
        // new BigInteger(1, md5) reads the 16 bytes as unsigned, and %032x pads to 32 lowercase
        // hex digits, so a digest starting with a zero byte still matches.
        assertEquals(String.format("%032x", new BigInteger(1, md5)), row.getAsString("md5_code"));
        // The time bounds are taken around onError on the calling thread, so the job records the
        // time of the call, not of its run.
        assertTrue(before <= row.getAsLong("occur_time") && row.getAsLong("occur_time") <= after);
    }

    @Test
    public void traceOver5000BytesIsCutBeforeTheVersionIsAdded() {
        Throwable throwable = new IllegalStateException("x".repeat(6000));
        // 42L is the occur time; run() on the test thread needs no waiting.
        new HandleErrorJob(mContext, throwable, 42L).run();

        // The stored message is "2.0\n" plus the first 5000 characters of the trace, 5004
        // characters in all before encoding.
        assertEquals("2.0\n" + Utils.getErrorInfo(throwable).substring(0, 5000), decode(rows("error_report").get(0)));
    }
}
