/*
 * Reads and writes int, long and boolean values in one private SharedPreferences file named
 * com.jalnelix.android.wdb.buyertip, which each method opens from the given context. Missing keys
 * read as 0 for numbers, as true in getBooleanDefaultTrue and as the caller's default in
 * getBooleanPref. Writes go through apply, which updates the in-memory values at once and saves to
 * disk in the background, so a read right after a put sees the new value.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

public class BuyerTipPrefs {

    public static int getIntPref(Context ctx, String key) {
        SharedPreferences sp = ctx.getSharedPreferences("com.jalnelix.android.wdb.buyertip", Context.MODE_PRIVATE);
        return sp.getInt(key, 0);
    }

    public static void putIntPref(Context ctx, String key, int value) {
        SharedPreferences sp = ctx.getSharedPreferences("com.jalnelix.android.wdb.buyertip", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putInt(key, value);
        editor.apply();
    }

    public static long getLongPref(Context ctx, String key) {
        SharedPreferences sp = ctx.getSharedPreferences("com.jalnelix.android.wdb.buyertip", Context.MODE_PRIVATE);
        return sp.getLong(key, 0);
    }

    public static void putLongPref(Context ctx, String key, long value) {
        SharedPreferences sp = ctx.getSharedPreferences("com.jalnelix.android.wdb.buyertip", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putLong(key, value);
        editor.apply();
    }

    /**
     * Differs from getBooleanPref only in fixing the default for absent keys at true.
     */
    public static boolean getBooleanDefaultTrue(Context ctx, String key) {
        SharedPreferences sp = ctx.getSharedPreferences("com.jalnelix.android.wdb.buyertip", Context.MODE_PRIVATE);
        return sp.getBoolean(key, true);
    }

    public static boolean getBooleanPref(Context ctx, String key, boolean def) {
        SharedPreferences sp = ctx.getSharedPreferences("com.jalnelix.android.wdb.buyertip", Context.MODE_PRIVATE);
        return sp.getBoolean(key, def);
    }

    public static void putBooleanPref(Context ctx, String key, boolean value) {
        SharedPreferences sp = ctx.getSharedPreferences("com.jalnelix.android.wdb.buyertip", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean(key, value);
        editor.apply();
    }
}
