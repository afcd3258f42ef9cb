/*
 * Shows a two-column feed of buyer experience cards for one item, with a title bar that fades in
 * as the list scrolls and a button to collect the item. onCreate reads the route params, wires the
 * views, then calls reload(), which calls loadFeed(false). A successful first page replaces the
 * adapter data with a header card for the item, an optional title with avatars, up to firstShowNum
 * cards and a load-more card, and then chains loadRecommendFeed to append recommended cards. Later
 * pages come from loadMoreCards (more experience cards, tracked by page) and from pull-up (more
 * recommendations, tracked by recPage). hiddenCards holds the first page's overflow and is shared
 * between the load-more path and getFullSpanCards. The collected flag and the collect button's
 * selected state are changed together, and only on a successful collect or cancel response.
 */
package com.jalnelix.android.wdb.buyertip.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewCompat;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.StyleSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import buyertip.adapter.ItemFeedAdapter;
import buyertip.holder.ItemFeedCardHolder;
import buyertip.service.BuyerTipsFeedService;
import buyertip.util.BuyerTipsUtils2;
import buyertip.util.PrefsHelper;

import com.jalnelix.android.lib.protocol.thor.ThorCallback;
import com.jalnelix.android.lib.protocol.thor.ThorException;
import com.jalnelix.android.lib.protocol.thor.ThorLifecycleCallback;
import com.jalnelix.android.lib.protocol.thor.ThorManager;
import com.jalnelix.android.lib.protocol.thor.ThorStatus;
import com.jalnelix.android.lib.ut.WDUT;
import com.jalnelix.android.wdb.business.common.base.DefaultActivity;
import com.jalnelix.android.wdb.business.common.group.collect.CommodityCollectControlCenter;
import com.jalnelix.android.wdb.business.common.group.collect.bean.CollectCommodityRecordBean;
import com.jalnelix.android.wdb.business.tool.AppUtil;
import com.jalnelix.android.wdb.business.tool.NullMap;
import com.jalnelix.android.wdb.business.tool.WDBStatusBarUtils;
import com.jalnelix.android.wdb.business.ui.WDLoadingLayout;
import com.jalnelix.android.wdb.buyertip.R;
import com.jalnelix.android.wdb.buyertip.bean.base.BuyerTipsFeedCardBean;
import com.jalnelix.android.wdb.buyertip.bean.request.BuyerTipsFeedCardRequest;
import com.jalnelix.android.wdb.buyertip.bean.response.BuyerTipsMPFeedResponse;
import com.jalnelix.android.wdb.buyertip.bean.response.BuyerTipsMPRecFeedResponse;
import com.jalnelix.android.wdb.buyertip.bean.viewmodel.ItemFeedCardType;
import com.jalnelix.android.wdb.buyertip.bean.viewmodel.itemfeed.ItemFeedCardFullSpan;
import com.jalnelix.android.wdb.buyertip.bean.viewmodel.itemfeed.ItemFeedCardHalfSpan;
import com.jalnelix.android.wdb.buyertip.bean.viewmodel.itemfeed.ItemFeedGoods;
import com.jalnelix.android.wdb.buyertip.bean.viewmodel.itemfeed.ItemFeedLoadMore;
import com.jalnelix.android.wdb.buyertip.bean.viewmodel.itemfeed.ItemFeedMoreTitle;
import com.jalnelix.android.wdb.buyertip.bean.viewmodel.itemfeed.ItemFeedRecTitle;
import com.jalnelix.android.wdb.buyertip.view.GridSpaceDecoration;
import com.jalnelix.android.wdb.buyertip.view.cover.CoverCardManager;
import com.jalnelix.android.wdb.route.WDBRoute;
import com.jalnelix.lib.pulltorefresh.base.WdPullToRefreshBase;
import com.jalnelix.lib.pulltorefresh.base.listener.OnRefreshListener;
import com.jalnelix.lib.pulltorefresh.base.listener.TriggerRecycleToReport;
import com.jalnelix.lib.pulltorefresh.recyclerview.ReportRecycleView;
import com.jalnelix.lib.pulltorefresh.recyclerview.WdRecyclerView;
import com.jalnelix.lib.pulltorefresh.recyclerview.listener.ScrollRecycleListener;
import com.jalnelix.login.WdLogin;
import com.qualator.configcenter.ConfigCenter;
import com.qualator.framework.bundle.PluginPresenter;
import com.qualator.wdimage.imagelib.view.WdImageView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class BuyerTipsItemFeedActivity extends DefaultActivity implements ItemFeedAdapter.Callback, CoverCardManager.CardSource,
        OnRefreshListener {

    /**
     * Built by a field initializer, so it already exists when attachBaseContext runs, which
     * happens before onCreate.
     */
    PluginPresenter pluginPresenter = new PluginPresenter(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The presenter is notified before super.onCreate here, but after super in onPause and
        // onDestroy.
        pluginPresenter.onCreate();
        super.onCreate(savedInstanceState);
        setContentView(R.layout.wdb_buyer_tips_mp_feed_activity);
        // Registers this activity as a CardSource, so the manager can read getFullSpanCards and
        // trigger loadMoreCards.
        CoverCardManager.getInstance().register(this);
        readParams();
        // initViews must run before reload, because reload uses loadingLayout and the adapter that
        // it creates.
        initViews();
        reload();
    }


    private String itemId;
    private String cardId;
    /**
     * Request type sent with every feed page. It is 1 when the "type" param is missing, blank or
     * not an integer.
     */
    private int feedType;
    private String adsk;
    private ImageView backBtn;
    private View collectBtn;
    private View collectGuideView;
    private View titleItemLayout;
    private WdImageView titleImage;
    private TextView titlePrice;
    private WDLoadingLayout loadingLayout;
    private WdRecyclerView feedList;
    private ItemFeedAdapter adapter;

    /**
     * How many experience cards the first page shows directly. The rest go to hiddenCards.
     */
    private int firstShowNum;

    /**
     * Server-side collect state for the item. toggleCollect reads it to choose between collect and
     * cancel.
     */
    private boolean collected;

    /**
     * Next feed page to request. It is incremented after each response that gets past the null
     * checks in handleFeedResponse, whichever path that response takes.
     */
    private int page = 1;
    /**
     * Next recommendation page. It advances only when a non-empty page arrives, so an empty or
     * failed page is asked for again on the next pull-up.
     */
    private int recPage = 1;


    /**
     * First-page cards beyond firstShowNum. They are shown ahead of the next server page on
     * load-more, then cleared.
     */
    private List<ItemFeedCardFullSpan> hiddenCards = new ArrayList();
    //传递数据：
    private String mainPicUrl = "";
    /**
     * Stays null until the first feed page is bound.
     */
    private SpannableStringBuilder priceText = null;

    /**
     * Read from preferences. The collect button's click handler stores false, so after the first
     * tap the guide is not shown again.
     */
    private boolean showCollectGuide = false;


    @Override
    protected boolean isFullScreen() {
        return true;
    }

    /**
     * Left empty: the list runs in PULL_FROM_END mode, so only pull-up is used.
     */
    @Override
    public void onPullDownToRefresh() {
    }

    @Override
    public void onPullUpToRefresh() {
        // Pull-up pages recommendations, not experience cards. Those are paged by loadMoreCards.
        loadRecommendFeed();
    }

    @Override
    public void loadMoreCards() {
        // Adapter and cover-card callback. It fetches the next experience page on the load-more
        // path of handleFeedResponse.
        loadFeed(true);
    }

    @Override
    public List<ItemFeedCardFullSpan> getFullSpanCards() {
        // Full-span cards currently in the adapter come first, followed by any cards still held
        // back from the first page.
        List<ItemFeedCardFullSpan> fullSpanCards = BuyerTipsUtils2.filterByType(adapter.getData(), ItemFeedCardFullSpan.class, null);
        if (hiddenCards!=null && hiddenCards.size()>0)
            fullSpanCards.addAll(hiddenCards);
        return fullSpanCards;
    }

    /**
     * Takes the scroll offset in pixels and divides it by the screen width to get a 0..1 fraction.
     * onScroll caps the offset at exactly the screen width, so the == 1 test can match. Example:
     * width 1080, offset 540 gives 0.5, so the bar is at alpha 0.5 and uses the white back icon.
     * Offset 1080 gives 1, so the item image and price appear.
     */
    public void applyParallaxOffset(float top) {
        Log.e("onParallaxScroll", top+"");
        float percent = top / AppUtil.getScreenWidth(getApplicationContext());
        if (percent == 1) {
            backBtn.setImageResource(R.drawable.wdb_buyer_tips_back_icon);
            findViewById(R.id.status_wrap).setBackgroundColor(Color.WHITE);
            findViewById(R.id.status_wrap).setAlpha(1.0f);

            titleItemLayout.setBackgroundColor(Color.WHITE);
            titleItemLayout.setAlpha(1.0f);
            titleImage.load(mainPicUrl);
            titleImage.setVisibility(View.VISIBLE);
            titlePrice.setText(priceText);
            titlePrice.setVisibility(View.VISIBLE);
        } else {
            titleItemLayout.setBackgroundColor(Color.WHITE);
            titleItemLayout.setAlpha(percent);
            findViewById(R.id.status_wrap).setBackgroundColor(Color.WHITE);
            findViewById(R.id.status_wrap).setAlpha(percent);
            // At or below half opacity the bar is mostly see-through, so the white back icon is
            // used. Above that, the regular icon is used.
            if (percent <= 0.5) {
                backBtn.setImageResource(R.drawable.wdb_buyer_tips_white_back);
            } else {
                backBtn.setImageResource(R.drawable.wdb_buyer_tips_back_icon);
            }

            // The item thumbnail and price are hidden whenever the bar is not fully opaque.
            titleImage.setVisibility(View.INVISIBLE);
            titlePrice.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Pulls the item id, card id, type and adsk from mParams. A type such as "2" parses to 2,
     * while "" or "abc" falls back to 1.
     */
    private void readParams() {
        if (mParams != null) {
            itemId = mParams.get("itemId");
            cardId = mParams.get("id");
            String typeStr = mParams.get("type");
            adsk = mParams.get("adsk");
            if (TextUtils.isEmpty(typeStr)) {
                feedType = 1;
            } else {
                try {
                    feedType = Integer.valueOf(typeStr);
                } catch (Exception e) {
                    e.printStackTrace();
                    feedType = 1;
                }
            }
        } else {
            finish();
        }

        // If the config read throws, configNum stays 0. Both 0 and a failed read give the default
        // of 3, while a config of 5 gives 5.
        int configNum = 0;
        try {
            configNum = (int) ConfigCenter.getInstance().getConfigSync(getApplicationContext(), "item_feed_first_show_num", Integer.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
        firstShowNum = configNum == 0 ? 3 : configNum;


        showCollectGuide = PrefsHelper.getBoolean(this, "collect_guide");
    }

    /**
     * Adds the item and shop ids to the page's tracking properties, then posts them. It is called
     * once per successful first page.
     */
    private void trackItemPageProperty(String productId, String shopId) {
        NullMap nullMap = new NullMap(2);
        nullMap.put("itemId", productId);
        nullMap.put("shopId", shopId);
        WDUT.appendPageProperty(this, nullMap);
        WDUT.postSyncPageProperty(this);
    }

    private void initViews() {
        // Sizes the status_wrap strip to the status bar height. applyParallaxOffset fades this
        // strip together with the title bar.
        findViewById(R.id.status_wrap).getLayoutParams().height = WDBStatusBarUtils.getStatusBarHeight(this);
        // The collect guide gets a higher elevation (4dp) than the collect button (3dp), so it
        // draws above the button.
        ViewCompat.setElevation(findViewById(R.id.mp_feed_collect), AppUtil.DensityUtil.dip2px(this, 3));        ViewCompat.setElevation(findViewById(R.id.collect_guide), AppUtil.DensityUtil.dip2px(this, 4));
        backBtn = findViewById(R.id.mp_back);
        collectBtn = findViewById(R.id.mp_feed_collect);
        collectGuideView = findViewById(R.id.collect_guide);
        titleItemLayout = findViewById(R.id.mp_title_item_layout);
        titleImage = findViewById(R.id.mp_title_image);
        titlePrice = findViewById(R.id.mp_title_price);
        loadingLayout = findViewById(R.id.mp_loading);
        feedList = findViewById(R.id.mp_feed_list);
        // Two-column vertical staggered grid. Full-span and half-span card types share it.
        feedList.setLayoutManager(new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL));
        feedList.setDefaultDecoration(new GridSpaceDecoration(2));
        feedList.setMode(WdPullToRefreshBase.Mode.PULL_FROM_END);
        adapter = new ItemFeedAdapter();
        adapter.setCallback(this);
        feedList.setAdapter(adapter);
        feedList.setOnRefreshListener(this);
        // Every scroll event recomputes the title bar state from the list's vertical offset.
        feedList.setOnScrollChangeListener(new ScrollRecycleListener() {
            @Override
            public void onScrollStateChanged(ViewGroup viewGroup, int newState) {
            }

            @Override
            public void onScroll(ViewGroup viewGroup, int firstVisibleItem, int visibleItemCount) {
                // Caps the offset at the screen width so the title bar reaches full opacity and
                // stays there. A nonzero firstVisibleItem also forces the fully opaque state, whatever the real
                // offset is.
                int offset = ((RecyclerView) viewGroup).computeVerticalScrollOffset();
                int screenW = AppUtil.getScreenWidth(viewGroup.getContext());
                if (offset >= screenW) {
                    offset = screenW;
                } else if (firstVisibleItem != 0) {
                    offset = screenW;
                }
                applyParallaxOffset(offset);
            }
        });
        // The list reports which adapter positions have become visible, and reportExposure turns
        // them into exposure events.
        feedList.setTriggerRecycleToReportListener(new TriggerRecycleToReport() {
            @Override
            public void triggerReport(int startPos, int endPos) {
                reportExposure(startPos, endPos);
            }
        });
        // Retry runs the whole first-page load again, including the loading state.
        loadingLayout.setOnRetryListener(new WDLoadingLayout.OnRetryListener() {
            @Override
            public void onRetry(Object obj) {
                reload();
            }
        });

        findViewById(R.id.mp_feed_collect).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The guide is hidden and its preference cleared on any tap, even when
                // toggleCollect only sends the user to log in.
                toggleCollect();
                collectGuideView.setVisibility(View.GONE);
                PrefsHelper.putBoolean(v.getContext(), "collect_guide", false);
            }
        });
    }


    /**
     * Walks the inclusive range startPos..endPos, stopping at the end of the adapter data, and
     * tracks only half-span cards. Example: start 2, end 5 with 4 items visits positions 2 and 3.
     * One map is reused and cleared for each card.
     */
    private void reportExposure(int startPos, int endPos) {
        NullMap mapParam = new NullMap();
        int pos = startPos;
        while (pos <= endPos && pos < adapter.getData().size()) {
            ItemFeedCardType cardBean = (ItemFeedCardType) adapter.getItem(pos);
            if (cardBean instanceof ItemFeedCardHalfSpan) {
                trackExposure(mapParam, ((ItemFeedCardHalfSpan) cardBean));
            }
            pos++;
        }
    }

    /**
     * Sends one exposure event per card. itemId is added only when the card has item info. Numeric
     * ids and the type are converted to strings.
     */
    private void trackExposure(NullMap<String, String> mapParam, ItemFeedCardHalfSpan card) {
        if (card == null)
            return;
        mapParam.clear();
        if (card.buyerExperienceItemInfo!=null)
            mapParam.put("itemId", card.buyerExperienceItemInfo.itemId);
        mapParam.put("shopId", String.valueOf(card.sellerId));
        mapParam.put("experienceId", String.valueOf(card.id));
        mapParam.put("contentType", String.valueOf(card.type));
        mapParam.put("adsk", card.adsk);
        mapParam.put("spoor", card.spoor);
        WDUT.trackExposure("multi_experience_buy", mapParam);
    }


    /**
     * Shows the loading state. It is ended in loadRecommendFeed's callback, or replaced by an
     * error state when the first page fails or has no item info.
     */
    private void reload() {
        loadingLayout.showLoading();
        loadFeed(false);
    }

    /**
     * Requests experience card page `page` in pages of 10, with cardType 3 and cpcNeedCharge set.
     * adsk is attached only when it is non-empty.
     */
    private void loadFeed(final boolean isLoadMore) {
        BuyerTipsFeedCardRequest req = new BuyerTipsFeedCardRequest();
        req.itemId = itemId;
        req.id = cardId;
        req.type = feedType;
        req.cardType = 3;
        req.page = page;
        req.pageSize = 10;
        req.cpcNeedCharge = true;
        if (!TextUtils.isEmpty(adsk)) {
            req.adsk = adsk;
        }
        ThorManager.getInstance().getService(BuyerTipsFeedService.class).getItemFeed(req, new ThorLifecycleCallback<BuyerTipsMPFeedResponse>(this) {
            @Override
            public void onSuccessWithLifecycle(@NonNull ThorStatus thorStatus, @Nullable Object o) {
                handleFeedResponse(thorStatus, (BuyerTipsMPFeedResponse) o);
            }

            // Handles both the first page and load-more pages. isLoadMore is captured from the
            // call that made the request.
            public void handleFeedResponse(@NonNull ThorStatus thorStatus, @Nullable BuyerTipsMPFeedResponse data) {
                if (!isLoadMore) {
                    // A first page with no item info shows the custom error view and returns
                    // before page is incremented.
                    if (data == null || data.currentItemInfo == null) {
                        showErrorTip("暂无数据");
                        return;
                    }
                    trackItemPageProperty(data.currentItemInfo.itemId, data.currentItemInfo.sellerId);
                    bindGoodsTitle(data.currentItemInfo);
                    collected = data.currentItemInfo.itemCollected;
                    if (collected) {
                        collectBtn.setSelected(true);
                    } else {
                        collectBtn.setSelected(false);
                    }

                    List items = new ArrayList();

                    // Copies the activity's adsk onto the header item, so the header card carries
                    // it.
                    data.currentItemInfo.adsk = adsk;
                    items.add(data.currentItemInfo);
                    // The avatar title is added only when the page has cards. Entries in
                    // recUserList that are null or have an empty headUrl are skipped.
                    if (data.buyerExperienceCards != null && data.buyerExperienceCards.size() > 0) {
                        //头像
                        List<String> headerList = new ArrayList();
                        // A page without recUserList gets a title with no avatars.
                        if (data.recUserList != null) {
                            for(BuyerTipsFeedCardBean.AuthorInfo authorInfo : data.recUserList){
                                if(authorInfo!=null && !TextUtils.isEmpty(authorInfo.headUrl)) {
                                    headerList.add(authorInfo.headUrl);
                                }
                            }
                        }
                        ItemFeedRecTitle title = new ItemFeedRecTitle();
                        title.headerList = headerList;
                        title.recText = String.format("%s个买过的小伙伴说", data.recExptotalNum);
                        items.add(title);
                    }

                    // Example: 8 cards with firstShowNum 3 shows 3 cards and moves 5 to
                    // hiddenCards.
                    if (data.buyerExperienceCards != null && data.buyerExperienceCards.size() > 0) {
                        List tempCardList = data.buyerExperienceCards;
                        int dataSize = 0;
                        if (tempCardList.size() > firstShowNum) {
                            dataSize = firstShowNum;
                            hiddenCards.addAll(tempCardList.subList(firstShowNum, tempCardList.size()));
                        } else {
                            dataSize = tempCardList.size();
                        }
                        for (int i = 0; i < dataSize; i++) {
                            items.add(tempCardList.get(i));
                        }
                    }
                    // The load-more count combines the server's remaining count with the held-back
                    // cards. Example: more 12 plus 5 hidden gives a label of 17. With no cards
                    // left either way, no load-more card is added.
                    if (data.more + hiddenCards.size() > 0) {
                        ItemFeedLoadMore loadMore = new ItemFeedLoadMore();
                        loadMore.loadMoreText = String.format("展开更多(%s)", data.more + hiddenCards.size());
                        items.add(loadMore);
                    }

                    // Replaces all adapter data. Recommendations are requested only after this, so
                    // they always follow the feed cards.
                    adapter.setNewData(items);
                    loadRecommendFeed();
                } else {
                    // A load-more page with no card list is dropped silently, and page is not
                    // advanced.
                    if (data == null || data.buyerExperienceCards == null) {
                        return;
                    }
                    List moreCard = new ArrayList();
                    // Held-back cards go first, so the list continues in server order before the
                    // new page's cards.
                    if (hiddenCards.size() > 0) {
                        moreCard.addAll(hiddenCards);
                        hiddenCards.clear();
                    }

                    moreCard.addAll(data.buyerExperienceCards);

                    // data.more is passed along so the adapter can update or drop its load-more
                    // entry.
                    adapter.appendCards(moreCard, data.more);
                }

                // The adapter is given the new page number after each response that gets past the
                // null checks.
                page++;
                adapter.setPage(page);
            }

            @Override
            public void onFailureWithLifecycle(@NonNull ThorException e) {
                // A failed load-more only shows a toast and keeps the current list. A failed first
                // page shows the error state with retry.
                if (isLoadMore) {
                    Toast.makeText(BuyerTipsItemFeedActivity.this, e.getDescription(), Toast.LENGTH_SHORT).show();
                } else {
                    loadingLayout.showError(e.getDescription());
                }
            }
        });
    }

    /**
     * Requests recommendation page `recPage` in pages of 20 for the same item. Unlike loadFeed, it
     * sends no card id, type or adsk.
     */
    private void loadRecommendFeed() {
        BuyerTipsFeedCardRequest req = new BuyerTipsFeedCardRequest();
        req.page = recPage;
        req.pageSize = 20;
        req.cardType = 3;
        req.itemId = itemId;
        ThorManager.getInstance().getService(BuyerTipsFeedService.class).getRecommendFeed(req, new ThorLifecycleCallback<BuyerTipsMPRecFeedResponse>(this) {
            @Override
            public void onSuccessWithLifecycle(@NonNull ThorStatus thorStatus, @Nullable Object o) {
                handleRecResponse(thorStatus, (BuyerTipsMPRecFeedResponse) o);
            }

            public void handleRecResponse(@NonNull ThorStatus thorStatus, @Nullable BuyerTipsMPRecFeedResponse data) {
                if (data != null && data.buyerExperienceCards != null && data.buyerExperienceCards.size() != 0) {
                    List tempCardList = new ArrayList<>();
                    // Only the first recommendation page is preceded by the section title.
                    if (recPage == 1) {
                        ItemFeedMoreTitle moreTitle = new ItemFeedMoreTitle();
                        tempCardList.add(moreTitle);
                    }
                    tempCardList.addAll(data.buyerExperienceCards);
                    adapter.addData(tempCardList);
                    // Recommendations end the loading state started by reload, and also end any
                    // pull-up in progress.
                    loadingLayout.showNormal();
                    feedList.onAutoLoadingFinish();
                    feedList.onRefreshComplete();
                    // The guide is shown only if the preference flag is set and the item is not
                    // yet collected.
                    if (showCollectGuide && !collectBtn.isSelected()) {
                        collectGuideView.setVisibility(View.VISIBLE);
                    } else {
                        collectGuideView.setVisibility(View.GONE);
                    }
                    recPage++;
                } else {
                    // No more recommendations: the pull that asked for them still ends.
                    loadingLayout.showNormal();
                    feedList.onAutoLoadingFinish();
                    feedList.onRefreshComplete();
                }
            }

            @Override
            public void onFailureWithLifecycle(@NonNull ThorException e) {
                // A failure still ends the loading and pull states, so the list does not stay
                // stuck.
                Toast.makeText(BuyerTipsItemFeedActivity.this, e.getDescription(), Toast.LENGTH_SHORT).show();
                loadingLayout.showNormal();
                feedList.onAutoLoadingFinish();
                feedList.onRefreshComplete();
            }
        });
    }

    /**
     * Builds the price text shown in the title bar: a bold 13dp currency sign at index 0, then a
     * bold 19dp price starting at index 1. A discount price takes precedence over a points price,
     * which takes precedence over the original price.
     */
    private void bindGoodsTitle(ItemFeedGoods goods) {
        mainPicUrl = goods.itemMainPic;

        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder();
        spannableStringBuilder.append("￥");
        spannableStringBuilder.setSpan(new AbsoluteSizeSpan(13, true), 0, 1, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        spannableStringBuilder.setSpan(new StyleSpan(Typeface.BOLD), 0, 1, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        if (goods.hasDiscountPrice) {
            String discountPrice = goods.getDiscountPrice();
            spannableStringBuilder.append(discountPrice);
            spannableStringBuilder.setSpan(new AbsoluteSizeSpan(19, true), 1, discountPrice.length() + 1, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            spannableStringBuilder.setSpan(new StyleSpan(Typeface.BOLD), 1, discountPrice.length() + 1, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        } else if (goods.pointItem) {
            String price = goods.getItemPrice();
            String points = goods.itemPoint;
            spannableStringBuilder.append(String.format("%s+%s积分", price, points));
            // Example: price "9.90" and points "100" give "￥9.90+100积分". The price spans 1..5, "+"
            // is at 5, and the points span 6..9 at 14dp. pointStartIndex adds 1 to skip the "+".
            spannableStringBuilder.setSpan(new AbsoluteSizeSpan(19, true), 1, price.length() + 1, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            spannableStringBuilder.setSpan(new StyleSpan(Typeface.BOLD), 1, price.length() + 1, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            int pointStartIndex = 1 + price.length() + 1;
            spannableStringBuilder.setSpan(new AbsoluteSizeSpan(14, true), pointStartIndex, pointStartIndex + points.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        } else {
            String originPrice = goods.getOriginPrice();
            spannableStringBuilder.append(originPrice);
            spannableStringBuilder.setSpan(new AbsoluteSizeSpan(19, true), 1, originPrice.length() + 1, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            spannableStringBuilder.setSpan(new StyleSpan(Typeface.BOLD), 1, originPrice.length() + 1, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        }

        // Kept for applyParallaxOffset, which shows it only once the title bar is fully opaque.
        priceText = spannableStringBuilder;
    }

    /**
     * Its View parameter matches the signature of an android:onClick handler.
     */
    public void onBack(View view) {
        finish();
    }

    /**
     * Opens the goods detail page for this item, passing the same adsk that the feed used.
     */
    public void onGotoShop(View view) {
        WDUT.trackClickEvent("experience_sku");
        NullMap param = new NullMap();
        param.put("product_id", itemId);
        param.put("adsk", adsk);
        WDBRoute.goodsDetail(view.getContext(), param);
    }

    /**
     * When not logged in, starts login with request code 1002. onActivityResult calls this method
     * again after a successful login. The click is tracked right away with type 1 for collect or 0
     * for cancel, before the server answers.
     */
    public void toggleCollect() {
        if (!WdLogin.getInstance().isLogin()) {
            WdLogin.getInstance().jumpToLoginPageForResult(this, 1002);
        } else {
            int type = collected ? 0 : 1;
            if (collected) {
                cancelCollect();
            } else {
                collectItem();
            }
            Map map = new NullMap(1);
            map.put("collectType", type);
            WDUT.trackClickEvent("item_collect", map);
        }
    }

    /**
     * Sends a one-item list. collected and the button state change only when the response's
     * success flag is true.
     */
    private void collectItem() {
        CommodityCollectControlCenter.CommodityCollectParam param = new CommodityCollectControlCenter.CommodityCollectParam();

        List<String> itemList = new ArrayList<>();
        itemList.add(itemId);
        param.productIds = itemList;
        CommodityCollectControlCenter.getInstance().collectCommodity(param, new ThorCallback<CollectCommodityRecordBean>() {
            @Override
            public void onSuccess(@NonNull ThorStatus thorStatus, @Nullable Object o) {
                handleCollectResult(thorStatus, (CollectCommodityRecordBean) o);
            }

            public void handleCollectResult(@NonNull ThorStatus thorStatus, @Nullable CollectCommodityRecordBean data) {
                if (data != null && data.success) {
                    Toast.makeText(BuyerTipsItemFeedActivity.this, "收藏成功", Toast.LENGTH_SHORT).show();
                    collected = true;
                    collectBtn.setSelected(true);
                } else {
                    Toast.makeText(BuyerTipsItemFeedActivity.this, "收藏失败", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(@NonNull ThorException e) {
                Toast.makeText(BuyerTipsItemFeedActivity.this, e.getDescription(), Toast.LENGTH_SHORT).show();
            }
        });
    }


    /**
     * Mirrors collectItem. Only a successful response clears collected and deselects the button.
     */
    private void cancelCollect() {
        CommodityCollectControlCenter.CommodityCollectParam param = new CommodityCollectControlCenter.CommodityCollectParam();

        List<String> itemList = new ArrayList<>();
        itemList.add(itemId);
        param.productIds = itemList;

        CommodityCollectControlCenter.getInstance().cancelCollectItem(param, new ThorCallback<CollectCommodityRecordBean>() {
            @Override
            public void onSuccess(@NonNull ThorStatus thorStatus, @Nullable Object o) {
                handleCancelResult(thorStatus, (CollectCommodityRecordBean) o);
            }

            public void handleCancelResult(@NonNull ThorStatus thorStatus, @Nullable CollectCommodityRecordBean data) {
                if (data != null && data.success) {
                    Toast.makeText(BuyerTipsItemFeedActivity.this, "取消收藏成功", Toast.LENGTH_SHORT).show();
                    collected = false;
                    collectBtn.setSelected(false);
                } else {
                    Toast.makeText(BuyerTipsItemFeedActivity.this, "取消收藏失败", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(@NonNull ThorException e) {
                Toast.makeText(BuyerTipsItemFeedActivity.this, e.getDescription(), Toast.LENGTH_SHORT).show();
            }
        });
    }


    /**
     * Inflates the error layout with no parent and shows it as a custom loading state, so the
     * retry view is not used here.
     */
    private void showErrorTip(String msg) {
        View view = LayoutInflater.from(this).inflate(R.layout.wdb_buyer_tips_feed_error_layout, null);
        TextView textView = view.findViewById(R.id.tips_error_text);
        textView.setText(msg);
        loadingLayout.updateLoadingState(WDLoadingLayout.LoadingState.custom(view));
    }

    /**
     * Code 1002 retries the collect toggle after login. Code 1001 refreshes the card holder at
     * BuyerTipsUtils2's last position, using 0 when that position is -1.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 1002 && resultCode == RESULT_OK) {
            toggleCollect();
        }
        if (requestCode == 1001 && resultCode == RESULT_OK) {
            int position = BuyerTipsUtils2.getLastPosition();
            RecyclerView.ViewHolder viewHolder = ((ReportRecycleView)feedList.getContentView()).findViewHolderForAdapterPosition(position == -1 ? 0 : position);
            // The holder is refreshed only if that position is bound to an ItemFeedCardHolder.
            if(viewHolder instanceof ItemFeedCardHolder) {
                ((ItemFeedCardHolder) viewHolder).refresh();
            }
        }
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // The plugin presenter wraps the base context before the activity uses it.
        super.attachBaseContext(pluginPresenter.createContext(newBase));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // super runs first here, and the presenter is told afterwards.
        pluginPresenter.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        pluginPresenter.onPause();
    }


    @Override
    public void setTheme(int resid) {
        // A theme id of 0 from the presenter means it has no mapping, so the requested theme is
        // used.
        int themeId = pluginPresenter.getTheme(resid);
        if (themeId == 0) {
            themeId = resid;
        }
        super.setTheme(themeId);
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode) {
        // The presenter sees each outgoing intent before the activity starts it.
        pluginPresenter.startActivityForResult(intent);
        super.startActivityForResult(intent, requestCode);
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode, Bundle options) {
        pluginPresenter.startActivityForResult(intent);
        super.startActivityForResult(intent, requestCode, options);
    }

}
