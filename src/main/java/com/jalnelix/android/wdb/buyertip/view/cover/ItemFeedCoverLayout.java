/*
 * Draws the overlay for one card in a full-screen feed pager: author header with a follow button,
 * item preview with price and promotion tags, description, praise button and page indicator. Click
 * listeners are registered once at construction and read fields such as userId, itemId, adsk,
 * contentId and contentType, which bind() copies from each card it receives. Praise actions change
 * the counter, the icon and the card object at once, then call one of two API pairs chosen by
 * contentType; only confirmed type-1 calls post a "user_like" event. Follow results from the
 * button are written back into the card. The praise methods read feedCard, so bind() must have
 * been given a non-null card first.
 */
package com.jalnelix.android.wdb.buyertip.view.cover;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.StyleSpan;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.jalnelix.android.lib.protocol.thor.ThorCallback;
import com.jalnelix.android.lib.protocol.thor.ThorException;
import com.jalnelix.android.lib.protocol.thor.ThorManager;
import com.jalnelix.android.lib.protocol.thor.ThorStatus;
import com.jalnelix.android.lib.ut.WDUT;
import com.jalnelix.android.messager.WDMessager;
import com.jalnelix.android.wdb.business.tool.AppUtil;
import com.jalnelix.android.wdb.business.tool.NullMap;
import com.jalnelix.android.wdb.business.ui.FlowLayout;
import com.jalnelix.android.wdb.business.ui.collect.CommonCollectBtn;
import com.jalnelix.android.wdb.buyertip.R;
import com.jalnelix.android.wdb.buyertip.bean.EventUserLike;
import com.jalnelix.android.wdb.buyertip.bean.base.ItemInfoBean;
import com.jalnelix.android.wdb.buyertip.bean.base.ItemPromotionBean;
import com.jalnelix.android.wdb.buyertip.bean.request.BackUserPraiseRequest;
import com.jalnelix.android.wdb.buyertip.bean.request.BuyerTipsPraiseRequest;
import com.jalnelix.android.wdb.buyertip.bean.response.BackUserCancelPraiseResponse;
import com.jalnelix.android.wdb.buyertip.bean.response.BackUserPraiseResponse;
import com.jalnelix.android.wdb.buyertip.bean.response.BuyerTipsPraiseResponse;
import com.jalnelix.android.wdb.buyertip.bean.viewmodel.itemfeed.ItemFeedCardFullSpan;
import com.jalnelix.android.wdb.buyertip.view.CustomHeightScrollView;
import com.jalnelix.android.wdb.buyertip.view.ShrinkTextView;
import com.jalnelix.android.wdb.buyertip.view.ThumbsUpView;
import com.jalnelix.android.wdb.route.WDBRoute;
import com.jalnelix.login.WdLogin;
import com.qualator.wdimage.imagelib.view.WdImageView;

import java.util.Map;

import unnamed.BuyerActionHelper;
import unnamed.BuyerTipsApi;
import unnamed.DoubleFormatter;

public class ItemFeedCoverLayout extends FrameLayout {
    private View tweetLayout;
    private TextView tweetNum;
    private TextView pageIndicator;
    private TextView tipsCountDesc;
    private WdImageView headerImage;
    private TextView authorText;
    private CommonCollectBtn collectBtn;
    private WdImageView itemPic;
    private TextView itemTitle;
    private FlowLayout tagFlowLayout;
    private ThumbsUpView thumbsUpView;
    private ShrinkTextView shrinkText;
    private View collectClickLayout;
    /**
     * One-based number shown in the indicator; it starts at 1 before any bind.
     */
    private int currentIndex = 1;
    /**
     * Local copy of the card's count; after each praise change it is written back into
     * feedCard.praiseCount.
     */
    private long praiseCount;
    private long contentId;
    /**
     * Selects the praise API: 1 uses praise/cancelPraise with the id field, 2 uses
     * addFavour/cancelFavour with sayingId, and any other value sends no request.
     */
    private int contentType;
    private String userId;
    private String itemId;
    private String adsk;

    private CustomHeightScrollView shrinkScrollView;
    /**
     * The card currently shown. Praise and follow changes are written into this object, so they
     * stay on the instance the caller passed in.
     */
    private ItemFeedCardFullSpan feedCard;

    public ItemFeedCoverLayout(Context context) {
        super(context);
        initView();
    }

