/*
 * Turns feed card beans into one card layout. Every view type creates the same card holder, and
 * convert binds each bean to that holder.
 */
package unnamed;

import android.view.ViewGroup;

import com.jalnelix.android.wdb.buyertip.R;
import com.jalnelix.android.wdb.buyertip.bean.base.BuyerTipsFeedCardBean;
import com.jalnelix.lib.pulltorefresh.recyclerview.adapter.BaseQuickAdapter;
import com.jalnelix.lib.pulltorefresh.recyclerview.viewmodel.BaseViewHolder;

public class RecFeedAdapter extends BaseQuickAdapter<BuyerTipsFeedCardBean> {

    @Override
    protected void convert(BaseViewHolder holder, BuyerTipsFeedCardBean item, int position) {
        bindRecItem(holder, item, position);
    }

    @Override
    protected BaseViewHolder onCreateDefViewHolder(ViewGroup parent, int viewType) {
        return new BuyerTipsFeedCardViewHolder(getItemView(R.layout.wdb_buyer_tips_feed_rec_item_view, parent));
    }

    protected void bindRecItem(BaseViewHolder holder, BuyerTipsFeedCardBean item, int position) {

        // Only card holders are bound; a holder of any other class is skipped.
        if (holder instanceof BuyerTipsFeedCardViewHolder) {
            ((BuyerTipsFeedCardViewHolder) holder).bindData(item);
        }
    }
}
