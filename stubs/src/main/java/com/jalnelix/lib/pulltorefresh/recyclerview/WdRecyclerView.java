// Stand-in for the maker's pull-to-refresh library: a pull-to-refresh list (RecyclerView) with headers, footers and loading at the end.
package com.jalnelix.lib.pulltorefresh.recyclerview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.jalnelix.android.lib.exposure.util.ExposureUtil;
import com.jalnelix.lib.pulltorefresh.base.WdPullToRefreshBase;
import com.jalnelix.lib.pulltorefresh.base.listener.TriggerRecycleToReport;
import com.jalnelix.lib.pulltorefresh.recyclerview.adapter.BaseQuickAdapter;
import com.jalnelix.lib.pulltorefresh.recyclerview.itemDecoration.BaseItemDecoration;
import com.jalnelix.lib.pulltorefresh.recyclerview.listener.ScrollRecycleListener;

/**
 * Headers and footers live in the BaseQuickAdapter set here. With a mode that has the end, a
 * scroll towards the end that shows the last row (or one of the last rows after openPreLoading),
 * or a pull up at the end, calls onPullUpToRefresh once; onAutoLoadingFinish or onRefreshComplete
 * allow the next one, pauseAutoLoading stops them until the next refresh from the top.
 */
public class WdRecyclerView extends WdPullToRefreshBase<ReportRecycleView> {
    private static final int PRELOAD_ROWS = 4;

    private RecyclerView.ItemDecoration defaultDecoration = new BaseItemDecoration(1);
    private ScrollRecycleListener scrollListener;
    private boolean paused;
    private boolean preLoading;

    private final Runnable autoLoad = new Runnable() {
        @Override
        public void run() {
            if (!paused) {
                loadMore();
            }
        }
    };

    public WdRecyclerView(Context context) {
        this(context, null);
    }

    public WdRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        getContentView().addItemDecoration(defaultDecoration);
        getContentView().addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                if (scrollListener != null) {
                    scrollListener.onScrollStateChanged(recyclerView, newState);
                }
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    checkAutoLoading();
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                if (scrollListener != null) {
                    scrollListener.onScroll(recyclerView, ExposureUtil.getFirstVisiblePosition(recyclerView), dy);
                }
                if (dy > 0) {
                    checkAutoLoading();
                }
            }
        });
    }

    @Override
    protected ReportRecycleView createRefreshableView(Context context, AttributeSet attrs) {
        return new ReportRecycleView(context);
    }

    @Override
    protected boolean isReadyForPullStart() {
        return !getContentView().canScrollVertically(-1);
    }

    @Override
    protected boolean isReadyForPullEnd() {
        return !paused && hasData() && !getContentView().canScrollVertically(1);
    }

    private boolean hasData() {
        RecyclerView.Adapter<?> adapter = getContentView().getAdapter();
        if (adapter instanceof BaseQuickAdapter) {
            return ((BaseQuickAdapter<?>) adapter).getData().size() > 0;
        }
        return adapter != null && adapter.getItemCount() > 0;
    }

    private void checkAutoLoading() {
        if (paused || loadingMore || !hasData()) {
            return;
        }
        int last = getLastVisiblePosition();
        int end = getContentView().getAdapter().getItemCount() - 1 - (preLoading ? PRELOAD_ROWS : 0);
        if (last != RecyclerView.NO_POSITION && last >= end) {
            // Posted: the listener may change the adapter, which a scroll callback must not do.
            removeCallbacks(autoLoad);
            post(autoLoad);
        }
    }

    private BaseQuickAdapter<?> adapter() {
        return (BaseQuickAdapter<?>) getContentView().getAdapter();
    }

    public void setLayoutManager(RecyclerView.LayoutManager layoutManager) {
        getContentView().setLayoutManager(layoutManager);
    }

    public void setAdapter(RecyclerView.Adapter<?> adapter) {
        getContentView().setAdapter(adapter);
    }

    public void addItemDecoration(RecyclerView.ItemDecoration decoration) {
        getContentView().addItemDecoration(decoration);
    }

    public void setDefaultDecoration(RecyclerView.ItemDecoration decoration) {
        removeDefaultItemDecoration();
        defaultDecoration = decoration;
        getContentView().addItemDecoration(decoration);
    }

    public void removeDefaultItemDecoration() {
        if (defaultDecoration != null) {
            getContentView().removeItemDecoration(defaultDecoration);
            defaultDecoration = null;
        }
    }

    public void addHeaderView(View header) {
        adapter().addHeaderView(header);
    }

    public void removeAllHeadView() {
        adapter().removeAllHeaderView();
    }

    public int getHeaderLayoutCount() {
        return getContentView().getAdapter() == null ? 0 : adapter().getHeaderLayoutCount();
    }

    public void addFooterView(View footer) {
        adapter().addFooterView(footer);
    }

    public void setOnScrollChangeListener(ScrollRecycleListener listener) {
        this.scrollListener = listener;
    }

    public void setTriggerRecycleToReportListener(TriggerRecycleToReport listener) {
        getContentView().setTriggerRecycleToReport(listener);
    }

    public void openPreLoading() {
        preLoading = true;
    }

    /** The load at the end is done; the next scroll to the end asks again. */
    public void onAutoLoadingFinish() {
        loadingMore = false;
    }

    /**
     * There is no more to load: the end stays quiet until the next refresh from the top. Callers
     * put their end-of-list footer into the adapter right after this, so the rows are redrawn then.
     */
    public void pauseAutoLoading() {
        paused = true;
        loadingMore = false;
        post(new Runnable() {
            @Override
            public void run() {
                getContentView().getAdapter().notifyDataSetChanged();
            }
        });
    }

    @Override
    public void setRefreshing() {
        paused = false;
        super.setRefreshing();
    }

    public void smoothScrollToTop() {
        getContentView().smoothScrollToPosition(0);
    }

    public void smoothScrollToPosition(int position) {
        getContentView().smoothScrollToPosition(position);
    }

    public int getLastVisiblePosition() {
        return ExposureUtil.getLastVisiblePosition(getContentView());
    }
}
