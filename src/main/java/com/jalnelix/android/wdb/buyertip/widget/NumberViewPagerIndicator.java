/*
 * Shows the pager position as a one-based current number followed by a divider and the total page
 * count, in two TextViews from an inflated layout. Colors, text sizes and the divider come from
 * XML attributes; setViewPager writes the total and resets the current number to 1, and
 * onPageSelected then updates the current number for each selected index.
 */
package com.jalnelix.android.wdb.buyertip.widget;

import android.content.Context;
import android.content.res.TypedArray;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenvolin.qualator.buyer.R;

public class NumberViewPagerIndicator extends RelativeLayout implements PageIndicator {
    private TextView currentText;
    private TextView maxText;

    private int currentColor;
    private float currentTextSize;
    private String divider;
    private int maxColor;
    private float maxTextSize;

    /**
     * Last selected index, zero-based.
     */
    private int position = 0;
    private ViewPager viewPager;

    public NumberViewPagerIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context, attrs);
    }

    private void initView(Context context, AttributeSet attrs) {
        inflate(context, R.layout.number_indicator_layout, this);
        currentText = findViewById(R.id.current_position);
        maxText = findViewById(R.id.max_position);

        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.wdb_NumberViewPagerIndicator);
        currentColor = ta.getColor(R.styleable.wdb_NumberViewPagerIndicator_current_color, getResources().getColor(R.color.wdb_white));
        // Sizes go to setTextSize, which takes scaled pixels; defaults are 18 for the current
        // number and 12 for the total.
        currentTextSize  = ta.getFloat(R.styleable.wdb_NumberViewPagerIndicator_current_text_size, 18);
        maxColor = ta.getColor(R.styleable.wdb_NumberViewPagerIndicator_max_color, getResources().getColor(R.color.wdb_white));
        maxTextSize = ta.getFloat(R.styleable.wdb_NumberViewPagerIndicator_max_text_size, 12);
        divider = ta.getString(R.styleable.wdb_NumberViewPagerIndicator_division_string);
        // A missing or empty divider attribute falls back to a slash.
        if(TextUtils.isEmpty(divider)){
            divider = "/";
        }

        currentText.setTextSize(currentTextSize);
        currentText.setTextColor(currentColor);

        maxText.setTextSize(maxTextSize);
        maxText.setTextColor(maxColor);

        ta.recycle();
    }

    public void setMaxSize(int size){
        // Text is the divider followed by the count, e.g. 5 pages gives "/5".
        maxText.setText(divider + size);
    }

    @Override
    public void onPageScrolled(int pagePosition, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int index) {
        position = index;
        // Shown one-based: index 0 displays 1.
        currentText.setText(String.valueOf(position + 1));
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void setViewPager(ViewPager view) {
        viewPager = view;
        if (viewPager != null) {
            // MyAutoPlayViewPager returns its caller's adapter here, so the total is the real page
            // count rather than the virtual loop count.
            PagerAdapter adapter = viewPager.getAdapter();
            // Without an adapter the total shows as 0.
            int max = 0;
            if(adapter != null){
                max = adapter.getCount();
            }
            setMaxSize(max);
            // Resets the display to the first page; later changes arrive through onPageSelected.
            currentText.setText(String.valueOf(1));
        }
    }
}
