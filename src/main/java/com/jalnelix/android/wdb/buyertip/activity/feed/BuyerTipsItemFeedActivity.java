/*
 * Shows one item's buyer-experience feed: the item card on top, a title with reviewer avatars, a
 * first batch of experience cards and a load-more card. A first request checks the item with
 * validateItemPraise and either opens goods detail and finishes, or loads page one of the feed
 * plus the search shadow word. Later requests fetch further pages. Experience cards past the
 * display limit wait in overflowCards and are put in front of the next page, and getFeedData
 * returns the shown full-span cards plus any still waiting. Scroll offsets fade the toolbar from
 * transparent to white, and the collect button toggles the item's collected state, going through
 * login first when needed.
 */
package com.jalnelix.android.wdb.buyertip.activity.feed;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.alibaba.fastjson.JSONObject;
import com.jalnelix.android.lib.protocol.thor.ThorCallback;
import com.jalnelix.android.lib.protocol.thor.ThorException;
import com.jalnelix.android.lib.protocol.thor.ThorLifecycleCallback;
import com.jalnelix.android.lib.protocol.thor.ThorManager;
import com.jalnelix.android.lib.protocol.thor.ThorStatus;
import com.jalnelix.android.lib.ut.WDUT;
import com.jalnelix.android.wdb.business.common.group.collect.CommodityCollectControlCenter;
import com.jalnelix.android.wdb.business.common.group.collect.bean.CollectCommodityRecordBean;
import com.jalnelix.android.wdb.business.tool.AppUtil;
import com.jalnelix.android.wdb.business.tool.NullMap;
import com.jalnelix.android.wdb.business.tool.WDBStatusBarUtils;
import com.jalnelix.android.wdb.business.ui.WDLoadingLayout;
import com.jalnelix.android.wdb.buyertip.R;
import com.jalnelix.android.wdb.buyertip.bean.base.AuthorInfo;
import com.jalnelix.android.wdb.buyertip.bean.base.FloodDataBean;
import com.jalnelix.android.wdb.buyertip.bean.request.BuyerTipsFeedCardRequest;
import com.jalnelix.android.wdb.buyertip.bean.response.BuyerTipsMPFeedResponse;
import com.jalnelix.android.wdb.buyertip.bean.response.DrawCurrentActivityResponse;
import com.jalnelix.android.wdb.buyertip.bean.response.ShadowWordResponse;
import com.jalnelix.android.wdb.buyertip.bean.viewmodel.ItemFeedCardType;
import com.jalnelix.android.wdb.buyertip.bean.viewmodel.itemfeed.ItemFeedCardFullSpan;
import com.jalnelix.android.wdb.buyertip.bean.viewmodel.itemfeed.ItemFeedCardHalfSpan;
import com.jalnelix.android.wdb.buyertip.bean.viewmodel.itemfeed.ItemFeedGoods;
import com.jalnelix.android.wdb.buyertip.bean.viewmodel.itemfeed.ItemFeedLoadMore;
import com.jalnelix.android.wdb.buyertip.bean.viewmodel.itemfeed.ItemFeedRecTitle;
import com.jalnelix.android.wdb.route.WDBRoute;
import com.jalnelix.lib.pulltorefresh.recyclerview.ReportRecycleView;
import com.jalnelix.login.WdLogin;
import com.vidan.android.navtomain.ActivityStore;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import unnamed.AppCommonUtil;
import unnamed.BuyerActionHelper;
import unnamed.BuyerTipPrefs;
import unnamed.BuyerTipsApi;
import unnamed.DrawApi;
import unnamed.ExperienceFoldAdapter;
import unnamed.ExperienceItemViewHolder;
import unnamed.FeedCardAdapter;

public class BuyerTipsItemFeedActivity extends BaseFeedActivity {

    public ImageView backView;
    public View collectButton;
    /**
     * Shown by hideLoading only while the collect-guide preference is true and the collect button
     * is not selected; hidden for good once the button is clicked.
     */
    public View collectGuide;

    private LinearLayout searchShadowLayout;
    private ImageView searchShadowIcon;
    private TextView searchShadowText;
    /**
     * Its alpha follows the scroll fraction computed in onScrollOffset, so the white toolbar
     * background fades in as the list scrolls.
     */
    public View titleLayoutMask;

    public ImageView shareIcon;

