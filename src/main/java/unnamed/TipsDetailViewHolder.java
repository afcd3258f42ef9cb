/*
 * Renders the head card of a buyer-tips detail feed inside a RecyclerView: author row with follow
 * button, a picture pager, title and collapsible text, up to two topic tags, and a linked product
 * card with price, shop tag and promotion label. The constructor finds every view once, attaches
 * click and follow listeners once, and hooks the parent's scrolling so the top block moves in
 * parallax. Each bindData call stores the TipsDetailHead and copies its ids into fields that those
 * long-lived listeners read later. The inner BannerAdapter and BannerViewHolder feed the picture
 * pager, and tapping a picture opens a full-screen preview built from the same head data.
 */
package unnamed;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.StyleSpan;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.TranslateAnimation;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.fenvolin.nav.Nav;
import com.jalnelix.android.lib.ut.WDUT;
import com.jalnelix.android.wdb.business.tool.AppUtil.DensityUtil;
import com.jalnelix.android.wdb.business.tool.NullMap;
import com.jalnelix.android.wdb.business.ui.FlowLayout;
import com.jalnelix.android.wdb.business.ui.collect.CommonCollectBtn;
import com.jalnelix.android.wdb.buyertip.R;
import com.jalnelix.android.wdb.buyertip.activity.FeedImagePreviewActivity;
import com.jalnelix.android.wdb.buyertip.activity.feed.BaseFeedActivity;
import com.jalnelix.android.wdb.buyertip.activity.feed.BuyerTipsDetailActivity;
import com.jalnelix.android.wdb.buyertip.bean.base.AuthorInfo;
import com.jalnelix.android.wdb.buyertip.bean.base.ExpTagBean;
import com.jalnelix.android.wdb.buyertip.bean.base.ItemInfoBean;
import com.jalnelix.android.wdb.buyertip.bean.base.ItemPromotionBean;
import com.jalnelix.android.wdb.buyertip.bean.base.ShopTagInfoBean;
import com.jalnelix.android.wdb.buyertip.bean.viewmodel.ItemFeedCardType;
import com.jalnelix.android.wdb.buyertip.bean.viewmodel.itemfeed.ItemFeedCardFullSpan;
import com.jalnelix.android.wdb.buyertip.bean.viewmodel.itemfeed.TipsDetailHead;
import com.jalnelix.android.wdb.buyertip.view.ShrinkTextView;
import com.jalnelix.android.wdb.buyertip.widget.PageRecyclerView;
import com.jalnelix.android.wdb.route.WDBRoute;
import com.jalnelix.login.WdLogin;
import com.qualator.wdimage.imagelib.view.WdImageView;
import com.qualator.wdimage.imagelib.widget.WdImageUrl;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Views are looked up and listeners attached only in the constructor, so every per-item value a
 * listener needs must live in a field that bindData overwrites, never in a local captured at bind
 * time.
 */
public class TipsDetailViewHolder extends FeedCardViewHolder {


    /**
     * Block that is moved by applyScrollOffset while the parent list scrolls; null-checked in the
     * scroll callback before use.
     */
    private View detailTopLayout;
    //用户Banner
    private WdImageView userHeader;
    private CommonCollectBtn followButton;
    private TextView userName;
    private TextView recDesc;
    private TextView writeTipsCount;
    //Banner Pager
    private PageRecyclerView picturePager;
    private TextView indicator;

    private TextView feedTitle;
    private ShrinkTextView content;
    private TextView createTime;

    //Item
    private View itemLayout;
    private WdImageView itemImage;
    private TextView itemName;
    private TextView itemPrice;
    private FlowLayout topicTagLayout;
    private FlowLayout itemTagLayout;
    private WdImageView shopTagIcon;

    private TextView popularDesc;

    /**
     * Data of the current bind; listeners and the picture pager read and write it after binding,
     * for example the saved pictureIndex and the follow flag.
     */
    private TipsDetailHead detail;

