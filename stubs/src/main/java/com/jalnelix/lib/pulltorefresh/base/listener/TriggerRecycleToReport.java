// Stand-in for the maker's pull-to-refresh library: told the adapter positions (headers counted) shown once the list settles.
package com.jalnelix.lib.pulltorefresh.base.listener;

public interface TriggerRecycleToReport {
    void triggerReport(int first, int last);
}
