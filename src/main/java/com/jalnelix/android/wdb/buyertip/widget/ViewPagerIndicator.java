/*
 * Page indicator contract: listens to page changes and binds to a ViewPager.
 */
package com.jalnelix.android.wdb.buyertip.widget;

import androidx.viewpager.widget.ViewPager;

public interface ViewPagerIndicator extends ViewPager.OnPageChangeListener {
  void requestLayout();
  void setViewPager(ViewPager viewPager);
}
