// Stand-in for the host app's status bar tools.
package com.jalnelix.android.wdb.business.tool;

import android.content.Context;

public class WDBStatusBarUtils {
    /** The system's status bar height in px, 0 when the system has none. */
    public static int getStatusBarHeight(Context context) {
        int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
    }
}
