// Stand-in for the host app's number tools: digit checks.
package com.jalnelix.android.wdb.business.tool;

public class NumberUtils {
    /** True for a non-empty string of digits 0-9 only. */
    public static boolean isDigits(String str) {
        if (str == null || str.isEmpty()) {
            return false;
        }
        for (int i = 0; i < str.length(); i++) {
            if (str.charAt(i) < '0' || str.charAt(i) > '9') {
                return false;
            }
        }
        return true;
    }
}
