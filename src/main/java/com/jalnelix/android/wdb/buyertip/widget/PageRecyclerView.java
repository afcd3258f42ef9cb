/*
 * A horizontal RecyclerView that snaps to one item per gesture, like a pager. init wires a
 * LinearLayoutManager and a PagerSnapHelper. Each nonzero scroll asks the snap helper which item
 * is snapped and, when that position differs from the last one, tells the page listener and the
 * attached indicator. onMeasure can derive the height from the width, and touch events reach an
 * interrupt helper before normal dispatch.
 */
package com.jalnelix.android.wdb.buyertip.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.PagerSnapHelper;
import androidx.recyclerview.widget.RecyclerView;

/**
 * 实现类似ViewPager效果的RecyclerView
 *
 * @see androidx.viewpager.widget.ViewPager
 */
public class PageRecyclerView extends RecyclerView {

    /**
     * Kept with snapHelper so getSnapPosition can ask which child is snapped.
     */
    private LayoutManager layoutManager;
    private PagerSnapHelper snapHelper;
    private OnPageChangeListener pageChangeListener;
    private OnPageChangeListener indicatorListener;
    /**
     * Starts at -1 so the first snapped position counts as a change.
     */
    private int lastPosition = -1;
    /**
     * Height-to-width ratio; 0 or less turns ratio sizing off.
     */
    private float scale = 0F;
    private FixRollViewInterruptHelper interruptHelper;

    public PageRecyclerView(Context context) {
        super(context);
        init();
    }

    public PageRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public PageRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    /**
     * 为了适应底图大小不统一，可以设置H/W比率，比率大于0才有效，否则按照原始方式测量
     */
    @Override
    protected void onMeasure(int widthSpec, int heightSpec) {
        int wMode = MeasureSpec.getMode(widthSpec);
        int hMode = MeasureSpec.getMode(heightSpec);
        int width = MeasureSpec.getSize(widthSpec);

        if (scale > 0 && (wMode == MeasureSpec.EXACTLY || wMode == MeasureSpec.AT_MOST)) {
            // Adding 0.5 rounds to the nearest pixel: width 1080 with scale 0.5 gives an exact
            // height of 540.
            heightSpec = MeasureSpec.makeMeasureSpec((int) (width * scale + 0.5f), MeasureSpec.EXACTLY);
            super.onMeasure(widthSpec, heightSpec);
        } else if (hMode != MeasureSpec.EXACTLY) {
            // With no ratio and a height that is not exact, the view becomes square (height equals
            // width). This is also the path when scale is set but the width is UNSPECIFIED.
            heightSpec = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
            super.onMeasure(widthSpec, heightSpec);
        } else {
            super.onMeasure(widthSpec, heightSpec);
        }
    }

    /**
     * 监听定位到当前条目的回调
     */
    @Override
    public void onScrolled(int dx, int dy) {
        super.onScrolled(dx, dy);

        // A zero-delta callback cannot move the snapped item, so it is skipped.
        if (dx != 0 || dy != 0) {
            notifyPageChanged();
        }
    }

    @Override
    public void setAdapter(Adapter adapter) {
        super.setAdapter(adapter);
        if (adapter != null) {
            adapter.getItemCount();
        }
    }

    private void init() {
        // 水平方向
        layoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
        snapHelper = new PagerSnapHelper();
        setLayoutManager(layoutManager);
        snapHelper.attachToRecyclerView(this);
        // 关闭过度滑动效果
        setOverScrollMode(View.OVER_SCROLL_NEVER);

        interruptHelper = new FixRollViewInterruptHelper(this, getContext());
    }

    /**
     * Relayout happens only when the ratio actually changes.
     */
    public void setScale(float scale) {
        if (this.scale != scale) {
            this.scale = scale;
            requestLayout();
        }
    }

    public void setPageChangeListener(OnPageChangeListener pageChangeListener) {
        this.pageChangeListener = pageChangeListener;
    }

    /**
     * The scroll is animated, so the listeners fire through onScrolled as the list moves.
     */
    public void setCurrentItem(int currentItem) {
        smoothScrollToPosition(currentItem);
    }

    /**
     * Links both ways: the indicator gets this view, and this view notifies it as a page listener.
     * A second call replaces the earlier indicator.
     */
    public void setIndicator(CirclePageIndicator indicator) {
        indicator.setPageRecyclerView(this);
        this.indicatorListener = indicator;
        indicator.requestLayout();
    }

    public int getCurrentPosition() {
        return getSnapPosition();
    }

    private int getSnapPosition() {
        View snapView = snapHelper.findSnapView(layoutManager);
        // -1 when no child can be snapped, for example with an empty adapter.
        return snapView != null ? layoutManager.getPosition(snapView) : -1;
    }

    /**
     * Fires once per change. With lastPosition 0 and a scroll that snaps item 1, both listeners
     * get 1; later scrolls that stay on item 1 notify nobody. -1 is passed on like any other
     * position.
     */
    private void notifyPageChanged() {
        int currentPosition = getSnapPosition();
        if (currentPosition != lastPosition) {
            if (pageChangeListener != null) {
                pageChangeListener.onPageSelected(currentPosition);
            }
            if (indicatorListener != null) {
                indicatorListener.onPageSelected(currentPosition);
            }
            lastPosition = currentPosition;
        }
    }

    public FixRollViewInterruptHelper getRollViewInterruptHelper() {
        return interruptHelper;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        interruptHelper.handleTouchEvent(event);
        return super.dispatchTouchEvent(event);
    }

    public interface OnPageChangeListener {
        void onPageSelected(int position);
    }


}
