/*
 * Adds the tips-detail card kinds to the shared feed card adapter: head, recommendation title,
 * half-span tips card, horizontal strip, goods card and follow card. View types come from each
 * item, except that half-span items with dataType 1 become goods cards. Holder creation asks the
 * superclass first and builds its own holders only when that returns null. Binding is left
 * entirely to the superclass.
 */
package unnamed;

import android.view.ViewGroup;

import com.jalnelix.android.wdb.buyertip.R;
import com.jalnelix.android.wdb.buyertip.bean.viewmodel.ItemFeedCardType;
import com.jalnelix.android.wdb.buyertip.bean.viewmodel.itemfeed.ItemFeedCardHalfSpan;
import com.jalnelix.lib.pulltorefresh.recyclerview.viewmodel.BaseViewHolder;

public class TipsFeedAdapter extends FeedCardAdapter {

    @Override
    protected void convert(BaseViewHolder holder, ItemFeedCardType item, int position) {
        bindCard(holder, item, position);
    }

    @Override
    protected BaseViewHolder onCreateDefViewHolder(ViewGroup parent, int viewType) {
        // A holder from the superclass wins, so a type it handles never reaches the branches
        // below. A type matched nowhere returns null.
        BaseViewHolder holder = super.onCreateDefViewHolder(parent, viewType);
        if (holder != null) {
            return holder;
        }
        if (viewType == ItemFeedCardType.TIPS_DETAIL_HEAD_TYPE) {
            holder = new TipsDetailViewHolder(parent, getItemView(R.layout.wdb_buyer_tips_feed_detail_head, parent));
            setFullSpan(holder, true);
        } else if (viewType == ItemFeedCardType.TIPS_DETAIL_TITLE_TYPE) {
            holder = new TipsDetailRecTitleHolder(getItemView(R.layout.wdb_buyer_tips_mp_feed_rec_title_view, parent));
            setFullSpan(holder, true);
        } else if (viewType == ItemFeedCardType.FEED_HALF_TYPE) {
            holder = new BuyerTipsCardHolder(getItemView(R.layout.wdb_buyer_tips_feed_detail_tips_card, parent));
            setFullSpan(holder, false);
        } else if (viewType == ItemFeedCardType.TIPS_DETAIL_HORIZONTAL_TYPE) {
            // The horizontal holder also receives the parent list, which it hands to its strip's
            // interrupt helper.
            holder = new HorizontalTipsHolder(getItemView(R.layout.wdb_buyer_tips_detail_feed_horizontal, parent), parent);
            setFullSpan(holder, true);
        } else if (viewType == ItemFeedCardType.GOODS_HALF_TYPE) {
            holder = new ExperienceItemViewHolder(getItemView(R.layout.wdb_buyer_tips_mp_card_two, parent));
            setFullSpan(holder, false);
        } else if (viewType == ItemFeedCardType.TIPS_DETAIL_FOLLOW_CARD_TYPE) {
            holder = new PersonInfoHolder(getItemView(R.layout.wdb_buyer_tips_detail_personinfo_card, parent));
            setFullSpan(holder, true);
        }

        return holder;
    }


    @Override
    protected void bindCard(BaseViewHolder holder, ItemFeedCardType item, int position) {
        super.bindCard(holder, item, position);
    }

    /**
     * Example: a half-span item with dataType 1 gets GOODS_HALF_TYPE whatever its own view type
     * is. Every other item uses getViewType().
     */
    protected int getDefItemViewType(int position) {
        ItemFeedCardType cardItem = mData.get(position);
        if (cardItem instanceof ItemFeedCardHalfSpan &&
                ((ItemFeedCardHalfSpan) cardItem).dataType == 1) {
            return ItemFeedCardType.GOODS_HALF_TYPE;
        } else {
            return mData.get(position).getViewType();
        }
    }

}
