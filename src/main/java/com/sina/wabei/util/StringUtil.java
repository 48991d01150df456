/*
 * Null-safe string checks over TextUtils, plus trailing-zero trimming for decimal text.
 */
package com.sina.wabei.util;

import android.text.TextUtils;

/** String checks. */
public class StringUtil {

    public static boolean isEmpty(String text) {
        return TextUtils.isEmpty(text);
    }

    public static boolean isEqual(String a, String b) {
        return TextUtils.equals(a, b);
    }

    /** A number's text without trailing zeros: "10.0" becomes "10", "10.50" becomes "10.5". */
    public static String trimZeros(String number) {
        if (number == null || !number.contains(".")) {
            return number;
        }
        // The "." check keeps "100" whole; "10.00" becomes "10." and then "10".
        return number.replaceAll("0+$", "").replaceAll("\\.$", "");
    }
}
