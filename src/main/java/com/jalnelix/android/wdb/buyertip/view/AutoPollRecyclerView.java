/*
 * A list that scrolls itself one item forward every 2000 ms and ignores touches. startPolling
 * posts PollTask, which smooth-scrolls to its next position and re-posts itself while both polling
 * and autoPollEnabled hold. stopPolling and a GONE visibility end the chain; other visibilities
 * restart it if it is enabled. While a scroll settles, onScrollStateChanged picks the first
 * visible item and the one after it. onScrolled then grows and brightens the latter while
 * shrinking and dimming the former, until the idle state drops both.
 */
package com.jalnelix.android.wdb.buyertip.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.jalnelix.android.wdb.business.tool.AppUtil;

import java.lang.ref.WeakReference;

public class AutoPollRecyclerView extends RecyclerView {

    private boolean polling;
    private boolean autoPollEnabled;
    private PollTask pollTask = new PollTask(this);

    /**
     * Clears only polling, so autoPollEnabled stays set and a later visibility change posts the
     * task again.
     */
    public void stopPolling() {
        polling = false;
        removeCallbacks(pollTask);
    }

    /**
     * Turns auto-scroll on and (re)starts the chain; becoming visible again restarts it too.
     */
    public void startPolling() {
        autoPollEnabled = true;
        if (polling) {
            stopPolling();
        }
        polling = true;
        postDelayed(pollTask, 2000);
    }

    private LinearLayoutManager layoutManager;

    public AutoPollRecyclerView(Context context,
            AttributeSet attrs) {
        super(context, attrs);
    }

    public AutoPollRecyclerView(Context context,
            AttributeSet attrs,
            int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void setLayoutManager(LayoutManager layout) {
        super.setLayoutManager(layout);
        // Any manager other than LinearLayoutManager fails this cast. One must also be set before
        // a scroll settles, since onScrollStateChanged calls it.
        layoutManager = (LinearLayoutManager) layout;
    }

    @Override
    public void onScrollStateChanged(int state) {
        if (state == SCROLL_STATE_IDLE) {
            Log.i("AutoPollRecyclerView", "SCROLL_STATE_IDLE");
            currentView = null;
            nextView = null;
            scrollOffset = 0;
        } else if (state == SCROLL_STATE_DRAGGING) {
            Log.i("AutoPollRecyclerView", "SCROLL_STATE_DRAGGING");
        } else if (state == SCROLL_STATE_SETTLING) {
            Log.i("AutoPollRecyclerView", "SCROLL_STATE_SETTLING");
            // Full alpha on the current item and half on the next match the values onScrolled
            // gives at ratio 0.
            firstVisiblePosition = layoutManager.findFirstVisibleItemPosition();
            currentView = layoutManager.findViewByPosition(firstVisiblePosition);
            if (currentView != null) {
                currentView.setAlpha(1);
            }
            nextView = layoutManager.findViewByPosition(firstVisiblePosition + 1);
            if (nextView != null) {
                nextView.setAlpha(0.5f);
            }
        }
    }

    private int firstVisiblePosition;
    private View currentView;
    private View nextView;
    private int scrollOffset;

    @Override
    public void onScrolled(int dx, int dy) {
        super.onScrolled(dx, dy);
        Log.i("AutoPollRecyclerView", "" + dy);
        if (currentView == null) {
            return;
        }
        // Item height plus a 10 dp gap is the distance one step covers. For example, a 200 px item
        // with a 20 px gap gives 220, and after 110 px of dy the ratio is 0.5. The next item is
        // then at scale 1.125 and alpha 0.75, and the current one also at scale 1.125 and alpha
        // 0.75.
        int viewHeight = currentView.getHeight() +
                AppUtil.DensityUtil.dip2px(getContext(), 10);
        scrollOffset += dy;
        float ratio = (float) scrollOffset / viewHeight;
        Log.i("ratio", "" + ratio);
        float scale = 1 + 0.25f * ratio;
        // Without a next item neither view is scaled, though scrollOffset has already grown.
        if (nextView == null) {
            return;
        }
        // The pivot is at the left edge, halfway down the item-plus-gap height, so items grow
        // rightward about their vertical middle.
        nextView.setPivotX(0);
        nextView.setPivotY(viewHeight / 2);
        nextView.setScaleY(scale);
        nextView.setScaleX(scale);
        nextView.setAlpha(0.5f + 0.5f * ratio);

        currentView.setPivotX(0);
        currentView.setPivotY(viewHeight / 2);
        currentView.setScaleY(1.25f - 0.25f * ratio);
        currentView.setScaleX(1.25f - 0.25f * ratio);
        currentView.setAlpha(1 - 0.5f * ratio);

    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        //disable touch
        return false;
    }

    @Override
    public boolean fling(int velocityX, int velocityY) {
        // Vertical fling speed is dropped.
        return super.fling(velocityX, 0);
    }

    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        if (visibility == GONE) {
            stopPolling();
        } else {
            if (polling) {
                stopPolling();
            }
            if (autoPollEnabled) {
                polling = true;
                postDelayed(pollTask, 2000);
            }
        }
    }

    public class PollTask implements Runnable {

        private final WeakReference<AutoPollRecyclerView> viewRef;

        /**
         * Starts at 1 and never resets, because the same task instance is reused across stop and
         * start, so each restart continues from the last target position.
         */
        private int position = 1;

        PollTask(AutoPollRecyclerView recyclerView) {
            viewRef = new WeakReference<>(recyclerView);
        }

        @Override
        public void run() {
            AutoPollRecyclerView recyclerView = viewRef.get();
            if (null != recyclerView && recyclerView.polling && recyclerView.autoPollEnabled) {
                recyclerView.smoothScrollToPosition(position);
                position++;
                recyclerView.postDelayed(recyclerView.pollTask, 2000);
            }
        }
    }

}
