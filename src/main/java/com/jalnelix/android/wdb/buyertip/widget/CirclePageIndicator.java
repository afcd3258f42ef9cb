/*
 * Dot indicator for a PageRecyclerView: one circle per adapter item, with the dot at
 * currentPosition drawn last in the active style. The pager given to setPageRecyclerView supplies
 * the item count for drawing and measuring, and onPageSelected moves the highlight and redraws.
 * Colours, fill or outline style, radius, outline width and gap come from XML attributes, or white
 * dots with defaults in the one-argument constructor. setupPaints runs after the radii and spacing
 * are set, because it shrinks the radii of outlined dots.
 */
package com.jalnelix.android.wdb.buyertip.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.fenvolin.qualator.buyer.R;

public class CirclePageIndicator extends View implements PageRecyclerView.OnPageChangeListener {
    /**
     * Used for dot centres and measuring; the drawn radii can be smaller for outlined dots.
     */
    private float radius = 4;
    private float inactiveRadius = 4;
    private float activeRadius = 4;
    private float spacing = 4;
    private float activeWidth = 4;
    private final Paint inactivePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint activePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint centerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private PageRecyclerView pager;

    /**
     * Index of the highlighted dot, 0 until onPageSelected is called.
     */
    private float currentPosition = 0;

    public CirclePageIndicator(Context context) {
        super(context);
        // The gap of 4 becomes the centre-to-centre distance, as with attributes.
        spacing = spacing + activeRadius * 2;
        setupPaints(Color.WHITE, Color.WHITE, 1, 0);
    }

