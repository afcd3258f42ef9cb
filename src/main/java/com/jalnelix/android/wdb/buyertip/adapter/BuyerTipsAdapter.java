/*
 * Feeds a list of BuyerTipsRecommendBean items into a recycler list that has one row type: each
 * row is built from the recommend-item layout, and the bean and its position are handed to
 * BuyerTipsViewHolder.bindViewData.
 */
package com.jalnelix.android.wdb.buyertip.adapter;

import android.view.ViewGroup;

import com.jalnelix.android.wdb.buyertip.R;
import com.jalnelix.android.wdb.buyertip.bean.BuyerTipsRecommendBean;
import com.jalnelix.android.wdb.buyertip.viewholder.BuyerTipsViewHolder;
import com.jalnelix.lib.pulltorefresh.recyclerview.adapter.BaseQuickAdapter;
import com.jalnelix.lib.pulltorefresh.recyclerview.viewmodel.BaseViewHolder;

public class BuyerTipsAdapter extends BaseQuickAdapter<BuyerTipsRecommendBean> {


    @Override
    protected void convert(BaseViewHolder helper, BuyerTipsRecommendBean item, int position) {
        // The cast holds because onCreateDefViewHolder here only returns BuyerTipsViewHolder.
        BuyerTipsViewHolder holder = (BuyerTipsViewHolder) helper;
        holder.bindViewData(item, position);
    }


    @Override
    protected BaseViewHolder onCreateDefViewHolder(ViewGroup parent, int viewType) {
        return new BuyerTipsViewHolder(getItemView(R.layout.wdb_buyer_tips_recommend_item, parent));
    }

    /**
     * Null-safe size that gives 0 when no data list has been set.
     */
    public int getCount() {
        return mData != null ? mData.size() : 0;
    }
}
