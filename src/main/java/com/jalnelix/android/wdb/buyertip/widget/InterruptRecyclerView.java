/*
 * Adds a FixRollViewInterruptHelper to a RecyclerView, created in each constructor with this view
 * and its context. Every touch event goes to the helper before normal dispatch, and the helper can
 * be fetched for further setup.
 */
package com.jalnelix.android.wdb.buyertip.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.recyclerview.widget.RecyclerView;

public class InterruptRecyclerView extends RecyclerView {

    private FixRollViewInterruptHelper interruptHelper;

    public InterruptRecyclerView(Context context) {
        super(context);
        initInterruptHelper();
    }

    public InterruptRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initInterruptHelper();
    }

    public InterruptRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initInterruptHelper();
    }

    private void initInterruptHelper(){
        interruptHelper = new FixRollViewInterruptHelper(this, getContext());
    }

    public FixRollViewInterruptHelper getRollViewInterruptHelper() {
        return interruptHelper;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // The helper sees every event first, including ones the list later intercepts; the normal
        // dispatch result is returned unchanged.
        interruptHelper.handleTouchEvent(event);
        return super.dispatchTouchEvent(event);
    }

}
