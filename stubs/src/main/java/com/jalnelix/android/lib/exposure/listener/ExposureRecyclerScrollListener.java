// Stand-in for the maker's exposure library: reports the rows shown once a list has been at rest for a while.
package com.jalnelix.android.lib.exposure.listener;

import androidx.recyclerview.widget.RecyclerView;

/**
 * After a scroll stops, or a layout changes the rows shown, and nothing moves for the delay, the
 * range of rows at least half visible goes to the report listener.
 */
public class ExposureRecyclerScrollListener extends RecyclerView.OnScrollListener {
    private static final float VISIBLE_PART = 0.5f;

    private final ExposurePartlyReportView reportView;
    private ExposureReportListener reportListener;
    private int delayMs;

    private final Runnable report = new Runnable() {
        @Override
        public void run() {
            int first = reportView.getFirstPartVisibleVisiblePosition(VISIBLE_PART);
            int last = reportView.getLastPartVisibleVisiblePosition(VISIBLE_PART);
            if (reportListener != null && first != RecyclerView.NO_POSITION && last >= first) {
                reportListener.triggerReport(first, last);
            }
        }
    };

    public ExposureRecyclerScrollListener(ExposurePartlyReportView reportView) {
        this.reportView = reportView;
    }

    public void setTriggerRecycleToReport(ExposureReportListener listener, int delayMs) {
        this.reportListener = listener;
        this.delayMs = delayMs;
    }

    @Override
    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        if (newState == RecyclerView.SCROLL_STATE_IDLE) {
            schedule(recyclerView);
        }
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        if (recyclerView.getScrollState() == RecyclerView.SCROLL_STATE_IDLE) {
            schedule(recyclerView);
        }
    }

    private void schedule(RecyclerView recyclerView) {
        recyclerView.removeCallbacks(report);
        recyclerView.postDelayed(report, delayMs);
    }
}
