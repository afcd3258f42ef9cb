// Stand-in for the host app's task tracker (which brings the main screen back when a plug-in task
// ends): records the screens that started another one or finished, for checks.
package com.vidan.android.navtomain;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

public class ActivityStore {
    /** Class names of the activities that started a next screen, in order. */
    public static final List<String> startedNext = new ArrayList<>();
    /** Class names of the activities that finished, in order. */
    public static final List<String> finished = new ArrayList<>();

    public static void recordStartNext(Activity activity) {
        startedNext.add(activity.getClass().getName());
    }

    public static void detectAppTask(Activity activity) {
        finished.add(activity.getClass().getName());
    }
}