    /**
     * Taken from the "top_pic_url" route param; when non-empty, applyTopPicUrl makes it the first
     * picture of the item card.
     */
    private String topPicUrl;
    /**
     * Set from the "scroll" param with Boolean.valueOf, so only "true" (any case) enables it. A
     * missing or other value leaves it false. When true, hideLoading scrolls the first page to
     * position 1.
     */
    private boolean scrollOnLoad = false;
    private int contentType = 1; // the route's "type", sent as request.type

    public TextView shareTips;
    /**
     * Shown and hidden together with shareTips; visible only when the draw activity returns a
     * non-empty award.
     */
    private View bubbleLayout;

    /**
     * Set from each first-page response; its displayNumber caps how many experience cards page one
     * shows, and null or 0 means 3.
     */
    public FloodDataBean floodData;

    /**
     * When true, onResume collapses the expanded cards and then resets it to false.
     */
    public boolean needFold = false;

    /**
     * Experience cards from page one beyond the display limit; the next load-more puts them before
     * the new page's cards and empties this list.
     */
    public List<ItemFeedCardFullSpan> overflowCards = new ArrayList<>();

    private ExperienceFoldAdapter foldAdapter;
    /**
     * Last shadow-word response, possibly null; the search entry passes its keyword and jumpUrl
     * only when it is set.
     */
    private ShadowWordResponse shadowWord;

    /**
     * Needs the content view from initData to be set first; otherwise every lookup here returns
     * null.
     */
    private void findViews() {
        // Makes the status bar placeholder exactly as tall as the system status bar, so the
        // toolbar below it is not covered.
        findViewById(R.id.status_wrap).getLayoutParams().height = WDBStatusBarUtils.getStatusBarHeight(this);
        backView = findViewById(R.id.mp_back);
        collectButton = findViewById(R.id.mp_feed_collect);
        collectGuide = findViewById(R.id.collect_guide);
        titleLayoutMask = findViewById(R.id.title_layout_mask);
        shareIcon = findViewById(R.id.mp_share);
        shareTips = findViewById(R.id.share_tips);
        bubbleLayout = findViewById(R.id.bubble_layout);
        searchShadowLayout = findViewById(R.id.search_shadow_layout);
        searchShadowText = findViewById(R.id.search_shadow_tv);
        searchShadowIcon = findViewById(R.id.search_shadow_iv);
    }

    @Override
    public void initData() {
        // The content view must be set here, before initListeners and the scroll handler use the
        // views bound by findViews.
        setContentView(R.layout.wdb_buyer_tips_mp_feed_activity);
        findViews();
    }

    @Override
    public void initLayout() {
        // Without params the activity finishes, but the collect-guide preference below is still
        // read.
        if (mParams != null) {
            itemId = mParams.get("itemId");
            sourceId = mParams.get("id");
            String strType = mParams.get("type");
            adsk = mParams.get("adsk");
            // contentType comes from the "type" param and falls back to 1 when it is empty or not an
            // integer. For example, "2" gives 2 and "abc" gives 1.
            if (TextUtils.isEmpty(strType)) {
                contentType = 1;
            } else {
                try {
                    contentType = Integer.valueOf(strType);
                } catch (Exception e) {
                    e.printStackTrace();
                    contentType = 1;
                }
            }
            feedType = mParams.get("recommend");
            sourceTag = mParams.get("spoor");
            // Boolean.valueOf returns false for null, so a missing "scroll" param is safe here.
            scrollOnLoad = Boolean.valueOf(mParams.get("scroll"));
            topPicUrl = mParams.get("top_pic_url");
        } else {
            finish();
        }
        // showCollectGuide holds the collect-guide preference, which defaults to true until the collect
        // button is first clicked.
        showCollectGuide = BuyerTipPrefs.getBooleanDefaultTrue(this, "collect_guide");
    }

    /**
     * Walks start to end inclusive, stopping at the adapter size. For example, start 2 and end 10
     * with 6 items reports positions 2 to 5. Only half-span cards send an exposure event; other
     * card types are skipped.
     */
    @Override
    public void reportVisibleRange(int start, int end) {
        // One map is reused for every reported card; trackSpanExposure clears it before filling.
        NullMap<String, String> map = new NullMap<>();
        for (int i = start; i <= end && i < foldAdapter.getData().size(); i++) {
            ItemFeedCardType feedCardType = foldAdapter.getItem(i);
            if (feedCardType instanceof ItemFeedCardHalfSpan) {
                trackSpanExposure(map, (ItemFeedCardHalfSpan) feedCardType);
            }
        }
    }

