/*
 * Lays out up to maxCount image children as a grid of square cells. setImgData caps the item
 * count, gets rows and columns from computeGrid, adds or removes children to match the new count,
 * then has the adapter bind each shown item. getImageView reuses cached WdImageViews or makes new
 * ones through the adapter, so setAdapter must come before setImgData. onMeasure then sets the
 * cell size from the width and the stored rows and columns, and onLayout places the children row
 * by row using that size.
 */
package com.jalnelix.android.wdb.buyertip.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import com.jalnelix.android.wdb.business.ui.adapter.NineImgAdapter;
import com.jalnelix.android.wdb.buyertip.R;
import com.qualator.wdimage.imagelib.view.WdImageView;

import java.util.ArrayList;
import java.util.List;

public class NineImageView<T> extends ViewGroup {

    // 宫格图片之间的间距
    private int spacing;

    // 宫格图片控件尺寸
    private int itemSize;

    // 单个图片控件尺寸, 不设置此值则按宫格计算尺寸
    private int singleImageSize;

    // 最大控件数
    private int maxCount;

    // 布局类型, 1为固定九宫格, 2为九及以下宫格
    private int layoutMode;

    // 行列数
    private int rows;
    private int columns;

    // 缓存的ViewImage, 作复用
    private List<WdImageView> imageViews = new ArrayList<>();

    // adpater控制宫格图片加载和显示
    private NineImgAdapter<T> adapter;

    // 数据源
    private List<T> imgData;

    public NineImageView(Context context) {
        this(context, null);
    }

