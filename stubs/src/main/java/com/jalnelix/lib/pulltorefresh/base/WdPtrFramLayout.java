// Stand-in for the maker's pull-to-refresh library: the frame that follows a vertical drag past either end of its content.
package com.jalnelix.lib.pulltorefresh.base;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * A drag down while the content is at its top, or up while it is at its end, moves the content by
 * half the finger distance and shows a hint; let go past the hint's height and the pull counts.
 * Children that take a gesture for themselves call requestDisallowInterceptTouchEvent(true).
 */
public class WdPtrFramLayout extends FrameLayout {
    private final int touchSlop;
    private final int indicatorHeight;
    private final TextView headerIndicator;
    private final TextView footerIndicator;
    private View content;
    private float downY;
    /** 1 while pulling down from the top, -1 while pulling up from the end, 0 otherwise. */
    private int pulling;
    private float offset;

    public WdPtrFramLayout(Context context) {
        this(context, null);
    }

    public WdPtrFramLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        indicatorHeight = (int) (50 * getResources().getDisplayMetrics().density);
        headerIndicator = createIndicator(Gravity.TOP);
        footerIndicator = createIndicator(Gravity.BOTTOM);
    }

    private TextView createIndicator(int gravity) {
        TextView indicator = new TextView(getContext());
        indicator.setGravity(Gravity.CENTER);
        indicator.setTextColor(Color.GRAY);
        indicator.setVisibility(INVISIBLE);
        addView(indicator, new LayoutParams(LayoutParams.MATCH_PARENT, indicatorHeight, gravity));
        return indicator;
    }

    protected void setPullContent(View content) {
        this.content = content;
        addView(content, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    protected boolean canPullDown() {
        return false;
    }

    protected boolean canPullUp() {
        return false;
    }

    protected void onPullDownReleased() {
    }

    protected void onPullUpReleased() {
    }

    /** Holds the content one hint lower while a refresh runs. */
    protected void showRefreshing() {
        headerIndicator.setText("正在刷新...");
        headerIndicator.setTranslationY(0);
        headerIndicator.setVisibility(VISIBLE);
        content.setTranslationY(indicatorHeight);
    }

    protected void hideRefreshing() {
        offset = 0;
        content.setTranslationY(0);
        headerIndicator.setVisibility(INVISIBLE);
        footerIndicator.setVisibility(INVISIBLE);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downY = ev.getY();
            pulling = 0;
        } else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE) {
            return startPulling(ev.getY() - downY);
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                pulling = 0;
                return true;
            case MotionEvent.ACTION_MOVE:
                if (startPulling(ev.getY() - downY)) {
                    moveTo(ev.getY() - downY);
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                release();
                return true;
            default:
                return super.onTouchEvent(ev);
        }
    }

    private boolean startPulling(float dy) {
        if (pulling == 0) {
            if (dy > touchSlop && canPullDown()) {
                pulling = 1;
            } else if (dy < -touchSlop && canPullUp()) {
                pulling = -1;
            }
        }
        return pulling != 0;
    }

    private void moveTo(float dy) {
        offset = pulling > 0 ? Math.max(0, dy / 2) : Math.min(0, dy / 2);
        content.setTranslationY(offset);
        boolean passed = Math.abs(offset) >= indicatorHeight;
        if (pulling > 0) {
            headerIndicator.setText(passed ? "释放立即刷新" : "下拉刷新");
            headerIndicator.setTranslationY(offset - indicatorHeight);
            headerIndicator.setVisibility(VISIBLE);
        } else {
            footerIndicator.setText(passed ? "释放加载更多" : "上拉加载更多");
            footerIndicator.setTranslationY(offset + indicatorHeight);
            footerIndicator.setVisibility(VISIBLE);
        }
    }

    private void release() {
        int direction = pulling;
        boolean passed = Math.abs(offset) >= indicatorHeight;
        pulling = 0;
        if (direction == 0) {
            return;
        }
        hideRefreshing();
        if (passed && direction > 0) {
            onPullDownReleased();
        } else if (passed) {
            onPullUpReleased();
        }
    }
}
