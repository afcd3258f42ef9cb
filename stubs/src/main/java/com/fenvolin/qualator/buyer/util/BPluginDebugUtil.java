// Stand-in for the host app's plug-in debug switch: true when the app is debuggable.
package com.fenvolin.qualator.buyer.util;

import android.content.pm.ApplicationInfo;

import com.fenvolin.Globals;

public class BPluginDebugUtil {
    public static boolean isDebug() {
        return (Globals.getApplication().getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }
}
