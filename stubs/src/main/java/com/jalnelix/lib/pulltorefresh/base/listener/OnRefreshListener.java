// Stand-in for the maker's pull-to-refresh library: callbacks of a pull from the top and of a pull (or scroll) to the end.
package com.jalnelix.lib.pulltorefresh.base.listener;

public interface OnRefreshListener {
    void onPullDownToRefresh();

    void onPullUpToRefresh();
}
