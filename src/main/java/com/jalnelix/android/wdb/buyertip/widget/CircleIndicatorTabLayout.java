/*
 * Tab layout that creates five tabs up front, each holding an inflated indicator view, and can
 * paint a bitmap behind them. initTabs tags each tab's view with its index. setSlideIcon stores
 * the bitmap and asks for a redraw. dispatchDraw paints the bitmap at slideBaseX + slideOffsetX,
 * slideY before the tabs, so the tabs are drawn over it.
 */
package com.jalnelix.android.wdb.buyertip.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.jalnelix.android.wdb.buyertip.R;

import java.lang.reflect.Field;

public class CircleIndicatorTabLayout extends TabLayout {

    private Bitmap slideIcon;
    /**
     * Set to true by setupWithViewPager when given a non-null pager; a later call with null leaves
     * it true.
     */
    public boolean hasViewPager;
    private boolean showSlideIcon = false;

    private float slideOffsetX;
    private float slideBaseX;
    private float slideY;

    public CircleIndicatorTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initTabs();
    }

    private void initTabs(){
        // Five tabs exist from construction on, and the tag 0 to 4 on each tab's view tells which
        // tab a view belongs to.
        for(int i = 0; i < 5; i++){
            Tab tab = newTab();
            tab.setCustomView(LayoutInflater.from(getContext()).inflate(R.layout.wdb_buyer_tips_circle_indicator_view,null));
            if (tab.getCustomView() != null) {
                // After setCustomView the custom view sits inside the tab's own view, so its
                // parent is the view that gets the tag.
                View tabView = (View) tab.getCustomView().getParent();
                tabView.setTag(i);
            }
            addTab(tab);
        }
    }

    public void setSlideIcon(Bitmap slideIcon) {
        this.slideIcon = slideIcon;
        // A null bitmap turns the icon off, and dispatchDraw then draws only the tabs.
        showSlideIcon = slideIcon != null;
        invalidate();
    }

    /**
     * Reads TabLayout's private tab strip field by reflection ("mTabStrip", or "slidingTabIndicator"
     * in the material library), null when neither is found. It turns off child clipping so tab
     * content can draw outside its bounds.
     */
    public LinearLayout getTabStrip() {
        Class<TabLayout> mClass = TabLayout.class;
        Field field = null;
        try {
            field = mClass.getDeclaredField("mTabStrip");
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        }
        try {
            if (field == null) {
                field = mClass.getDeclaredField("slidingTabIndicator");
            }
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
            return null;
        }
        field.setAccessible(true);
        LinearLayout mTabStrip = null;
        try {
            mTabStrip = (LinearLayout) field.get(this);
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
        mTabStrip.setClipChildren(false);
        return mTabStrip;
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // With no slide icon set, only the tabs are drawn.
        if (slideIcon == null) {
            super.dispatchDraw(canvas);
            return;
        }
        if (showSlideIcon) {
            // save and restore keep the translation from shifting the tabs that super draws
            // afterwards.
            canvas.save();
            canvas.translate(slideBaseX + slideOffsetX, slideY);
            canvas.drawBitmap(slideIcon, 0, 0, null);
            canvas.restore();
        }

        super.dispatchDraw(canvas);
    }


    @Override
    public void setupWithViewPager(@Nullable ViewPager viewPager) {
        super.setupWithViewPager(viewPager);
        if (viewPager != null) {
            hasViewPager = true;
        }
    }
}
