/*
 * Builds a feed of cards on a quick adapter. onCreateDefViewHolder maps each card view type to a
 * layout and holder and marks each of those holders full-span, and convert hands each row to
 * bindCard. Only the load-more row gets a click handler, which records a view_more event and calls
 * the listener given to setOnViewMoreListener. insertCardsWithLoadMore edits mData in place and
 * then sends notify calls whose positions are shifted by the header count.
 */
package unnamed;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jalnelix.android.lib.ut.WDUT;
import com.jalnelix.android.wdb.buyertip.R;
import com.jalnelix.android.wdb.buyertip.bean.viewmodel.ItemFeedCardType;
import com.jalnelix.android.wdb.buyertip.bean.viewmodel.itemfeed.ItemFeedCardFullSpan;
import com.jalnelix.android.wdb.buyertip.bean.viewmodel.itemfeed.ItemFeedLoadMore;
import com.jalnelix.lib.pulltorefresh.recyclerview.adapter.BaseQuickAdapter;
import com.jalnelix.lib.pulltorefresh.recyclerview.viewmodel.BaseViewHolder;

import java.util.List;

/**
 * 适配器
 **/
public class FeedCardAdapter extends BaseQuickAdapter<ItemFeedCardType> {

    /**
     * Called from the load-more row's click handler; holds the last value passed to
     * setOnViewMoreListener.
     */
    private OnViewMoreListener viewMoreListener;

    @Override
    protected void convert(BaseViewHolder viewholder, ItemFeedCardType item, int position) {
        bindCard(viewholder, item, position);
    }


    public void setOnViewMoreListener(OnViewMoreListener viewMoreListener) {
        this.viewMoreListener = viewMoreListener;
    }

    @Override
    protected BaseViewHolder onCreateDefViewHolder(ViewGroup parent, int viewType) {

        //口碑好物推荐
        if (viewType == ItemFeedCardType.ITEM_FEED_TITLE_TYPE) {
            View contentView = getItemView(R.layout.wdb_buyer_tips_mp_feed_rec_title_view, parent);
            RecTitleHolder viewHolder = new RecTitleHolder(contentView);
            setFullSpan(viewHolder, true);
            return viewHolder;

        } else if (viewType == ItemFeedCardType.ITEM_FEED_FULL_TYPE) {
            View contentView = getItemView(R.layout.wdb_buyer_tips_mp_feed_tips_view, parent);
            ItemFeedTipsViewHolder holder = new ItemFeedTipsViewHolder(contentView);
            setFullSpan(holder, true);
            return holder;
        } else if (viewType == ItemFeedCardType.ITEM_FEED_LOAD_MORE_TYPE) {
            //查看更多
            View contentView = getItemView(R.layout.wdb_buyer_tips_mp_load_more, parent);
            LoadMoreHolder viewHolder = new LoadMoreHolder(contentView);
            setFullSpan(viewHolder, true);
            return viewHolder;
        } else if (viewType == ItemFeedCardType.FEED_MORE_TITLE_TYPE) {
            //相似好宝
            View contentView = getItemView(R.layout.wdb_buyer_tips_mp_more_goods_title, parent);
            // Both title types share one layout, so the text is set here at creation; since it
            // depends only on the view type, binding never has to reset it.
            TextView tv = contentView.findViewById(R.id.mp_more_goods_title);
            tv.setText("相似口碑好货");
            FeedCardViewHolder viewHolder = new FeedCardViewHolder(contentView);
            setFullSpan(viewHolder, true);
            return viewHolder;

        } else if (viewType == ItemFeedCardType.FEED_SHOP_MORE_TITLE_TYPE) {
            //更多好宝
            View contentView = getItemView(R.layout.wdb_buyer_tips_mp_more_goods_title, parent);
            TextView tv = contentView.findViewById(R.id.mp_more_goods_title);
            tv.setText("本店其他口碑好货");
            FeedCardViewHolder viewHolder = new FeedCardViewHolder(contentView);
            setFullSpan(viewHolder, true);
            return viewHolder;

        } else if (viewType == ItemFeedCardType.NO_RECOMMEND_TITLE_TYPE) {
            //无标题
            View contentView = getItemView(R.layout.wdb_buyer_tips_mp_no_rec_title, parent);
            FeedCardViewHolder viewHolder = new FeedCardViewHolder(contentView);
            setFullSpan(viewHolder, true);
            return viewHolder;

        }

        return null;
    }


