/*
 * Sends every touch the RecyclerView sees into one GestureDetector, which hit-tests a single tap
 * or a long press against the constructor's view and hands the child's holder to the subclass. An
 * instance therefore belongs on that same RecyclerView as its item touch listener.
 */
package com.jalnelix.android.wdb.buyertip.activity.evaluate;

import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Turns taps and long presses on a RecyclerView into onItemClick / onItemLongClick with the
 * holder under the finger. It never intercepts, so the items still get their own touches.
 */
public abstract class ItemTouchListener implements RecyclerView.OnItemTouchListener {

    private GestureDetector gestureDetector;

    public ItemTouchListener(final RecyclerView recyclerView) {
        gestureDetector = new GestureDetector(recyclerView.getContext(), new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                // findChildViewUnder returns null over gaps and padding, and then no handler runs.
                View child = recyclerView.findChildViewUnder(e.getX(), e.getY());
                if (child != null) {
                    onItemClick(recyclerView.getChildViewHolder(child));
                }
                // True is returned even when nothing was hit; the touch methods ignore the
                // detector's result anyway.
                return true;
            }

            @Override
            public void onLongPress(MotionEvent e) {
                View child = recyclerView.findChildViewUnder(e.getX(), e.getY());
                if (child != null) {
                    onItemLongClick(recyclerView.getChildViewHolder(child));
                }
            }
        });
    }

    public abstract void onItemClick(RecyclerView.ViewHolder vh);

    public abstract void onItemLongClick(RecyclerView.ViewHolder vh);

    @Override
    public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
        // The detector must see events here, because without interception onTouchEvent below is
        // not called for the gesture.
        gestureDetector.onTouchEvent(e);
        return false;
    }

    @Override
    public void onTouchEvent(RecyclerView rv, MotionEvent e) {
        gestureDetector.onTouchEvent(e);
    }

    @Override
    public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
    }
}