    public NineImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAttrs(context, attrs);
    }

    public NineImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initAttrs(context, attrs);
    }

    public NineImageView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initAttrs(context, attrs);
    }

    /**
     * 初始化参数
     */
    private void initAttrs(Context context, AttributeSet attrs) {

        // Attributes are read by position in the styleable: 0 maxCount (default 9), 1 layoutMode
        // (default 1), 2 singleImageSize, 3 spacing (default 0).
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.wdb_buyer_tips_NineImage);

        // getDimension returns a float pixel value, and the cast drops any fraction.
        spacing = (int) typedArray.getDimension(3, 0);
        layoutMode = typedArray.getInt(1, 1);
        maxCount = typedArray.getInt(0, 9);
        // -1 means unset; onMeasure checks for it to fall back to grid sizing for a single image.
        singleImageSize = typedArray.getDimensionPixelSize(2, -1);

        typedArray.recycle();
    }

    public void setImgData(List<T> imgData) {
        if (imgData != null && imgData.size() > 0) {
            // Items beyond maxCount are never shown: with 12 items and maxCount 9, only 9 children
            // exist.
            int displayCount = getDisplayCount(imgData.size());
            // rows and columns are kept in fields because onMeasure and onLayout read them later.
            int[] rowCol = computeGrid(displayCount, layoutMode);
            rows = rowCol[0];
            columns = rowCol[1];

            // create view by displayCount
            if (this.imgData == null) {

                // If getImageView returns null because no adapter is set, the method returns
                // before imgData is stored, so the next call takes this first-time branch again.
                for (int i = 0; i < displayCount; i++) {
                    WdImageView imageView = getImageView(i);
                    if (imageView == null) {
                        // add view failed
                        return;
                    }
                    addView(imageView, generateDefaultLayoutParams());
                }

            } else {
                // The child count is taken to equal the previous list's display count, so only the
                // difference changes: going from 3 to 5 adds indexes 3 and 4, and going from 5 to
                // 2 calls removeViews(2, 3).
                int oldDisplayCount = getDisplayCount(this.imgData.size());
                // need to add new image view
                if (displayCount > oldDisplayCount) {

                    // Views created earlier come back from the cache with the click listener they
                    // already had.
                    for (int i = oldDisplayCount; i < displayCount; i++) {
                        // fetch image view
                        addView(getImageView(i), generateDefaultLayoutParams());
                    }


                } else if (displayCount < oldDisplayCount) {
                    // need to remove extra view
                    removeViews(displayCount, oldDisplayCount - displayCount);
                }
            }
            // This is stored before binding because click listeners read imgData when clicked, so
            // a reused view reports the current item at its index.
            this.imgData = imgData;
            // An earlier empty list hid the view.
            setVisibility(VISIBLE);
            // refresh view layout
            requestLayout();

            int visibleCount = getDisplayCount(this.imgData.size());
            for (int i = 0; i < visibleCount; i++) {
                WdImageView imageView = (WdImageView) getChildAt(i);
                // bind view content
                if (adapter != null) {
                    // Without an adapter, the children stay unbound.
                    adapter.defineImg(getContext(), imageView, this.imgData.get(i));
                }
            }
        } else {
            // A null or empty list only hides the view; imgData and the children stay as they
            // were.
            setVisibility(GONE);
        }
    }

    private int getDisplayCount(int realCount) {
        return realCount > maxCount ? maxCount : realCount;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The size set here is only provisional and is replaced by setMeasuredDimension below.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int containerWidth = MeasureSpec.getSize(widthMeasureSpec);
        // Cells are square, so height follows from the content width.
        int contentWidth = containerWidth - getPaddingLeft() - getPaddingRight();

        // 计算默认宫格图片宽高
        if (imgData != null && imgData.size() > 0) {

            // With 2 or 4 images in mode 2 (two columns), the width is shrunk to two thirds so cells
            // match a three-column cell. Example: width 300, spacing 10 gives (280*2/3)+10 = 196;
            // with 2 columns each cell is (196-10)/2 = 93, the same as (300-20)/3. Mode 1 always
            // has three columns and keeps the full width.
            if (layoutMode == 2 && (imgData.size() == 4 || imgData.size() ==2 )){
                contentWidth = (contentWidth - spacing *2 )*2/3 + spacing;
            }
            if ( imgData.size() == 1 && singleImageSize != -1) {
                // The configured size is capped at the content width: singleImageSize 400 with
                // content width 300 gives 300.
                itemSize = singleImageSize <= contentWidth ? singleImageSize : contentWidth;
            } else {

                // 非单图，宫格ItemSize
                itemSize = (contentWidth - spacing * (columns - 1)) / columns;
            }
            // Height is rows cells plus rows-1 gaps plus padding: 2 rows of 93 with spacing 10
            // gives 196 plus padding. Width always takes the full container size.
            setMeasuredDimension(containerWidth, getPaddingTop() + itemSize * (rows) + spacing * (rows - 1) + getPaddingBottom());
        } else {
            // With no data the view measures as a square of the container width.
            setMeasuredDimension(containerWidth, containerWidth);
        }

    }


    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {

        if (imgData == null) {
            return;
        }

        int size = getDisplayCount(imgData.size());
        for (int i = 0; i < size; i++) {
            WdImageView childView = (WdImageView) getChildAt(i);

            // Children are placed row-major: with 3 columns, index 4 is row 1, column 1, at left =
            // paddingLeft + (itemSize + spacing).
            int rowNum = i / columns;
            int columnNum = i % columns;

            int left = getPaddingLeft() + columnNum * (itemSize + spacing);
            int top = getPaddingTop() + rowNum * (itemSize + spacing);
            int right = left + itemSize;
            int bottom = top + itemSize;
            childView.layout(left, top, right, bottom);
        }
    }


    /**
     * Returns the cached view at this index, or creates one through the adapter, attaches a click
     * listener bound to that index and appends it to the cache. Callers ask for indexes in
     * ascending order, so each new view lands in the cache slot matching its index.
     */
    private WdImageView getImageView(final int index) {
        WdImageView imageView;
        if (index < imageViews.size()) {
            imageView = imageViews.get(index);
        } else {
            if (adapter != null) {
                imageView = adapter.getImageView(getContext());

                imageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The item is looked up when the click happens, not when the listener is
                        // created.
                        adapter.ItemClick(getContext(), (WdImageView) view, index, imgData.get(index));
                    }
                });
                imageViews.add(imageView);
            } else {
                Log.e("wdexpCommunity", "must be have an adapter");
                return null;
            }
        }
        return imageView;
    }

    /**
     * Mode 1 always uses 3 columns with rows rounded up, so 7 items give 3 rows. Mode 2 puts 1 to
     * 3 items in one row, 4 items in 2x2, 5 to 6 items in 2x3 and 7 or more in 3x3.
     */
    private int[] computeGrid(int count, int layoutType) {

        int[] row_col = new int[2];

        switch (layoutType) {

            // 固定九宫格
            case 1:
                int row_num = count / 3 + (count % 3 == 0 ? 0 : 1);
                row_col[0] = row_num;
                row_col[1] = 3;
                break;

            // 九及以下宫格
            case 2:
                if (count <= 3) {
                    row_col[0] = 1;
                    row_col[1] = count;
                } else {
                    if (count < 5) {
                        row_col[0] = 2;
                        row_col[1] = 2;
                    } else {

                        row_col[0] = count < 7 ? 2 : 3;
                        row_col[1] = 3;
                    }
                }

        }

        return row_col;
    }

    /**
     * Only views created after this call use the new adapter; existing cached children keep their
     * listeners.
     */
    public void setAdapter(NineImgAdapter adapter) {
        this.adapter = adapter;

    }
}
