/*
 * Draws one dot per ViewPager page in a row. Every slot other than the current position gets an
 * inactive dot, and the current position gets a highlight circle with an active circle drawn on
 * top. Scroll callbacks store a fractional position, so the active dot slides between slots while
 * a page is dragged. Constructors read radius, gap, colors and style types, then applyPaintStyles
 * turns each type into fill or stroke and shrinks a ring's radius by half its stroke. onMeasure
 * sizes the row from the adapter's page count.
 */
package com.jalnelix.android.wdb.buyertip.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;
import android.util.AttributeSet;
import android.view.View;

import com.fenvolin.qualator.buyer.R;

public class CircleViewPagerIndicator extends View implements PageIndicator {

    /**
     * Outer radius used for dot centres and measured size; the drawn radii below may be smaller
     * once half a stroke is subtracted.
     */
    private float radius = 4;

    private float inactiveRadius = 4;

    private float activeRadius = 4;

    /**
     * Raw gap from attributes; the constructors add one active diameter, turning it into the
     * centre-to-centre step.
     */
    private float spacing = 4;

    /**
     * Stroke width for an active ring, applied only when the active type is 0.
     */
    private float activeWidth = 4;

    private final Paint inactivePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private final Paint activePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    /**
     * Fills the area under the active dot before activePaint draws over it; it is set to white
     * only in the active type 0 branch.
     */
    private final Paint highlightPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private ViewPager viewPager;

    /**
     * Page index plus scroll offset, e.g. 1.25 when a quarter of the way from page 1 to page 2;
     * onDraw multiplies it by spacing.
     */
    private float currentPosition = 0;

    public CircleViewPagerIndicator(Context context) {
        super(context);
        // Active type 1 gives a filled dot and inactive type 0 gives a ring. Radius and gap keep
        // their raw default of 4 px; the gap becomes a centre-to-centre distance of 12 px.
        spacing += 2 * activeRadius;
        applyPaintStyles(0xffffffff, 0xffffffff, 1, 0);
    }

