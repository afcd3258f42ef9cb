/*
 * Holds a static map from message tag to its subscribers. It is filled once, when the class loads,
 * with BuyerTipsDetailActivity's notifyUserLike handler for "user_like", delivered on
 * ThreadMode.POST; get reads a tag's list and put adds to it.
 */
package com.jalnelix.android.wdb.buyertip;

import androidx.annotation.Keep;

import com.jalnelix.android.messager.core.Subscriber;
import com.jalnelix.android.messager.core.WDMessage;
import com.jalnelix.android.messager_annotation.ThreadMode;
import com.jalnelix.android.wdb.buyertip.activity.feed.BuyerTipsDetailActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@Keep
public class MessagerBundleSubscriberCenter {
    private static final Map</*tag*/String, List<Subscriber>> SUBSCRIBERS = new HashMap<String, List<Subscriber>>();

    static {
        put("user_like", Subscriber.create(BuyerTipsDetailActivity.class)
                .setMethodSubscriber("notifyUserLike", new Class[]{WDMessage.class}, "user_like", ThreadMode.POST));
    }

    /**
     * Returns the stored list itself, or null when nothing was ever registered for the tag.
     */
    public static List<Subscriber> get(String tag) {
        return SUBSCRIBERS.get(tag);
    }

    /**
     * Ignores null or empty tags and null subscribers, and adds a subscriber only if the list
     * holds no equal one.
     */
    public static void put(String tag, Subscriber subscriber) {
        if (tag == null || tag.length() == 0 || subscriber == null) {
            return;
        }
        List<Subscriber> subscribers = SUBSCRIBERS.get(tag);
        if (subscribers == null) {
            subscribers = new ArrayList<>();
            subscribers.add(subscriber);
            SUBSCRIBERS.put(tag, subscribers);
        } else {
            if (subscribers.contains(subscriber)) {
                return;
            }
            subscribers.add(subscriber);
        }
    }
}
