// Stand-in for the maker's pull-to-refresh library: keeps a horizontal drag on a paging view away from the lists and pull frames around it.
package com.jalnelix.lib.pulltorefresh.util;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewParent;

public class RollViewInterruptHelper {

    public interface RollHookEventListener {
        void hookActionDown(MotionEvent e);

        void hookActionUp(MotionEvent e);
    }

    private final View view;
    private final int touchSlop;
    private RollHookEventListener rollHookEventListener;
    private float downX;
    private float downY;

    public RollViewInterruptHelper(View view, Context context) {
        this.view = view;
        this.touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setRollHookEventListener(RollHookEventListener listener) {
        this.rollHookEventListener = listener;
    }

    /**
     * On a down the ancestors may not take the gesture; once it turns out vertical they may.
     * Returns whether the view keeps the gesture.
     */
    public boolean isHandledEvent(MotionEvent ev) {
        ViewParent parent = view.getParent();
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                if (parent != null) {
                    parent.requestDisallowInterceptTouchEvent(true);
                }
                if (rollHookEventListener != null) {
                    rollHookEventListener.hookActionDown(ev);
                }
                return true;
            case MotionEvent.ACTION_MOVE:
                float dx = Math.abs(ev.getX() - downX);
                float dy = Math.abs(ev.getY() - downY);
                if (dy > touchSlop && dy > dx) {
                    if (parent != null) {
                        parent.requestDisallowInterceptTouchEvent(false);
                    }
                    return false;
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (rollHookEventListener != null) {
                    rollHookEventListener.hookActionUp(ev);
                }
                return false;
            default:
                return false;
        }
    }
}
