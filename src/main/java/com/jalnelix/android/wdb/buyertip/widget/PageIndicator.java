package com.jalnelix.android.wdb.buyertip.widget;

/**
 * Indicator that MyAutoPlayViewPager binds to itself and feeds with page events; the same
 * contract as ViewPagerIndicator, under the name the pager and the indicators use.
 */
public interface PageIndicator extends ViewPagerIndicator {
}
