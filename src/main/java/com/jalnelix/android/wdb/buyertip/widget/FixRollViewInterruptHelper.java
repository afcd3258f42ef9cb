/*
 * Decides which view handles a touch gesture, a scrolling view or its ancestors, by calling
 * requestDisallowInterceptTouchEvent on targetParent when one is set. On the first event it walks
 * up the view tree once and records every WdPtrFramLayout ancestor. If none is found, all events
 * are ignored. A gesture starts on ACTION_DOWN, which blocks interception, and ends on UP or
 * CANCEL. For horizontal content, a clearly vertical move past the touch slop lets the parent
 * intercept again, unless the gesture is already locked horizontal. For vertical content, the
 * roles are reversed.
 */
package com.jalnelix.android.wdb.buyertip.widget;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.ViewParent;

import com.jalnelix.lib.pulltorefresh.base.WdPtrFramLayout;

import java.util.ArrayList;
import java.util.List;

public class FixRollViewInterruptHelper {

    public enum ScrollAxis {
        ROLL_HORIZONTAL,  //横向滚动
        VERTICAL
    }

    private View view;
    private ScrollAxis axis;

    private List<ViewGroup> refreshParents;
    /**
     * A move counts as vertical only when |dx| is below |dy| times this ratio.
     */
    private float slopeRatio = 1.5f;

    private boolean horizontalLocked = false;
    private float touchSlop;
    private float downX;
    private float downY;
    private boolean dragging;
    /**
     * Set before the walk, so the ancestor search runs at most once even when it finds nothing.
     */
    private boolean parentsCollected;

    private ViewGroup targetParent;


    public FixRollViewInterruptHelper(View view, ScrollAxis axis, Context context) {
        this.view = view;
        this.axis = axis;
        this.touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public FixRollViewInterruptHelper(View view, Context context) {
        this(view, ScrollAxis.ROLL_HORIZONTAL, context);
    }

    public void collectRefreshParents() {
        // The view must already be attached when the first event arrives, because the walk is
        // never repeated.
        if (refreshParents == null && !parentsCollected) {
            parentsCollected = true;
            refreshParents = new ArrayList<>();

            ViewParent parent = view.getParent();
            while (parent != null) {
                if (parent instanceof WdPtrFramLayout) {
                    refreshParents.add((ViewGroup) parent);
                }

                parent = parent.getParent();
            }
        }
    }

    public void setTargetParent(ViewGroup targetParent) {
        this.targetParent = targetParent;
    }

    public void setSlopeRatio(float slopeRatio) {
        this.slopeRatio = slopeRatio;
    }

    private void requestParentDisallow(boolean disallow) {
        if (this.targetParent != null) {
            this.targetParent.requestDisallowInterceptTouchEvent(disallow);    // 使dispatcher不能反复调用onInterceptTouchEvent
        }
    }

    public boolean handleTouchEvent(MotionEvent event) {
        if (!parentsCollected) {
            collectRefreshParents();        // 搜集可能的刷新控件
        }

        // Without a refresh-layout ancestor, the helper stays passive.
        if (refreshParents == null || refreshParents.size() == 0) {
            return false;
        }

        int action = event.getAction();     // 获取触摸事件

        // Move events are ignored when their gesture's DOWN was ignored or the gesture has already
        // ended.
        if (action != MotionEvent.ACTION_DOWN && !dragging) {
            return false;
        }

        switch (action){
            case MotionEvent.ACTION_DOWN:
                requestParentDisallow(true);
                horizontalLocked = false;

                downX = event.getX();   // 记录触摸坐标
                downY = event.getY();

                dragging = true;
                return true;

            case MotionEvent.ACTION_MOVE:

                float dx = event.getX() - downX;
                float dy = event.getY() - downY;

                if (axis == ScrollAxis.ROLL_HORIZONTAL) {   // 横向滚动
                    if (Math.abs(dy) >= touchSlop) {
                        // Worked example: dy 30, dx 40 and ratio 1.5 give 40 < 45, so the move
                        // counts as vertical and the parent may intercept. A move such as dx 50
                        // locks the gesture horizontal, and later vertical moves no longer release
                        // the parent.
                        if (Math.abs(dx) < Math.abs(dy * slopeRatio) && !horizontalLocked) {    // 垂直行为
                            requestParentDisallow(false);
                        } else {
                            horizontalLocked = true;
                        }

                    }
                    return false;
                } else {
                    // 横向偏移量大
                    if (Math.abs(dx) > Math.abs(dy * slopeRatio) && Math.abs(dx) >= touchSlop) {
                        requestParentDisallow(false);
                    } else if (Math.abs(dy) >= touchSlop) {
                        requestParentDisallow(true);
                        return true;
                    }
                }
                return false;

            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                // Resetting lets the next DOWN start fresh. The parent's disallow request is not
                // changed here.
                downX = 0;
                downY = 0;
                dragging = false;       // 滑动结束
                horizontalLocked = false;
                break;

            default:
                break;
        }

        return false;
    }
}
