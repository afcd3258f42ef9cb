/*
 * Shows a full-width horizontal strip of experience cards under a title that gives the total
 * count. bindData stores the horizontal model, fills the title, and hands the cards and ids to an
 * inner adapter. That adapter gives each position its own view type and appends a "more" card when
 * the total exceeds 10. Scrolling the strip sends an exposure event for each visible card. A click
 * on a card or on the more card is tracked, then navigates to a deep-link URI built from the
 * card's fields. Both click paths share the recommend id, which is read from the hosting detail
 * activity when the holder is created.
 */
package unnamed;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.fenvolin.nav.Nav;
import com.jalnelix.android.lib.exposure.listener.ExposurePartlyReportView;
import com.jalnelix.android.lib.exposure.listener.ExposureRecyclerScrollListener;
import com.jalnelix.android.lib.exposure.listener.ExposureReportListener;
import com.jalnelix.android.lib.exposure.util.ExposureUtil;
import com.jalnelix.android.lib.ut.WDUT;
import com.jalnelix.android.wdb.buyertip.ut.UTUtil;
import com.jalnelix.android.wdb.business.tool.AppUtil;
import com.jalnelix.android.wdb.business.tool.NullMap;
import com.jalnelix.android.wdb.buyertip.R;
import com.jalnelix.android.wdb.buyertip.activity.feed.BuyerTipsDetailActivity;
import com.jalnelix.android.wdb.buyertip.bean.viewmodel.ItemFeedCardType;
import com.jalnelix.android.wdb.buyertip.bean.viewmodel.itemfeed.ItemFeedCardFullSpan;
import com.jalnelix.android.wdb.buyertip.bean.viewmodel.itemfeed.TipsDetailHorizontal;
import com.jalnelix.android.wdb.buyertip.widget.InterruptRecyclerView;
import com.qualator.wdimage.imagelib.view.WdImageView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * desc 横滑card
 */
public class HorizontalTipsHolder extends FeedCardViewHolder {

    private TextView titleView;

    private InterruptRecyclerView contentList;

    private HorizontalCardAdapter adapter;

    /**
     * Holds the model from the latest bindData. The exposure listener reads it to map visible
     * positions back to cards.
     */
    private TipsDetailHorizontal horizontalTips;

    /**
     * Holds the feed type of the host detail activity, taken once in the constructor. It stays
     * null under any other context, and then both click URIs leave out the recommend parameter.
     */
    private String recommendId;

    public HorizontalTipsHolder(View itemView, ViewGroup parent) {
        super(itemView);

        if (itemView.getContext() instanceof BuyerTipsDetailActivity) {
            recommendId = ((BuyerTipsDetailActivity) itemView.getContext()).feedType;
        }

        titleView = itemView.findViewById(R.id.horizontal_tips_title);
        contentList = itemView.findViewById(R.id.content_list);
        contentList.setLayoutManager(new LinearLayoutManager(itemView.getContext(), LinearLayoutManager.HORIZONTAL, false));

        // Passes the outer list in as the interrupt helper's target parent, with a slope ratio of
        // 0.9, so the strip's helper knows which parent list it works against.
        contentList.getRollViewInterruptHelper().setSlopeRatio(0.9f);
        contentList.getRollViewInterruptHelper().setTargetParent(parent);
        adapter = new HorizontalCardAdapter();
        contentList.setAdapter(adapter);

        // Exposure visibility comes from the strip's first and last visible positions. The
        // visibility fraction passed in is ignored.
        ExposurePartlyReportView horizontalItemList = new ExposurePartlyReportView() {
            @Override
            public int getFirstPartVisibleVisiblePosition(float visibility) {
                return ExposureUtil.getFirstVisiblePosition(contentList);
            }

            @Override
            public int getLastPartVisibleVisiblePosition(float visibility) {
                return ExposureUtil.getLastVisiblePosition(contentList);
            }
        };
        final ExposureRecyclerScrollListener scrollListener = new ExposureRecyclerScrollListener(horizontalItemList);
        // Each trigger reports one exposure event for every card in the inclusive range
        // startPosition..endPosition and skips indexes past the model's card list. As a result the
        // trailing more card, at index cards.size(), is never reported. Example: with 3 cards and
        // a range of 1..3, cards 1 and 2 are reported and index 3 is skipped. The range runs
        // against the model's list, not the adapter's copy.
        scrollListener.setTriggerRecycleToReport(new ExposureReportListener() {
            @Override
            public void triggerReport(int startPosition, int endPosition) {
                if (horizontalTips.buyerExperienceCards == null || horizontalTips.buyerExperienceCards.size() == 0) {
                    return;
                }
                for (int i = startPosition; i <= endPosition; i++) {
                    if (i < horizontalTips.buyerExperienceCards.size()) {
                        ItemFeedCardFullSpan card = horizontalTips.buyerExperienceCards.get(i);
                        NullMap commitMap = new NullMap();
                        // userId is null when the card has no creator. experienceId is the numeric
                        // card id turned into a string.
                        commitMap.put("userId", card.creator == null ? null : card.creator.userId);
                        commitMap.put("experienceId", String.valueOf(card.id));
                        UTUtil.commitItemExposure(UTUtil.UTConstant.EVENT_ID_ITEM_EXPOSURE, commitMap);
                    }

                }
            }
        }, 500);
        // The listener is registered on the strip's own list, so only horizontal scrolls of this
        // strip trigger reports.
        contentList.addOnScrollListener(scrollListener);
    }