    protected void bindCard(BaseViewHolder viewholder, final ItemFeedCardType itemCard, int position) {

        // Every holder built in onCreateDefViewHolder reaches this cast, so each must be a
        // FeedCardViewHolder or a subtype, or the cast throws ClassCastException.
        FeedCardViewHolder cardHolder = (FeedCardViewHolder) viewholder;
        // The bound data comes from mData at position, while the load-more check below uses the
        // itemCard argument.
        final ItemFeedCardType item = mData.get(position);
        cardHolder.bindData(item);
        if (itemCard.getViewType() == ItemFeedCardType.ITEM_FEED_LOAD_MORE_TYPE) {
            cardHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    WDUT.trackClickEvent("view_more");
                    viewMoreListener.onViewMore();
                }
            });
        }
    }


    /**
     * Finds the first load-more row in the content. If it sits past index 0, it is replaced by
     * itemCards, followed by a new load-more row when moreCount is positive. Otherwise the cards,
     * plus a load-more row under the same condition, go in front of the first similar-goods title
     * row. If neither row sits past index 0, nothing changes.
     */
    public void insertCardsWithLoadMore(List<ItemFeedCardFullSpan> itemCards, long moreCount) {

        //  找到加载更多的index
        int loadMoreIndex = -1;
        for (int i = 0; i < getContentCount(); i++) {
            // The size check keeps the scan from reading past mData when getContentCount reports
            // more rows than mData holds.
            if (!(i < mData.size()) || !(mData.get(i).getViewType() == ItemFeedCardType.ITEM_FEED_LOAD_MORE_TYPE)) {
                continue;
            }
            loadMoreIndex = i;
            break;
        }

        // A match at index 0 counts as not found here, as does -1, and control falls to the
        // similar-goods search.
        if (loadMoreIndex > 0) {
            //  移除load more
            mData.remove(loadMoreIndex);
            //  插入完整内容
            mData.addAll(loadMoreIndex, itemCards);

            //  追加load more
            if (moreCount > 0) {
                ItemFeedLoadMore moreBean = new ItemFeedLoadMore();
                // The label carries the remaining count, for example moreCount 7 gives 展开更多(7).
                moreBean.loadMoreText = String.format("展开更多(%s)", moreCount);
                moreBean.count = moreCount;
                // Placed right after the inserted cards: with loadMoreIndex 5 and 3 cards it lands
                // at index 8.
                mData.add(loadMoreIndex + itemCards.size(), moreBean);
            }
            // The start is shifted by the header count into adapter positions: the load-more row
            // goes, the cards and the new load-more row come, and every row from there on is
            // rebound. Example: 1 header, 20 items, index 5 gives start 6 and count 15.
            notifyItemRemoved(getHeaderLayoutCount() + loadMoreIndex);
            notifyItemRangeInserted(getHeaderLayoutCount() + loadMoreIndex, itemCards.size() + (moreCount > 0 ? 1 : 0));
            notifyItemRangeChanged(getHeaderLayoutCount() + loadMoreIndex, mData.size() - loadMoreIndex);


        } else {
            //  找到同款推荐的index 确定插入位置
            int sameGoodsIndex = -1;
            for (int i = 0; i < getContentCount(); i++) {
                if (!(i < mData.size()) || !(mData.get(i).getViewType() == ItemFeedCardType.FEED_MORE_TITLE_TYPE)) {
                    continue;
                }
                sameGoodsIndex = i;
                break;
            }

            // Nothing is removed in this branch, so the title row is pushed down behind the new
            // rows.
            if (sameGoodsIndex > 0) {
                mData.addAll(sameGoodsIndex, itemCards);

                //  追加load more
                if (moreCount > 0) {
                    ItemFeedLoadMore moreBean = new ItemFeedLoadMore();
                    moreBean.loadMoreText = String.format("展开更多(%s)", moreCount);
                    moreBean.count = moreCount;
                    mData.add(sameGoodsIndex + itemCards.size(), moreBean);
                }
                // Positions are shifted by the header count; for example 1 header, sameGoodsIndex
                // 4, 3 cards and moreCount 2 insert 4 rows starting at position 5.
                notifyItemRangeInserted(getHeaderLayoutCount() + sameGoodsIndex, itemCards.size() + (moreCount > 0 ? 1 : 0));
                notifyItemRangeChanged(getHeaderLayoutCount() + sameGoodsIndex, mData.size() - sameGoodsIndex);

            }
        }
    }

    public interface OnViewMoreListener {
        void onViewMore();
    }
}