    /**
     * bindViews must run before bindListeners, because the listeners are attached to the views it
     * finds.
     */
    public TipsDetailViewHolder(ViewGroup parent, View itemView) {
        super(itemView);
        bindViews(parent);
        bindListeners();
        // The parallax only works when the parent is a RecyclerView; with any other parent the top
        // block never moves.
        if (parent instanceof RecyclerView) {
            RecyclerView recyclerView = (RecyclerView) parent;
            recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);
                    if (detailTopLayout == null) {
                        return;
                    }
                    // If the first visible child holds this card's top block, the card is still on
                    // screen and the real scroll offset is used. Otherwise the full block height
                    // is passed, which applyScrollOffset treats as out of range and leaves alone.
                    View view = recyclerView.getLayoutManager().getChildAt(0).findViewById(R.id.detail_top_layout);
                    applyScrollOffset(view == detailTopLayout ? recyclerView.computeVerticalScrollOffset() : detailTopLayout.getHeight());
                }
            });
        }
    }

    /**
     * Share of the scroll distance applied to the top block; 0.5 makes it move at half the list's
     * speed.
     */
    private float scrollFactor = 0.5f;

    /**
     * With the factor 0.5 and a block 600 px tall, an offset of 200 gives a translation of 100 px.
     * Offsets equal to or above the block height set nothing, so the last translation stays as it
     * was.
     */
    private void applyScrollOffset(float offset) {
        Log.e("off", offset + "");
        float translationY = offset * scrollFactor;
        if (offset < detailTopLayout.getHeight()) {
            detailTopLayout.setTranslationY(translationY);
        } else if (offset < detailTopLayout.getHeight()) {
            TranslateAnimation translateAnimation = new TranslateAnimation(0, 0, translationY, translationY);
            translateAnimation.setFillAfter(true);
            translateAnimation.setDuration(0);
            detailTopLayout.startAnimation(translateAnimation);
        }
    }

    /**
     * The parent is handed to the pager's interrupt helper so that, past the 0.9 slope ratio, the
     * gesture is resolved between the pager and this list.
     */
    private void bindViews(ViewGroup parent) {
        detailTopLayout = itemView.findViewById(R.id.detail_top_layout);
        userHeader = itemView.findViewById(R.id.user_header);
        followButton = itemView.findViewById(R.id.user_follow);
        userName = itemView.findViewById(R.id.user_name);
        recDesc = itemView.findViewById(R.id.user_rec_desc);
        writeTipsCount = itemView.findViewById(R.id.user_write_tips_count_tv);
        picturePager = itemView.findViewById(R.id.feed_iv_vp);
        picturePager.getRollViewInterruptHelper().setSlopeRatio(0.9f);
        picturePager.getRollViewInterruptHelper().setTargetParent(parent);
        indicator = itemView.findViewById(R.id.indicator_tv);
        feedTitle = itemView.findViewById(R.id.feed_title);
        content = itemView.findViewById(R.id.feed_content);
        topicTagLayout = itemView.findViewById(R.id.topic_tag_flow_layout);
        itemTagLayout = itemView.findViewById(R.id.item_tag_flow_layout);
        shopTagIcon = itemView.findViewById(R.id.item_shop_tag);
        itemLayout = itemView.findViewById(R.id.feed_item_layout);
        itemImage = itemView.findViewById(R.id.feed_item_img);
        itemName = itemView.findViewById(R.id.feed_item_name);
        itemPrice = itemView.findViewById(R.id.feed_item_price);
        popularDesc = itemView.findViewById(R.id.popular_desc);
        createTime = itemView.findViewById(R.id.feed_content_time);
    }

    /**
     * Copied from the bound head in bindData and read by click and tracking listeners. contentType
     * is always reset to 1 there.
     */
    private long experienceId;
    private String itemId;
    private AuthorInfo author;
    private String adsk;
    private String shopId;
    private int contentType = 1;

    /**
     * Each listener here is created once per holder, so it must read current state from fields
     * rather than from values captured at creation.
     */
    private void bindListeners() {
        //从商品卡片跳转到商品页
        itemLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The product id and adsk come from the last bindData. Before any product is
                // bound, itemId is still null.
                Map<String, Object> extras = new NullMap(2);
                extras.put("product_id", itemId);
                extras.put("adsk", adsk);
                WDBRoute.goodsDetail(v.getContext(), extras);
                WDUT.trackClickEvent("itemcard_item");
            }
        });

        //点击关注
        followButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkLoginAndFollow();
            }
        });
        // onUiCallback only reports the tap to tracking. onServerCallback writes the confirmed
        // state back into the head data, so a later rebind of this card shows the right button.
        followButton.setCollectStatusListener(new CommonCollectBtn.CollectStatusListener() {
            @Override
            public void onUiCallback(String userId, boolean follow) {
                Map<String, Object> map = new NullMap(3);
                map.put("followType", (follow ? 1 : 0));
                map.put("userId", author.userId);
                map.put("experiencetId", experienceId);
                WDUT.trackClickEvent("usercard_follow", map);
            }

            @Override
            public void onServerCallback(String userId, boolean follow) {
                // Results are dropped when no author or user id is known, for example for a card
                // whose author is missing.
                if (author == null || TextUtils.isEmpty(author.userId)
                        || TextUtils.isEmpty(userId)) {
                    return;
                }
                // The button is not hidden on a confirmed follow here; bindAuthor hides it on the
                // next bind because detail.follow is now true.
                detail.follow = follow;
                if (!follow) {
                    //取消关注时，需要显示关注按钮
                    followButton.setVisibility(View.VISIBLE);
                }
            }
        });

        //点击头像跳转个人中心
        itemView.findViewById(R.id.user_card_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (author == null) {
                    return;
                }
                BuyerActionHelper.openSellerProfile(v.getContext(), author.userId);
                Map<String, Object> extras = new NullMap();
                extras.put("userId", author.userId);
                WDUT.trackClickEvent("usercard_icon", extras);
            }
        });

        //折叠状态变更监听
        content.setOnExpandStateChangeListener(new ShrinkTextView.OnExpandStateChangeListener() {
            @Override
            public void onExpandStateChanged(boolean collapsed) {
                // Only logged when the text is actually long enough to be cut, so toggles of short
                // text produce no event.
                if(content.isEllipsized()) {
                    Map<String, Object> map = new NullMap(1);
                    // spreadType is "1" when the new state is collapsed and "0" when expanded.
                    map.put("spreadType", (collapsed ? String.valueOf(1) : String.valueOf(0)));
                    WDUT.trackClickEvent("experience_spread", map);
                }
            }
        });
    }

    /**
     * Inner (non-static) class, so each page reads the outer holder's detail, experienceId and
     * contentType at click time.
     */
    public class BannerViewHolder extends RecyclerView.ViewHolder {

        private ArrayList<String> imageUrls;
        private WdImageView contentImage;

        public BannerViewHolder(View itemView) {
            super(itemView);
            contentImage = itemView.findViewById(R.id.content_img);
        }

        /**
         * url is the page's own picture and pics is the full list of the adapter. A URL with no
         * http: or https: prefix gets "https:" in front, so a path starting with "//" becomes an
         * https address before loading.
         */
        public void bind(String url, List<String> pics) {
            imageUrls = new ArrayList<>();
            imageUrls.addAll(pics);
            if (!TextUtils.isEmpty(url) && !url.startsWith("http:") && !url.startsWith("https:")) {
                url = "https:" + url;
            }
            contentImage.load(url);
            contentImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A negative position means the holder is not currently bound to an adapter
                    // row, so the tap is ignored.
                    if (getAdapterPosition() < 0) {
                        return;
                    }

                    Bundle bundle;
                    Intent intent;
                    // The preview only opens inside a BaseFeedActivity. The click is tracked in
                    // every case, including when no preview opens.
                    if (v.getContext() instanceof BaseFeedActivity) {
                        bundle = new Bundle();
                        bundle.putBoolean("needFetchMore", false);
                        // The preview gets a one-element list rebuilt from the head.
                        // needFetchMore=false stops it from asking for more feed entries, and
                        // innerPosition selects the tapped picture.
                        bundle.putSerializable("data", buildFullSpanList(detail));
                        bundle.putInt("innerPosition", getAdapterPosition());
                        intent = new Intent(v.getContext(), FeedImagePreviewActivity.class);
                        intent.putExtras(bundle);
                        v.getContext().startActivity(intent);
                    }
                    Map<String, Object> map = new NullMap(2);
                    map.put("experienceId", experienceId);
                    map.put("contentType", contentType);
                    WDUT.trackClickEvent("content_pic", map);
                }
            });
        }

        /**
         * Copies the head's fields into a single card of type 1. When the head has no pictures,
         * the list holds only the product's main picture, the same fallback bindPictures uses.
         */
        private ArrayList<ItemFeedCardFullSpan> buildFullSpanList(TipsDetailHead source) {
            ArrayList<ItemFeedCardFullSpan> list = new ArrayList<>();
            ItemFeedCardFullSpan fullSpan = new ItemFeedCardFullSpan();
            fullSpan.buyerExperienceItemInfo = source.buyerExperienceItemInfo;
            fullSpan.id = source.id;
            fullSpan.authorLastTopicCount = source.authorLastTopicCount;
            fullSpan.adsk = source.adsk;
            fullSpan.type = 1;
            fullSpan.buyItemNum = source.buyItemNum;
            fullSpan.buyNum = source.buyNum;
            fullSpan.createTime = source.createTime;
            fullSpan.creator = source.creator;
            fullSpan.description = source.description;
            fullSpan.follow = source.follow;
            if (source.pics == null || source.pics.size() == 0) {
                List<String> pics = new ArrayList<>();
                pics.add(source.buyerExperienceItemInfo.itemMainPic);
                fullSpan.pics = pics;
            } else {
                fullSpan.pics = source.pics;
            }
            fullSpan.popularCount = source.popularCount;
            fullSpan.praiseCount = source.praiseCount;
            fullSpan.praised = source.praised;
            fullSpan.privacy = source.privacy;
            fullSpan.recommendValue = source.recommendValue;
            fullSpan.sellerId = source.sellerId;
            fullSpan.shopTagInfoList = source.shopTagInfoList;
            list.add(fullSpan);
            return list;
        }
    }

    public class BannerAdapter extends RecyclerView.Adapter {

        /**
         * Backing list of picture URLs, one page per entry.
         */
        public ArrayList<String> items = new ArrayList<>();

        //new data
        public void updateItems(List<String> pics) {
            if (pics != null && pics.size() > 0) {
                items.clear();
                items.addAll(pics);
            }
            notifyDataSetChanged();
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.wdb_buyer_tips_banner_item, parent, false);
            return new BannerViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            if (holder instanceof BannerViewHolder) {
                BannerViewHolder viewHolder = (BannerViewHolder) holder;
                // Each page gets its own URL plus the full list.
                viewHolder.bind(items.get(position), items);
            }
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

    }

    @Override
    public void bindData(ItemFeedCardType itemFeedCardType) {
        if (itemFeedCardType instanceof TipsDetailHead) {
            // detail and author must be set before bindAuthor runs, since it reads detail.creator,
            // detail.feedNum and this.author.
            detail = (TipsDetailHead) itemFeedCardType;
            experienceId = detail.id;
            adsk = detail.adsk;
            // sellerId is turned into a string for the tag-click tracking.
            shopId = String.valueOf(detail.sellerId);
            // itemId is only replaced when product info exists. A head without a product keeps the
            // itemId of the previous bind.
            if (detail.buyerExperienceItemInfo != null) {
                itemId = detail.buyerExperienceItemInfo.itemId;
            }
            contentType = 1;
            //头像 & 昵称
            author = detail.creator;
            bindAuthor(detail.creator, detail.buyItemNum, detail.follow);
            bindPictures();
            bindTitleContent(detail.title, detail.description);
            bindExpTags(detail.expTagList);
            bindItem(detail.buyerExperienceItemInfo, detail.popularUserList, detail.shopTagInfoList);
        }
    }

    /**
     * The old chips are cleared only when new tags arrive. With a null or empty list the layout is
     * hidden instead.
     */
    private void bindExpTags(List<ExpTagBean> expTagList) {
        if (expTagList != null && expTagList.size() != 0) {
            topicTagLayout.removeAllViews();
            // Each tag becomes a rounded wrapper holding a bold "#name" label. Tapping it logs the
            // tag and opens its jumpUrl through Nav.
            for (int i = 0; i < expTagList.size(); i++) {
                final String name = expTagList.get(i).tagName;
                TextView textView = new TextView(itemView.getContext());
                textView.setText(String.format("#%s", name));
                textView.setTextColor(itemView.getResources().getColor(R.color.wdb_buyer_tips_blue02));
                textView.setTextSize(12f);
                textView.setTypeface(Typeface.DEFAULT_BOLD);
                textView.setGravity(Gravity.CENTER_VERTICAL);
                LinearLayout wrapperLayout = new LinearLayout(itemView.getContext());
                wrapperLayout.setBackgroundResource(R.drawable.wdb_buyer_tips_shape_blue_round11);
                wrapperLayout.setGravity(Gravity.CENTER);

                wrapperLayout.addView(textView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                final String url = expTagList.get(i).jumpUrl;
                final String tagName = expTagList.get(i).tagName;
                wrapperLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Map<String, Object> params = new NullMap(4);
                        params.put("tagName", tagName);
                        params.put("shopId", shopId);
                        params.put("itemId", itemId);
                        params.put("experienceId", experienceId);
                        WDUT.trackClickEvent("experience_tag", params);
                        Nav.from(v.getContext()).toUri(url);
                    }
                });
                ViewGroup.LayoutParams itemLayoutParams = new ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
                topicTagLayout.addView(wrapperLayout, itemLayoutParams);
                // The count is checked after each add, so at most two tags are shown; three tags
                // A, B, C show only A and B.
                if (topicTagLayout.getChildCount() == 2) {
                    break;
                }
            }
            topicTagLayout.setVisibility(View.VISIBLE);
        } else {
            topicTagLayout.setVisibility(View.GONE);
        }

    }

    /**
     * The author parameter is the head's creator, but the follow button's user id is taken from
     * the field this.author, which bindData sets just before this call.
     */
    private void bindAuthor(AuthorInfo author, long buyItemNum, boolean follow) {
        if (author != null) {
            //头像 & 昵称
            userHeader.load(author.headUrl);
            userName.setText(author.nickName);
        } else {
            userHeader.load("");
            userName.setText("");
        }
        // buyItemNum 1 shows "买过", 3 shows "买过3次", and 0 or less hides the label.
        if (buyItemNum == 1) {
            recDesc.setText("买过");
            recDesc.setVisibility(View.VISIBLE);
        } else if (buyItemNum >= 2) {
            recDesc.setText(String.format("买过%s次", buyItemNum));
            recDesc.setVisibility(View.VISIBLE);
        } else {
            recDesc.setText("");
            recDesc.setVisibility(View.GONE);
        }
        //关注按钮
        followButton.setUserId(this.author == null ? null : this.author.userId);
        // An already followed author hides the button. It reappears only when onServerCallback
        // reports an unfollow.
        if (follow) {
            followButton.setStatus(true);
            followButton.setVisibility(View.GONE);
        } else {
            followButton.setStatus(false);
            followButton.setVisibility(View.VISIBLE);
        }
        //设置Ta的动态数量 / 自我介绍
        boolean isLogin = WdLogin.getInstance().isLogin();
        AuthorInfo authorInfo = detail.creator;
        // If there is no author, or the viewer is logged in and is the author, the tips count and
        // the follow button are hidden.
        if (authorInfo == null || (isLogin && WdLogin.getInstance().getUserId().equals(authorInfo.userId))) {
            writeTipsCount.setVisibility(View.GONE);
            followButton.setVisibility(View.GONE);
        } else {
            // A non-blank introduction takes priority over the feed count. An introduction of only
            // spaces counts as missing.
            if (authorInfo.introduction != null && !TextUtils.isEmpty(authorInfo.introduction.trim())) {
                writeTipsCount.setText(authorInfo.introduction);
                writeTipsCount.setTextColor(Color.parseColor("#979BA8"));
                writeTipsCount.setVisibility(View.VISIBLE);
            } else if (detail.feedNum > 1) {
                writeTipsCount.setText(String.format("Ta还有%s条动态", CountFormatter.formatCount(detail.feedNum - 1)));
                writeTipsCount.setTextColor(Color.parseColor("#8E7872"));
                writeTipsCount.setVisibility(View.VISIBLE);
            } else {
                writeTipsCount.setVisibility(View.GONE);
            }

            //详情页要求刷新且尚未关注时，执行关注
            if (itemView.getContext() instanceof BuyerTipsDetailActivity) {
                final boolean needRefresh = ((BuyerTipsDetailActivity) itemView.getContext()).needRefresh;
                if (!detail.follow && needRefresh) {
                    followButton.handleFollow();
                }
            }

        }
    }

    /**
     * Both branches do the same pager setup. The first uses a one-page list holding the product's
     * main picture when the head has no pictures, and the second uses the head's own list. With no
     * pictures and no product, the pager is left as it was.
     */
    private void bindPictures() {
        final List<String> pics = this.detail.pics;
        if (pics == null || pics.size() == 0) {
            if (this.detail.buyerExperienceItemInfo != null) {
                final List<String> newPics = new ArrayList<>();
                newPics.add(this.detail.buyerExperienceItemInfo.itemMainPic);
                if (newPics != null && newPics.size() != 0) {
                    WdImageUrl wdImageUrl = WdImageUrl.from(newPics.get(0));
                    // The image ratio is clamped to 0.8–1.25 and the pager scale is its inverse: a
                    // ratio of 2.0 clamps to 1.25 and gives a scale of 0.8; 0.5 clamps to 0.8 and
                    // gives 1.25.
                    float ratio = wdImageUrl.getRatioInPath(1.0f);
                    if (ratio > 1.25f) {
                        ratio = 1.25f;
                    } else if (ratio < 0.8f) {
                        ratio = 0.8f;
                    }
                    final int pageCount = newPics.size();
                    picturePager.requestDisallowInterceptTouchEvent(true);
                    picturePager.setScale(1.0f / ratio);
                    // A fresh adapter is created on every bind, so stale pages from a recycled
                    // card cannot stay.
                    final BannerAdapter bannerAdapter = new BannerAdapter();
                    picturePager.setAdapter(bannerAdapter);
                    bannerAdapter.updateItems(newPics);

                    if (newPics.size() == 1) {
                        indicator.setVisibility(View.GONE);
                    } else {
                        indicator.setVisibility(View.VISIBLE);
                        updatePageIndicator(this.detail.pictureIndex, pageCount);
                    }

                    // The saved pictureIndex restores the page the user was on, and the detach
                    // listener stores the current page back into the head.
                    picturePager.setCurrentItem(this.detail.pictureIndex);
                    // A new listener is added on every bind, so one pager can collect several;
                    // each writes into whatever detail is current.
                    picturePager.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {

                        @Override
                        public void onViewAttachedToWindow(View v) {

                        }

                        @Override
                        public void onViewDetachedFromWindow(View v) {
                            detail.pictureIndex = picturePager.getCurrentPosition();
                        }
                    });
                    picturePager.setPageChangeListener(new PageRecyclerView.OnPageChangeListener() {
                        @Override
                        public void onPageSelected(int position) {
                            //位于滚动到index页
                            if (detail.pics == null) {
                                return;
                            }
                            if (detail.pics.size() <= position) {
                                return;
                            }
                            WdImageUrl wdImageUrl = WdImageUrl.from(detail.pics.get(position));
                            float ratio = wdImageUrl.getRatioInPath(1.0f);
                            if (ratio > 1.25f) {
                                ratio = 1.25f;
                            } else if (ratio < 0.8f) {
                                ratio = 0.8f;
                            }

                            picturePager.setScale(1.0f / ratio);
                            updatePageIndicator(position, pageCount);
                        }
                    });
                }
            } else {
                return;
            }
        } else {
            // Scale starts from the first picture's clamped ratio and is redone per page in
            // onPageSelected.
            WdImageUrl wdImageUrl = WdImageUrl.from(pics.get(0));
            float ratio = wdImageUrl.getRatioInPath(1.0f);
            if (ratio > 1.25f) {
                ratio = 1.25f;
            } else if (ratio < 0.8f) {
                ratio = 0.8f;
            }
            final int pageCount = pics.size();
            picturePager.requestDisallowInterceptTouchEvent(true);
            picturePager.setScale(1.0f / ratio);
            final BannerAdapter bannerAdapter = new BannerAdapter();
            picturePager.setAdapter(bannerAdapter);
            bannerAdapter.updateItems(pics);

            if (pics.size() == 1) {
                indicator.setVisibility(View.GONE);
            } else {
                indicator.setVisibility(View.VISIBLE);
                updatePageIndicator(this.detail.pictureIndex, pageCount);
            }

            picturePager.setCurrentItem(this.detail.pictureIndex);
            picturePager.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {

                @Override
                public void onViewAttachedToWindow(View v) {

                }

                @Override
                public void onViewDetachedFromWindow(View v) {
                    detail.pictureIndex = picturePager.getCurrentPosition();
                }
            });
            picturePager.setPageChangeListener(new PageRecyclerView.OnPageChangeListener() {
                @Override
                public void onPageSelected(int position) {
                    //位于滚动到index页
                    if (detail.pics == null) {
                        return;
                    }
                    // Positions beyond the head's list are skipped, which keeps the get below in
                    // range.
                    if (detail.pics.size() <= position) {
                        return;
                    }
                    WdImageUrl wdImageUrl = WdImageUrl.from(detail.pics.get(position));
                    float ratio = wdImageUrl.getRatioInPath(1.0f);
                    if (ratio > 1.25f) {
                        ratio = 1.25f;
                    } else if (ratio < 0.8f) {
                        ratio = 0.8f;
                    }

                    picturePager.setScale(1.0f / ratio);
                    updatePageIndicator(position, pageCount);
                }
            });
        }
    }


    /**
     * A negative index or fewer than two pages hides the indicator. Otherwise it shows "index+1 /
     * count", where the count is taken from detail.pics, not from size.
     */
    private void updatePageIndicator(int index, int size) {
        if (index < 0 || size < 2) {
            indicator.setVisibility(View.GONE);
            return;
        }
        SpannableStringBuilder ssb = new SpannableStringBuilder();
        ssb.append(String.valueOf(index + 1));
        ssb.append(" / ");
        ssb.append(String.valueOf(detail.pics.size()));
        // 16sp covers the first character and 11sp the rest: for index 2 of 5 the text "3 / 5" has
        // "3" at 16sp and " / 5" at 11sp.
        ssb.setSpan(new AbsoluteSizeSpan(16, true), 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        ssb.setSpan(new AbsoluteSizeSpan(11, true), 1, ssb.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        indicator.setText(ssb);
    }

    /**
     * 文章标题
     */
    private void bindTitleContent(String title, String description) {
        // With no title the text sits flush at the top; with a title it gets a 9dp top gap. Both
        // branches set the margin, so recycled views do not keep the old value.
        if (TextUtils.isEmpty(title)) {
            feedTitle.setVisibility(View.GONE);
            ((LinearLayout.LayoutParams)content.getLayoutParams()).topMargin = DensityUtil.dip2px(itemView.getContext(), 0);
        } else {
            feedTitle.setText(title);
            feedTitle.setVisibility(View.VISIBLE);
            ((LinearLayout.LayoutParams)content.getLayoutParams()).topMargin = DensityUtil.dip2px(itemView.getContext(), 9);

        }
        content.setText(description);
    }

    /**
     * 商品
     */
    private void bindItem(ItemInfoBean itemInfoBean,
                          List<AuthorInfo> popularUserList, List<ShopTagInfoBean> shopTagInfoList) {
        // Without product info the card is hidden and the price is not rebuilt. The time and view
        // count below are still set.
        if (itemInfoBean == null) {
            itemLayout.setVisibility(View.GONE);
        } else {
            if (itemInfoBean.itemMainPic != null) {
                itemImage.load(itemInfoBean.itemMainPic);
            }
            itemName.setText(itemInfoBean.itemName);
            bindShopTags(shopTagInfoList, itemInfoBean.itemPromotionList);
            // The "￥" sign always gets 14sp normal text. The rest of the price text keeps the
            // TextView's own style.
            SpannableStringBuilder ssb = new SpannableStringBuilder();
            ssb.append("￥");
            ssb.setSpan(new AbsoluteSizeSpan(14, true),
                    0, 1, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            ssb.setSpan(new StyleSpan(Typeface.NORMAL),
                    0, 1, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            // A discount price takes priority over a points price, which takes priority over the
            // original price.
            if (itemInfoBean.hasDiscountPrice) {
                ssb.append(itemInfoBean.getDiscountPrice());
            } else if (itemInfoBean.pointItem) {
                ssb.append(String.format("%s+%s积分", itemInfoBean.getItemPrice(), itemInfoBean.itemPoint));
                // Start index = "￥" (1) + price + "+" (1) + points, which is where "积分" begins.
                // For price "9.90" and points "100" the text is "￥9.90+100积分"; the span runs from
                // 4+1+1+3 = 9 to 11 and sets "积分" at 12sp normal.
                ssb.setSpan(new AbsoluteSizeSpan(12, true),
                        itemInfoBean.getItemPrice().length() + 1 + 1 + itemInfoBean.itemPoint.length(),
                        itemInfoBean.getItemPrice().length() + 1 + 1 + itemInfoBean.itemPoint.length() + 2,
                        Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                ssb.setSpan(new StyleSpan(Typeface.NORMAL),
                        itemInfoBean.getItemPrice().length() + 1 + 1 + itemInfoBean.itemPoint.length(),
                        itemInfoBean.getItemPrice().length() + 1 + 1 + itemInfoBean.itemPoint.length() + 2,
                        Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            } else {
                ssb.append(itemInfoBean.getOriginPrice());
            }
            itemPrice.setText(ssb);
            itemLayout.setVisibility(View.VISIBLE);
        }

        // Private entries always show "仅自己可见". Public ones show the view count, which is kept
        // INVISIBLE below 6 so that the row keeps its height.
        if (detail.privacy) {
            createTime.setText(detail.createTime);
            popularDesc.setVisibility(View.VISIBLE);
            popularDesc.setText("仅自己可见");
        } else {
            createTime.setText(detail.createTime);
            popularDesc.setVisibility(detail.popularCount < 6 ? View.INVISIBLE : View.VISIBLE);
            // The text is set even when invisible, so it is ready once the count reaches 6.
            popularDesc.setText(String.format("浏览%s", CountFormatter.formatCount(detail.popularCount)));
        }
    }

    /**
     * Everything is reset first, so a recycled card shows no tag from a previous bind unless new
     * data brings one.
     */
    private void bindShopTags(List<ShopTagInfoBean> shopTagInfoList, List<ItemPromotionBean> promotionList) {
        itemTagLayout.removeAllViews();
        shopTagIcon.setVisibility(View.GONE);
        itemTagLayout.setVisibility(View.GONE);
        if (shopTagInfoList == null || shopTagInfoList.size() <= 0) {
        } else {
            // Only the first shop tag is shown. Its width keeps the width/height read from its URL
            // at a height of 13dp; a logo 26 wide and 13 high gives a ratio of 2 and a width of
            // 26dp in pixels.
            String url = shopTagInfoList.get(0).logo;
            if (!TextUtils.isEmpty(url)) {
                WdImageUrl wdImageUrl = WdImageUrl.from(url);
                int height = wdImageUrl.getHeightInPath();
                float ratio = (float) wdImageUrl.getWidthInPath() / (float) height;
                LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) shopTagIcon.getLayoutParams();
                layoutParams.width = (int) (ratio * DensityUtil.dip2px(itemView.getContext(), 13f));
                layoutParams.rightMargin = DensityUtil.dip2px(itemView.getContext(), 3f);
                shopTagIcon.load(url);
                shopTagIcon.setVisibility(View.VISIBLE);
            }
        }

        if (promotionList == null || promotionList.size() <= 0) {
        } else {
            // Only the first promotion's title becomes a red outlined label. The negative 1dp
            // vertical padding pulls the text closer to the border.
            String title = promotionList.get(0).title;
            TextView textView = new TextView(itemView.getContext());
            textView.setText(title);
            textView.setTextColor(itemView.getResources().getColor(R.color.wdb_buyer_tips_red00));
            textView.setTextSize(11f);
            textView.setGravity(Gravity.CENTER_VERTICAL);
            textView.setBackgroundResource(R.drawable.wdb_buyer_tips_tag_red_stroke_shape);
            textView.setPadding(DensityUtil.dip2px(itemView.getContext(), 3f),
                    -DensityUtil.dip2px(itemView.getContext(), 1f),
                    DensityUtil.dip2px(itemView.getContext(), 3f),
                    -DensityUtil.dip2px(itemView.getContext(), 1f));

            //商品
            ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
            itemTagLayout.addView(textView, layoutParams);
            itemTagLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Nothing happens without an author user id. follow() runs only when requireLoginAndRemember
     * returns true; the request code and this card's adapter position go with it.
     */
    public void checkLoginAndFollow() {
        if (author == null || TextUtils.isEmpty(author.userId)) {
            return;
        }
        if (BuyerActionHelper.requireLoginAndRemember(itemView.getContext(),
                1004,
                getAdapterPosition())) {
            follow();
        }
    }

    /**
     * The button runs the follow itself, and the result arrives through the status listener set in
     * bindListeners.
     */
    public void follow() {
        followButton.handleFollow();
    }
}
