/*
 * Slides a LinearLayout child down off the bottom edge of its CoordinatorLayout and fades it out
 * when a vertical nested scroll or fling moves downward, and slides it back and fades it in when
 * one moves upward. The framework callbacks cast the child and hand off to the public handle
 * methods. On a nested scroll start, handleStartNestedScroll records how far the child must travel
 * to leave the screen. hide and show run 200 ms property animations whose listeners set the shared
 * animating flag, which blocks new animations while one runs; cancelling either animation starts
 * the opposite one.
 */
package com.jalnelix.android.wdb.buyertip.widget;

import android.animation.Animator;
import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.ViewPropertyAnimator;
import android.view.animation.Interpolator;
import android.widget.LinearLayout;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.interpolator.view.animation.FastOutSlowInInterpolator;

public class HomePageMsgBehavior extends CoordinatorLayout.Behavior<View> {
    /**
     * True from an animation's start until its end; while set, the scroll and fling handlers start
     * nothing new.
     */
    private boolean animating;
    /**
     * translationY that puts the child's top at the coordinator's bottom edge; 0 means not yet
     * measured.
     */
    private float hiddenOffset;
    /**
     * Shared by every instance; it holds no per-view state.
     */
    private static final Interpolator interpolator = new FastOutSlowInInterpolator();

    /**
     * Each override casts the child, so the behavior may only be attached to a LinearLayout, or
     * the cast throws ClassCastException.
     */
    @Override
    public boolean onNestedPreFling(CoordinatorLayout coordinatorLayout, View child, View target, float velocityX, float velocityY) {
        return this.handleNestedPreFling(coordinatorLayout, (LinearLayout) child, target, velocityX, velocityY);
    }

    @Override
    public void onNestedPreScroll(CoordinatorLayout coordinatorLayout, View child, View target, int dx, int dy, int[] consumed) {
        this.handleNestedPreScroll(coordinatorLayout, (LinearLayout) child, target, dx, dy, consumed);
    }

    @Override
    public boolean onStartNestedScroll(CoordinatorLayout coordinatorLayout, View child, View directTargetChild, View target, int nestedScrollAxes) {
        return this.handleStartNestedScroll(coordinatorLayout, (LinearLayout) child, directTargetChild, target, nestedScrollAxes);
    }

    public HomePageMsgBehavior() {
    }

    public HomePageMsgBehavior(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Measures hiddenOffset while the value is still 0 and the child is visible. getY includes any
     * current translation, so a coordinator 1920 px tall with the child at y 1800 gives 120.
     */
    public boolean handleStartNestedScroll(CoordinatorLayout coordinatorLayout, LinearLayout child, View directTargetChild, View target, int nestedScrollAxes) {
        if (child.getVisibility() == View.VISIBLE ) {
            if (this.hiddenOffset == 0.0F) {
                this.hiddenOffset = (float)(coordinatorLayout.getHeight() - child.getY());
            }
        }
        // Only vertical nested scrolls are followed.
        return (nestedScrollAxes & View.SCROLL_AXIS_VERTICAL) != 0;
    }

    /**
     * Reacts to at least 10 px downward (hide) or more than 10 px upward (show); smaller moves do
     * nothing. consumed is never written, so the scrolling view still receives the whole scroll.
     */
    public void handleNestedPreScroll(CoordinatorLayout coordinatorLayout, LinearLayout child, View target, int dx, int dy, int[] consumed) {
        if (dy >= 10 && !this.animating) {
            this.hide(child);
        } else if (dy < -10 && !this.animating) {
            this.show(child);
        }

        Log.e("onNestedPreScroll", "" + dy);
    }

    /**
     * Uses the same thresholds on fling velocity, then returns the base result, so the fling is
     * not consumed here.
     */
    public boolean handleNestedPreFling(CoordinatorLayout coordinatorLayout, LinearLayout child, View target, float velocityX, float velocityY) {
        if (velocityY >= 10.0F && !this.animating) {
            this.hide(child);
        } else if (velocityY < -10.0F && !this.animating) {
            this.show(child);
        }

        return super.onNestedPreFling(coordinatorLayout, child, target, velocityX, velocityY);
    }

    /**
     * Skipped when alpha is already 0.
     */
    private void hide(View target) {
        if (target.getAlpha() == 0.0F) {
        } else {
            ViewPropertyAnimator animator = target.animate().translationY(this.hiddenOffset).alpha(0.0F).setInterpolator(interpolator).setDuration(200L);
            animator.setListener(new Animator.AnimatorListener() {
                public void onAnimationStart(Animator animator) {
                    HomePageMsgBehavior.this.animating = true;
                }

                public void onAnimationEnd(Animator animator) {
                    // Taps stay enabled until the child is fully hidden.
                    target.setClickable(false);
                    HomePageMsgBehavior.this.animating = false;
                }

                public void onAnimationCancel(Animator animator) {
                    // A cancelled hide turns into a show.
                    HomePageMsgBehavior.this.show(target);
                }

                public void onAnimationRepeat(Animator animator) {
                }
            });
            animator.start();
        }
    }

    /**
     * Skipped when alpha is already exactly 1.
     */
    private void show(View target) {
        if (target.getAlpha() == 1.0F) {
        } else {
            ViewPropertyAnimator animator = target.animate().translationY(0.0F).alpha(1.0F).setInterpolator(interpolator).setDuration(200L);
            animator.setListener(new Animator.AnimatorListener() {
                public void onAnimationStart(Animator animator) {
                    // Clickable is restored as soon as the child starts coming back, before it is
                    // fully shown.
                    target.setClickable(true);
                    HomePageMsgBehavior.this.animating = true;
                }

                public void onAnimationEnd(Animator animator) {
                    HomePageMsgBehavior.this.animating = false;
                }

                public void onAnimationCancel(Animator animator) {
                    // A cancelled show turns into a hide.
                    HomePageMsgBehavior.this.hide(target);
                }

                public void onAnimationRepeat(Animator animator) {
                }
            });
            animator.start();
        }
    }

}
