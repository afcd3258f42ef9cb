// Stand-in for the maker's business UI library: a layout that shows its content, or a loading / empty / error / custom page over it.
package com.jalnelix.android.wdb.business.ui;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.jalnelix.android.lib.configmap.EmptyViewConfig;

import java.util.HashMap;
import java.util.Map;

/**
 * Children from XML are the content. Any state but normal hides them (their visibility comes back
 * with showNormal) and fills the layout with a white page built in code; an empty layout used
 * as an overlay lets touches through in the normal state. The error page's retry text calls the
 * retry listener with the state shown.
 */
public class WDLoadingLayout extends FrameLayout {
    private static final int STATE_NORMAL = 0;
    private static final int STATE_LOADING = 1;
    private static final int STATE_EMPTY = 2;
    private static final int STATE_ERROR = 3;
    private static final int STATE_CUSTOM = 4;

    public interface OnRetryListener {
        void onRetry(Object retryTag);
    }

    public static class LoadingState {
        private int pageState = STATE_NORMAL;
        private String errorContent;
        private String retryContent = "重新加载";
        private int errorIconId;
        private View customView;

        public static LoadingState error() {
            return new LoadingState().setPageState(STATE_ERROR);
        }

        public static LoadingState custom(View view) {
            LoadingState state = new LoadingState().setPageState(STATE_CUSTOM);
            state.customView = view;
            return state;
        }

        /** 0 normal, 1 loading, 2 empty, 3 error, 4 custom. */
        public LoadingState setPageState(int pageState) {
            this.pageState = pageState;
            return this;
        }

        /** Empty: the app's request error text. */
        public LoadingState setErrorContent(String errorContent) {
            this.errorContent = errorContent;
            return this;
        }

        /** Empty: no retry. */
        public LoadingState setRetryContent(String retryContent) {
            this.retryContent = retryContent;
            return this;
        }

        public LoadingState setErrorIconId(int errorIconId) {
            this.errorIconId = errorIconId;
            return this;
        }
    }

    private final FrameLayout statePage;
    private final Map<View, Integer> contentVisibility = new HashMap<>();
    private OnRetryListener onRetryListener;

    public WDLoadingLayout(Context context) {
        this(context, null);
    }

    public WDLoadingLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        statePage = new FrameLayout(context);
        statePage.setBackgroundColor(Color.WHITE);
        statePage.setClickable(true);
        statePage.setVisibility(GONE);
        addView(statePage, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setOnRetryListener(OnRetryListener listener) {
        this.onRetryListener = listener;
    }

    public void showLoading() {
        updateLoadingState(new LoadingState().setPageState(STATE_LOADING));
    }

    public void showNormal() {
        updateLoadingState(new LoadingState());
    }

    public void showEmpty() {
        updateLoadingState(new LoadingState().setPageState(STATE_EMPTY));
    }

    public void showError() {
        updateLoadingState(LoadingState.error());
    }

    public void showError(String errorContent) {
        updateLoadingState(LoadingState.error().setErrorContent(errorContent));
    }

    public void showCustomView(View view) {
        updateLoadingState(LoadingState.custom(view));
    }

    public void updateLoadingState(LoadingState state) {
        statePage.removeAllViews();
        if (state.pageState == STATE_NORMAL) {
            statePage.setVisibility(GONE);
            for (Map.Entry<View, Integer> entry : contentVisibility.entrySet()) {
                entry.getKey().setVisibility(entry.getValue());
            }
            contentVisibility.clear();
            return;
        }
        if (contentVisibility.isEmpty()) {
            for (int i = 0; i < getChildCount(); i++) {
                View child = getChildAt(i);
                if (child != statePage) {
                    contentVisibility.put(child, child.getVisibility());
                    child.setVisibility(GONE);
                }
            }
        }
        if (state.pageState == STATE_CUSTOM) {
            if (state.customView.getParent() != null) {
                ((ViewGroup) state.customView.getParent()).removeView(state.customView);
            }
            statePage.addView(state.customView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        } else {
            statePage.addView(buildPage(state), new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        }
        statePage.setVisibility(VISIBLE);
    }

    private View buildPage(final LoadingState state) {
        LinearLayout page = new LinearLayout(getContext());
        page.setOrientation(LinearLayout.VERTICAL);
        page.setGravity(Gravity.CENTER);
        if (state.pageState == STATE_LOADING) {
            page.addView(new ProgressBar(getContext()));
            page.addView(text("加载中..."));
        } else if (state.pageState == STATE_EMPTY) {
            page.addView(text("暂无数据"));
        } else {
            if (state.errorIconId != 0) {
                ImageView icon = new ImageView(getContext());
                icon.setImageResource(state.errorIconId);
                page.addView(icon);
            }
            page.addView(text(TextUtils.isEmpty(state.errorContent)
                    ? EmptyViewConfig.getConfig().requestErrorText : state.errorContent));
            if (!TextUtils.isEmpty(state.retryContent)) {
                TextView retry = text(state.retryContent);
                retry.setTextColor(Color.parseColor("#FE5A4C"));
                retry.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (onRetryListener != null) {
                            onRetryListener.onRetry(state);
                        }
                    }
                });
                page.addView(retry);
            }
        }
        return page;
    }

    private TextView text(String content) {
        TextView view = new TextView(getContext());
        view.setText(content);
        view.setTextColor(Color.GRAY);
        view.setGravity(Gravity.CENTER);
        int padding = (int) (10 * getResources().getDisplayMetrics().density);
        view.setPadding(padding, padding, padding, padding);
        return view;
    }
}
