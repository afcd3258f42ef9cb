/*
 * LinearLayoutManager, vertical and not reversed by default, whose smooth scrolls run at a fixed
 * slow speed and align the target item to the top. The header view uses it for its tips list.
 */
package com.jalnelix.android.wdb.buyertip.view;

import android.content.Context;
import android.graphics.PointF;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.LinearSmoothScroller;
import androidx.recyclerview.widget.RecyclerView;
import android.util.DisplayMetrics;

/**自定义linearLayoutManager，使自动播放秀评列表速度减慢*/
public class ScrollSpeedLinearLayoutManager extends LinearLayoutManager {
    public ScrollSpeedLinearLayoutManager(Context context) {
        super(context, VERTICAL, false);
    }

    public ScrollSpeedLinearLayoutManager(Context context, int orientation, boolean reverseLayout) {
        super(context, orientation, reverseLayout);
    }
    @Override
    public void smoothScrollToPosition(RecyclerView recyclerView, RecyclerView.State state, int position) {
        // Each call builds a fresh scroller; its target is set before startSmoothScroll hands it
        // to this manager.
        SpeedSmoothScroller smoothScroller = new SpeedSmoothScroller(recyclerView.getContext());
        smoothScroller.setTargetPosition(position);
        startSmoothScroll(smoothScroller);
    }

    private class SpeedSmoothScroller extends LinearSmoothScroller {

        SpeedSmoothScroller(Context context) {
            super(context);
        }

        @Nullable
        @Override
        public PointF computeScrollVectorForPosition(int targetPosition) {
            // Direction comes from the outer manager, so orientation and reverseLayout are
            // respected.
            return ScrollSpeedLinearLayoutManager.this
                    .computeScrollVectorForPosition(targetPosition);
        }

        @Override
        protected float calculateSpeedPerPixel(DisplayMetrics displayMetrics) {
            // Milliseconds per pixel, independent of screen density; a 70-pixel move therefore
            // takes about 140 ms.
            return 2f;
        }

        @Override
        protected int getVerticalSnapPreference() {
            // Aligns the target item's top edge with the list's top edge.
            return SNAP_TO_START;
        }
    }
}