    public ItemFeedCoverLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public ItemFeedCoverLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    public ItemFeedCoverLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initView();
    }

    /**
     * Inflating with attachToRoot true makes this FrameLayout the parent of the layout. bindViews
     * must run before setListeners, because the listeners are attached to fields it fills, such as
     * collectClickLayout, tweetLayout, collectBtn and shrinkText.
     */
    private void initView() {
        LayoutInflater.from(getContext()).inflate(R.layout.wdb_buyer_tips_feed_preview_cover, this, true);
        setClipChildren(false);
        bindViews();
        setListeners();
    }

    private void bindViews() {
        headerImage = findViewById(R.id.tips_preview_top_header);
        authorText = findViewById(R.id.tips_preview_author);
        tipsCountDesc = findViewById(R.id.tips_preview_tips_count_desc);
        collectClickLayout = findViewById(R.id.tips_preview_collect_click_layout);
        collectBtn = findViewById(R.id.tips_preview_collect);
        itemPic = findViewById(R.id.item_pic);
        itemTitle = findViewById(R.id.item_title);
        tweetLayout = findViewById(R.id.tips_tweet_layout);
        tweetNum = findViewById(R.id.tips_tweet_num);
        shrinkScrollView = findViewById(R.id.shrink_text_scroll_view);
        // Caps the scrollable description area at 110dp, converted to pixels for this screen.
        shrinkScrollView.setMaxHeight(AppUtil.DensityUtil.dip2px(getContext(), 110));
        shrinkText = findViewById(R.id.shrink_text);
        pageIndicator = findViewById(R.id.tips_preview_top_indicator);
        tagFlowLayout = findViewById(R.id.tag_flow_layout);
        thumbsUpView = findViewById(R.id.tweet_btn);
    }

    private void setListeners() {
        // The cast requires this view's context to be an Activity; closing finishes that whole
        // screen.
        findViewById(R.id.tips_preview_top_close).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                ((Activity) getContext()).finish();
            }
        });

        // The avatar and the description next to it open the same seller profile. Both do nothing
        // while no author is bound.
        findViewById(R.id.tips_preview_top_header).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (TextUtils.isEmpty(userId)) {
                    return;
                }
                WDUT.trackClickEvent("pic_icon");
                BuyerActionHelper.openSellerProfile(v.getContext(), userId);
            }
        });

        findViewById(R.id.tips_preview_top_desc).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (TextUtils.isEmpty(userId)) {
                    return;
                }
                WDUT.trackClickEvent("pic_icon");
                BuyerActionHelper.openSellerProfile(v.getContext(), userId);
            }
        });

        collectClickLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                handleFollowClick();
            }
        });

        // Item taps do nothing until bind has set an itemId. The stored adsk goes along to the
        // goods detail page.
        findViewById(R.id.tips_item_layout).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (TextUtils.isEmpty(itemId)) {
                    return;
                }
                WDUT.trackClickEvent("pic_item");
                Map<String, String> params = new NullMap<>();
                params.put("product_id", itemId);
                params.put("adsk", adsk);
                WDBRoute.goodsDetail(v.getContext(), params);
            }
        });
        tweetLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Praise toggles only when requireLogin, called with code 1002, returns true.
                if (BuyerActionHelper.requireLogin(v.getContext(), 1002)) {
                    togglePraise();
                }
            }
        });

        collectBtn.setCollectStatusListener(new CommonCollectBtn.CollectStatusListener() {
            @Override
            public void onUiCallback(String followUserId, boolean follow) {
                Map<String, Object> params = new NullMap<>(1);
                // followType is 0 for a follow and 1 for an unfollow.
                params.put("followType", follow ? 0 : 1);
                WDUT.trackClickEvent("pic_follow", params);
            }

            @Override
            public void onServerCallback(String followUserId, boolean follow) {
                // Results for another user are dropped, for example after the cover has been
                // rebound to a different author. Only the card showing that author has its follow
                // flag updated.
                if (TextUtils.isEmpty(followUserId) || !followUserId.equals(userId)) {
                    return;
                }
                feedCard.follow = follow;
            }
        });
        shrinkText.setOnExpandStateChangeListener(new ShrinkTextView.OnExpandStateChangeListener() {
            @Override
            public void onExpandStateChanged(boolean collapsed) {
                // Only text that is actually truncated is tracked; spreadType is "1" when
                // collapsed and "0" when expanded.
                if (!shrinkText.isEllipsized()) {
                    return;
                }
                Map<String, Object> map = new NullMap<>();
                map.put("spreadType", String.valueOf(collapsed ? 1 : 0));
                WDUT.trackClickEvent("pic_spread", map);
            }
        });
    }

    /**
     * Reuses the index from the last bind. For example, after binding index 2, a total of 7 shows
     * "3/7".
     */
    public void setPageTotal(int total) {
        pageIndicator.setText(String.format("%s/%s", currentIndex, total));
    }

    public void bind(ItemFeedCardFullSpan newFeedCard, int index, int total) {
        // A null card hides the whole cover and leaves the previous card's fields in place; the
        // next card shows it again.
        if (newFeedCard == null) {
            setVisibility(GONE);
            return;
        }
        setVisibility(VISIBLE);

        // The incoming index is zero-based; index 0 with a total of 5 shows "1/5".
        currentIndex = index + 1;
        pageIndicator.setText(String.format("%s/%s", currentIndex, total));

        // For the same card id only the indicator updates. Fields changed on a new object with the
        // same id are not redrawn.
        if (feedCard != null && newFeedCard.id == feedCard.id) {
            return;
        } else {
            feedCard = newFeedCard;
        }

        praiseCount = feedCard.praiseCount;
        contentId = feedCard.id;
        contentType = feedCard.type;
        if (feedCard.creator != null) {
            headerImage.load(feedCard.creator.headUrl);
            authorText.setText(feedCard.creator.nickName);
            userId = feedCard.creator.userId;
        } else {
            // No author: the previous card's is cleared, so follow and profile taps skip it.
            headerImage.setImageDrawable(null);
            authorText.setText(null);
            userId = null;
        }
        collectBtn.setUserId(userId);
        // The user's own content never offers follow. An author who is already followed also hides
        // the button and makes the tap area inert, so follow can only be triggered while
        // unfollowed.
        if (BuyerActionHelper.isCurrentUser(userId)) {
            collectBtn.setVisibility(GONE);
            collectClickLayout.setClickable(false);
        } else {
            if (feedCard.follow) {
                collectBtn.setSelected(true);
                collectBtn.setVisibility(GONE);
                collectClickLayout.setClickable(false);
            } else {
                collectBtn.setSelected(false);
                collectBtn.setVisibility(VISIBLE);
                collectClickLayout.setClickable(true);
            }
        }

        if (feedCard.buyerExperienceItemInfo != null) {
            itemId = feedCard.buyerExperienceItemInfo.itemId;
            adsk = feedCard.buyerExperienceItemInfo.adsk;
            bindItemInfo(feedCard.buyerExperienceItemInfo);
        } else {
            // No item: the previous card's is cleared, so an item tap opens nothing.
            itemId = null;
            adsk = null;
            itemPic.setImageDrawable(null);
            itemTitle.setText(null);
            tagFlowLayout.removeAllViews();
        }

        // setLiked is called only when the icon's state differs from the card's, so rebinding does
        // not reset an icon that is already correct.
        if (feedCard.praised) {
            if (!thumbsUpView.liked) {
                thumbsUpView.setLiked(true);
            }
        } else {
            if (thumbsUpView.liked) {
                thumbsUpView.setLiked(false);
            }
        }
        // A zero count shows a fixed label instead of the number.
        if (feedCard.praiseCount == 0) {
            tweetNum.setText("赞Ta");
        } else {
            tweetNum.setText(BuyerActionHelper.formatCount(feedCard.praiseCount));
        }

        shrinkText.setText(feedCard.description);
        // A server-given reason wins over the count. Otherwise counts above 999 show "999+": 1200
        // gives "999+", 12 gives "12". Here newFeedCard and feedCard are the same object.
        if (!TextUtils.isEmpty(feedCard.recRean)) {
            tipsCountDesc.setText(feedCard.recRean);
            tipsCountDesc.setVisibility(VISIBLE);
        } else if (feedCard.authorLastTopicCount > 0) {
            int count = newFeedCard.authorLastTopicCount;
            tipsCountDesc.setText(String.format("Ta还有%s篇心得", count > 999 ? "999+" : count));
            tipsCountDesc.setVisibility(VISIBLE);
        } else {
            tipsCountDesc.setVisibility(GONE);
        }

    }

    private void bindItemInfo(ItemInfoBean itemInfoBean) {
        itemPic.load(itemInfoBean.itemMainPic);
        itemTitle.setText(itemInfoBean.itemName);
        tagFlowLayout.removeAllViews();

        TextView priceText = new TextView(getContext());
        priceText.setTextSize(14);
        priceText.setTextColor(getContext().getResources().getColor(R.color.wdb_buyer_tips_red00));
        priceText.setTypeface(Typeface.DEFAULT_BOLD);

        // Prices arrive in hundredths; 1999 becomes 19.99 before formatting.
        String originPrice = DoubleFormatter.formatDecimal(itemInfoBean.itemOriginPrice / 100d);
        String price = DoubleFormatter.formatDecimal(itemInfoBean.itemPrice / 100d);
        String discountPrice = DoubleFormatter.formatDecimal(itemInfoBean.itemDiscountPrice / 100d);

        // The discount price wins, then price plus points, then the original price.
        if (itemInfoBean.hasDiscountPrice) {
            priceText.setText(String.format("￥%s", discountPrice));
        } else {
            if (itemInfoBean.pointItem) {
                SpannableStringBuilder stringBuilder = new SpannableStringBuilder();
                stringBuilder.append("￥");
                stringBuilder.append(price);
                stringBuilder.append("+");
                stringBuilder.append(itemInfoBean.itemPoint);
                stringBuilder.append("积分");
                // The span starts at price.length() + 1, which is the "+" because "￥" takes one
                // char. For "￥19.9+200积分", price "19.9" gives start 5, so "+200积分" is drawn at
                // 10dp and normal weight while the price stays bold.
                stringBuilder.setSpan(new AbsoluteSizeSpan(10, true), price.length() + 1, stringBuilder.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                stringBuilder.setSpan(new StyleSpan(Typeface.NORMAL), price.length() + 1, stringBuilder.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                priceText.setText(stringBuilder);
            } else {
                priceText.setText(String.format("￥%s", originPrice));
            }
        }
        // The price view is always the first child; promotion tags follow it in list order.
        tagFlowLayout.addView(priceText, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));

        if (itemInfoBean.itemPromotionList != null && itemInfoBean.itemPromotionList.size() > 0) {
            // One red outlined tag is added per promotion, showing its title.
            for (ItemPromotionBean promotionBean : itemInfoBean.itemPromotionList) {
                String tag = promotionBean.title;
                TextView tagView = new TextView(getContext());
                tagView.setText(tag);
                tagView.setTextColor(getResources().getColor(R.color.wdb_buyer_tips_red00));
                tagView.setTextSize(11);
                tagView.setGravity(Gravity.CENTER_VERTICAL);
                tagView.setBackgroundResource(R.drawable.wdb_buyer_tips_tag_red_stroke_shape);
                tagView.setPadding(AppUtil.DensityUtil.dip2px(getContext(), 2), 0, AppUtil.DensityUtil.dip2px(getContext(), 2), 0);
                tagFlowLayout.addView(tagView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            }
        }
    }

    /**
     * Public so other code can trigger a follow. It uses code 1001, and the button handles the
     * follow only when requireLogin returns true.
     */
    public void handleFollowClick() {
        if (BuyerActionHelper.requireLogin(getContext(), 1001)) {
            collectBtn.handleFollow();
        }
    }

    /**
     * One-way like, with no tracking event. It does nothing when already praised or logged out,
     * and otherwise plays the like animation instead of toggling. It requires a bound card.
     */
    public void likeIfNotPraised() {
        if (!feedCard.praised && WdLogin.getInstance().isLogin()) {
            praiseCount++;
            thumbsUpView.like();
            sendPraise();
            feedCard.praised = true;
            feedCard.praiseCount = praiseCount;
            tweetNum.setText(String.format("%s", BuyerActionHelper.formatCount(feedCard.praiseCount)));
        }
    }

    /**
     * Flips the praise state. For example, a praised card with count 3 becomes unpraised with 2
     * and praiseType "1"; praising from 2 gives 3 and praiseType "0". The counter, icon and card
     * change before the request returns.
     */
    public void togglePraise() {
        int praiseType;
        if (feedCard.praised) {
            feedCard.praised = false;
            praiseCount--;
            thumbsUpView.toggle();
            sendCancelPraise();
            feedCard.praised = false;
            praiseType = 1;
        } else {
            praiseCount++;
            thumbsUpView.toggle();
            sendPraise();
            feedCard.praised = true;
            praiseType = 0;

        }
        feedCard.praiseCount = praiseCount;
        if (feedCard.praiseCount == 0) {
            // A zero count shows a label from a string resource here, while bind uses an inline
            // literal.
            tweetNum.setText(getContext().getResources().getString(R.string.wdb_buyer_tips_zanta));
        } else {
            tweetNum.setText(BuyerActionHelper.formatCount(feedCard.praiseCount));
        }

        Map<String, Object> map = new NullMap<>(2);
        // clickType is always "1" for this path.
        map.put("clickType", String.valueOf(1));
        map.put("praiseType", String.valueOf(praiseType));
        WDUT.trackClickEvent("pic_praise", map);
    }

    /**
     * Only types 1 and 2 reach the server; the local change was already made by the caller.
     */
    private void sendPraise() {
        if (contentType == 1) {
            praiseItem();
        } else if (contentType == 2) {
            praiseBackUser();
        }
    }

    private void sendCancelPraise() {
        if (contentType == 1) {
            cancelPraiseItem();
        } else if (contentType == 2) {
            cancelPraiseBackUser();
        }
    }

    private void praiseItem() {
        BuyerTipsPraiseRequest request = new BuyerTipsPraiseRequest();
        request.id = contentId;
        ThorManager.getInstance()
                .getService(BuyerTipsApi.class)
                .praise(request, new ThorCallback<BuyerTipsPraiseResponse>() {
                    @Override
                    public void onSuccess(ThorStatus thorStatus, BuyerTipsPraiseResponse response) {
                        handleResponse(thorStatus, response);
                    }

                    public void handleResponse(ThorStatus thorStatus, BuyerTipsPraiseResponse response) {
                        // A null or false result posts nothing. onFailure is empty, so the local
                        // change made before the call stays.
                        if (response == null || !response.result) {
                            return;
                        }

                        EventUserLike event = new EventUserLike();
                        event.contentId = contentId;
                        event.contentType = contentType;
                        event.isLike = true;
                        // Other screens receive the like through the "user_like" message with this
                        // card's id and type.
                        WDMessager.getInstance().post("user_like", event);
                    }

                    @Override
                    public void onFailure(ThorException e) {

                    }
                });
    }

    private void cancelPraiseItem() {
        BuyerTipsPraiseRequest request = new BuyerTipsPraiseRequest();
        request.id = contentId;
        ThorManager.getInstance()
                .getService(BuyerTipsApi.class)
                .cancelPraise(request, new ThorCallback<BuyerTipsPraiseResponse>() {
                    @Override
                    public void onSuccess(ThorStatus thorStatus, BuyerTipsPraiseResponse response) {
                        handleResponse(thorStatus, response);
                    }

                    public void handleResponse(ThorStatus thorStatus, BuyerTipsPraiseResponse response) {
                        if (response == null || !response.result) {
                            return;
                        }

                        // Same as praiseItem, but the event reports isLike false.
                        EventUserLike event = new EventUserLike();
                        event.contentId = contentId;
                        event.contentType = contentType;
                        event.isLike = false;
                        WDMessager.getInstance().post("user_like", event);
                    }

                    @Override
                    public void onFailure(ThorException e) {

                    }
                });
    }

    private void praiseBackUser() {
        BackUserPraiseRequest request = new BackUserPraiseRequest();
        // Type-2 content is addressed by sayingId rather than by id.
        request.sayingId = contentId;
        ThorManager.getInstance()
                .getService(BuyerTipsApi.class)
                .addFavour(request, new ThorCallback<BackUserPraiseResponse>() {
                    @Override
                    public void onSuccess(ThorStatus thorStatus, BackUserPraiseResponse response) {
                        handleResponse(thorStatus, response);
                    }

                    // Type-2 responses are ignored, so no "user_like" event is posted for them.
                    public void handleResponse(ThorStatus thorStatus, BackUserPraiseResponse response) {

                    }

                    @Override
                    public void onFailure(ThorException e) {

                    }
                });
    }

    private void cancelPraiseBackUser() {
        BackUserPraiseRequest request = new BackUserPraiseRequest();
        request.sayingId = contentId;
        ThorManager.getInstance()
                .getService(BuyerTipsApi.class)
                .cancelFavour(request, new ThorCallback<BackUserCancelPraiseResponse>() {
                    @Override
                    public void onSuccess(ThorStatus thorStatus, BackUserCancelPraiseResponse response) {
                        handleResponse(thorStatus, response);
                    }

                    // The cancel response is ignored as well, so type-2 changes only show up
                    // locally.
                    public void handleResponse(ThorStatus thorStatus, BackUserCancelPraiseResponse response) {
                    }

                    @Override
                    public void onFailure(ThorException e) {

                    }
                });
    }
}
