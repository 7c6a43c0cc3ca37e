/*
 * Encodes a string's UTF-8 bytes with the platform Base64 on one line; NO_WRAP leaves out line
 * breaks.
 */
package com.obtatec.youju.statistics.sdk.util;

import java.nio.charset.StandardCharsets;

public class Base64 {

    public static String encode(String string) {
        return android.util.Base64.encodeToString(string.getBytes(StandardCharsets.UTF_8), android.util.Base64.NO_WRAP);
    }
}
