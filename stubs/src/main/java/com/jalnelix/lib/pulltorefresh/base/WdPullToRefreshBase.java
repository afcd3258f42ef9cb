// Stand-in for the maker's pull-to-refresh library: a pull frame around one refreshable view, with modes and the refresh listener.
package com.jalnelix.lib.pulltorefresh.base;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.jalnelix.lib.pulltorefresh.base.listener.OnRefreshListener;

public abstract class WdPullToRefreshBase<T extends View> extends WdPtrFramLayout {

    public enum Mode {
        /** No pull calls the listener (the default). */
        DISABLED,
        /** Only the end: pulling up, or scrolling to the end, asks for more. */
        PULL_FROM_END,
        /** The top refreshes and the end asks for more. */
        BOTH
    }

    private final T contentView;
    private Mode mode = Mode.DISABLED;
    private OnRefreshListener onRefreshListener;
    private boolean refreshing;
    protected boolean loadingMore;

    public WdPullToRefreshBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        contentView = createRefreshableView(context, attrs);
        setPullContent(contentView);
    }

    protected abstract T createRefreshableView(Context context, AttributeSet attrs);

    protected abstract boolean isReadyForPullStart();

    protected abstract boolean isReadyForPullEnd();

    public T getContentView() {
        return contentView;
    }

    public void setMode(Mode mode) {
        this.mode = mode;
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        this.onRefreshListener = listener;
    }

    /** Starts a refresh from the top as a pull past the hint does: the hint stays until onRefreshComplete. */
    public void setRefreshing() {
        if (refreshing || mode != Mode.BOTH) {
            return;
        }
        refreshing = true;
        showRefreshing();
        if (onRefreshListener != null) {
            onRefreshListener.onPullDownToRefresh();
        }
    }

    /** Asks the listener for more, once, until onRefreshComplete or a subclass ends the load. */
    protected void loadMore() {
        if (loadingMore || refreshing || mode == Mode.DISABLED) {
            return;
        }
        loadingMore = true;
        if (onRefreshListener != null) {
            onRefreshListener.onPullUpToRefresh();
        }
    }

    /** Ends a refresh from the top and a load at the end. */
    public void onRefreshComplete() {
        refreshing = false;
        loadingMore = false;
        hideRefreshing();
    }

    @Override
    protected boolean canPullDown() {
        return mode == Mode.BOTH && !refreshing && isReadyForPullStart();
    }

    @Override
    protected boolean canPullUp() {
        return mode != Mode.DISABLED && !refreshing && !loadingMore && isReadyForPullEnd();
    }

    @Override
    protected void onPullDownReleased() {
        setRefreshing();
    }

    @Override
    protected void onPullUpReleased() {
        loadMore();
    }
}
