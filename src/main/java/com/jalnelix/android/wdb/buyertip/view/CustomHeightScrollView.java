/*
 * A ScrollView that, once given a positive maxHeight in pixels, measures no taller than that; zero
 * or less keeps the parent's height spec.
 */
package com.jalnelix.android.wdb.buyertip.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

public class CustomHeightScrollView extends ScrollView {

    private int maxHeight;

    public CustomHeightScrollView(Context context) {
        super(context);
    }

    public CustomHeightScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomHeightScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public CustomHeightScrollView(Context context, AttributeSet attrs, int defStyleAttr,
            int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    public void setMaxHeight(int maxHeight) {
        // Applies at the next measure pass; this setter requests none.
        this.maxHeight = maxHeight;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The parent's spec is replaced, not combined: with maxHeight 500 the view may measure up
        // to 500 even when the parent offers 300.
        int newHeightSpec = maxHeight > 0 ?
                MeasureSpec.makeMeasureSpec(maxHeight, MeasureSpec.AT_MOST) :
                heightMeasureSpec;
        super.onMeasure(widthMeasureSpec, newHeightSpec);
    }
}