    public CirclePageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);

        final TypedArray attributes = context.obtainStyledAttributes(attrs, R.styleable.wdb_CircleViewPagerIndicator);
        int activeType = attributes.getInt(R.styleable.wdb_CircleViewPagerIndicator_activeType, 1);
        int activeColor = attributes.getColor(R.styleable.wdb_CircleViewPagerIndicator_activeColor, Color.WHITE);
        int inactiveType = attributes.getInt(R.styleable.wdb_CircleViewPagerIndicator_inactiveType, 0);
        int inactiveColor = attributes.getColor(R.styleable.wdb_CircleViewPagerIndicator_inactiveColor, 0x44FFFFFF);
        radius = attributes.getDimension(R.styleable.wdb_CircleViewPagerIndicator_radius, 4);
        inactiveRadius = activeRadius = radius;
        activeWidth =  attributes.getDimension(R.styleable.wdb_CircleViewPagerIndicator_activeWidth, 4);
        spacing = attributes.getDimension(R.styleable.wdb_CircleViewPagerIndicator_spacing, 4);
        // Uses the full radius, before setupPaints shrinks activeRadius. With radius 4 and gap 4,
        // dots sit 12 apart.
        spacing = spacing + activeRadius * 2;

        setupPaints(activeColor, inactiveColor, activeType, inactiveType);

        attributes.recycle();
    }

    // A type of 1 draws a filled circle, 0 draws an outlined one.
    private void setupPaints(int activeColor, int inactiveColor, int activeType, int inactiveType){
        // An outlined inactive dot shrinks by half the stroke width, so its outer edge stays at
        // radius. A new Paint has stroke width 0, so 8/density is used: at density 2 that is 4,
        // and radius 4 becomes 2.
        if(inactiveType != 1){
            inactivePaint.setStyle(Paint.Style.STROKE);
            float strokeWidth = inactivePaint.getStrokeWidth();
            if(strokeWidth == 0f){
                strokeWidth = 8 / getResources().getDisplayMetrics().density;
                inactivePaint.setStrokeWidth(strokeWidth);
            }
            inactiveRadius = inactiveRadius - strokeWidth / 2;
        }else{
            inactivePaint.setStyle(Paint.Style.FILL);
        }
        inactivePaint.setColor(inactiveColor);

        if(activeType != 0){
            activePaint.setStyle(Paint.Style.FILL);
        }else{
            activePaint.setStyle(Paint.Style.STROKE);
            // The active outline uses activeWidth and falls back to 8/density only when that is 0.
            activePaint.setStrokeWidth(activeWidth);
            float strokeWidth = activePaint.getStrokeWidth();
            if(strokeWidth == 0f){
                strokeWidth = 8 / getResources().getDisplayMetrics().density;
                activePaint.setStrokeWidth(strokeWidth);
            }
            activeRadius = activeRadius - strokeWidth / 2;
            // White fill for the inside of an outlined active dot.
            centerPaint.setColor(Color.WHITE);
            centerPaint.setStyle(Paint.Style.FILL);
        }
        activePaint.setColor(activeColor);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // A missing pager or adapter counts as zero items, and with one item or none nothing is
        // drawn.
        final int count = pager != null && pager.getAdapter() != null ? pager.getAdapter().getItemCount() : 0;

        if (count <= 1) {
            return;
        }

        final int paddingLeft = getPaddingLeft();
        float dX;
        float dY;

        for (int iLoop = 0; iLoop < count; iLoop++) {
            // The active slot is skipped here and drawn on top afterwards.
            if (iLoop != currentPosition) {
                dX = paddingLeft + radius + (iLoop * spacing) + 0;
                dY = getPaddingTop() + radius;
                canvas.drawCircle(dX, dY, inactiveRadius, inactivePaint);
            }
        }

        float currentValue = currentPosition * spacing;
        // Example: paddingLeft 0, radius 4, spacing 12 and position 2 put the active centre at x =
        // 28.
        dX = paddingLeft + radius + currentValue + 0;
        dY = getPaddingTop() + radius;

        // centerPaint is drawn first, and the active paint goes over it at the same radius.
        canvas.drawCircle(dX, dY, activeRadius, centerPaint);
        canvas.drawCircle(dX, dY, activeRadius, activePaint);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(measureWidth(widthMeasureSpec), measureHeight(heightMeasureSpec));
    }

    @Override
    public void onPageSelected(int position) {
        currentPosition = position;
        invalidate();
    }

    /**
     * Redraws so the dot count follows the new pager's adapter.
     */
    public void setPageRecyclerView(PageRecyclerView pager){
        this.pager = pager;
        invalidate();
    }

    /**
     * Outside EXACTLY, the width is the padding plus one diameter plus count times spacing,
     * clamped to the offered size under AT_MOST. Radius 4, spacing 12, three dots and no padding
     * give 44.
     */
    private int measureWidth(int measureSpec) {
        int result;
        int specMode = MeasureSpec.getMode(measureSpec);
        int specSize = MeasureSpec.getSize(measureSpec);

        if (specMode == MeasureSpec.EXACTLY) {
            result = specSize;
        } else {
            // Without a pager, room for three dots is reserved
            int count = 3;
            if (pager != null) {
                count = pager.getAdapter() != null ? pager.getAdapter().getItemCount() : 0;
            }

            result = (int) (getPaddingLeft() + getPaddingRight() + (radius * 2) + (count * spacing));
            if (specMode == MeasureSpec.AT_MOST) {
                result = Math.min(result, specSize);
            }
        }
        return result;
    }

    private int measureHeight(int measureSpec) {
        int result;
        int specMode = MeasureSpec.getMode(measureSpec);
        int specSize = MeasureSpec.getSize(measureSpec);

        if (specMode == MeasureSpec.EXACTLY) {
            result = specSize;
        } else {
            // One diameter plus the vertical padding plus one pixel; radius 4 with no padding
            // gives 9.
            result = (int) (2 * radius + getPaddingTop() + getPaddingBottom() + 1);
            if (specMode == MeasureSpec.AT_MOST) {
                result = Math.min(result, specSize);
            }
        }
        return result;
    }

    /**
     * Recolours the active dot whatever its style, and setStrokeColor does the same for the
     * inactive dots.
     */
    public void setFillColor(int fillColor) {
        activePaint.setColor(fillColor);
        invalidate();
    }

    public void setStrokeColor(int strokeColor) {
        inactivePaint.setColor(strokeColor);
        invalidate();
    }
}
