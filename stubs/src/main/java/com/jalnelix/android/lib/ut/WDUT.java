// Stand-in for the maker's tracking library (UT): keeps every event in EVENTS and logs it (tag "WDUT").
package com.jalnelix.android.lib.ut;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.util.Log;

import com.jalnelix.android.lib.ut.bean.TraceInfo;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * A page is named by its activity's simple class name. The current page (of clicks) is the
 * activity last resumed, followed from the first activity passed to WDUT on; "" before that.
 */
public class WDUT {

    public static class Event {
        /** "click", "commitClick", "exposure", "custom" or "page". */
        public final String type;
        /** Event name, custom event id, or page name for "page". */
        public final String name;
        public final String page;
        public final Map<String, String> args;

        Event(String type, String name, String page, Map<String, ?> args) {
            this.type = type;
            this.name = name;
            this.page = page;
            this.args = strings(args);
        }

        @Override
        public String toString() {
            return type + " " + name + " page=" + page + " " + args;
        }
    }

    /** Every event so far, oldest first. */
    public static final List<Event> EVENTS = Collections.synchronizedList(new ArrayList<Event>());

    private static final Map<Activity, Map<String, String>> PAGE_PROPERTIES = new WeakHashMap<>();
    private static WeakReference<Activity> currentActivity = new WeakReference<>(null);
    private static WeakReference<Application> followedApplication = new WeakReference<>(null);

    private static Map<String, String> strings(Map<String, ?> map) {
        Map<String, String> strings = new HashMap<>();
        if (map != null) {
            for (Map.Entry<String, ?> entry : map.entrySet()) {
                strings.put(entry.getKey(), entry.getValue() == null ? null : String.valueOf(entry.getValue()));
            }
        }
        return strings;
    }

    private static void record(String type, String name, String page, Map<String, ?> args) {
        Event event = new Event(type, name, page, args);
        EVENTS.add(event);
        Log.i("WDUT", event.toString());
    }

    public static void trackClickEvent(String name) {
        trackClickEvent(name, null);
    }

    public static void trackClickEvent(String name, Map<String, ?> args) {
        record("click", name, getCurPage(), args);
    }

    public static void commitClickEvent(String name) {
        commitClickEvent(name, null);
    }

    public static void commitClickEvent(String name, Map<String, ?> args) {
        record("commitClick", name, getCurPage(), args);
    }

    public static void trackExposure(String page, Map<String, ?> args) {
        record("exposure", "exposure", page, args);
    }

    public static void commitEvent(TraceInfo.TraceBuilder builder) {
        TraceInfo info = builder.build();
        record("custom", String.valueOf(info.eventId), info.page, info.args);
    }

    public static void appendPageProperty(Activity activity, Map<String, ?> properties) {
        see(activity);
        Map<String, String> pageProperties = PAGE_PROPERTIES.get(activity);
        if (pageProperties == null) {
            pageProperties = new HashMap<>();
            PAGE_PROPERTIES.put(activity, pageProperties);
        }
        pageProperties.putAll(strings(properties));
    }

    /** Sends the properties appended for the page so far. */
    public static void postSyncPageProperty(Activity activity) {
        see(activity);
        record("page", getPageName(activity), getPageName(activity), PAGE_PROPERTIES.get(activity));
    }

    public static String getPageName(Activity activity) {
        see(activity);
        return activity.getClass().getSimpleName();
    }

    public static String getCurPage() {
        Activity activity = currentActivity.get();
        return activity == null ? "" : activity.getClass().getSimpleName();
    }

    /** Follows the resumed activity of the app from the first activity passed to WDUT on. */
    private static void see(Activity activity) {
        Application application = activity.getApplication();
        if (followedApplication.get() != application) {
            followedApplication = new WeakReference<>(application);
            currentActivity = new WeakReference<>(activity);
            application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
                @Override
                public void onActivityResumed(Activity resumed) {
                    currentActivity = new WeakReference<>(resumed);
                }

                @Override
                public void onActivityCreated(Activity a, Bundle savedInstanceState) {
                }

                @Override
                public void onActivityStarted(Activity a) {
                }

                @Override
                public void onActivityPaused(Activity a) {
                }

                @Override
                public void onActivityStopped(Activity a) {
                }

                @Override
                public void onActivitySaveInstanceState(Activity a, Bundle outState) {
                }

                @Override
                public void onActivityDestroyed(Activity a) {
                }
            });
        }
    }
}