    //当前页面卡片曝光
    private void trackSpanExposure(NullMap<String, String> map, ItemFeedCardHalfSpan bean) {
        if (bean == null) return;
        // Clearing first keeps one card's values out of the next event; for example, itemId is
        // absent when buyerExperienceItemInfo is null instead of carrying over.
        map.clear();
        if (bean.buyerExperienceItemInfo != null) {
            map.put("itemId", bean.buyerExperienceItemInfo.itemId);
        }
        map.put("shopId", String.valueOf(bean.sellerId));
        map.put("experienceId", String.valueOf(bean.id));
        map.put("contentType", String.valueOf(bean.type));
        map.put("adsk", bean.adsk);
        map.put("spoor", bean.spoor);
        WDUT.trackExposure(WDUT.getPageName(this), map);
    }


    @Override
    public FeedCardAdapter createAdapter() {
        // The adapter is created once and reused, so every later foldAdapter call refers to the
        // list's own adapter.
        if (foldAdapter == null) {
            foldAdapter = new ExperienceFoldAdapter();
        }
        return foldAdapter;
    }

    @Override
    public void requestFeed(boolean isLoadMore) {
        if (!isLoadMore) {
            loadItemStatus();
        } else {
            loadFeedCards(true);
        }
    }

    @Override
    public void onShareFinished() {
        // The share title is whatever shareTips shows, which may be the award text set in
        // loadDrawActivity.
        String shareTitle = shareTips != null ? shareTips.getText().toString() : "";
        Map<String, String> params = new NullMap<>(1);
        params.put("shareTitle", shareTitle);
        WDUT.trackClickEvent("experience_share", params);
    }

