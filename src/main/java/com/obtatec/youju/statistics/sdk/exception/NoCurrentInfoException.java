/*
 * A checked exception caught around DurationTimeManager calls in YouJuManager and SessionUtil.
 */
package com.obtatec.youju.statistics.sdk.exception;

public class NoCurrentInfoException extends Exception {

    public NoCurrentInfoException(String message) {
        super(message);
    }
}
