/*
 * Draws a rounded bubble inside the padding, with a triangular arrow reaching into the padding on
 * one side. onSizeChanged sets bubbleRect from the padding, places the arrow's base point on the
 * bubble edge for the current direction, then shifts it by triangleOffset. onDraw rebuilds
 * bubblePath from those values and calls the drawing method for that direction. The arrow reaches
 * half the padding on its side, and direction is set to TOP in init and changed nowhere else.
 */
package com.jalnelix.android.wdb.buyertip.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import unnamed.AppCommonUtil;

/**
 * 气泡弹窗view
 */
public class BubbleLayout extends FrameLayout {

    // 箭头的方向，左上右下四个方向
    enum Direction {
        LEFT, TOP, RIGHT, BOTTOM
    }

    // 描边画笔
    private Paint strokePaint;

    // 填充画笔
    private Paint fillPaint;

    private RectF bubbleRect; // 气泡区域

    private Path bubblePath;  // 气泡的path

    private Point arrowPosition; // 箭头的位置，即三角形那个顶点的位置

    private Direction direction; // 箭头的方向

    private int cornerRadius; // 圆角半径

    private int triangleOffset;// 三角形偏移量

    public BubbleLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        int strokeColor = Color.parseColor("#333333");
        int fillColor = Color.parseColor("#999999");
        float strokeWidth = AppCommonUtil.DipConverter.dipToPx(context, 4f);
        cornerRadius = AppCommonUtil.DipConverter.dipToPx(context, 10f);

        direction = Direction.TOP;
        triangleOffset = AppCommonUtil.DipConverter.dipToPx(context, 20f);

        // init strokePaint
        strokePaint = new Paint();
        strokePaint.setAntiAlias(true);
        strokePaint.setColor(0xffffffff);
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setStrokeWidth(AppCommonUtil.DipConverter.dipToPx(context, 1f));
        fillPaint = new Paint();
        fillPaint.setAntiAlias(true);
        fillPaint.setColor(Color.parseColor("#333333"));
        fillPaint.setStyle(Paint.Style.FILL);

        bubblePath = new Path();
        bubbleRect = new RectF();

        arrowPosition = new Point();
        // A FrameLayout skips onDraw unless this flag is cleared; the bubble is drawn in onDraw
        // and so sits beneath the children.
        setWillNotDraw(false);
        setLayerType(View.LAYER_TYPE_SOFTWARE, null);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Point starts at 0,0, so neither bubble nor arrow is drawn until onSizeChanged has run.
        // The same happens when a zero padding or the offset puts the arrow at or past the top or
        // left edge.
        if (arrowPosition.x <= 0 || arrowPosition.y <= 0) {
            return;
        }

