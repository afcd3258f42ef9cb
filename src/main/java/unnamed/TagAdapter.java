/*
 * Binds each tag bean to an experience item holder. That holder is built from the same card layout
 * for every view type.
 */
package unnamed;

import android.view.ViewGroup;

import com.jalnelix.android.wdb.buyertip.R;
import com.jalnelix.android.wdb.buyertip.bean.base.BuyerTipsTagBean;
import com.jalnelix.lib.pulltorefresh.recyclerview.adapter.BaseQuickAdapter;
import com.jalnelix.lib.pulltorefresh.recyclerview.viewmodel.BaseViewHolder;

public class TagAdapter extends BaseQuickAdapter<BuyerTipsTagBean> {


    @Override
    protected void convert(BaseViewHolder holder, BuyerTipsTagBean item, int position) {
        bindTag(holder, item, position);
    }

    @Override
    protected BaseViewHolder onCreateDefViewHolder(ViewGroup parent, int viewType) {
        return new ExperienceItemViewHolder(getItemView(R.layout.wdb_buyer_tips_mp_card_two, parent));
    }

    protected void bindTag(BaseViewHolder holder, BuyerTipsTagBean item, int position) {
        // A holder of any other class is left unbound.
        if(holder instanceof ExperienceItemViewHolder){
            ((ExperienceItemViewHolder)holder).bindData(item);
        }

    }

    /**
     * The position doubles as the item id, so an item's id changes when items are inserted or
     * removed before it.
     */
    public long getItemId(int position) {
        return position;
    }
}
