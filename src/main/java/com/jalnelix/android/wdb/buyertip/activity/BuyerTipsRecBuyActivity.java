/*
 * Shows a bottom-sheet style screen of buyer recommendation cards for one item, with the item's
 * image, price and buy actions above a paged list. onCreate reads the item and content ids from
 * the page parameters, sizes the window, wires the views and starts the first feed load. loadFeed
 * fills the list through ThorManager, and the page counter, first-card fields and item info it
 * stores are then used by the buy buttons and page tracking. The scroll listener turns the
 * SwipeableLayout's swipe on only while the list sits at its top, and a close from that layout
 * finishes the screen.
 */
package com.jalnelix.android.wdb.buyertip.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.jalnelix.android.lib.configmap.EmptyViewConfig;
import com.jalnelix.android.lib.protocol.thor.ThorException;
import com.jalnelix.android.lib.protocol.thor.ThorLifecycleCallback;
import com.jalnelix.android.lib.protocol.thor.ThorManager;
import com.jalnelix.android.lib.protocol.thor.ThorStatus;
import com.jalnelix.android.lib.ut.WDUT;
import com.jalnelix.android.wdb.business.common.base.DefaultActivity;
import com.jalnelix.android.wdb.business.tool.NullMap;
import com.jalnelix.android.wdb.business.ui.WDLoadingLayout;
import com.jalnelix.android.wdb.buyertip.R;
import com.jalnelix.android.wdb.buyertip.bean.base.ItemInfoBean;
import com.jalnelix.android.wdb.buyertip.bean.request.BuyerTipsFeedCardRequest;
import com.jalnelix.android.wdb.buyertip.bean.response.BuyerTipsFeedCardResponse;
import com.jalnelix.android.wdb.buyertip.widget.SwipeableLayout;
import com.jalnelix.android.wdb.route.WDBRoute;
import com.jalnelix.lib.pulltorefresh.base.WdPullToRefreshBase;
import com.jalnelix.lib.pulltorefresh.base.listener.OnRefreshListener;
import com.jalnelix.lib.pulltorefresh.recyclerview.ReportRecycleView;
import com.jalnelix.lib.pulltorefresh.recyclerview.WdRecyclerView;
import com.jalnelix.lib.pulltorefresh.recyclerview.listener.ScrollRecycleListener;
import com.jalnelix.transaction.WdTransaction;
import com.vidan.android.navtomain.ActivityStore;
import com.qualator.framework.bundle.PluginPresenter;
import com.qualator.wdimage.imagelib.view.WdImageView;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

import unnamed.AppCommonUtil;
import unnamed.BuyerTipsApi;
import unnamed.DoubleFormatter;
import unnamed.RecFeedAdapter;

public class BuyerTipsRecBuyActivity extends DefaultActivity implements SwipeableLayout.OnLayoutCloseListener, OnRefreshListener {
    /**
     * Created with the activity so attachBaseContext, setTheme and the lifecycle overrides can all
     * route through the same presenter.
     */
    PluginPresenter pluginPresenter = new PluginPresenter(this);

    //布局相关View
    private TextView recListTitle;
    private WdRecyclerView recList;
    private WdImageView itemImage;
    private TextView itemTitle;
    private TextView itemPrice;
    private TextView itemOriginPrice;
    private SwipeableLayout rootLayout;
    private WDLoadingLayout loadingLayout;
    private RecFeedAdapter adapter;

    private View footerView;
    private LinearLayout footerLayout;

    //请求所需数据
    private String itemId;
    private String contentId;
    private int contentType;
    private HashMap<String, String> utParams;

    /**
     * Page number of the last request, 1-based; a first load resets it to 1, each pull-up adds one
     * and a failed pull-up takes the one back.
     */
    private int page = 1;
    private String spoor;
    private String adsk;
    private String sellerId;
    /**
     * Item info taken from the first card of the first page; both buy buttons do nothing while it
     * is null or has an empty itemId.
     */
    private ItemInfoBean itemInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The presenter is told before super.onCreate, so its setup precedes the base activity's.
        pluginPresenter.onCreate();
        super.onCreate(savedInstanceState);
        setContentView(R.layout.wdb_buyer_tips_feed_rec_buy_activity);

