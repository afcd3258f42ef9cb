/*
 * Text indicator that shows the current page as a 1-based number beside the separator and total,
 * for example "3" and "/5". setViewPager reads the total from the pager's adapter at that moment
 * and resets the current number to 1. After that, onPageSelected updates the number for each
 * selected position, and scroll callbacks are ignored.
 */
package com.jalnelix.android.wdb.buyertip.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.jalnelix.android.wdb.buyertip.widget.ViewPagerIndicator;
import com.jalnelix.android.wdb.buyertip.R;

public class GoodsNumberViewPagerIndicator extends RelativeLayout implements ViewPagerIndicator {
    private int currentPage = 0;
    private TextView currentPositionView;
    private TextView maxPositionView;
    private String separator;
    private ViewPager viewPager;

    public GoodsNumberViewPagerIndicator(Context context) {
        super(context);
        setupViews(context, null);
    }

    public GoodsNumberViewPagerIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        setupViews(context, attrs);
    }

    /**
     * Initial views
     */
    private void setupViews(Context context, AttributeSet attrs) {
        View.inflate(context, R.layout.wdb_buyer_tips_view_number_indicator, this);
        currentPositionView = findViewById(R.id.current_position);
        maxPositionView = findViewById(R.id.max_position);
        // Nothing in this class assigns separator before this check, so it becomes "/".
        if (TextUtils.isEmpty(separator)) {
            separator = "/";
        }
    }

    /**
     * 初始化内部的数字位置
     */
    public void setMaxSize(int size) {
        // A count of 5 shows "/5". The total only changes when this is called again.
        maxPositionView.setText(separator + size);
    }


    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        currentPage = position;
        // Shown 1-based, so position 2 displays "3".
        currentPositionView.setText(String.valueOf(currentPage + 1));
    }

    @Override
    public void setViewPager(ViewPager view) {
        this.viewPager = view;
        if (this.viewPager != null) {
            // A pager without an adapter gives a total of 0, shown as "/0".
            int size = 0;
            PagerAdapter adapter = viewPager.getAdapter();
            if(adapter!=null){
                size = adapter.getCount();
            }
            setMaxSize(size);
            currentPositionView.setText(String.valueOf(1));
        }
    }
}
