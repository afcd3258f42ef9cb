/*
 * Drives a two-column staggered feed of experience cards that loads more pages on pull-up.
 * onCreate starts the plugin presenter and runs the subclass's initLayout and initData. It then
 * finds and wires the list and calls reload, which resets paging and calls the subclass's
 * requestFeed. Later pages go through loadByType, which picks shop, fallback or item-card
 * requests; all three share currentPage, append each page with a header on page 1, and advance
 * only on a non-empty success. An empty first item page switches to the fallback feed, and any
 * other empty page stops auto-loading and shows a footer. Sharing opens a draw dialog behind a
 * login check, and onActivityResult handles the login and praise results.
 */
package com.jalnelix.android.wdb.buyertip.activity.feed;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.jalnelix.android.lib.protocol.thor.ThorException;
import com.jalnelix.android.lib.protocol.thor.ThorLifecycleCallback;
import com.jalnelix.android.lib.protocol.thor.ThorManager;
import com.jalnelix.android.lib.protocol.thor.ThorStatus;
import com.jalnelix.android.lib.ut.WDUT;
import com.jalnelix.android.wdb.business.common.base.DefaultActivity;
import com.jalnelix.android.wdb.business.tool.AppUtil;
import com.jalnelix.android.wdb.business.tool.NullMap;
import com.jalnelix.android.wdb.business.ui.WDLoadingLayout;
import com.jalnelix.android.wdb.buyertip.R;
import com.jalnelix.android.wdb.buyertip.bean.base.BuyerTipsShareInfo;
import com.jalnelix.android.wdb.buyertip.bean.request.BuyerTipsFeedCardRequest;
import com.jalnelix.android.wdb.buyertip.bean.response.BuyerTipsMPRecFeedResponse;
import com.jalnelix.android.wdb.buyertip.bean.viewmodel.itemfeed.ItemFeedMoreTitle;
import com.jalnelix.android.wdb.buyertip.bean.viewmodel.itemfeed.ItemFeedShopMoreTitle;
import com.jalnelix.android.wdb.buyertip.bean.viewmodel.itemfeed.NoRecContentTitle;
import com.jalnelix.android.wdb.buyertip.view.sharedraw.TipsDrawShareDialog;
import com.jalnelix.android.wdb.route.WDBRoute;
import com.jalnelix.lib.pulltorefresh.base.WdPullToRefreshBase;
import com.jalnelix.lib.pulltorefresh.base.listener.OnRefreshListener;
import com.jalnelix.lib.pulltorefresh.base.listener.TriggerRecycleToReport;
import com.jalnelix.lib.pulltorefresh.recyclerview.ReportRecycleView;
import com.jalnelix.lib.pulltorefresh.recyclerview.WdRecyclerView;
import com.jalnelix.lib.pulltorefresh.recyclerview.listener.ScrollRecycleListener;
import com.jalnelix.login.WdLogin;
import com.qualator.framework.bundle.PluginPresenter;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import unnamed.BuyerActionHelper;
import unnamed.BuyerTipsApi;
import unnamed.ExperienceItemViewHolder;
import unnamed.FeedCardAdapter;
import unnamed.ItemFeedTipsViewHolder;
import unnamed.StaggeredGridSpacing;

/**
 * Subclasses supply the layout, data, adapter, first-page request, loading hide, scroll offset
 * handling and visible-range reporting; this class owns paging and sharing.
 */
public abstract class BaseFeedActivity extends DefaultActivity implements FeedCardAdapter.OnViewMoreListener, OnRefreshListener {

    /**
     * Created at construction, so it already exists when attachBaseContext calls it, which happens
     * before onCreate.
     */
    PluginPresenter pluginPresenter = new PluginPresenter(this);

    /**
     * Sent as the item filter in item and shop requests and as product_id when opening goods
     * detail.
     */
    public String itemId;
    public String sourceId;
    public int dateParam;
    public String adsk;
    public String shareSource;
    public String sourceTag;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The presenter is started before super.onCreate runs.
        pluginPresenter.onCreate();

