/*
 * Draws a row or a column of star bitmaps for a fractional rating and lets a tap set a
 * whole-number rating. The constructor reads sizes, spacing, count, rating, resources, orientation
 * and the indicator flag from styled attributes, then decodes each star bitmap and scales it to
 * the configured size. onDraw paints the filled stars for the integer part, then empty stars up to
 * the maximum, then a clipped slice of a filled star over the first empty one. Measured size comes
 * from star count, star size, spacing and padding; setStarRating stores the rating, tells the
 * listener and redraws.
 */
package com.jalnelix.android.wdb.buyertip.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import com.jalnelix.android.wdb.buyertip.R;

/**
 * 评分条
 */
public class StarBarView extends View {
    /**
     * Kept so setStarSize can decode the resources again.
     */
    private Context context;
    private boolean isIndicator;    //设置整个View无法点击
    private int starSpacing;    //星星之间的间隔
    private int starWidth;  //星星的宽度
    private int starHeight; //星星的高度
    private int starMaxNumber;  //星星的最大数目
    private int filledResId;    //填充星星的资源
    private int emptyResId; //阴影星星的资源
    private float starRating;   //星星的评分
    private Bitmap filledBitmap;
    private Bitmap emptyBitmap;
    private OnRateListener rateListener;
    private Paint paint = new Paint();
    private int orientation;    //星星相对于View是横向还是竖向的，0为横向