    @Override
    public void bindData(ItemFeedCardType data) {
        // Data of any other type keeps the previously bound model, and the title and cards are
        // redrawn from that model.
        if (data instanceof TipsDetailHorizontal) {
            horizontalTips = (TipsDetailHorizontal) data;
        }
        titleView.setText(String.format("本商品还有%s篇心得", CountFormatter.formatCount(horizontalTips.recExptotalNum)));

        // The more card is added only when the total is above 10. For example, a total of 12 shows
        // it and a total of 10 does not. The cards shown are whatever list the model carries,
        // regardless of the total.
        adapter.setCards(horizontalTips.buyerExperienceCards, horizontalTips.recExptotalNum > 10);
        // The ids can be set after setCards because binding happens on the next layout pass, not
        // inside setCards. The more card therefore sees these ids when it is bound.
        adapter.setIds(horizontalTips.itemId, horizontalTips.adsk);
    }

    /**
     * Keeps its own copy of the cards plus an optional trailing more card. It also keeps the item
     * and adsk ids that only the more card's link uses.
     */
    public class HorizontalCardAdapter extends RecyclerView.Adapter {

        private String itemId;

        private String adskId;

        private List<ItemFeedCardFullSpan> cards = new ArrayList();

        private boolean hasMore = false;

        /**
         * Copies the entries into the adapter's own list; null gives none. Later changes to the
         * caller's list are not seen until the next call. A list of another length or "more" card
         * is set afresh, so no holder made for a place in the old list is kept.
         */
        public void setCards(List<ItemFeedCardFullSpan> cards, boolean hasMore) {
            // Example: 4 cards replacing 4 cards with hasMore unchanged just rebinds in place. 4
            // cards replaced by 5, or a change in hasMore, resets the adapter instead.
            boolean sameShape = cards != null && cards.size() == this.cards.size() && hasMore == this.hasMore;
            this.cards.clear();
            if (cards != null) {
                this.cards.addAll(cards);
            }
            this.hasMore = hasMore;
            if (sameShape) {
                notifyDataSetChanged();
            } else {
                // Setting the adapter again throws away every holder, so views are recreated with
                // margins and widths worked out for the new count and position.
                contentList.setAdapter(this);
            }
        }

        public void setIds(String itemId, String adsk) {
            this.itemId = itemId;
            this.adskId = adsk;
        }

