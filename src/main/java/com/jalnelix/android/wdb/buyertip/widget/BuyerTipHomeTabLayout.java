package com.jalnelix.android.wdb.buyertip.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import com.google.android.material.tabs.TabLayout;
import com.jalnelix.android.wdb.buyertip.R;

/**
 * Tab strip of the home page. The selected tab is marked by an icon under its title instead of
 * the stock line; the icon follows the pager while it scrolls. It is white while the strip lies
 * over the header picture and dark once the header has scrolled away.
 */
public class BuyerTipHomeTabLayout extends TabLayout {

    private Drawable slideIcon;
    private int slideIconRes;
    private int indicatorPosition = 0;
    private float indicatorOffset = 0f;

    public BuyerTipHomeTabLayout(Context context) {
        super(context);
    }

    public BuyerTipHomeTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BuyerTipHomeTabLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Runs before the tabs are filled from the pager: the stock indicator is hidden and the strip
     * starts with the icon at the first tab, in the style over the header picture. The strip
     * scrolls, so that each tab is as wide as its whole name.
     */
    public void prepareTabs() {
        setTabMode(MODE_SCROLLABLE);
        setSelectedTabIndicatorHeight(0);
        indicatorPosition = 0;
        indicatorOffset = 0f;
        applyTransparentStyle();
    }

    /**
     * Places the icon between tab position and the next one, offset (0..1) of the way.
     */
    public void updateIndicator(int position, float positionOffset) {
        indicatorPosition = position;
        indicatorOffset = positionOffset;
        invalidate();
    }

    public void applyTransparentStyle() {
        setSlideIcon(R.drawable.wdb_buyer_tips_indicator_icon_white);
    }

    public void applyOpaqueStyle() {
        setSlideIcon(R.drawable.wdb_buyer_tips_indicator_icon);
    }

    private void setSlideIcon(int resId) {
        if (slideIconRes == resId) {
            return;
        }
        slideIconRes = resId;
        slideIcon = getResources().getDrawable(resId);
        invalidate();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        Tab tab = getTabAt(indicatorPosition);
        if (slideIcon == null || tab == null || getChildCount() == 0) {
            return;
        }
        float centerX = tabCenterX(tab.view);
        Tab next = getTabAt(indicatorPosition + 1);
        if (next != null && indicatorOffset > 0) {
            centerX += (tabCenterX(next.view) - centerX) * indicatorOffset;
        }
        int width = slideIcon.getIntrinsicWidth();
        int height = slideIcon.getIntrinsicHeight();
        int left = Math.round(centerX - width / 2f);
        int top = getHeight() - getPaddingBottom() - height;
        slideIcon.setBounds(left, top, left + width, top + height);
        slideIcon.draw(canvas);
    }

    private float tabCenterX(View tabView) {
        // Tab views sit in the strip, the only child; the canvas here is in scrolled content
        // coordinates, so the strip's left edge is added.
        return getChildAt(0).getLeft() + tabView.getLeft() + tabView.getWidth() / 2f;
    }
}
