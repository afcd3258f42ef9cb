/*
 * Clips its children to a rectangle whose bottom edge bulges down into a curve. onSizeChanged
 * builds the rectangle down to h minus arcHeight and sets the three points of a quadratic curve
 * across that edge. drawChild then adds the curve to the same path before clipping each child to
 * it.
 */
package com.jalnelix.android.wdb.buyertip.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.jalnelix.android.wdb.business.tool.AppUtil;

public class ArcFrameLayout extends FrameLayout {

    private Path clipPath = new Path();

    /**
     * Depth of the curved band at the bottom, taken from dip2px of 25.
     */
    private int arcHeight = AppUtil.DensityUtil.dip2px(getContext(), 25);

    private PointF startPoint;

    private PointF endPoint;

    private PointF controlPoint;

    public ArcFrameLayout(Context context) {
        super(context);
        initPoints();
    }

    public ArcFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPoints();
    }

    public ArcFrameLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPoints();
    }

    private void initPoints() {
        startPoint = new PointF(0f, 0f);
        endPoint = new PointF(0f, 0f);
        controlPoint = new PointF(0f, 0f);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        clipPath.reset();
        clipPath.moveTo(0, 0);
        clipPath.addRect(0, 0, w, h - arcHeight, Path.Direction.CCW);

        startPoint.x = 0;
        startPoint.y = h - arcHeight;
        endPoint.x = w;
        endPoint.y = h - arcHeight;
        // The control point sits at the full height, but a quadratic curve only gets halfway to
        // it. With h 300 and arcHeight 60, the edge runs at 240 and the curve's midpoint lies at
        // 0.25·240 + 0.5·300 + 0.25·240 = 270.
        controlPoint.x = w / 2;
        controlPoint.y = h;

        invalidate();
    }

    @Override
    protected boolean drawChild(Canvas canvas, View child, long drawingTime) {
        clipPath.moveTo(startPoint.x, startPoint.y);
        clipPath.quadTo(controlPoint.x, controlPoint.y, endPoint.x, endPoint.y);
        canvas.clipPath(clipPath);
        return super.drawChild(canvas, child, drawingTime);
    }

}
