/*
 * Turns a list of home beans into two kinds of card. An itemType of 1 creates and binds a
 * recommendation holder, and 0 creates and binds a liked-goods holder. Any other type falls back
 * to an empty/error card layout. Each view type comes straight from the bean's itemType, so
 * creation and binding agree as long as a bean's type does not change.
 */
package unnamed;

import android.view.ViewGroup;

import com.jalnelix.android.wdb.buyertip.R;
import com.jalnelix.android.wdb.buyertip.bean.base.BuyerTipsHomeExpBean;
import com.jalnelix.lib.pulltorefresh.recyclerview.adapter.BaseQuickAdapter;
import com.jalnelix.lib.pulltorefresh.recyclerview.viewmodel.BaseViewHolder;

public class HomeExpAdapter extends BaseQuickAdapter<BuyerTipsHomeExpBean> {

    @Override
    protected void convert(BaseViewHolder holder, BuyerTipsHomeExpBean item, int position) {
        bindExp(holder, item, position);
    }

    /**
     * Binding happens only when the holder's class matches the item's type. A mismatch, or the
     * fallback holder, stays unbound.
     */
    protected void bindExp(BaseViewHolder holder, BuyerTipsHomeExpBean item, int position) {
        // 1: 推荐心得, 0: 猜你喜欢商品
        if (item.itemType == 1 && holder instanceof RecommendViewHolder) {
            ((RecommendViewHolder) holder).bind(item.buyerExperienceLite, position);
        } else if (item.itemType == 0 && holder instanceof LikeGoodsViewHolder) {
            ((LikeGoodsViewHolder) holder).bind(item.itemDetails, position);
        }
    }

    @Override
    protected BaseViewHolder onCreateDefViewHolder(ViewGroup parent, int viewType) {
        if(viewType == 1){
            return new RecommendViewHolder(getItemView(R.layout.wdb_buyer_tips_recommend_item,parent));
        }else if(viewType == 0){
            return new LikeGoodsViewHolder(getItemView(R.layout.wdb_buyer_tips_home_glike_item,parent));
        }
        return  new BaseViewHolder(getItemView(R.layout.wdb_buyer_tips_empty_error_card,parent));
    }

    @Override
    protected int getDefItemViewType(int position) {

        // Any position at or past getCount() gets -1, and onCreateDefViewHolder turns that into
        // the fallback card.
        if(position < getCount()){
            return mData.get(position).itemType;
        }
        return -1;
    }

    public int getCount() {

        // A null data list counts as empty.
        if(mData != null){
            return mData.size();
        }
        return 0;
    }
}