        /**
         * Each position gets its own view type. That lets onCreateViewHolder size and place a view
         * by its position, and holders are never shared between positions (setCards drops them
         * when the list changes shape).
         */
        @Override
        public int getItemViewType(int position) {
            return position;
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            RecyclerView.ViewHolder holder;
            View contentView;
            Context context = parent.getContext();
            // When there is a more card, the last view type (equal to the last position) gets the
            // more layout. Every other type gets an experience card.
            if (hasMore && viewType == getItemCount() - 1) {
                contentView = LayoutInflater.from(parent.getContext()).inflate(R.layout.wdb_buyer_tips_detail_feed_item_more, parent, false);
                holder = new MoreCardHolder(contentView);
            } else {
                contentView = LayoutInflater.from(parent.getContext()).inflate(R.layout.wdb_buyer_tips_detail_feed_item_view, parent, false);
                holder = new ExperienceCardHolder(contentView);
            }

            // The cast holds because the view is inflated with this RecyclerView as its parent,
            // which gives it RecyclerView.LayoutParams.
            RecyclerView.LayoutParams layoutParams = (RecyclerView.LayoutParams) contentView.getLayoutParams();
            //如果只有一张，则占满整个屏幕
            if (cards.size() == 1) {
                contentView.getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;
                layoutParams.leftMargin = AppUtil.DensityUtil.dip2px(context, 10);
                layoutParams.rightMargin = AppUtil.DensityUtil.dip2px(context, 10);
            } else {
                // The first view gets a 10dp left margin and later views get -5dp. The last view
                // gets a 10dp right margin and the others get -5dp, so neighbouring edges sit 10dp
                // closer together. Example with 3 cards and no more card: left margins are 10, -5,
                // -5 and right margins are -5, -5, 10, each view 275dp wide.
                if (viewType == 0) {
                    layoutParams.leftMargin = AppUtil.DensityUtil.dip2px(context, 10);
                } else {
                    layoutParams.leftMargin = AppUtil.DensityUtil.dip2px(context, -5);
                }
                if (viewType == getItemCount() - 1) {
                    layoutParams.rightMargin = AppUtil.DensityUtil.dip2px(context, 10);
                } else {
                    layoutParams.rightMargin = AppUtil.DensityUtil.dip2px(context, -5);
                }
                // The more card wraps its content with no left margin and keeps the 10dp right
                // margin it got as the last item.
                if (hasMore && viewType == getItemCount() - 1) {
                    contentView.getLayoutParams().width = ViewGroup.LayoutParams.WRAP_CONTENT;
                    layoutParams.leftMargin = AppUtil.DensityUtil.dip2px(context, 0);
                } else {
                    contentView.getLayoutParams().width = AppUtil.DensityUtil.dip2px(context, 275);
                }
            }

            return holder;
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            // The holder's class, not the position, decides how it is bound. The more card gets
            // the item and adsk ids rather than a card.
            if (holder instanceof ExperienceCardHolder) {
                ((ExperienceCardHolder) holder).bindItem(cards.get(position));
            } else if (holder instanceof MoreCardHolder) {
                ((MoreCardHolder) holder).bindIds(itemId, adskId);
            }
        }

        @Override
        public int getItemCount() {
            // Example: 5 cards with a more card give a count of 6.
            int count = cards.size();
            if (hasMore) {
                count += 1;
            }
            return count;
        }
    }

    /**
     * Shows one experience card and opens its detail when clicked. The click handler reads
     * whichever card was bound last.
     */
    public class ExperienceCardHolder extends RecyclerView.ViewHolder {

        private WdImageView userHeader;

        private WdImageView picView;

        private TextView userName;

        private TextView userRecDesc;

        private TextView tipsContent;

        private TextView picCount;

        /**
         * Holds the last card bound. A null card passed to bindItem leaves the previous card in
         * place.
         */
        private ItemFeedCardFullSpan card;


