package com.jalnelix.android.wdb.buyertip.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.jalnelix.android.wdb.buyertip.R;

/**
 * Praise (heart) button of the picture preview cover. liked is the shown state: setLiked changes
 * it silently, like and toggle change it with a short pop.
 */
public class ThumbsUpView extends ImageView {

    public boolean liked;

    public ThumbsUpView(Context context) {
        this(context, null);
    }

    public ThumbsUpView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ThumbsUpView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        showState();
    }

    public void setLiked(boolean liked) {
        this.liked = liked;
        showState();
    }

    /**
     * Animates to the liked state; does nothing when already liked.
     */
    public void like() {
        if (liked) {
            return;
        }
        toggle();
    }

    public void toggle() {
        liked = !liked;
        showState();
        // 1 -> 1.3 -> 1 in 300 ms.
        animate().cancel();
        setScaleX(1f);
        setScaleY(1f);
        animate().scaleX(1.3f).scaleY(1.3f).setDuration(150).withEndAction(new Runnable() {
            @Override
            public void run() {
                animate().scaleX(1f).scaleY(1f).setDuration(150);
            }
        });
    }

    private void showState() {
        setSelected(liked);
        setImageResource(liked ? R.drawable.wdb_buyer_tips_icon_love_white_solid : R.drawable.wdb_buyer_tips_icon_love_white_stroke);
    }
}