    public CircleViewPagerIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.wdb_CircleViewPagerIndicator);
        int activeType = a.getInt(R.styleable.wdb_CircleViewPagerIndicator_activeType, 1);
        int activeColor = a.getColor(R.styleable.wdb_CircleViewPagerIndicator_activeColor, Color.WHITE);

        int inactiveType = a.getInt(R.styleable.wdb_CircleViewPagerIndicator_inactiveType, 0);
        int inactiveColor = a.getColor(R.styleable.wdb_CircleViewPagerIndicator_inactiveColor, 0x44ffffff);

        radius = a.getDimension(R.styleable.wdb_CircleViewPagerIndicator_radius, 4);
        // Both drawn radii start from the attribute radius; applyPaintStyles later subtracts half
        // the stroke from whichever is a ring.
        inactiveRadius = activeRadius = radius;
        activeWidth = a.getDimension(R.styleable.wdb_CircleViewPagerIndicator_activeWidth, 4);
        spacing = a.getDimension(R.styleable.wdb_CircleViewPagerIndicator_spacing, 4);

        // Uses activeRadius before applyPaintStyles reduces it, so the step is the raw gap plus a
        // full diameter, e.g. 4 + 8 = 12.
        spacing += 2 * activeRadius;
        applyPaintStyles(activeColor, inactiveColor, activeType, inactiveType);
        a.recycle();
    }


    private void applyPaintStyles(int activeColor, int inactiveColor, int activeType, int inactiveType) {
        // Any inactive type other than 1 gives a ring, and 1 gives a filled dot.
        switch (inactiveType) {
            default:
                inactivePaint.setStyle(Paint.Style.STROKE);
                float strokeWidth = inactivePaint.getStrokeWidth();
                // A stroke width of 0 is replaced by 8 divided by density, e.g. 4 at density 2.0.
                if (strokeWidth == 0) {
                    strokeWidth = 8 / getResources().getDisplayMetrics().density;
                    inactivePaint.setStrokeWidth(strokeWidth);
                }
                // Pulls the ring inward by half its stroke so its outer edge stays at the raw
                // radius, e.g. radius 4 and stroke 4 give 2.
                inactiveRadius -= strokeWidth / 2;
                break;
            case 1:
                inactivePaint.setStyle(Paint.Style.FILL);
                break;
        }
        inactivePaint.setColor(inactiveColor);

        // Here type 0 gives a ring and any other value gives a filled dot, the reverse of the
        // inactive mapping.
        switch (activeType) {
            default:
                activePaint.setStyle(Paint.Style.FILL);
                break;
            case 0:
                activePaint.setStyle(Paint.Style.STROKE);
                // activeWidth is set first, so the density fallback below runs only when that
                // attribute is 0.
                activePaint.setStrokeWidth(activeWidth);
                float strokeWidth = activePaint.getStrokeWidth();
                if (strokeWidth == 0) {
                    strokeWidth = 8 / getResources().getDisplayMetrics().density;
                    activePaint.setStrokeWidth(strokeWidth);
                }

                activeRadius -= strokeWidth / 2;

                highlightPaint.setColor(Color.WHITE);
                highlightPaint.setStyle(Paint.Style.FILL);
                break;
        }

        activePaint.setColor(activeColor);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Count stays 0 without a pager or adapter, and with 0 or 1 page nothing is drawn.
        int count = 0;
        if (viewPager != null) {
            final PagerAdapter adapter = viewPager.getAdapter();
            if (adapter != null) count = adapter.getCount();
        }
        if (count <= 1) return;

        final int left = getPaddingLeft();
        float dx = 0F;
        float dy = 0F;
        // Slot centres are left padding + radius + index * spacing, e.g. 4, 16, 28 with radius 4,
        // spacing 12 and no padding.
        for (int index = 0; index < count; index++) {
            // Compares an int with the float position; during a scroll the position is fractional,
            // so every slot gets an inactive dot.
            if (index != currentPosition) {
                canvas.drawCircle(left + radius + index * spacing + dx, getPaddingTop() + radius + dy, inactiveRadius, inactivePaint);
            }
        }
        // Highlight and active circles share a centre computed from the fractional position, so
        // they sit between slots while a page is dragged.
        canvas.drawCircle(left + radius + currentPosition * spacing + dx, getPaddingTop() + radius + dy, activeRadius, highlightPaint);
        canvas.drawCircle(left + radius + currentPosition * spacing + dx, getPaddingTop() + radius + dy, activeRadius, activePaint);
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    public void onPageScrolled(int position, float positionOffset,
                               int positionOffsetPixels) {
        // positionOffset runs from 0 toward 1 on the way to the next page, e.g. position 2 with
        // offset 0.5 gives 2.5.
        currentPosition = position + positionOffset;
        invalidate();
    }

    @Override
    public void onPageSelected(int position) {
        // Snaps to the whole index once a page is selected.
        currentPosition = position;
        invalidate();
    }

    @Override
    public void setViewPager(ViewPager view) {
        // Only stores the pager and redraws; currentPosition changes only when this view receives
        // the pager's page callbacks as a listener.
        viewPager = view;
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(measureWidth(widthMeasureSpec), measureHeight(heightMeasureSpec));
    }

    /**
     * Determines the width of this view
     *
     * @param measureSpec A measureSpec packed into an int
     * @return The width of the view, honoring constraints from measureSpec
     */
    private int measureWidth(int measureSpec) {
        int result;
        int specMode = MeasureSpec.getMode(measureSpec);
        int specSize = MeasureSpec.getSize(measureSpec);

        if (specMode == MeasureSpec.EXACTLY) {
            // We were told how big to be
            result = specSize;
        } else {
            // With no pager the width is sized for 3 dots. With a pager but no adapter, count is
            // 0 and the width is that of one dot.
            int count = 3;
            if (viewPager != null) {
                final PagerAdapter adapter = viewPager.getAdapter();
                if (adapter != null) {
                    count = adapter.getCount();
                } else {
                    count = 0;
                }
            }
            // Padding plus one diameter plus (count - 1) spacings, e.g. 3 dots, radius 4, spacing
            // 12 give 8 + 24 = 32.
            result = (int) (getPaddingLeft() + getPaddingRight() + (radius * 2) + Math.max(count - 1, 0) * spacing);

            if (specMode == MeasureSpec.AT_MOST) {
                // Respect AT_MOST value if that was what is called for by
                // measureSpec
                result = Math.min(result, specSize);
            }
        }
        return result;
    }


    /**
     * Determines the height of this view
     *
     * @param measureSpec A measureSpec packed into an int
     * @return The height of the view, honoring constraints from measureSpec
     */
    private int measureHeight(int measureSpec) {
        int result;
        int specMode = MeasureSpec.getMode(measureSpec);
        int specSize = MeasureSpec.getSize(measureSpec);

        if (specMode == MeasureSpec.EXACTLY) {
            result = specSize;
        } else {
            // Padding plus one diameter plus one pixel, e.g. radius 4 and no padding give 9.
            result = (int) (2 * radius + getPaddingTop() + getPaddingBottom() + 1);
            if (specMode == MeasureSpec.AT_MOST) {
                result = Math.min(result, specSize);
            }
        }
        return result;
    }

    /**
     * Changes the active dot color only; highlightPaint keeps its own color.
     */
    public void setFillColor(int color) {
        activePaint.setColor(color);
        invalidate();
    }

    /**
     * Changes the inactive dot color, whether it is drawn as a ring or filled.
     */
    public void setStrokeColor(int color) {
        inactivePaint.setColor(color);
        invalidate();
    }
}