        ExperienceCardHolder(View itemView) {
            super(itemView);
            userName = itemView.findViewById(R.id.user_name);
            userHeader = itemView.findViewById(R.id.user_header);
            picView = itemView.findViewById(R.id.tips_pic);
            userRecDesc = itemView.findViewById(R.id.user_rec_desc);
            tipsContent = itemView.findViewById(R.id.tips_content);
            picCount = itemView.findViewById(R.id.tips_pic_count);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // The click is tracked with the creator's user id (null when there is no
                    // creator) and the card id before any navigation.
                    Map<String, Object> trackParam = new NullMap(2);
                    trackParam.put("userId", card.creator == null ? null : card.creator.userId);
                    trackParam.put("experienceId", card.id);

                    WDUT.trackClickEvent("content_more_to_multi", trackParam);
                    Uri.Builder builder = null;

                    // Type 1 opens the tips page with item, id, type, adsk, recommend and spoor
                    // parameters, each added only when set. Type 2 opens the saying detail by id.
                    // Any other type leaves builder null, so nothing is opened.
                    if (card.type == 1) {
                        builder = Uri.parse("weidianbuyer://wdb/buyer_tips").buildUpon();
                        if (!TextUtils.isEmpty(card.buyerExperienceItemInfo.itemId)) {
                            builder.appendQueryParameter("itemId", card.buyerExperienceItemInfo.itemId);
                        }
                        if (card.id != 0) {
                            builder.appendQueryParameter("id", String.valueOf(card.id));
                        }
                        if (card.type != 0) {
                            builder.appendQueryParameter("type", String.valueOf(card.type));
                        }
                        if (!TextUtils.isEmpty(card.adsk)) {
                            builder.appendQueryParameter("adsk", String.valueOf(card.adsk));
                        }
                        if (!TextUtils.isEmpty(recommendId)) {
                            builder.appendQueryParameter("recommend", recommendId);
                        }
                        if (!TextUtils.isEmpty(card.spoor)) {
                            builder.appendQueryParameter("spoor", card.spoor);
                        }
                    } else if (card.type == 2) {
                        builder = Uri.parse("weidianbuyer://wdb/repur_say_detail").buildUpon();
                        if (card.id != 0) {
                            builder.appendQueryParameter("sayingId", String.valueOf(card.id));
                        }
                    }
                    if (builder != null) {
                        Nav.from(v.getContext()).toUri(builder.build());
                    }
                }
            });
        }

        public void bindItem(ItemFeedCardFullSpan card) {
            if (card == null) {
                return;
            }
            this.card = card;
            userName.setText(card.creator == null ? "" : card.creator.nickName);
            userHeader.load(card.creator == null ? "" : card.creator.headUrl);
            tipsContent.setText(card.description);
            // A buyItemNum of 1 shows "买过". A value of 2 or more shows the count, for example 3
            // gives "买过3次". Zero or a negative value hides the label and clears its text.
            if (card.buyItemNum == 1) {
                userRecDesc.setText("买过");
                userRecDesc.setVisibility(View.VISIBLE);
            } else if (card.buyItemNum >= 2) {
                userRecDesc.setText(String.format("买过%s次", card.buyItemNum));
                userRecDesc.setVisibility(View.VISIBLE);
            } else {
                userRecDesc.setText("");
                userRecDesc.setVisibility(View.GONE);
            }

            // Only the first picture is shown. With no pictures, or an empty first URL, the image
            // and the count badge are hidden and the image is loaded with an empty URL to clear
            // it.
            String imgUrl = "";
            if (card.pics != null && card.pics.size() > 0) {
                imgUrl = card.pics.get(0);
            }
            if (TextUtils.isEmpty(imgUrl)) {
                picView.load("");
                picView.setVisibility(View.GONE);
                picCount.setVisibility(View.GONE);
            } else {
                picView.load(imgUrl);
                picView.setVisibility(View.VISIBLE);
                // The count badge appears only for two or more pictures. For example, 4 pictures
                // show "4张".
                if (card.pics.size() > 1) {
                    picCount.setText(String.format("%s张", card.pics.size()));
                    picCount.setVisibility(View.VISIBLE);
                } else {
                    picCount.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Opens the feed of all experiences for the item. The ids it needs arrive through bindIds when
     * the holder is bound.
     */
    public class MoreCardHolder extends RecyclerView.ViewHolder {

        private String adTag;

        private String itemId;


        MoreCardHolder(View itemView) {
            super(itemView);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    WDUT.trackClickEvent("content_more_more");
                    // Each parameter is added only when it is non-empty. recommendId comes from
                    // the outer holder.
                    Uri.Builder builder = Uri.parse("weidianbuyer://wdb/buyer_tips_feed").buildUpon();
                    if (!TextUtils.isEmpty(itemId)) {
                        builder.appendQueryParameter("itemId", itemId);
                    }
                    if (!TextUtils.isEmpty(recommendId)) {
                        builder.appendQueryParameter("recommend", recommendId);
                    }
                    if (!TextUtils.isEmpty(adTag)) {
                        builder.appendQueryParameter("adsk", String.valueOf(adTag));
                    }
                    Nav.from(v.getContext()).toUri(builder.build());

                }
            });
        }

        void bindIds(String itemId, String adTag) {
            this.adTag = adTag;
            this.itemId = itemId;
        }
    }

}
