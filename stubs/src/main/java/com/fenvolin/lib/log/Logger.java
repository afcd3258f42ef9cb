// Stand-in for the host app's logging library: writes to android.util.Log under a tag.
package com.fenvolin.lib.log;

import android.util.Log;

public class Logger {
    private final String tag;

    public Logger(String tag) {
        this.tag = tag;
    }

    public void d(String msg) {
        Log.d(tag, String.valueOf(msg));
    }

    public void w(String msg, Throwable tr) {
        Log.w(tag, String.valueOf(msg), tr);
    }

    public void e(String msg, Throwable tr) {
        Log.e(tag, String.valueOf(msg), tr);
    }
}
