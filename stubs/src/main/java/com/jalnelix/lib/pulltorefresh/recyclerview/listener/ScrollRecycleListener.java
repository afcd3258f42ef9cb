// Stand-in for the maker's pull-to-refresh library: scroll callbacks of a WdRecyclerView; the ViewGroup is its RecyclerView.
package com.jalnelix.lib.pulltorefresh.recyclerview.listener;

import android.view.ViewGroup;

public interface ScrollRecycleListener {
    void onScrollStateChanged(ViewGroup recyclerView, int newState);

    /** firstVisibleItem: first visible adapter position; dy: vertical distance of this scroll step. */
    void onScroll(ViewGroup recyclerView, int firstVisibleItem, int dy);
}
