/*
 * Static helpers for strings, time units, calendar days and stack traces, plus the 30-second
 * default session interval that YouJuManager turns into milliseconds.
 */
package com.obtatec.youju.statistics.sdk.util;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Calendar;
import java.util.concurrent.TimeUnit;

public class Utils {

    private static final long DEFAULT_INTERVAL_IN_SECOND = 30L;

    public static String getErrorInfo(Throwable throwable) {
        StringWriter stringWriter = new StringWriter();
        // printStackTrace writes the full trace, including causes, into the StringWriter.
        throwable.printStackTrace(new PrintWriter(stringWriter));
        return stringWriter.toString();
    }

    public static boolean isStringNull(String string) {
        return string == null || string.length() == 0;
    }

    public static boolean isStringNotNull(String string) {
        return !isStringNull(string);
    }

    /**
     * Compares year and day of year in the default time zone, so 23:59 and 00:01 on consecutive
     * days count as different dates.
     */
    public static boolean isDateToday(long millis) {
        Calendar today = Calendar.getInstance();
        Calendar date = Calendar.getInstance();
        date.setTimeInMillis(millis);
        return today.get(Calendar.YEAR) == date.get(Calendar.YEAR)
                && today.get(Calendar.DAY_OF_YEAR) == date.get(Calendar.DAY_OF_YEAR);
    }

    public static long changeNanosecondToMillSecond(long nanosecond) {
        return TimeUnit.NANOSECONDS.toMillis(nanosecond);
    }

    public static int changeNanosecondToSecond(long nanosecond) {
        // toSeconds truncates, so 1999999999 ns gives 1; the int cast only loses data past about
        // 68 years.
        return (int) TimeUnit.NANOSECONDS.toSeconds(nanosecond);
    }

    public static long getDefaultIntervalInSecond() {
        return DEFAULT_INTERVAL_IN_SECOND;
    }
}