        super.onCreate(savedInstanceState);

        // Order matters: initLayout must set the content view before initViews looks up mp_loading
        // and mp_feed_list, and reload needs those views.
        initLayout();
        initData();
        initViews();
        initListeners();
        reload();
    }

    protected boolean isFullScreen() {
        return true;
    }

    /**
     * currentPage is the next page to request; it starts at 1 and grows only after a non-empty
     * page.
     */
    public int initialPage = 1;
    public int currentPage = 1;
    /**
     * Last card type sent by requestCards, reused by every later pull-up load.
     */
    private int cardType = 3;


    public String feedType;//查案type，shop查看店铺
    public boolean itemCollected = false;
    public boolean showCollectGuide = false;
    public boolean drawShareEnabled = false;//画图分享是否开启

    public BuyerTipsShareInfo shareInfo;
    public TipsDrawShareDialog drawShareDialog;

    /**
     * Set by requestFallbackCards; nothing in this class clears it, so later pull-ups keep using
     * the fallback request.
     */
    public boolean fallbackMode = false;//表示商品口碑为空，转为查看不限商品的口碑

    public WDLoadingLayout loadingLayout;
    public WdRecyclerView feedList;
    public FeedCardAdapter feedAdapter;
    public View footerView;


    public abstract void initLayout();

    public abstract void initData();

    public abstract FeedCardAdapter createAdapter();

    private void initViews() {
        loadingLayout = findViewById(R.id.mp_loading);
        feedList = findViewById(R.id.mp_feed_list);
        // PULL_FROM_END only triggers pull-up loading, which is why onPullDownToRefresh is empty.
        feedList.setLayoutManager(new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL));
        feedList.setDefaultDecoration(new StaggeredGridSpacing(2));
        feedList.setMode(WdPullToRefreshBase.Mode.PULL_FROM_END);
        feedAdapter = createAdapter();
        feedAdapter.setOnViewMoreListener(this);
        feedList.setAdapter(feedAdapter);
        feedList.setOnRefreshListener(this);

        // Inflated once without a parent and attached only by showNoMore.
        footerView = LayoutInflater.from(this).inflate(R.layout.wdb_buyer_tips_footer_feed_view, null);
    }


    public void initListeners() {
        feedList.setOnScrollChangeListener(new ScrollRecycleListener() {
            @Override
            public void onScroll(ViewGroup viewGroup, int firstVisibleItem, int visibleItemCount) {
                // Reports the real offset only while the first item is visible and the offset is
                // under one screen width, otherwise the width itself; e.g. with width 1080, offset
                // 400 at item 0 gives 400 and offset 1500 gives 1080.
                int verticalScrollOffset = ((RecyclerView) viewGroup).computeVerticalScrollOffset();
                int screenWidth = AppUtil.getScreenWidth(viewGroup.getContext());
                if (verticalScrollOffset < screenWidth && firstVisibleItem == 0) {
                    onScrollOffset(verticalScrollOffset);
                } else {
                    onScrollOffset(screenWidth);
                }
            }

            @Override
            public void onScrollStateChanged(ViewGroup viewGroup, int newState) {
            }
        });

        feedList.setTriggerRecycleToReportListener(new TriggerRecycleToReport() {
            @Override
            public void triggerReport(int first, int last) {
                reportVisibleRange(first, last);
            }
        });
        loadingLayout.setOnRetryListener(new WDLoadingLayout.OnRetryListener() {
            @Override
            public void onRetry(Object params) {
                reload();
            }
        });
    }

    public abstract void onScrollOffset(float offset);

    public abstract void reportVisibleRange(int first, int last);


    public void reload() {
        // Resets both page counters and shows loading; adapter contents are not cleared here.
        loadingLayout.showLoading();
        initialPage = 1;
        currentPage = 1;
        requestFeed(false);
    }

    public abstract void requestFeed(boolean isLoadMore);

    @Override
    public void onPullUpToRefresh() {
        loadByType(cardType);
    }

    @Override
    public void onPullDownToRefresh() {
    }


    public void loadByType(int type) {
        // Shop mode wins over fallback mode; feedType is trimmed first, so a value with
        // surrounding spaces still matches shop.
        if (!TextUtils.isEmpty(feedType) && "shop".equals(feedType.trim())) {
            requestShopCards();
        } else if (fallbackMode) {
            requestFallbackCards();
        } else {
            requestCards(type);
        }
    }

    public void requestCards(int type) {
        // Stores the type so later pull-ups repeat it; each page asks for 20 cards.
        this.cardType = type;
        BuyerTipsFeedCardRequest request = new BuyerTipsFeedCardRequest();
        request.page = currentPage;
        request.pageSize = 20;
        request.cardType = cardType;
        request.itemId = itemId;
        ThorManager.getInstance().getService(BuyerTipsApi.class).contentCardMp(request, new
                ThorLifecycleCallback<BuyerTipsMPRecFeedResponse>(this) {
                    @Override
                    public void onSuccessWithLifecycle(ThorStatus status, BuyerTipsMPRecFeedResponse data) {
                        handleResponse(status, data);
                    }

                    public void handleResponse(ThorStatus status, BuyerTipsMPRecFeedResponse data) {
                        // An empty page 1 switches to the fallback feed, which hides loading
                        // itself; an empty later page ends paging.
                        if (data == null || data.buyerExperienceCards == null || data.buyerExperienceCards.size() == 0) {
                            if (currentPage == 1) {
                                requestFallbackCards();
                            } else {
                                hideLoading();
                                feedList.onRefreshComplete();
                                showNoMore();
                            }
                        } else {
                            List<Object> dataList = new ArrayList<>();
                            // The header is added only with page 1, so it appears once above the
                            // cards.
                            if (currentPage == 1) {
                                dataList.add(new ItemFeedMoreTitle());
                            }
                            dataList.addAll(data.buyerExperienceCards);
                            feedAdapter.addData(dataList);

                            hideLoading();
                            feedList.onRefreshComplete();
                            // Advanced only on success, so after a failure the next pull-up
                            // retries the same page.
                            currentPage++;
                        }
                    }


                    // A failure shows the error description and ends the refresh, leaving
                    // currentPage unchanged.
                    public void onFailureWithLifecycle(ThorException e) {
                        Toast.makeText(BaseFeedActivity.this, e.getDescription(), Toast.LENGTH_SHORT).show();

                        hideLoading();
                        feedList.onRefreshComplete();
                    }
                });
    }

    /**
     * 查看店铺所有口碑
     */
    public void requestShopCards() {
        Map<String, String> paramsMap = new NullMap<>(3);
        paramsMap.put("itemId", itemId);
        paramsMap.put("page", String.valueOf(currentPage));
        paramsMap.put("pageSize", String.valueOf(20));
        ThorManager.getInstance().getService(BuyerTipsApi.class).recByShop(paramsMap, new
                ThorLifecycleCallback<BuyerTipsMPRecFeedResponse>(this) {
                    @Override
                    public void onSuccessWithLifecycle(ThorStatus status, BuyerTipsMPRecFeedResponse data) {
                        handleResponse(status, data);
                    }

                    public void handleResponse(ThorStatus status, BuyerTipsMPRecFeedResponse data) {
                        // Unlike item cards there is no fallback here: any empty page ends paging.
                        if (data == null || data.buyerExperienceCards == null || data.buyerExperienceCards.size() == 0) {
                            hideLoading();
                            feedList.onRefreshComplete();
                            showNoMore();
                        } else {
                            List<Object> dataList = new ArrayList<>();
                            if (currentPage == 1) {
                                dataList.add(new ItemFeedShopMoreTitle());
                            }
                            dataList.addAll(data.buyerExperienceCards);
                            feedAdapter.addData(dataList);

                            hideLoading();
                            feedList.onRefreshComplete();
                            currentPage++;
                        }
                    }


                    public void onFailureWithLifecycle(ThorException e) {
                        Toast.makeText(BaseFeedActivity.this, e.getDescription(), Toast.LENGTH_SHORT).show();

                        hideLoading();
                        feedList.onRefreshComplete();
                    }
                });
    }

    public void requestFallbackCards() {
        // Set before the request so that loadByType routes later pull-ups here. currentPage is
        // used as it is, so when an empty page 1 leads here the fallback also starts at page 1; no
        // itemId is sent.
        fallbackMode = true;
        Map<String, String> paramsMap = new NullMap<>(2);
        paramsMap.put("page", String.valueOf(currentPage));
        paramsMap.put("pageSize", String.valueOf(20));
        ThorManager.getInstance().getService(BuyerTipsApi.class).recCard(paramsMap, new
                ThorLifecycleCallback<BuyerTipsMPRecFeedResponse>(this) {
                    @Override
                    public void onSuccessWithLifecycle(ThorStatus status, BuyerTipsMPRecFeedResponse data) {
                        handleResponse(status, data);
                    }

                    public void handleResponse(ThorStatus status, BuyerTipsMPRecFeedResponse data) {
                        if (data == null || data.buyerExperienceCards == null || data.buyerExperienceCards.size() == 0) {
                            hideLoading();
                            feedList.onRefreshComplete();
                            showNoMore();
                        } else {
                            List<Object> dataList = new ArrayList<>();
                            // The first fallback page gets two headers before its cards.
                            if (currentPage == 1) {
                                dataList.add(new ItemFeedMoreTitle());
                                dataList.add(new NoRecContentTitle());
                            }
                            dataList.addAll(data.buyerExperienceCards);
                            feedAdapter.addData(dataList);

                            hideLoading();
                            feedList.onRefreshComplete();
                            currentPage++;
                        }
                    }


                    public void onFailureWithLifecycle(ThorException e) {
                        Toast.makeText(BaseFeedActivity.this, e.getDescription(), Toast.LENGTH_SHORT).show();

                        hideLoading();
                        feedList.onRefreshComplete();
                    }
                });
    }


    public abstract void hideLoading();

    private void showNoMore() {
        // Stops further automatic loads and appends the footer below the list.
        feedList.pauseAutoLoading();
        feedList.addFooterView(footerView);
    }


    public void onBack(View view) {
        finish();
    }

    @Override
    public void onViewMore() {
        // Asks the subclass for the next page through requestFeed(true).
        requestFeed(true);
    }

    public void onGotoShop(View view) {
        // Tracks the click, then opens goods detail with itemId as product_id and the adsk value.
        WDUT.trackClickEvent("experience_sku");

        NullMap<String, String> paramsMap = new NullMap<>();
        paramsMap.put("product_id", itemId);
        paramsMap.put("adsk", adsk);
        WDBRoute.goodsDetail(view.getContext(), paramsMap);
    }

    public void share() {
        // Without shareInfo nothing happens, and onShareFinished is not called either.
        if (shareInfo == null) {
            return;
        }
        if (drawShareEnabled) {
            showDrawDialog();
        } else {
            BuyerActionHelper.shareBuyerTip(this, shareInfo);
        }
        // Runs after either branch, even when showDrawDialog only redirects to login.
        onShareFinished();
    }

    public abstract void onShareFinished();


    /**
     * 显示画图分享弹框
     */
    private void showDrawDialog() {
        // A logged-out user goes to the login page with request code 1003; onActivityResult
        // reopens this dialog when login returns OK.
        if (WdLogin.getInstance().isLogin()) {
            // Created once from the shareSource and shareInfo current at first use, then reused on
            // later shares.
            if (drawShareDialog == null) {
                drawShareDialog = TipsDrawShareDialog.newInstance(shareSource, shareInfo);
            }
            if (drawShareDialog != null) {
                try {
                    // 显示弹框前重置状态保存标记，失败时延迟重试
                    onStateNotSaved();
                    drawShareDialog.show(getSupportFragmentManager(), "draw");
                } catch (Exception e) {
                    // The retry runs once after 500 ms on the list's handler and is not wrapped in
                    // a try.
                    feedList.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            drawShareDialog.show(getSupportFragmentManager(), "draw");
                        }
                    }, 500);
                }

            }
        } else {
            //未登录
            WdLogin.getInstance().jumpToLoginPageForResult(this, 1003);
        }
    }


    public void reportVisibleCards() {
        int firstVisibleItemPosition = 0;
        // Walks back from the last visible position while the holders are
        // ExperienceItemViewHolder; e.g. last 7 with cards at 3 to 7 and a header at 2 reports 3
        // to 7. findViewHolderForAdapterPosition returns null for positions not laid out, which
        // also stops the walk.
        int lastVisibleItemPosition = feedList.getLastVisiblePosition();
        RecyclerView.ViewHolder viewHolderByPosition = ((ReportRecycleView) feedList.getContentView())
                .findViewHolderForAdapterPosition(feedList.getLastVisiblePosition());
        // Nothing is reported when the last visible holder is not a card.
        if (!(viewHolderByPosition instanceof ExperienceItemViewHolder)) {
            return;
        }
        // 从最后一个可见位置向前找连续的口碑卡片
        for (int i = lastVisibleItemPosition; i >= 0
                && ((ReportRecycleView) feedList.getContentView()).findViewHolderForAdapterPosition(i) instanceof ExperienceItemViewHolder; i--) {
            firstVisibleItemPosition = i;
        }
        reportVisibleRange(firstVisibleItemPosition, lastVisibleItemPosition);
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Praise result: the pending index from BuyerActionHelper is used, with -1 mapped to 0,
        // and the holder there toggles praise only if it is an ItemFeedTipsViewHolder.
        if (requestCode == 1001 &&
                resultCode == Activity.RESULT_OK) {
            int pendingPraisePosition = BuyerActionHelper.consumePendingIndex();
            int praiseIndex = pendingPraisePosition == -1 ? 0 : pendingPraisePosition;
            RecyclerView.ViewHolder holder = ((ReportRecycleView) feedList.getContentView()).findViewHolderForAdapterPosition(praiseIndex);
            if (holder instanceof ItemFeedTipsViewHolder) {
                ((ItemFeedTipsViewHolder) holder).togglePraise();
            }
        } else if (requestCode == 1003 &&
                resultCode == Activity.RESULT_OK) {
            // Login succeeded for a draw share, so the dialog is shown again.
            showDrawDialog();
        }
    }


    @Override
    protected void attachBaseContext(Context newBase) {
        // The presenter wraps the base context before the activity uses it.
        super.attachBaseContext(pluginPresenter.createContext(newBase));
    }

    @Override
    public void setTheme(int theme) {
        // The presenter's theme replaces the requested one unless it returns 0.
        int want = pluginPresenter.getTheme(theme);
        super.setTheme(want == 0 ? theme : want);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The presenter is told after the activity has finished its own teardown.
        pluginPresenter.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        pluginPresenter.onPause();
    }


    @Override
    public void startActivityForResult(Intent intent, int requestCode) {
        // The presenter sees each launched intent before the activity starts it, in both
        // overloads.
        pluginPresenter.startActivityForResult(intent);
        super.startActivityForResult(intent, requestCode);
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode, Bundle options) {
        pluginPresenter.startActivityForResult(intent);
        super.startActivityForResult(intent, requestCode, options);
    }

}
