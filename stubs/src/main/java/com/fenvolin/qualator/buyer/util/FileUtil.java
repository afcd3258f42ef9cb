// Stand-in for the host app's small key-value store: longs kept in the app's shared preferences.
package com.fenvolin.qualator.buyer.util;

import android.content.Context;
import android.content.SharedPreferences;

public class FileUtil {
    private static final String PREFS = "wdb_buyer_file";

    /** The stored value, 0 when none is stored. */
    public static long loadLong(Context context, String key) {
        return prefs(context).getLong(key, 0);
    }

    public static void saveLong(Context context, String key, long value) {
        prefs(context).edit().putLong(key, value).apply();
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }
}