    public StarBarView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public StarBarView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        // Attributes are read by index into the styleable array, so each index must match that
        // array's order.
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.wdb_buyer_tips_StarBarView, defStyle, 0);
        starSpacing = ta.getDimensionPixelSize(0, 0);
        starWidth = ta.getDimensionPixelSize(8, 0);
        starHeight = ta.getDimensionPixelSize(1, 0);
        starMaxNumber = ta.getInt(4, 0);
        starRating = ta.getFloat(6, 0);
        // starWidth and starHeight are read above, so scaleBitmap can already use them here.
        filledBitmap = BitmapFactory.decodeResource(context.getResources(), ta.getResourceId(7, 0));
        filledBitmap = scaleBitmap(filledBitmap);
        // Resource ids are kept so setStarSize can decode the bitmaps again.
        filledResId = ta.getResourceId(7, 0);
        emptyBitmap = BitmapFactory.decodeResource(context.getResources(), ta.getResourceId(2, 0));
        emptyBitmap = scaleBitmap(emptyBitmap);
        emptyResId = ta.getResourceId(2, 0);
        orientation = ta.getInt(5, 0);
        isIndicator = ta.getBoolean(3, false);
        ta.recycle();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // With a star resource missing, nothing is drawn at all.
        if (emptyBitmap == null || filledBitmap == null) {
            return;
        } else {
            int start;
            int emptyStart;
            Rect src;
            Rect dst;
            int i;
            Bitmap bitmap = filledBitmap;
            // Truncation gives the whole filled stars: 3.6 draws 3.
            int count = (int) this.starRating;

            if (orientation == LinearLayout.HORIZONTAL) {   //star排列为横向
                start = 0;
                for (i = 1; i <= count; i++) {
                    canvas.drawBitmap(bitmap, start, 0, paint);
                    // Each star advances by its bitmap size plus spacing; start ends up where the
                    // first empty star begins.
                    start += starSpacing + bitmap.getWidth();
                }
            } else {    //star排列为纵向
                start = 0;
                for (i = 1; i <= count; i++) {
                    canvas.drawBitmap(bitmap, 0, start, paint);
                    start += starSpacing + bitmap.getHeight();
                }
            }
            // Stars left to draw as empty: with a maximum of 5 and 3.6, two. If the rating exceeds
            // the maximum, count is negative and the loop draws nothing.
            count = starMaxNumber - count;
            emptyStart = start;
            if (orientation == LinearLayout.HORIZONTAL) {
                for (i = 1; i <= count; i++) {
                    canvas.drawBitmap(emptyBitmap, emptyStart, 0, paint);
                    emptyStart += starSpacing + emptyBitmap.getWidth();
                }
            } else {
                for (i = 1; i <= count; i++) {
                    canvas.drawBitmap(emptyBitmap, 0, emptyStart, paint);
                    emptyStart += starSpacing + emptyBitmap.getHeight();
                }
            }
            // 小数部分：在第一颗阴影星星上覆盖部分填充星星
            int partialWidth = (int) ((starRating - (int) starRating) * emptyBitmap.getWidth());
            // With 3.6 and a 40 px wide star, partialWidth is 24, so the left 24 px of a filled
            // star covers the first empty one. A whole rating gives width 0 and draws nothing. The
            // source rectangle uses the empty bitmap's size, so both bitmaps are expected to
            // match.
            src = new Rect(0, 0, partialWidth, emptyBitmap.getHeight());
            if (orientation == LinearLayout.HORIZONTAL) {
                dst = new Rect(start, 0, partialWidth + start, emptyBitmap.getHeight());
            } else {
                // In a column, the fraction still fills from the left across the star's width.
                dst = new Rect(0, start, partialWidth, start + emptyBitmap.getHeight());
            }
            canvas.drawBitmap(bitmap, src, dst, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isIndicator) {
            // Only ACTION_DOWN sets a rating; other actions go straight to the base class.
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                float x;
                if (orientation == LinearLayout.HORIZONTAL) {
                    // Total extent of all stars; touches past it change nothing.
                    x = starMaxNumber * (starWidth + starSpacing);
                    if (event.getX() > x)
                        return super.onTouchEvent(event);
                    // The coordinate is cast to int before dividing. With starWidth 40 and spacing
                    // 10, a tap at x 120 gives 120 / 50 = 2, plus 1, so rating 3.
                    setStarRating((int) event.getX() / (starWidth + starSpacing) + 1);
                } else {
                    x = starMaxNumber * (starHeight + starSpacing);
                    if (event.getY() > x)
                        return super.onTouchEvent(event);
                    setStarRating((int) event.getY() / (starHeight + starSpacing) + 1);
                }
            }
        }
        return super.onTouchEvent(event);
    }

    public void setRateListener(OnRateListener listener) {
        this.rateListener = listener;
    }

    /**
     * The value is not clamped; the listener receives its integer part, and the view redraws.
     */
    public void setStarRating(float rating) {
        this.starRating = rating;
        if (rateListener != null) {
            rateListener.onRateChanged((int) rating);
        }
        invalidate();
    }

    public float getStarRating() {
        return starRating;
    }

    /**
     * 对bitmap进行相对应的大小缩放，适用于用户对starWidth和starHeight设置的情况下对bitmap缩放处理
     */
    public Bitmap scaleBitmap(Bitmap bitmap) {
        // Scales only when both sizes are set; otherwise the drawing uses the decoded size. A
        // missing resource (null) stays null.
        if (bitmap != null && starWidth != 0 && starHeight != 0) {
            int width = bitmap.getWidth();      //获取原图的宽和高
            int height = bitmap.getHeight();
            int newWidth = starWidth;   //从xml配置文件中获得设置的宽和高
            int newHeight = starHeight;
            Matrix matrix = new Matrix();   //创建操作图片的matrix对象
            // A decoded 80×80 bitmap with a 40×40 star size scales by 0.5 on each axis.
            float scaleWidth = ((float) newWidth / width);    //计算宽，高缩放率
            float scaleHeight = ((float) newHeight / height);
            //缩放图片
            matrix.postScale(scaleWidth, scaleHeight);
            // Filtering is on, so the scaled star is smoothed.
            return Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, true);
        }
        return bitmap;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (orientation == LinearLayout.HORIZONTAL) {   //star为横向排列时
            setMeasuredDimension(measureWidth(widthMeasureSpec), measureHeight(heightMeasureSpec));
        } else {    //star为纵向排列时
            // Vertical mode swaps the roles: width comes from starWidth plus padding, height from
            // the star count times (starHeight + spacing).
            setMeasuredDimension(measureHeight(widthMeasureSpec), measureWidth(heightMeasureSpec));
        }
    }

    /**
     * Size along the star axis: EXACTLY keeps the given size, otherwise it is padding plus
     * (spacing + star size) × count. With 5 stars 40 px wide, spacing 10 and no padding, that is
     * 250, capped by the given size under AT_MOST.
     */
    private int measureWidth(int pWidthMeasureSpec) {
        int result;
        int widthMode = MeasureSpec.getMode(pWidthMeasureSpec);
        int widthSize = MeasureSpec.getSize(pWidthMeasureSpec);
        result = widthSize;
        if (widthMode == MeasureSpec.EXACTLY) {
        } else {
            result = getPaddingLeft() + getPaddingRight() + (starSpacing + (orientation == LinearLayout.HORIZONTAL ? starWidth : starHeight)) * starMaxNumber;
            if (widthMode == MeasureSpec.AT_MOST) {
                result = Math.min(result, widthSize);
            }
        }
        return result;
    }

    /**
     * Cross-axis size: one star plus top and bottom padding, capped under AT_MOST.
     */
    private int measureHeight(int pHeightMeasureSpec) {
        int result;
        int heightMode = MeasureSpec.getMode(pHeightMeasureSpec);
        int heightSize = MeasureSpec.getSize(pHeightMeasureSpec);
        result = heightSize;
        if (heightMode == MeasureSpec.EXACTLY) {
        } else {
            result = (orientation == LinearLayout.HORIZONTAL ? starHeight : starWidth) + getPaddingTop() + getPaddingBottom();
            if (heightMode == MeasureSpec.AT_MOST) {
                result = Math.min(result, heightSize);
            }
        }
        return result;
    }

    public int getStarMaxNumber() {
        return starMaxNumber;
    }

    /**
     * Only a redraw is requested here; no new measure is requested.
     */
    public void setStarMaxNumber(int starMaxNumber) {
        this.starMaxNumber = starMaxNumber;
        invalidate();
    }

    /**
     * Both sizes must be nonzero, or scaleBitmap leaves the decoded size as it is.
     */
    public void setStarSize(int starWidth, int starHeight) {
        // The bitmaps are decoded again from their resources and scaled to the new size.
        this.starWidth = starWidth;
        this.starHeight = starHeight;
        filledBitmap = scaleBitmap(BitmapFactory.decodeResource(context.getResources(), filledResId));
        emptyBitmap = scaleBitmap(BitmapFactory.decodeResource(context.getResources(), emptyResId));
        requestLayout();
        invalidate();
    }

    /**
     * While true, touches never change the rating.
     */
    public void setIsIndicator(boolean isIndicator) {
        this.isIndicator = isIndicator;
    }

    /**
     * Receives the integer part of each rating set through setStarRating.
     */
    public interface OnRateListener {
        void onRateChanged(int rateNumber);
    }
}
