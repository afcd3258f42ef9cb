// Stand-in for the host app's globals: the running Application.
package com.fenvolin;

import android.app.Application;

public class Globals {
    public static Application getApplication() {
        try {
            return (Application) Class.forName("android.app.ActivityThread")
                    .getMethod("currentApplication").invoke(null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
