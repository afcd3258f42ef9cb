/*
 * Sets item offsets for a RecyclerView laid out by a StaggeredGridLayoutManager, so that cards in
 * two columns are pulled up and shifted toward or away from the centre. The first mIgnoreCount
 * adapter positions keep only the offsets the base class computes from the space given to the
 * constructor. The value set through setIgnoreCount is read on every offset pass, so it must match
 * the number of leading positions meant to keep those base offsets.
 */
package com.jalnelix.android.wdb.buyertip.view;

import android.graphics.Rect;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;
import android.view.View;

import com.jalnelix.android.wdb.business.tool.AppUtil;
import com.jalnelix.lib.pulltorefresh.recyclerview.itemDecoration.BaseItemDecoration;

public class DividerGridItemDecoration extends BaseItemDecoration {

    /**
     * Count of leading adapter positions that keep the base offsets; 0 means every item gets the
     * column offsets below.
     */
    private int mIgnoreCount = 0;

    public DividerGridItemDecoration(int space) {
        super(space);
    }

    public void setIgnoreCount(int ignoreCount) {
        this.mIgnoreCount = ignoreCount;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);
        // 前 mIgnoreCount 个条目只使用基类的偏移
        int position = parent.getChildAdapterPosition(view);
        // A view without an adapter position yields RecyclerView.NO_POSITION (-1), which is below
        // any non-negative count, so it also keeps the base offsets.
        if (position < mIgnoreCount) {
            return;
        }
        // The first two positions after the ignored ones are placed by position, not by span
        // index, as left then right column. With mIgnoreCount 2, position 2 gets the left-column
        // offsets and position 3 the right-column ones; from position 4 on the span index decides.
        if (position == mIgnoreCount) {
            outRect.top = -AppUtil.DensityUtil.dip2px(view.getContext(), 8);
            outRect.left = AppUtil.DensityUtil.dip2px(view.getContext(), 3);
            outRect.right = -AppUtil.DensityUtil.dip2px(view.getContext(), 4);
            outRect.bottom = AppUtil.DensityUtil.dip2px(view.getContext(), 0);
        } else if (position == mIgnoreCount + 1) {
            outRect.top = -AppUtil.DensityUtil.dip2px(view.getContext(), 8);
            outRect.left = -AppUtil.DensityUtil.dip2px(view.getContext(), 4);
            outRect.right = AppUtil.DensityUtil.dip2px(view.getContext(), 3);
            outRect.bottom = AppUtil.DensityUtil.dip2px(view.getContext(), 0);
        } else {
            // This cast needs the RecyclerView to use a StaggeredGridLayoutManager; any other
            // layout manager's params throw ClassCastException here.
            StaggeredGridLayoutManager.LayoutParams lp = (StaggeredGridLayoutManager.LayoutParams) view.getLayoutParams();
            int spanIndex = lp.getSpanIndex();
            // Span 0 is the left column, with 3dp on its outer left and -4dp on its inner right;
            // any other span mirrors this. Every branch sets top to -8dp and bottom to 0,
            // replacing the base values.
            if (spanIndex == 0) {
                outRect.left = AppUtil.DensityUtil.dip2px(view.getContext(), 3);
                outRect.right = -AppUtil.DensityUtil.dip2px(view.getContext(), 4);
                outRect.top = -AppUtil.DensityUtil.dip2px(view.getContext(), 8);
                outRect.bottom = AppUtil.DensityUtil.dip2px(view.getContext(), 0);
            } else {
                outRect.left = -AppUtil.DensityUtil.dip2px(view.getContext(), 4);
                outRect.right = AppUtil.DensityUtil.dip2px(view.getContext(), 3);
                outRect.top = -AppUtil.DensityUtil.dip2px(view.getContext(), 8);
                outRect.bottom = AppUtil.DensityUtil.dip2px(view.getContext(), 0);
            }
        }
    }

}
