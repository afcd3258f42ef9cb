/*
 * One gesture at a time is tracked in downX, downY and dragging, which interception and touch
 * handling share. Children get events until the finger moves down past touch slop and more down
 * than sideways; then the layout takes over and moves every child by the downward distance. On
 * release it either calls the listener or animates the children back; hiding the sheet is the
 * listener's job.
 */
package com.jalnelix.android.wdb.buyertip.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

/**
 * Root of a bottom sheet that closes by a swipe down. While swiping is enabled, a downward drag
 * moves the children with the finger; let go past a quarter of the height it tells the listener
 * to close, otherwise the children slide back.
 */
public class SwipeableLayout extends FrameLayout {

    private OnLayoutCloseListener closeListener;
    /**
     * Disabling swipe stops new drags from starting, but a drag already under way still finishes.
     */
    private boolean swipeEnabled = true;
    private boolean dragging = false;
    private float downX;
    private float downY;
    private final int touchSlop;

    public SwipeableLayout(Context context) {
        this(context, null);
    }

    public SwipeableLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SwipeableLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setOnLayoutCloseListener(OnLayoutCloseListener listener) {
        this.closeListener = listener;
    }

    public void enableSwipe() {
        swipeEnabled = true;
    }

    public void disableSwipe() {
        swipeEnabled = false;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                startDragIfSwipe(ev);
                break;
            default:
                break;
        }
        // Once this returns true, the children receive ACTION_CANCEL and the rest of the gesture
        // goes to onTouchEvent.
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                dragging = false;
                // Reached when no child took the down; claiming it while swipe is enabled keeps
                // the MOVE events coming here.
                return swipeEnabled;
            case MotionEvent.ACTION_MOVE:
                startDragIfSwipe(ev);
                if (dragging) {
                    // Upward motion past the start clamps to 0, so the sheet never rises above its
                    // place; 50 down then 80 up gives 0.
                    moveChildren(Math.max(0, ev.getY() - downY));
                }
                return dragging;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (dragging) {
                    dragging = false;
                    // Only a real release can close: with height 800 the threshold is 200, so a
                    // 250px drag closes and a 150px one slides back. CANCEL always slides back.
                    if (ev.getActionMasked() == MotionEvent.ACTION_UP && ev.getY() - downY > getHeight() / 4f) {
                        if (closeListener != null) {
                            closeListener.onLayoutClose();
                        }
                    } else {
                        for (int i = 0; i < getChildCount(); i++) {
                            getChildAt(i).animate().translationY(0).setDuration(200).start();
                        }
                    }
                    return true;
                }
                return false;
            default:
                return dragging;
        }
    }

    private void startDragIfSwipe(MotionEvent ev) {
        float dy = ev.getY() - downY;
        // A drag starts only downward, beyond touch slop and steeper than sideways; dy 30 with dx
        // 40 stays with the children.
        if (!dragging && swipeEnabled && dy > touchSlop && dy > Math.abs(ev.getX() - downX)) {
            dragging = true;
        }
    }

    private void moveChildren(float offset) {
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).setTranslationY(offset);
        }
    }

    public interface OnLayoutCloseListener {
        void onLayoutClose();
    }
}