        // Runs before initViews because it assigns rootLayout, which the list's scroll listener
        // toggles.
        initWindow();

        // Must precede loadFeed, whose request is built from the ids parsed here.
        parseParams();

        initViews();

        bindClickListeners();

        loadFeed(false);
    }

    private void initWindow() {
        WindowManager.LayoutParams params = getWindow().getAttributes();
        // Dims whatever lies behind the window to 70% so the sheet reads as an overlay.
        params.dimAmount = 0.7f;
        getWindow().setAttributes(params);
        rootLayout = findViewById(R.id.root_layout);
        rootLayout.setOnLayoutCloseListener(this);
        // Swipe starts off and is switched only by the list's scroll listener, by whether the list
        // is at its top.
        rootLayout.disableSwipe();

        View topView = findViewById(R.id.top_touch);
        FrameLayout.LayoutParams topLayoutParams = (FrameLayout.LayoutParams) topView.getLayoutParams();
        // The top strip takes 15% of the screen height and the content the other 85%; on a 2000px
        // screen that is 300px and 1700px. Tapping the strip closes the screen like tapping
        // outside a dialog.
        topLayoutParams.height = (int) (AppCommonUtil.getScreenHeight(this) * 0.15f);
        topView.setLayoutParams(topLayoutParams);
        topView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        View contentView = findViewById(R.id.content_view);
        FrameLayout.LayoutParams contentLayoutParams = (FrameLayout.LayoutParams) contentView.getLayoutParams();
        contentLayoutParams.height = (int) (AppCommonUtil.getScreenHeight(this) * 0.85f);
        contentView.setLayoutParams(contentLayoutParams);
    }

    @Override
    public void onLayoutClose() {
        finish();
    }

    private void parseParams() {
        // Tracking parameters passed by the caller; null is allowed and then the buy button sends
        // no click event.
        utParams = (HashMap<String, String>) getIntent().getSerializableExtra("ut_params");
        if (mParams != null) {
            itemId = mParams.get("itemId");
            contentId = mParams.get("id");
            String contentTypeStr = mParams.get("type");
            // A missing, empty or unparsable type falls back to 1, so "abc" gives 1 and "3" gives
            // 3.
            if (TextUtils.isEmpty(contentTypeStr)) {
                contentType = 1;
            } else {
                try {
                    contentType = Integer.valueOf(contentTypeStr);
                } catch (Exception e) {
                    e.printStackTrace();
                    contentType = 1;
                }
            }
        } else {
            finish();
        }
    }

    private void initViews() {
        recListTitle = findViewById(R.id.rec_list_title);
        loadingLayout = findViewById(R.id.loading_layout);
        recList = findViewById(R.id.rec_list_content);
        itemImage = findViewById(R.id.item_img);
        itemTitle = findViewById(R.id.item_title);
        itemPrice = findViewById(R.id.item_price);
        itemOriginPrice = findViewById(R.id.item_origin_price);

        adapter = new RecFeedAdapter();
        recList.setAdapter(adapter);
        recList.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        // Only pulling past the end of the list triggers a load, which arrives in
        // onPullUpToRefresh as a load-more.
        recList.setMode(WdPullToRefreshBase.Mode.PULL_FROM_END);
        ReportRecycleView reportRecycleView = (ReportRecycleView) recList.getContentView();
        reportRecycleView.setOverScrollMode(RecyclerView.OVER_SCROLL_NEVER);
        recList.setOnRefreshListener(this);
        loadingLayout.setOnRetryListener(new WDLoadingLayout.OnRetryListener() {
            @Override
            public void onRetry(Object o) {
                // Retry from the error view repeats a first load, resetting to page 1.
                loadFeed(false);
            }
        });

        recList.setOnScrollChangeListener(new ScrollRecycleListener() {
            //是否有scroll事件
            boolean scrolled = false;

            @Override
            public void onScrollStateChanged(ViewGroup viewGroup, int newState) {
                Log.e("onScrollStateChanged", newState + "");
                scrolled = true;
            }

            @Override
            public void onScroll(ViewGroup viewGroup, int dx, int dy) {
                // Swipe is enabled only when the list cannot scroll further up, so the gesture
                // scrolls the list until it is at its top.
                if (isAtTop()) {
                    rootLayout.enableSwipe();
                } else {
                    rootLayout.disableSwipe();
                }
            }
        });
    }

    private boolean isAtTop() {
        ReportRecycleView reportRecycleView = (ReportRecycleView) recList.getContentView();
        // canScrollVertically(-1) is false when no content lies above, which is what counts as the
        // top.
        return !reportRecycleView.canScrollVertically(-1);
    }

    private void bindClickListeners() {
        findViewById(R.id.rec_list_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        findViewById(R.id.item_buy).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Click tracking is sent only when the caller gave ut_params; the parameters are
                // copied into a NullMap with clickType 1 added.
                if (itemInfo != null && !TextUtils.isEmpty(itemInfo.itemId)) {
                    if (utParams != null) {
                        NullMap clickParams = new NullMap();
                        clickParams.putAll(utParams);
                        clickParams.put("clickType", 1);
                        WDUT.trackClickEvent(
                                "itemcard_cart",
                                clickParams
                        );
                    }
                    // The screen closes first, then the SKU dialog for the item is shown.
                    finish();
                    WdTransaction.getInstance().showSkuDialog(itemInfo.itemId, "0");
                }
            }
        });
        findViewById(R.id.rec_buy_bottom).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (itemInfo != null && !TextUtils.isEmpty(itemInfo.itemId)) {

                    // Opens the goods detail page, passing the item id under the key product_id.
                    Map<String, String> uriParams = new HashMap(1);
                    uriParams.put("product_id", itemInfo.itemId);
                    WDBRoute.goodsDetail(v.getContext(), uriParams);
                }
            }
        });
    }

    private void loadFeed(final boolean loadMore) {
        BuyerTipsFeedCardRequest request = new BuyerTipsFeedCardRequest();
        // A first load resets to page 1 and shows the loading view; a load-more steps to the next
        // page without it. Each request asks for 10 cards.
        if (!loadMore) {
            page = 1;
            loadingLayout.showLoading();
        } else {
            page++;
        }
        request.page = page;
        request.pageSize = 10;
        request.itemId = itemId;
        request.id = contentId;
        request.type = contentType;

        ThorManager.getInstance().getService(BuyerTipsApi.class)
                .recContentList(request, new ThorLifecycleCallback<BuyerTipsFeedCardResponse>(this) {
                    @Override
                    public void onSuccessWithLifecycle(ThorStatus thorStatus, BuyerTipsFeedCardResponse response) {
                        handleResponse(thorStatus, response);
                    }

                    @Override
                    public void onFailureWithLifecycle(ThorException e) {
                        // A failed load-more ends the refresh indicator, keeps the list and steps
                        // the page back, so the next pull asks for the failed page again. A failed
                        // first load shows the error view, whose retry runs a fresh load.
                        if (loadMore) {
                            page--;
                            recList.onRefreshComplete();
                        } else {
                            loadingLayout.showError(EmptyViewConfig.getConfig().requestErrorText);
                        }
                    }

                    public void handleResponse(ThorStatus thorStatus, BuyerTipsFeedCardResponse response) {
                        if (!loadMore) {
                            // A first page that is null or has no cards shows a custom message
                            // view instead of the list.
                            if (response == null || response.buyerExperienceCards == null || response.buyerExperienceCards.size() == 0) {
                                showErrorMessage("暂无数据");
                            } else {
                                // The seller, adsk, spoor, item info and recommendation count come
                                // only from the first card; later cards just fill the list.
                                sellerId = response.buyerExperienceCards.get(0).sellerId;
                                adsk = response.buyerExperienceCards.get(0).adsk;
                                spoor = response.buyerExperienceCards.get(0).spoor;
                                itemInfo = response.buyerExperienceCards.get(0).buyerExperienceItemInfo;

                                showRecCount(response.buyerExperienceCards.get(0).recExptotalNum);
                                bindItem(response.buyerExperienceCards.get(0).buyerExperienceItemInfo);
                                // The full first page replaces the adapter's data, and page
                                // properties are tracked only now, since sellerId is known only
                                // after this response.
                                adapter.setNewData(response.buyerExperienceCards);
                                recList.onRefreshComplete();
                                loadingLayout.showNormal();
                                trackPageProperties();
                            }
                        } else {
                            // An empty next page means the end of the feed: auto-loading is paused
                            // and an end-of-list footer is shown.
                            if (response == null || response.buyerExperienceCards == null || response.buyerExperienceCards.size() == 0) {
                                recList.pauseAutoLoading();
                                // The footer view is inflated once and reused on later empty
                                // pages.
                                if (footerView == null) {
                                    footerView = View.inflate(BuyerTipsRecBuyActivity.this, R.layout.wdb_buyer_tips_home_foot_item, null);
                                    ((TextView) footerView.findViewById(R.id.footer_view)).setText("已经到底了");
                                }
                                // When the adapter has no footer container yet, a vertical
                                // LinearLayout is made and written through reflection into the
                                // field mFooterLayout declared in the adapter's superclass; if
                                // that field is missing or not writable the error is printed and
                                // the layout is still used here.
                                footerLayout = adapter.getFooterLayout();
                                if (null == footerLayout) {
                                    footerLayout = new LinearLayout(BuyerTipsRecBuyActivity.this);
                                    footerLayout.setOrientation(LinearLayout.VERTICAL);
                                    footerLayout.setLayoutParams(new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT));
                                    footerLayout.requestLayout();
                                    try {
                                        Field footerField = adapter.getClass().getSuperclass().getDeclaredField("mFooterLayout");
                                        footerField.setAccessible(true);
                                        footerField.set(adapter, footerLayout);
                                    } catch (NoSuchFieldException | IllegalAccessException e) {
                                        e.printStackTrace();
                                    }
                                }
                                // Clearing first keeps a single footer, since adding the same view
                                // to the container again while it still has that parent would
                                // throw.
                                footerLayout.removeAllViews();
                                footerLayout.addView(footerView);
                            } else {
                                // A non-empty page ends the loading state and appends its cards
                                // after the existing ones.
                                recList.onAutoLoadingFinish();
                                adapter.addData(response.buyerExperienceCards);
                            }
                        }
                    }
                });
    }

    private void showErrorMessage(String message) {
        View errorView = LayoutInflater.from(this).inflate(R.layout.wdb_buyer_tips_feed_error_layout, null);
        ((TextView) errorView.findViewById(R.id.tips_error_text)).setText(message);
        // The inflated message view replaces the loading layout's own states through a custom
        // state.
        loadingLayout.updateLoadingState(WDLoadingLayout.LoadingState.custom(errorView));
    }

    private void showRecCount(long recCount) {
        // Fills the recommendation count from the first card into the list title.
        recListTitle.setText(String.format("商品还有%s篇推荐", recCount));
    }

    @Override
    public void onPullDownToRefresh() {

    }

    /**
     * Pull-up is the only load-more path: it calls loadFeed(true), which moves to the next page.
     */
    @Override
    public void onPullUpToRefresh() {
        loadFeed(true);
    }

    private void bindItem(ItemInfoBean itemInfo) {
        // Without item info the card header cannot be shown, so the screen closes.
        if (itemInfo == null) {
            finish();
            return;
        }
        itemImage.load(itemInfo.itemMainPic);
        itemTitle.setText(itemInfo.itemName);
        // Prices arrive as integers in cents and are divided by 100.0 before formatting, so 1999
        // becomes 19.99.
        String oriPrice = DoubleFormatter.formatDecimal(itemInfo.itemOriginPrice/100.0);
        String price = DoubleFormatter.formatDecimal(itemInfo.itemPrice/100.0);
        String disPrice = DoubleFormatter.formatDecimal(itemInfo.itemDiscountPrice/100.0);

        // With a discount the discount price is shown, and the original price is struck through
        // beside it only when the two amounts differ; a point item shows price plus points, e.g.
        // 19.99 and 200 as "19.99+200" followed by the points label.
        if (itemInfo.hasDiscountPrice) {
            itemPrice.setText(disPrice);
            if (itemInfo.itemDiscountPrice != itemInfo.itemOriginPrice) {
                itemOriginPrice.setText(String.format("￥%s", oriPrice));
                itemOriginPrice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG); //设置中划线
                itemOriginPrice.setVisibility(View.VISIBLE);
            } else {
                itemOriginPrice.setVisibility(View.GONE);
            }
        } else {
            if (itemInfo.pointItem) {
                itemPrice.setText(String.format("%s+%s积分", price, itemInfo.itemPoint));
                itemOriginPrice.setVisibility(View.GONE);
            } else {
                // Without a discount or points the original price is shown alone.
                itemPrice.setText(oriPrice);
                itemOriginPrice.setVisibility(View.GONE);
            }
        }
    }

    /**
     * 追加页面打点属性
     */
    private void trackPageProperties() {
        // Page properties carry the item, shop, content id and content type, the type as a string.
        HashMap<String, String> pageProperties = new HashMap<>(4);
        pageProperties.put("itemId", itemId);
        pageProperties.put("shopId", sellerId);
        pageProperties.put("contentId", contentId);
        pageProperties.put("contentType", String.valueOf(contentType));
        WDUT.appendPageProperty(this, pageProperties);
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // The presenter wraps the base context before the activity attaches to it.
        super.attachBaseContext(pluginPresenter.createContext(newBase));
    }

    @Override
    public void finish() {
        super.finish();
        // The ActivityStore check runs after the base finish on every close path, including swipe,
        // tap outside and buy.
        ActivityStore.detectAppTask(this);
    }

    @Override
    protected boolean isFullScreen() {
        // Tells the base activity to lay this screen out full screen.
        return true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        pluginPresenter.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        pluginPresenter.onPause();
    }

    @Override
    public void setTheme(int resId) {
        int theme = pluginPresenter.getTheme(resId);
        // The presenter's theme wins when it returns non-zero; otherwise the requested theme is
        // applied.
        super.setTheme(theme != 0 ? theme : resId);
    }

    @Override
    public void startActivities(final Intent[] intents, final Bundle options) {
        super.startActivities(intents, options);
        // Each start path tells ActivityStore that a next activity was started from this one.
        ActivityStore.recordStartNext(this);
    }

    @Override
    public void startActivityForResult(final Intent intent, final int requestCode) {
        // The presenter sees the intent before the base starts it.
        pluginPresenter.startActivityForResult(intent);
        super.startActivityForResult(intent, requestCode);
        ActivityStore.recordStartNext(this);
    }

    @Override
    public boolean startActivityIfNeeded(final Intent intent, final int requestCode, final Bundle options) {
        ActivityStore.recordStartNext(this);
        return super.startActivityIfNeeded(intent, requestCode, options);
    }

    @Override
    public void startActivityForResult(final Intent intent, final int requestCode, final Bundle options) {
        pluginPresenter.startActivityForResult(intent);
        super.startActivityForResult(intent, requestCode, options);
    }
}
