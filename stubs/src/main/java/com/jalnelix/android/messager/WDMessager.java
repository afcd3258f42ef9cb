// Stand-in for the maker's messager library: posts a message to the registered objects that the bundle's subscriber index lists for its route.
package com.jalnelix.android.messager;

import com.jalnelix.android.messager.core.Subscriber;
import com.jalnelix.android.messager.core.WDMessage;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * Each bundle carries a generated index class with a static get(String route) returning its
 * subscribers (or null). Registered objects are held weakly, so a finished screen goes away.
 */
public class WDMessager {
    private static final String[] BUNDLE_INDEXES = {
            "com.jalnelix.android.wdb.buyertip.MessagerBundleSubscriberCenter"
    };
    private static final WDMessager INSTANCE = new WDMessager();

    private final List<WeakReference<Object>> registered = new ArrayList<>();

    public static WDMessager getInstance() {
        return INSTANCE;
    }

    public synchronized void register(Object target) {
        for (WeakReference<Object> ref : registered) {
            if (ref.get() == target) {
                return;
            }
        }
        registered.add(new WeakReference<>(target));
    }

    public void post(String route, Object value) {
        WDMessage message = new WDMessage(route, value);
        List<Object> targets = new ArrayList<>();
        synchronized (this) {
            for (int i = registered.size() - 1; i >= 0; i--) {
                Object target = registered.get(i).get();
                if (target == null) {
                    registered.remove(i);
                } else {
                    targets.add(0, target);
                }
            }
        }
        for (Subscriber subscriber : subscribers(route)) {
            for (Object target : targets) {
                if (subscriber.accepts(target)) {
                    subscriber.deliver(target, message);
                }
            }
        }
    }

    @SuppressWarnings("unchecked")
    private static List<Subscriber> subscribers(String route) {
        List<Subscriber> all = new ArrayList<>();
        for (String index : BUNDLE_INDEXES) {
            try {
                List<Subscriber> found = (List<Subscriber>) Class.forName(index).getMethod("get", String.class).invoke(null, route);
                if (found != null) {
                    all.addAll(found);
                }
            } catch (ClassNotFoundException e) {
                // that bundle is not installed
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("subscriber index " + index, e);
            }
        }
        return all;
    }
}