        // Each frame builds the path afresh, so shapes of earlier frames and sizes do not pile up.
        bubblePath.reset();
        switch (direction) {
            case LEFT:
                drawLeftArrow(canvas);
                break;
            case TOP:
                drawTopArrow(canvas);
                break;
            case RIGHT:
                drawRightArrow(canvas);
                break;
            case BOTTOM:
                drawBottomArrow(canvas);
                break;
        }
    }

    private void drawLeftArrow(Canvas canvas) {
        // The padding on the arrow's side sets its size; with zero padding nothing is drawn, the
        // rectangle included.
        int arrowHeight = getPaddingLeft();
        if (arrowHeight == 0) {
            return;
        }

        // The arrow is appended as a second closed subpath, so stroking outlines the rectangle and
        // the triangle separately.
        bubblePath.addRoundRect(bubbleRect, cornerRadius, cornerRadius, Path.Direction.CCW);

        // 添加Arrow的path
        bubblePath.moveTo(arrowPosition.x, arrowPosition.y - arrowHeight / 2);
        // The apex sits half the padding left of the bubble edge; with paddingLeft 40 the triangle
        // spans 40 px along the edge and reaches 20 px out.
        bubblePath.lineTo(arrowPosition.x - arrowHeight / 2, arrowPosition.y);
        bubblePath.lineTo(arrowPosition.x, arrowPosition.y + arrowHeight / 2);
        bubblePath.close();

        canvas.drawPath(bubblePath, strokePaint);
    }

    private void drawTopArrow(Canvas canvas) {
        int arrowHeight = getPaddingTop();
        if (arrowHeight == 0) {
            return;
        }

        bubblePath.addRoundRect(bubbleRect, cornerRadius, cornerRadius, Path.Direction.CCW);

        // 添加Arrow的path
        bubblePath.moveTo(arrowPosition.x + arrowHeight / 2, arrowPosition.y);
        bubblePath.lineTo(arrowPosition.x, arrowPosition.y - arrowHeight / 2);
        bubblePath.lineTo(arrowPosition.x - arrowHeight / 2, arrowPosition.y);
        bubblePath.close();

        // Only the top arrow is also filled; the fill drawn over the 1 dp stroke covers the
        // stroke's inner half.
        canvas.drawPath(bubblePath, strokePaint);
        canvas.drawPath(bubblePath, fillPaint);
    }

    private void drawRightArrow(Canvas canvas) {
        int arrowHeight = getPaddingRight();
        if (arrowHeight == 0) {
            return;
        }

        bubblePath.addRoundRect(bubbleRect, cornerRadius, cornerRadius, Path.Direction.CCW);

        // 添加Arrow的path
        bubblePath.moveTo(arrowPosition.x, arrowPosition.y - arrowHeight / 2);
        bubblePath.lineTo(arrowPosition.x + arrowHeight / 2, arrowPosition.y);
        bubblePath.lineTo(arrowPosition.x, arrowPosition.y + arrowHeight / 2);
        bubblePath.close();

        canvas.drawPath(bubblePath, strokePaint);
    }

    private void drawBottomArrow(Canvas canvas) {
        int arrowHeight = getPaddingBottom();
        if (arrowHeight == 0) {
            return;
        }

        bubblePath.addRoundRect(bubbleRect, cornerRadius, cornerRadius, Path.Direction.CCW);

        // 添加Arrow的path
        bubblePath.moveTo(arrowPosition.x + arrowHeight / 2, arrowPosition.y);
        bubblePath.lineTo(arrowPosition.x, arrowPosition.y + arrowHeight / 2);
        bubblePath.lineTo(arrowPosition.x - arrowHeight / 2, arrowPosition.y);
        bubblePath.close();

        canvas.drawPath(bubblePath, strokePaint);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        bubbleRect.left = getPaddingLeft();
        bubbleRect.top = getPaddingTop();
        bubbleRect.right = w - getPaddingRight();
        bubbleRect.bottom = h - getPaddingBottom();

        switch (direction) {
            case LEFT:
                arrowPosition.x = getPaddingLeft();
                arrowPosition.y = h / 2;
                break;
            case TOP:
                // After the offset the apex sits triangleOffset left of the right edge. For
                // example, w 600 and offset 60 put it at x 540, with the base running from 540
                // minus paddingTop/2 to 540 plus paddingTop/2.
                arrowPosition.x = w; //气泡指向最右边
                arrowPosition.y = getPaddingTop();
                break;
            case RIGHT:
                arrowPosition.x = w - getPaddingRight();
                arrowPosition.y = h / 2;
                break;
            case BOTTOM:
                arrowPosition.x = w / 2;  // x起始值在中间
                arrowPosition.y = h - getPaddingBottom();
                break;
        }

        // Skipping a zero offset changes nothing, as updateArrowPosition would add zero.
        if (triangleOffset != 0) {
            updateArrowPosition();
        }
    }

    /**
     * Takes pixels. Puts the arrow at its base position plus this offset right away and redraws.
     */
    public void setTriangleOffset(int triangleOffset) {
        this.triangleOffset = triangleOffset;
        // Recomputes the base position first, so the offset replaces any earlier one.
        onSizeChanged(getWidth(), getHeight(), getWidth(), getHeight());
        invalidate();
    }

    /**
     * LEFT and RIGHT move the arrow down by the offset, TOP moves it left and BOTTOM moves it
     * right; a negative offset reverses each.
     */
    private void updateArrowPosition() {
        switch (direction) {
            case LEFT:
            case RIGHT:
                arrowPosition.y += triangleOffset;
                break;
            case TOP:
                arrowPosition.x -= triangleOffset;
                break;
            case BOTTOM:
                arrowPosition.x += triangleOffset;
                break;
        }
    }
}
