/*
 * Folds the evaluation cards of a feed behind one expandable row and unfolds them on tap.
 * collapseCards scans the data, moves every full and load-more card into the shared cards list and
 * puts an ItemFeedLoadMore2 row at data index 2. The click handler bound to that row calls
 * expandCards, which puts the list back at the same index. Item animators are swapped per step:
 * FoldItemAnimator while folding, DefaultItemAnimator otherwise.
 */
package unnamed;

import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.RecyclerView;

import com.jalnelix.android.lib.ut.WDUT;
import com.jalnelix.android.wdb.business.tool.NullMap;
import com.jalnelix.android.wdb.buyertip.R;
import com.jalnelix.android.wdb.buyertip.bean.viewmodel.ItemFeedCardType;
import com.jalnelix.android.wdb.buyertip.bean.viewmodel.itemfeed.ItemFeedLoadMore;
import com.jalnelix.android.wdb.buyertip.bean.viewmodel.itemfeed.ItemFeedLoadMore2;
import com.jalnelix.lib.pulltorefresh.recyclerview.viewmodel.BaseViewHolder;

import java.util.ArrayList;
import java.util.List;

/**
 * 评价收起功能
 */
public class ExperienceFoldAdapter extends FeedCardAdapter {
    /**
     * Cards folded away by collapseCards, kept so expandCards can reinsert them; only a call that
     * does not fold empties this list.
     */
    private List<ItemFeedCardType> cards = new ArrayList<>();

    @Override
    protected void convert(BaseViewHolder helper, ItemFeedCardType item, int position) {
        bindCard(helper, item, position);
    }

    /**
     * 合并评价
     */
    public void collapseCards(RecyclerView recyclerView) {
        // A non-empty list means cards are folded away. expandCards leaves the list filled, so
        // after one fold, later calls return here without scanning.
        if (cards.size() > 0)
            return;
        cards.clear();
        int feedCardPosition = 0;
        int feedCardCount = 0;
        boolean hasRecommendItem = false;
        // One pass records the index just after the last title item, adds one per full card and
        // each load-more item's count, and gathers both kinds of card. For example, a title at 1,
        // full cards at 2 and 3 and a load-more with count 5 at 4 give position 2, a count of 7
        // and three gathered cards.
        for (int i = 0; i < mData.size(); i++) {
            ItemFeedCardType cardType = mData.get(i);
            if (cardType.getViewType() == ItemFeedCardType.ITEM_FEED_TITLE_TYPE) {
                feedCardPosition = i + 1;
            }
            if (cardType.getViewType() == ItemFeedCardType.ITEM_FEED_FULL_TYPE) {
                feedCardCount++;
                cards.add(cardType);
            }
            if (cardType.getViewType() == ItemFeedCardType.ITEM_FEED_LOAD_MORE_TYPE) {
                ItemFeedLoadMore loadMore = (ItemFeedLoadMore) cardType;
                feedCardCount += loadMore.count;
                cards.add(cardType);
            }
            if (cardType.getViewType() == ItemFeedCardType.FEED_HALF_TYPE) {
                hasRecommendItem = true;
            }
        }

        //判断是否满足收起的条件
        if (feedCardPosition == 0 || feedCardCount == 0 || !hasRecommendItem) {
            // With no 4098 item, no counted card or no 4102 item, nothing is folded and the
            // default animator is restored. The cards gathered are let go, so a later call can fold.
            cards.clear();
            recyclerView.setItemAnimator(new DefaultItemAnimator());
            return;
        }
        // The fold animator is set before the removal notices below, so it animates this change.
        recyclerView.setItemAnimator(new FoldItemAnimator());
        mData.removeAll(cards);
        ItemFeedLoadMore2 loadMore2 = new ItemFeedLoadMore2();
        loadMore2.loadMoreText = String.format("展开更多评价(%s)", feedCardCount);
        // The placeholder goes at data index 2 whatever feedCardPosition is, and expandCards
        // relies on that index to swap it back out. In the example its text shows the count 7 in
        // brackets.
        mData.add(2, loadMore2);
        // Adapter positions include header views, hence the header count offset. The folded cards
        // give way to one placeholder, so one row fewer than their count goes.
        notifyItemRangeRemoved(getHeaderLayoutCount() + feedCardPosition, cards.size() - 1);
        // Every row from the fold point to the end of the data is refreshed, since the placeholder
        // and the rows after it have shifted.
        notifyItemRangeChanged(getHeaderLayoutCount() + feedCardPosition, mData.size() - feedCardPosition);
    }

    /**
     * The parent's holder wins. Only when it returns null are the goods, second load-more and
     * half-width types built here, and any other type still yields null. The goods and load-more
     * rows get full span; the half card does not.
     */
    @Override
    protected BaseViewHolder onCreateDefViewHolder(ViewGroup parent, int viewType) {
        BaseViewHolder viewHolder = super.onCreateDefViewHolder(parent, viewType);
        if (viewHolder != null) {
            return viewHolder;
        }
        if (viewType == ItemFeedCardType.ITEM_FEED_ITEM_TYPE) {
            viewHolder = new GoodsCardHolder(parent, getItemView(R.layout.wdb_buyer_tips_mp_feed_goods_view, parent));
            setFullSpan(viewHolder, true);
        } else if (viewType == ItemFeedCardType.ITEM_FEED_LOAD_MORE_TYPE2) {
            viewHolder = new LoadMoreHolder(getItemView(R.layout.wdb_buyer_tips_mp_load_more_2, parent));
            setFullSpan(viewHolder, true);
        } else if (viewType == ItemFeedCardType.FEED_HALF_TYPE) {
            viewHolder = new ExperienceItemViewHolder(getItemView(R.layout.wdb_buyer_tips_mp_card_two, parent));
        }
        return viewHolder;
    }

    @Override
    protected void bindCard(BaseViewHolder helper, ItemFeedCardType item, int position) {
        super.bindCard(helper, item, position);
        if (item.getViewType() == ItemFeedCardType.ITEM_FEED_LOAD_MORE_TYPE2) {
            helper.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    WDUT.trackClickEvent("view_more");
                    // A tap is ignored unless the row sits directly in a RecyclerView whose
                    // animator has finished, so taps during the fold animation do nothing.
                    if ((v.getParent() instanceof RecyclerView && !((RecyclerView) v.getParent()).getItemAnimator().isRunning())) {
                        expandCards(v);
                        NullMap map = new NullMap(1);
                        map.put("foldType", String.valueOf(1));
                        WDUT.trackClickEvent("experience_fold", map);
                    }

                }
            });
        }
    }

    /**
     * 展开所有的评价
     */
    private void expandCards(View v) {
        if (v.getParent() instanceof RecyclerView) {
            ((RecyclerView) v.getParent()).setItemAnimator(new DefaultItemAnimator());
        }
        // Index 2 holds the placeholder added by collapseCards; it is replaced by the saved cards
        // in the order they were gathered.
        if (cards.size() > 0) {
            mData.remove(2);
            mData.addAll(2, cards);
        }
        notifyItemRangeInserted(2, cards.size());
        notifyDataSetChanged();
    }

    @Override
    protected int getDefItemViewType(int position) {
        ItemFeedCardType item = mData.get(position);
        return item.getViewType();
    }
}
