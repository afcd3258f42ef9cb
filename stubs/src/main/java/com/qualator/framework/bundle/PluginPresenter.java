// Stand-in for the host app's plug-in framework, which loads this bundle: here the bundle runs in
// the app itself, so its context and themes are the app's own (no theme mapping: 0).
package com.qualator.framework.bundle;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

public class PluginPresenter {
    private final Activity activity;

    public PluginPresenter(Activity activity) {
        this.activity = activity;
    }

    public void onCreate() {
    }

    public void onPause() {
    }

    public void onDestroy() {
    }

    /** The context the plug-in's activity runs in: the app's own here. */
    public Context createContext(Context base) {
        return base;
    }

    /** The host theme that replaces a plug-in theme, 0 when none does. */
    public int getTheme(int resId) {
        return 0;
    }

    /** Lets the next screen read this bundle's classes from the intent's extras. */
    public void startActivityForResult(Intent intent) {
        intent.setExtrasClassLoader(activity.getClassLoader());
    }
}