    //点击收藏
    public void trackCollectClick(int isAdd) {
        Map params = new NullMap(1);
        params.put("collectType", isAdd);
        WDUT.trackClickEvent("item_collect", params);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Only acts when the cards were flagged for folding; the flag stays set if this resume
        // returns early.
        if (needFold) {
            RecyclerView recycleView = (RecyclerView) feedList.getContentView();
            // If the holder at the last visible position is an ExperienceItemViewHolder, folding
            // is put off. needFold remains true, so a later resume tries again.
            RecyclerView.ViewHolder targetViewHolder = recycleView.findViewHolderForAdapterPosition(feedList.getLastVisiblePosition());
            if (targetViewHolder instanceof ExperienceItemViewHolder) {
                return;
            }
            // Waits 300 ms before collapsing, then another 100 ms before reporting exposures, so
            // reportVisibleCards sees the list after the collapse has laid out.
            feedList.postDelayed(new Runnable() {
                @Override
                public void run() {
                    foldAdapter.collapseCards((RecyclerView) feedList.getContentView());
                    needFold = false;
                    Map<String, String> params = new NullMap<>(1);
                    // foldType 0 marks this automatic collapse in the fold event.
                    params.put("foldType", String.valueOf(0));
                    WDUT.trackClickEvent("experience_fold", params);
                    ((ReportRecycleView) feedList.getContentView()).postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            reportVisibleCards();
                        }
                    }, 100);
                }
            }, 300);
        }
    }

    /**
     * Fills the search entry hint. A keyword longer than 8 characters is cut to its first 8 plus
     * "...", so a 10-character keyword shows 8 characters and the dots. Null data, an empty
     * keyword or a failure shows the default search text.
     */
    private void loadShadowWord() {
        ThorManager.getInstance().getService(BuyerTipsApi.class).searchHotShadowWord(new ThorLifecycleCallback<ShadowWordResponse>(this) {
            @Override
            public void onSuccessWithLifecycle(ThorStatus status, ShadowWordResponse data) {
                // Stored even when null, so a failed lookup leaves the search click with only the
                // empty keyword.
                shadowWord = data;
                if (data != null) {
                    String showKeyword = data.showKeyword;
                    if (TextUtils.isEmpty(showKeyword)) {
                        searchShadowText.setText("搜索");
                    } else {
                        if (showKeyword.length() > 8)
                            searchShadowText.setText(String.format("%s...", showKeyword.substring(0, 8)));
                        else
                            searchShadowText.setText(showKeyword);
                    }
                } else {
                    searchShadowText.setText("搜索");
                }
            }

            @Override
            public void onFailureWithLifecycle(ThorException e) {
                searchShadowText.setText("搜索");
            }
        });
    }

    /**
     * Checks the item with cardType 3. Only an explicit false for hasPraise leaves this page; a
     * null result or a missing key counts as allowed and the feed loads.
     */
    private void loadItemStatus() {
        Map<String, String> params = new NullMap<>(2);
        params.put("itemId", itemId);
        params.put("cardType", String.valueOf(3));
        ThorManager.getInstance().getService(BuyerTipsApi.class).validateItemPraise(params, new ThorLifecycleCallback<JSONObject>(this) {
            @Override
            public void onSuccessWithLifecycle(ThorStatus status, JSONObject result) {
                if (result != null) {
                    Boolean hasPraise = result.getBoolean("hasPraise");
                    if (Boolean.FALSE.equals(hasPraise)) {
                        Map<String, String> params = new NullMap<>(2);
                        params.put("product_id", itemId);
                        params.put("adsk", adsk);
                        WDBRoute.goodsDetail(BuyerTipsItemFeedActivity.this, params);
                        // Passing 0 and 0 removes the transition, so this page is replaced by
                        // goods detail without a visible animation.
                        overridePendingTransition(0, 0);
                        finish();
                        return;
                    }
                }
                // The feed loads before the shadow word, and the two requests run independently.
                loadFeedCards(false);
                loadShadowWord();
            }

            @Override
            public void onFailureWithLifecycle(ThorException e) {
                // On failure the feed still loads, but the shadow word is not requested, so the
                // search hint keeps its layout text.
                loadFeedCards(false);
            }
        });
    }

    /**
     * 请求feed卡片
     *
     * @param isLoadMore 是否为加载更多
     */
    private void loadFeedCards(final boolean isLoadMore) {
        // Always asks for cardType 3 with pages of 10, starting at initialPage. adsk is sent only
        // when it is non-empty.
        BuyerTipsFeedCardRequest request = new BuyerTipsFeedCardRequest();
        request.itemId = itemId;
        request.id = sourceId;
        request.type = contentType;
        request.cardType = 3;
        request.page = initialPage;
        request.pageSize = 10;
        request.cpcNeedCharge = true;
        if (!TextUtils.isEmpty(adsk)) {
            request.adsk = adsk;
        }

        ThorManager.getInstance().getService(BuyerTipsApi.class).recContentListMp
                (request, new ThorLifecycleCallback<BuyerTipsMPFeedResponse>(this) {

                    @Override
                    public void onFailureWithLifecycle(ThorException e) {
                        // A failed load-more keeps the current list and only shows a toast; a
                        // failed first load replaces the page with the error state.
                        if (isLoadMore) {
                            Toast.makeText(BuyerTipsItemFeedActivity.this, e.getDescription(), Toast.LENGTH_SHORT).show();
                        } else {
                            loadingLayout.showError(e.getDescription());
                        }
                    }

                    @Override
                    public void onSuccessWithLifecycle(ThorStatus status, BuyerTipsMPFeedResponse data) {
                        if (!isLoadMore) {
                            // Without a current item there is nothing to anchor the feed, so a
                            // custom empty tip is shown. initialPage is not advanced.
                            if (data == null || data.currentItemInfo == null) {
                                showErrorTip("暂无数据");
                                return;
                            }
                            floodData = data.floodData;
                            shareInfo = data.shareInfo;
                            trackItemPageProperty(data.currentItemInfo.itemId, data.currentItemInfo.sellerId);
                            // itemCollected holds whether the current item is collected here. The
                            // collect toggle in toggleCollect reads it, the collect callbacks flip it,
                            // and hideLoading reads the button's selected state set from it.
                            itemCollected = data.currentItemInfo.itemCollected;
                            // The button's selected state mirrors itemCollected; hideLoading reads
                            // it to decide on the collect guide.
                            if (itemCollected) {
                                collectButton.setSelected(true);
                            } else {
                                collectButton.setSelected(false);
                            }

                            // Cards are built in this order: item card, then the recommendation
                            // title and up to displayCount experience cards (both only when
                            // experience cards exist), then a load-more card.
                            List<ItemFeedCardType> cards = new ArrayList<>();
                            // The item card carries the route's adsk, so its own events use the
                            // same value as the page.
                            data.currentItemInfo.adsk = adsk;
                            applyTopPicUrl(data.currentItemInfo);
                            cards.add(data.currentItemInfo);

                            if (data.buyerExperienceCards != null && data.buyerExperienceCards.size() > 0) {
                                List<String> headers = new ArrayList<>();
                                // A page without recUserList gets a title with no header images.
                                if (data.recUserList != null) {
                                    for (AuthorInfo user : data.recUserList) {
                                        if (user != null && !TextUtils.isEmpty(user.headUrl)) {
                                            headers.add(user.headUrl);
                                        }
                                    }
                                }
                                ItemFeedRecTitle title = new ItemFeedRecTitle();
                                title.headerList = headers;
                                // recExptotalNum is formatted as is; a count of 12 reads
                                // "12个买过的小伙伴说".
                                title.recText = String.format("%s个买过的小伙伴说", data.recExptotalNum);
                                cards.add(title);
                            }


                            if (data.buyerExperienceCards != null && data.buyerExperienceCards.size() > 0) {
                                List<ItemFeedCardFullSpan> items = data.buyerExperienceCards;
                                int displayCount;
                                // Worked example: displayNumber 5 with 8 cards shows 5 and moves 3
                                // into overflowCards. With 2 cards, displayCount drops to 2 and
                                // nothing overflows.
                                if (floodData == null || floodData.displayNumber == 0) {
                                    displayCount = 3;
                                } else {
                                    displayCount = floodData.displayNumber;
                                }
                                if (items.size() > displayCount) {
                                    // addAll copies the cards from the subList view into
                                    // overflowCards, so later changes to the response list do not
                                    // change it.
                                    overflowCards.addAll(items.subList(displayCount, items.size()));
                                } else {
                                    displayCount = items.size();
                                }
                                for (int i = 0; i < displayCount; i++) {
                                    cards.add(items.get(i));
                                }
                            }

                            // The load-more count adds cards held back locally to the server's
                            // remaining count. For example, more 4 with 3 overflow cards gives
                            // "展开更多(7)" and count 7. No card is added when both are zero.
                            if (data.more + overflowCards.size() > 0) {
                                ItemFeedLoadMore more = new ItemFeedLoadMore();
                                more.loadMoreText = String.format("展开更多(%s)", data.more + overflowCards.size());
                                more.count = data.more + overflowCards.size();
                                cards.add(more);
                            }

                            foldAdapter.setNewData(cards);
                            // The first page is handed on with the same card type 3 used in the
                            // request.
                            loadByType(3);
                        } else {
                            // A load-more with no card list returns before initialPage advances,
                            // so the same page is asked for again next time.
                            if (data == null || data.buyerExperienceCards == null) return;
                            List<ItemFeedCardFullSpan> cards = new ArrayList<>();
                            if (overflowCards.size() > 0) {
                                // Held-back page-one cards go first, so the list keeps server
                                // order before the new page's cards are added.
                                cards.addAll(overflowCards);
                                overflowCards.clear();
                            }
                            cards.addAll(data.buyerExperienceCards);
                            foldAdapter.insertCardsWithLoadMore(cards, data.more);
                        }
                        // Reached on both successful paths, so each page is requested once in
                        // sequence.
                        initialPage++;
                    }
                });
    }

    /**
     * Puts the route's top picture first. A null list becomes a new one-element list, an empty
     * list gets it added, and otherwise element 0 is replaced, so ["a","b"] becomes
     * [topPicUrl,"b"].
     */
    private void applyTopPicUrl(ItemFeedGoods data) {
        if (TextUtils.isEmpty(topPicUrl)) return;
        if (data.itemPicList == null) {
            List<String> top = new ArrayList<>();
            top.add(topPicUrl);
            data.itemPicList = top;
        } else if (data.itemPicList.size() == 0) {
            data.itemPicList.add(topPicUrl);
        } else {
            data.itemPicList.set(0, topPicUrl);
        }
    }

    /**
     * Attaches item, shop and source tag to the page's tracking properties and posts them right
     * away, so later events on this page carry them.
     */
    private void trackItemPageProperty(String itemId, String sellerId) {
        Map<String, String> params = new NullMap<>(3);
        params.put("itemId", itemId);
        params.put("shopId", sellerId);
        params.put("spoor", sourceTag);
        WDUT.appendPageProperty(this, params);
        WDUT.postSyncPageProperty(this);
    }

    /**
     * Inflates without a parent and hands the view to the loading layout as a custom state that
     * replaces the list.
     */
    private void showErrorTip(String tip) {
        LayoutInflater inflater = LayoutInflater.from(this);
        View layout = inflater.inflate(R.layout.wdb_buyer_tips_feed_error_layout, null);
        ((TextView) layout.findViewById(R.id.tips_error_text)).setText(tip);
        loadingLayout.updateLoadingState(WDLoadingLayout.LoadingState.custom(layout));
    }

    @Override
    public void initListeners() {
        // Base listeners are set first; the views used below must already be bound by findViews in
        // initData.
        super.initListeners();
        collectButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggles first, then hides the guide and records that it was shown, so the guide
                // never comes back after one click, whatever the toggle does.
                toggleCollect();
                collectGuide.setVisibility(View.GONE);
                BuyerTipPrefs.putBooleanPref(v.getContext(), "collect_guide", false); //记录收藏按钮引导已展示过
            }
        });
        findViewById(R.id.mp_feed_share).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                share();
            }
        });
        findViewById(R.id.search_shadow_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // keyword is always empty; the shadow word, jump URL and the "saying" tab are
                // added only after loadShadowWord has stored a response.
                HashMap<String, String> params = new HashMap<>();
                params.put("keyword", "");
                if (shadowWord != null) {
                    params.put("shadowWord", shadowWord.keyword);
                    params.put("jumpUrl", shadowWord.jumpUrl);
                    params.put("tab", "saying");
                }
                WDBRoute.searchNew(BuyerTipsItemFeedActivity.this, params);
                //点击搜索入口埋点
                WDUT.trackClickEvent("experience_search");
            }
        });
    }

    /**
     * A logged-out user is sent to login with request code 1002, and onActivityResult calls this
     * again after a successful login. itemCollected changes only when a collect callback succeeds,
     * so the choice here uses the last confirmed state.
     */
    public void toggleCollect() {
        if (!WdLogin.getInstance().isLogin()) {
            WdLogin.getInstance().jumpToLoginPageForResult(this, 1002);
            return;
        }
        int collectType;
        if (itemCollected) {
            cancelCollect();
            collectType = 0;
        } else {
            collectItem();
            collectType = 1;
        }
        trackCollectClick(collectType);
    }


    /**
     * Sends a one-item list holding itemId. On success with data.success true, the state and the
     * button flip to collected; a null result or a false flag shows a failure toast and leaves the
     * state alone.
     */
    private void collectItem() {
        CommodityCollectControlCenter.CommodityCollectParam param = new CommodityCollectControlCenter.CommodityCollectParam();
        List<String> productIds = new ArrayList<>();
        productIds.add(itemId);
        param.productIds = productIds;
        CommodityCollectControlCenter.getInstance().collectCommodity(param, new ThorCallback<CollectCommodityRecordBean>() {
            @Override
            public void onSuccess(ThorStatus status, CollectCommodityRecordBean data) {
                if (data == null || !data.success) {
                    Toast.makeText(BuyerTipsItemFeedActivity.this, "收藏失败", Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(BuyerTipsItemFeedActivity.this, "收藏成功", Toast.LENGTH_SHORT).show();
                    itemCollected = true;
                    collectButton.setSelected(true);
                }
            }

            @Override
            public void onFailure(ThorException e) {
                // A transport failure shows the error description and leaves itemCollected and the
                // button unchanged.
                Toast.makeText(BuyerTipsItemFeedActivity.this, e.getDescription(), Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Mirrors collectItem for removal: only a successful result with data.success true clears
     * itemCollected and deselects the button.
     */
    private void cancelCollect() {
        CommodityCollectControlCenter.CommodityCollectParam param = new CommodityCollectControlCenter.CommodityCollectParam();
        List<String> productIds = new ArrayList<>();
        productIds.add(itemId);
        param.productIds = productIds;
        CommodityCollectControlCenter.getInstance().cancelCollectItem(param, new ThorCallback<CollectCommodityRecordBean>() {
            @Override
            public void onSuccess(ThorStatus status, CollectCommodityRecordBean data) {
                if (data == null || !data.success) {
                    Toast.makeText(BuyerTipsItemFeedActivity.this, "取消收藏失败", Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(BuyerTipsItemFeedActivity.this, "取消收藏成功", Toast.LENGTH_SHORT).show();
                    itemCollected = false;
                    collectButton.setSelected(false);
                }
            }

            @Override
            public void onFailure(ThorException e) {
                Toast.makeText(BuyerTipsItemFeedActivity.this, e.getDescription(), Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 1002 is the request code used by toggleCollect, so a successful login resumes the
        // collect action. Other results go only to the base class.
        if (requestCode == 1002 && resultCode == Activity.RESULT_OK) {
            //登录成功后继续收藏操作
            toggleCollect();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onScrollOffset(float offset) {
        Log.e("onParallaxScroll", offset + "");
        // The scroll offset is measured against the screen width. For example, width 1080 and
        // offset 540 give 0.5, which makes the mask and status bar half-opaque white.
        float v = offset / AppUtil.getScreenWidth(getApplicationContext());
        // Only a fraction of exactly 1 switches to the solid toolbar: dark back arrow at 17 dp,
        // dark share icon at 18 dp, no circle backgrounds and a grey search pill.
        if (v == 1) {
            findViewById(R.id.mp_feed_back).setBackground(null);
            backView.setImageResource(R.drawable.wdb_buyer_tips_arrow_back_black_3);
            FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) backView.getLayoutParams();
            layoutParams.width = AppCommonUtil.DipConverter.dipToPx(this, 17);
            layoutParams.height = AppCommonUtil.DipConverter.dipToPx(this, 17);
            findViewById(R.id.status_wrap).setBackgroundColor(Color.WHITE);
            findViewById(R.id.status_wrap).setAlpha(1f);
            titleLayoutMask.setBackgroundColor(Color.WHITE);
            titleLayoutMask.setAlpha(1f);

            findViewById(R.id.mp_feed_share).setBackground(null);
            shareIcon.setImageResource(R.drawable.wdb_buyer_tips_icon_share_black02);
            shareIcon.getLayoutParams().height = AppCommonUtil.DipConverter.dipToPx(this, 18);
            shareIcon.getLayoutParams().width = AppCommonUtil.DipConverter.dipToPx(this, 18);

            searchShadowText.setTextColor(getResources().getColor(R.color.wdb_buyer_tips_black02));
            searchShadowIcon.setImageResource(R.drawable.wdb_buyer_tips_icon_search_black);
            searchShadowLayout.setBackgroundResource(R.drawable.wdb_buyer_tips_shape_round_16_ccc);
        } else {
            // Any other fraction keeps the overlay look: white icons on circle backgrounds, back
            // arrow 14 dp, share icon 16 dp, and the transparent search pill. Only the alpha
            // changes with scroll.
            titleLayoutMask.setBackgroundColor(Color.WHITE);
            titleLayoutMask.setAlpha(v);
            findViewById(R.id.mp_feed_back).setBackgroundResource(R.drawable.wdb_buyer_tips_shape_circle_03);
            backView.setImageResource(R.drawable.wdb_buyer_tips_arrow_back_white_3);
            FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) backView.getLayoutParams();
            layoutParams.width = AppCommonUtil.DipConverter.dipToPx(this, 14);
            layoutParams.height = AppCommonUtil.DipConverter.dipToPx(this, 14);

            findViewById(R.id.status_wrap).setBackgroundColor(Color.WHITE);
            findViewById(R.id.status_wrap).setAlpha(v);
            findViewById(R.id.mp_feed_share).setBackgroundResource(R.drawable.wdb_buyer_tips_shape_circle_03);
            shareIcon.setImageResource(R.drawable.wdb_buyer_tips_icon_share_white02);
            shareIcon.getLayoutParams().height = AppCommonUtil.DipConverter.dipToPx(this, 16);
            shareIcon.getLayoutParams().width = AppCommonUtil.DipConverter.dipToPx(this, 16);

            searchShadowText.setTextColor(getResources().getColor(R.color.wdb_buyer_tips_gray04));
            searchShadowIcon.setImageResource(R.drawable.wdb_buyer_tips_icon_search_white);
            searchShadowLayout.setBackgroundResource(R.drawable.wdb_buyer_tips_shape_round_16_transparent);
        }
    }

    @Override
    public void hideLoading() {
        // Only runs for the first page; later pages leave the guide, share tips and scroll
        // position as they are.
        if (currentPage == 1) {
            loadingLayout.showNormal();
            if (showCollectGuide && !collectButton.isSelected()) {
                collectGuide.setVisibility(View.VISIBLE);
            } else {
                collectGuide.setVisibility(View.GONE);
            }
            // The share tip and bubble are hidden before loadDrawActivity runs, so they show again
            // only if its response has an award.
            shareTips.setVisibility(View.GONE);
            bubbleLayout.setVisibility(View.GONE);
            loadDrawActivity();
            // Waits 100 ms so the list has laid out before exposures are reported and the optional
            // scroll runs.
            loadingLayout.postDelayed(new Runnable() {
                @Override
                public void run() {
                    reportVisibleCards();
                    if (scrollOnLoad) {
                        // Position 1 is the card right after the item card. The offset of 40 dp
                        // plus the status bar height keeps it below the toolbar.
                        feedList.smoothScrollToPosition(1);
                        ((StaggeredGridLayoutManager) ((ReportRecycleView) feedList.getContentView()).getLayoutManager())
                                .scrollToPositionWithOffset(1, AppCommonUtil.DipConverter.dipToPx(BuyerTipsItemFeedActivity.this, 40) + WDBStatusBarUtils.getStatusBarHeight(BuyerTipsItemFeedActivity.this));
                    }
                }
            }, 100);
        }
    }

    /**
     * Asks for the current draw activity. An empty auth turns drawShareEnabled off and leaves the
     * tips hidden. A non-empty award is shown as the share tip with its bubble 6 dp from the
     * right. A failure hides both.
     */
    public void loadDrawActivity() {
        Map<String, String> params = new HashMap<>(1);
        params.put("bizGroup", "分享裂变");
        ThorManager.getInstance().getService(DrawApi.class)
                .getCurrentActivity(params, new ThorLifecycleCallback<DrawCurrentActivityResponse>(this) {
                    @Override
                    public void onSuccessWithLifecycle(ThorStatus status, DrawCurrentActivityResponse data) {
                        if (data == null) {
                            return;
                        }
                        String award = data.award;
                        // shareSource is stored before the empty check, so an empty auth still
                        // replaces any earlier value.
                        shareSource = data.auth;
                        if (TextUtils.isEmpty(shareSource)) {
                            drawShareEnabled = false;
                            return;
                        } else {
                            drawShareEnabled = true;
                        }
                        if (shareTips == null) return;
                        if (TextUtils.isEmpty(award)) {
                            shareTips.setVisibility(View.GONE);
                            bubbleLayout.setVisibility(View.GONE);
                        } else {
                            shareTips.setText(award);
                            shareTips.setVisibility(View.VISIBLE);
                            ((LinearLayout.LayoutParams) bubbleLayout.getLayoutParams()).rightMargin = AppCommonUtil.DipConverter.dipToPx(BuyerTipsItemFeedActivity.this, 6);
                            bubbleLayout.setVisibility(View.VISIBLE);
                        }
                    }

                    @Override
                    public void onFailureWithLifecycle(ThorException e) {
                        if (shareTips != null) {
                            shareTips.setVisibility(View.GONE);
                            bubbleLayout.setVisibility(View.GONE);
                        }
                    }
                });
    }

    @Override
    public void finish() {
        super.finish();
        // The app task is checked after the base finish, including the finish after a redirect to
        // goods detail.
        ActivityStore.detectAppTask(this);
    }

    @Override
    public void startActivities(Intent[] intents, Bundle options) {
        // Each start path records the next activity with ActivityStore; here the record follows
        // the base start.
        super.startActivities(intents, options);
        ActivityStore.recordStartNext(this);
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode, Bundle options) {
        super.startActivityForResult(intent, requestCode, options);
        ActivityStore.recordStartNext(this);
    }

    @Override
    public boolean startActivityIfNeeded(Intent intent, int requestCode, Bundle options) {
        // Here the record comes before the base call, so it is made even when no new activity is
        // started.
        ActivityStore.recordStartNext(this);
        return super.startActivityIfNeeded(intent, requestCode, options);
    }

    /**
     * Takes the full-span cards BuyerActionHelper.filterByClass picks out of the adapter data,
     * then appends overflowCards that are not yet in the list. For example, 3 shown cards and 2
     * held back give 5, shown ones first.
     */
    public ArrayList<ItemFeedCardFullSpan> getFeedData() {
        ArrayList<ItemFeedCardFullSpan> data = BuyerActionHelper.filterByClass(foldAdapter.getData(), ItemFeedCardFullSpan.class, null);
        if (overflowCards != null && overflowCards.size() > 0) {
            data.addAll(overflowCards);
        }
        return data;
    }
}
