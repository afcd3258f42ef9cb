// Stand-in for the maker's pull-to-refresh library: list adapter with a data list, a header row and a footer row.
package com.jalnelix.lib.pulltorefresh.recyclerview.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.jalnelix.lib.pulltorefresh.recyclerview.viewmodel.BaseViewHolder;

import java.util.ArrayList;
import java.util.List;

/**
 * Adapter positions: the header row (all header views stacked, when there is one), then mData,
 * then the footer row (all footer views, when there is one). Header and footer rows span the
 * whole width of a staggered grid. Positions given to subclasses are indices into mData.
 */
public abstract class BaseQuickAdapter<T> extends RecyclerView.Adapter<BaseViewHolder> {
    private static final int HEADER_VIEW = 0x10000111;
    private static final int FOOTER_VIEW = 0x10000333;

    protected List<T> mData = new ArrayList<>();
    private LinearLayout mHeaderLayout;
    /** Screens write this field by reflection to put in an end-of-list footer. */
    private LinearLayout mFooterLayout;

    protected abstract void convert(BaseViewHolder helper, T item, int position);

    protected abstract BaseViewHolder onCreateDefViewHolder(ViewGroup parent, int viewType);

    protected int getDefItemViewType(int position) {
        return 0;
    }

    protected View getItemView(int layoutResId, ViewGroup parent) {
        return LayoutInflater.from(parent.getContext()).inflate(layoutResId, parent, false);
    }

    /** Lets a row of a staggered grid take the whole width; other layouts ignore it. */
    protected void setFullSpan(RecyclerView.ViewHolder holder, boolean fullSpan) {
        if (holder.itemView.getLayoutParams() instanceof StaggeredGridLayoutManager.LayoutParams) {
            ((StaggeredGridLayoutManager.LayoutParams) holder.itemView.getLayoutParams()).setFullSpan(fullSpan);
        }
    }

    public void setNewData(List<? extends T> data) {
        mData = data == null ? new ArrayList<T>() : new ArrayList<T>(data);
        notifyDataSetChanged();
    }

    /** Appends rows; screens pass lists of the item type or of Object. */
    @SuppressWarnings("unchecked")
    public void addData(List<?> newData) {
        int start = getHeaderLayoutCount() + mData.size();
        mData.addAll((List<T>) newData);
        notifyItemRangeInserted(start, newData.size());
    }

    public List<T> getData() {
        return mData;
    }

    public T getItem(int position) {
        return position >= 0 && position < mData.size() ? mData.get(position) : null;
    }

    public LinearLayout getFooterLayout() {
        return mFooterLayout;
    }

    public int getHeaderLayoutCount() {
        return mHeaderLayout == null || mHeaderLayout.getChildCount() == 0 ? 0 : 1;
    }

    private int getFooterLayoutCount() {
        return mFooterLayout == null || mFooterLayout.getChildCount() == 0 ? 0 : 1;
    }

    public int getContentCount() {
        return mData.size();
    }

    public void addHeaderView(View header) {
        if (mHeaderLayout == null) {
            mHeaderLayout = new LinearLayout(header.getContext());
            mHeaderLayout.setOrientation(LinearLayout.VERTICAL);
        }
        boolean added = getHeaderLayoutCount() == 0;
        mHeaderLayout.addView(header);
        if (added) {
            notifyItemInserted(0);
        }
    }

    public void removeAllHeaderView() {
        if (getHeaderLayoutCount() != 0) {
            mHeaderLayout.removeAllViews();
            notifyItemRemoved(0);
        }
    }

    public void addFooterView(View footer) {
        if (mFooterLayout == null) {
            mFooterLayout = new LinearLayout(footer.getContext());
            mFooterLayout.setOrientation(LinearLayout.VERTICAL);
        }
        boolean added = getFooterLayoutCount() == 0;
        mFooterLayout.addView(footer);
        if (added) {
            notifyItemInserted(getItemCount() - 1);
        }
    }

    @Override
    public int getItemCount() {
        return getHeaderLayoutCount() + mData.size() + getFooterLayoutCount();
    }

    @Override
    public int getItemViewType(int position) {
        int index = position - getHeaderLayoutCount();
        if (index < 0) {
            return HEADER_VIEW;
        }
        return index < mData.size() ? getDefItemViewType(index) : FOOTER_VIEW;
    }

    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType != HEADER_VIEW && viewType != FOOTER_VIEW) {
            return onCreateDefViewHolder(parent, viewType);
        }
        // The header or footer layout moves into whichever row box is bound, so an old box that is
        // still animating out never keeps it.
        FrameLayout box = new FrameLayout(parent.getContext());
        if (((RecyclerView) parent).getLayoutManager() instanceof StaggeredGridLayoutManager) {
            StaggeredGridLayoutManager.LayoutParams params = new StaggeredGridLayoutManager.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            params.setFullSpan(true);
            box.setLayoutParams(params);
        } else {
            box.setLayoutParams(new RecyclerView.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        return new BaseViewHolder(box);
    }

    @Override
    public void onBindViewHolder(BaseViewHolder holder, int position) {
        int viewType = holder.getItemViewType();
        if (viewType == HEADER_VIEW) {
            moveInto((ViewGroup) holder.itemView, mHeaderLayout);
        } else if (viewType == FOOTER_VIEW) {
            moveInto((ViewGroup) holder.itemView, mFooterLayout);
        } else {
            int index = position - getHeaderLayoutCount();
            convert(holder, mData.get(index), index);
        }
    }

    private static void moveInto(ViewGroup box, View layout) {
        if (layout.getParent() == box) {
            return;
        }
        if (layout.getParent() != null) {
            ((ViewGroup) layout.getParent()).removeView(layout);
        }
        box.addView(layout, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }
}
