// Stand-in for the maker's pull-to-refresh library: the RecyclerView inside WdRecyclerView; reports the rows shown once it settles.
package com.jalnelix.lib.pulltorefresh.recyclerview;

import android.content.Context;

import androidx.recyclerview.widget.RecyclerView;

import com.jalnelix.android.lib.exposure.util.ExposureUtil;
import com.jalnelix.lib.pulltorefresh.base.listener.TriggerRecycleToReport;

/**
 * The visible range (adapter positions, headers counted) is reported after a scroll comes to rest
 * and after a layout that changes which rows are shown.
 */
public class ReportRecycleView extends RecyclerView {
    private TriggerRecycleToReport reportListener;

    private final Runnable report = new Runnable() {
        @Override
        public void run() {
            int first = ExposureUtil.getFirstVisiblePosition(ReportRecycleView.this);
            int last = ExposureUtil.getLastVisiblePosition(ReportRecycleView.this);
            if (reportListener != null && first != NO_POSITION && last >= first) {
                reportListener.triggerReport(first, last);
            }
        }
    };

    public ReportRecycleView(Context context) {
        super(context);
        addOnScrollListener(new OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                if (newState == SCROLL_STATE_IDLE) {
                    scheduleReport();
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // Layout passes and scrollBy come here at rest; a drag or fling reports when it stops.
                if (getScrollState() == SCROLL_STATE_IDLE) {
                    scheduleReport();
                }
            }
        });
    }

    void setTriggerRecycleToReport(TriggerRecycleToReport listener) {
        this.reportListener = listener;
    }

    private void scheduleReport() {
        if (reportListener != null) {
            removeCallbacks(report);
            post(report);
        }
    }
}
