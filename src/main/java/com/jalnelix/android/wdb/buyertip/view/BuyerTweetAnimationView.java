/*
 * Pops up a randomly chosen thank-you phrase, slides it in, holds it, then fades it out and hides
 * the view. show starts the slide-in; its end listener posts fadeOutTask 500 ms later, which runs
 * a 700 ms alpha fade whose end clears isAnimating and sets the view GONE. isAnimating spans the
 * whole sequence, so show is ignored until it finishes or hide cuts it short. hide and detaching
 * from the window cancel both animations and the pending task.
 */
package com.jalnelix.android.wdb.buyertip.view;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.jalnelix.android.wdb.buyertip.R;

import java.security.SecureRandom;

/**
 * 点赞文案弹出动画视图
 */
public class BuyerTweetAnimationView extends FrameLayout {
    private final String[] tweetTexts = new String[]{
            "人美心善，谢谢你的赞",
            "感谢你的温暖一赞",
            "认真生活的人都爱点赞",
            "赞一赞，十年少",
            "哇，这个给我点赞的人好棒",
            "遇见你真美好",
            "谢谢你的赞，比心ღ( ´･ᴗ･` )",
            "点赞越多颜值越高",
            "给我一个赞，还你一份情",
            "你这么可爱还为我点赞，爱你",
            "得到你的赞一天都开心",
            "你的赞是我最大的动力",
            "感觉对，赞起来",
            "继续赞，不要停",
            "哎哟不错哦"
    };

    TextView contentText;
    /**
     * True from show until the fade ends or hide runs; show returns early while it holds.
     */
    boolean isAnimating;
    ObjectAnimator fadeAnimator;
    Animation inAnimation;
    /**
     * Posted 500 ms after the slide-in ends; hide() takes it back so it cannot fade a later show().
     */
    private final Runnable fadeOutTask = new Runnable() {
        @Override
        public void run() {
            startFadeOut();
        }
    };
    private final SecureRandom random = new SecureRandom();

    public BuyerTweetAnimationView(Context context) {
        this(context, null);
    }

    public BuyerTweetAnimationView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BuyerTweetAnimationView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView() {
        LayoutInflater.from(getContext()).inflate(R.layout.wdb_buyer_tips_tweet_window_layout, this);
        contentText = findViewById(R.id.content_text);
        setBackgroundColor(Color.parseColor("#00000000"));
    }

    public void setPopBackground(int bgResId) {
        contentText.setBackgroundResource(bgResId);
    }

    public void show() {
        if (isAnimating) {
            return;
        }
        contentText.setText(getRandomText());
        // Resets alpha, which the previous fade left at 0.
        contentText.setAlpha(1f);
        // The slide-in animation and its listener are built once and reused by later calls.
        if (inAnimation == null) {
            inAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.wdb_buyer_tips_tweet_in_from_bottom);
            inAnimation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // hide() clears the flag first, so an end that its cancel() posts queues no fade.
                    if (isAnimating) {
                        contentText.postDelayed(fadeOutTask, 500L);
                    }
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
        }
        // Made visible again, since the fade's end and hide both set GONE.
        setVisibility(VISIBLE);
        contentText.setAnimation(inAnimation);
        inAnimation.start();
        // Set right after start and before any frame runs the animation, so the end listener sees
        // it true.
        isAnimating = true;
    }

    private String getRandomText() {
        // nextInt returns 0 up to length minus one, so each phrase is equally likely.
        int i = random.nextInt(tweetTexts.length);
        return tweetTexts[i % tweetTexts.length];
    }

    private void startFadeOut() {
        if (fadeAnimator == null) {
            fadeAnimator = ObjectAnimator.ofFloat(contentText, "alpha", 1f, 0f);
            fadeAnimator.setDuration(700);
            fadeAnimator.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {

                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    // Animator.cancel also ends with onAnimationEnd, so a hide that cancels the
                    // fade lands here too and leaves the same state hide set.
                    isAnimating = false;
                    setVisibility(GONE);
                }

                @Override
                public void onAnimationCancel(Animator animation) {

                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            });
        }
        fadeAnimator.start();
    }

    public void hide() {
        isAnimating = false;
        setVisibility(GONE);
        if (inAnimation != null) {
            inAnimation.cancel();
        }
        if (fadeAnimator != null) {
            fadeAnimator.cancel();
        }
        // Through this view: from onDetachedFromWindow, contentText is already detached and could not reach the queue.
        removeCallbacks(fadeOutTask);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Detaching ends any running sequence, so show works again after the view is reattached.
        hide();
    }
}
