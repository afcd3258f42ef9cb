// Stand-in for the host app's common tools: screen size, dp to px, the app context.
package com.jalnelix.android.wdb.business.tool;

import android.content.Context;

import com.fenvolin.Globals;

public class AppUtil {
    public static Context getAppContext() {
        return Globals.getApplication();
    }

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    /** How many times sub occurs in str (0 for a null or empty either). */
    public static int countStr(String str, String sub) {
        if (str == null || sub == null || sub.isEmpty()) {
            return 0;
        }
        int count = 0;
        for (int i = str.indexOf(sub); i >= 0; i = str.indexOf(sub, i + sub.length())) {
            count++;
        }
        return count;
    }

    public static class DensityUtil {
        public static int dip2px(Context context, float dp) {
            return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
        }
    }
}
