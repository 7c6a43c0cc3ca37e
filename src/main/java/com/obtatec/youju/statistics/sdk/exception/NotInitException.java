/*
 * A checked exception thrown by YouJuManager.getInstance when init has not been called.
 */
package com.obtatec.youju.statistics.sdk.exception;

public class NotInitException extends Exception {

    public NotInitException(String message) {
        super(message);
    }
}
