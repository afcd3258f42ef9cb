// Stand-in for the host app's follow button: shows "+ 关注" / "已关注"; handleFollow() follows or
// unfollows its user for the signed-in user through the server stand-in (BuyerTipsServer), telling
// the listener at once (onUiCallback) and again with the server's outcome (onServerCallback, on the
// main thread). A failed call puts the button back.
package com.jalnelix.android.wdb.business.ui.collect;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

import server.BuyerTipsServer;

public class CommonCollectBtn extends TextView {
    public interface CollectStatusListener {
        void onUiCallback(String userId, boolean follow);

        void onServerCallback(String userId, boolean follow);
    }

    private CollectStatusListener listener;
    private String userId;
    private boolean status;

    public CommonCollectBtn(Context context) {
        this(context, null);
    }

    public CommonCollectBtn(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER);
        setStatus(false);
    }

    public void setCollectStatusListener(CollectStatusListener listener) {
        this.listener = listener;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    /** True shows the user as followed. */
    public void setStatus(boolean followed) {
        setSelected(followed);
    }

    /** The selected state is the follow state (callers set either). */
    @Override
    public void setSelected(boolean followed) {
        super.setSelected(followed);
        status = followed;
        setText(followed ? "已关注" : "+ 关注");
    }

    /** Follows the user, or unfollows when already followed. */
    public void handleFollow() {
        final String followUserId = userId;
        final boolean before = status;
        final boolean follow = !before;
        setStatus(follow);
        if (listener != null) {
            listener.onUiCallback(followUserId, follow);
        }
        final boolean done = BuyerTipsServer.setFollowed(followUserId, follow);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                boolean now = done ? follow : before;
                if (followUserId != null && followUserId.equals(userId)) {
                    setStatus(now);
                }
                if (listener != null) {
                    listener.onServerCallback(followUserId, now);
                }
            }
        });
    }
}
