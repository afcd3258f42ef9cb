/*
 * Shows a mixed list in which each BuyerTipsHomeExpBean's itemType picks both its row layout and
 * what gets bound to it. getDefItemViewType reads itemType, and onCreateDefViewHolder turns that
 * value into a holder. convert then binds either the tip payload or the item details, keyed on the
 * same value. Any type other than 0 or 1 falls through to an empty/error card.
 */
package com.jalnelix.android.wdb.buyertip.adapter;

import android.view.ViewGroup;

import com.jalnelix.android.wdb.buyertip.R;
import com.jalnelix.android.wdb.buyertip.bean.BuyerTipsHomeExpBean;
import com.jalnelix.android.wdb.buyertip.viewholder.BuyerTipsGLikeViewHolder;
import com.jalnelix.android.wdb.buyertip.viewholder.BuyerTipsViewHolder;
import com.jalnelix.lib.pulltorefresh.recyclerview.adapter.BaseQuickAdapter;
import com.jalnelix.lib.pulltorefresh.recyclerview.viewmodel.BaseViewHolder;

public class BuyerTipsHomeAdapter extends BaseQuickAdapter<BuyerTipsHomeExpBean> {

    public BuyerTipsHomeAdapter() {
    }


    @Override
    protected void convert(BaseViewHolder helper, BuyerTipsHomeExpBean item, int position) {
        // itemType 1: tips card, 0: "guess you like" card
        if (item.itemType == 1 && helper instanceof BuyerTipsViewHolder) {
            ((BuyerTipsViewHolder) helper).bindViewData(item.buyerExperienceLite, position);
        } else if (item.itemType == 0 && helper instanceof BuyerTipsGLikeViewHolder) {
            ((BuyerTipsGLikeViewHolder) helper).bindViewData(item.itemDetails, position);
        }
    }

    @Override
    protected BaseViewHolder onCreateDefViewHolder(ViewGroup parent, int viewType) {
        if (viewType == 1) {
            return new BuyerTipsViewHolder(getItemView(R.layout.wdb_buyer_tips_recommend_item, parent));
        } else if (viewType == 0) {
            return new BuyerTipsGLikeViewHolder(getItemView(R.layout.wdb_buyer_tips_home_glike_item, parent));
        } else {
            // A plain holder that convert never binds.
            return new BaseViewHolder(getItemView(R.layout.wdb_buyer_tips_empty_error_card, parent));
        }

    }


    @Override
    protected int getDefItemViewType(int position) {
        // Positions past the data size map to -1, which onCreateDefViewHolder turns into the
        // empty/error card.
        return position < getCount() ? mData.get(position).itemType : -1;
    }


    public int getCount() {
        return mData != null ? mData.size() : 0;
    }
}
