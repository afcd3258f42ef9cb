/*
 * Shows a two-column staggered feed of cards for one tag, loaded page by page through
 * BuyerTipsApi.contentCard. onCreate reads the launch parameters, wires the views, sizes the
 * status-bar spacer, then requests page 1; pulling up at the end of the list requests the next
 * page, and the loading layout's retry reloads page 1. The first non-empty page also builds a
 * parallax header whose scroll progress drives the title bar fade in onParallax, and records page
 * properties taken from the first card. pageNo is the paging state shared by loadData and its
 * callbacks. The remaining overrides pass context, theme, lifecycle and activity starts on to the
 * PluginPresenter and ActivityStore.
 */
package com.jalnelix.android.wdb.buyertip.activity;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.jalnelix.android.lib.configmap.EmptyViewConfig;
import com.jalnelix.android.lib.protocol.thor.ThorException;
import com.jalnelix.android.lib.protocol.thor.ThorLifecycleCallback;
import com.jalnelix.android.lib.protocol.thor.ThorManager;
import com.jalnelix.android.lib.protocol.thor.ThorStatus;
import com.jalnelix.android.lib.ut.WDUT;
import com.jalnelix.android.wdb.business.common.base.DefaultActivity;
import com.jalnelix.android.wdb.business.tool.NullMap;
import com.jalnelix.android.wdb.business.tool.ScrollUtils;
import com.jalnelix.android.wdb.business.ui.WDLoadingLayout;
import com.jalnelix.android.wdb.buyertip.R;
import com.jalnelix.android.wdb.buyertip.bean.base.BuyerTipsFeedCardBean;
import com.jalnelix.android.wdb.buyertip.bean.base.BuyerTipsTagBean;
import com.jalnelix.android.wdb.buyertip.bean.request.BuyerTipsTagRequest;
import com.jalnelix.android.wdb.buyertip.bean.response.BuyerTipsFeedCardTagsResponse;
import com.jalnelix.lib.pulltorefresh.base.WdPullToRefreshBase;
import com.jalnelix.lib.pulltorefresh.base.listener.OnRefreshListener;
import com.jalnelix.lib.pulltorefresh.base.listener.TriggerRecycleToReport;
import com.jalnelix.lib.pulltorefresh.recyclerview.ReportRecycleView;
import com.jalnelix.lib.pulltorefresh.recyclerview.WdRecyclerView;
import com.jalnelix.lib.pulltorefresh.recyclerview.listener.ScrollRecycleListener;
import com.vidan.android.navtomain.ActivityStore;
import com.qualator.framework.bundle.PluginPresenter;
import com.qualator.wdimage.imagelib.view.WdImageView;

import java.lang.reflect.Field;
import java.util.HashMap;

import unnamed.AppCommonUtil;
import unnamed.BuyerTipsApi;
import unnamed.ParallaxHeaderAdapter;
import unnamed.StaggeredItemDecoration;

/**
 * 标签列表页
 */
public class BuyerTipsTagActivity extends DefaultActivity implements OnRefreshListener,ParallaxHeaderAdapter.ParallaxListener
{
    /**
     * Created as a field, so it already exists when attachBaseContext runs, which happens before
     * onCreate.
     */
    PluginPresenter presenter = new PluginPresenter(this);


    @SuppressWarnings("unused")
    private  String itemId;
    /**
     * Content type sent with the request. It is 1 when the "type" parameter is missing or not an
     * integer.
     */
    private int type;
    private String id;
    private String adsk;
    private String tagName;
    private String sellerId;

    private WDLoadingLayout loadingLayout;
    private WdRecyclerView recyclerView;
    private View backToTopView;
    private View titleStatusView;
    private View titleBarLayout;
    private ImageView backImageView;
    private View titleLine;

    private ParallaxHeaderAdapter adapter;
    private TextView titleNameView;
    private LinearLayout footerLayout;
    private View footerView;
    /**
     * One-based number of the last page requested. A fresh load resets it to 1, a load-more raises
     * it before the request, and a failed load-more lowers it again.
     */
    private int pageNo = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        presenter.onCreate();
        super.onCreate(savedInstanceState);

        setContentView(R.layout.wdb_buyer_tips_tags_activity);
        // The finish() call inside readParams does not return from onCreate, so initViews and
        // loadData still run. With no params, tagName, id and adsk stay null, and loadData's
        // isEmpty checks leave them out of the request.
        readParams();
        initViews();
        adjustTitleBarHeight();
        // A fresh load, not a load-more, so the loading layout shows its loading state first.
        loadData(false);
    }

    /**
     * Copies the launch parameters into fields and parses "type". For example, "3" gives 3, while
     * "" or "abc" gives 1; the NumberFormatException from "abc" is caught and printed.
     */
    private void readParams()
    {
        if (mParams != null) {

            itemId = mParams.get("itemId");
            id = mParams.get("id");
            String type = mParams.get("type");
            adsk = mParams.get("adsk");
            if(TextUtils.isEmpty(type)){
                this.type = 1;
            }else {
                try {
                    this.type = Integer.valueOf(type);
                } catch (Exception e) {
                    e.printStackTrace();
                    this.type = 1;
                }
            }
            tagName = mParams.get("tagName");
        } else {
            finish();
        }
    }

    /**
     * Adds the tracking properties with appendPageProperty, then pushes them with
     * postSyncPageProperty. String.valueOf turns a null sellerId into the text "null" instead of
     * failing.
     */
    private void appendPageProperties(String itemId,String sellerId,long contentId,int type,String tagName){
        HashMap<String, String> utParams = new HashMap<>(5);
        utParams.put("itemId", itemId);
        utParams.put("shopId", String.valueOf(sellerId));
        utParams.put("contentId", String.valueOf(contentId));
        utParams.put("contentType", String.valueOf(type));
        utParams.put("tagName", tagName);
        WDUT.appendPageProperty(this,utParams);
        WDUT.postSyncPageProperty(this);
    }

    private void initViews()
    {
        titleStatusView = findViewById(R.id.title_status);
        titleLine = findViewById(R.id.title_line);
        titleBarLayout = findViewById(R.id.titlebar_layout);
        titleNameView = findViewById(R.id.title_name);

        loadingLayout = findViewById(R.id.feed_loading_layout);
        recyclerView = findViewById(R.id.feed_list_view);
        // 回顶部按钮
        backToTopView = findViewById(R.id.iv_back_to_top);
        backToTopView.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                recyclerView.smoothScrollToTop();
            }
        });
        //返回键
        backImageView = findViewById(R.id.img_back);
        backImageView.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        adapter = new ParallaxHeaderAdapter();
        adapter.setHasStableIds(true);
        // Two vertical columns. With GAP_HANDLING_NONE the manager does not move items to close
        // gaps by itself, which is why onScrollStateChanged below reassigns spans.
        StaggeredGridLayoutManager manager=new StaggeredGridLayoutManager(2,StaggeredGridLayoutManager.VERTICAL);
        manager.setGapStrategy(StaggeredGridLayoutManager.GAP_HANDLING_NONE);
        recyclerView.setLayoutManager(manager);
        recyclerView.setDefaultDecoration(new StaggeredItemDecoration(2));
        // Only the pull from the end of the list is enabled, which leads to onPullUpToRefresh.
        recyclerView.setMode(WdPullToRefreshBase.Mode.PULL_FROM_END);
        ((ReportRecycleView) recyclerView.getContentView()).setOverScrollMode(View.OVER_SCROLL_NEVER);
        recyclerView.setOnRefreshListener(this);
        recyclerView.setAdapter(adapter);

        loadingLayout.setOnRetryListener(new WDLoadingLayout.OnRetryListener()
        {
            @Override
            public void onRetry(Object data)
            {
                // A retry always starts again from page 1, whatever page last failed.
                loadData(false);
            }
        });
        recyclerView.setOnScrollChangeListener(new ScrollRecycleListener()
        {
            @Override
            public void onScrollStateChanged(ViewGroup viewGroup,int newState) {
                // 重新计算瀑布流分列并刷新分割线
                RecyclerView listView = (RecyclerView)viewGroup;
                StaggeredGridLayoutManager layoutManager = (StaggeredGridLayoutManager)listView.getLayoutManager();
                // Makes the manager lay items out in columns again, and then redraws the
                // decorations so the column spacing matches.
                layoutManager.invalidateSpanAssignments();
                listView.invalidateItemDecorations();
            }
            @Override
            public void onScroll(ViewGroup viewGroup,int dx,int dy) {
                // dy is the delta of this one scroll event, not the list position.
                updateBackToTopVisibility(dy);
            }
        });
        recyclerView.setTriggerRecycleToReportListener(new TriggerRecycleToReport()
        {
            @Override
            public void triggerReport(int first, int last) {
                // Header views come first in the adapter positions, so the range is shifted to
                // data indices and clamped at 0. For example, with 1 header, first 0 and last 5
                // become 0 and 4.
                int headerLayoutCount = recyclerView.getHeaderLayoutCount();
                first = first - headerLayoutCount;
                if(first<0){
                    first = 0;
                }
                last = last - headerLayoutCount;
                if(last<0){
                    last = 0;
                }
                reportExposure(first,last);
            }
        });
        //设置界面名称
        titleNameView.setText(String.format("#%s",tagName));
    }

    /**
     * 调整标题栏高度
     */
    private void adjustTitleBarHeight()
    {
        // The spacer is sized to the status bar only on Lollipop and later; on older versions it
        // keeps its layout height.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
        {
            ViewGroup.LayoutParams lp = titleStatusView.getLayoutParams();
            lp.height = AppCommonUtil.getStatusBarHeight(this);
            titleStatusView.setLayoutParams(lp);
        }
    }

    /**
     * 更新回顶部按钮可见性
     */
    private void updateBackToTopVisibility(int dy) {
        // The button shows when one scroll event moves at least 8 px, and hides on any smaller
        // delta, including any upward scroll. Visibility changes only in onAnimationEnd, so these
        // checks see the old state until the 500 ms fade ends.
        if (dy >= 8 && backToTopView.getVisibility() == View.GONE) {
            backToTopView.animate().alpha(1f).setDuration(500).setListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    backToTopView.setVisibility(View.VISIBLE);
                }
            }).start();
        } else if (dy < 8 && backToTopView.getVisibility() == View.VISIBLE) {
            backToTopView.animate().alpha(0f).setDuration(500).setListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    backToTopView.setVisibility(View.GONE);
                }
            }).start();
        }
    }

    /**
     * 上报曝光
     */
    private void reportExposure(int first, int last) {
        // A single map is reused for every card; trackCardExposure clears it before filling it.
        NullMap<String,String> params = new NullMap<>();
        // Stops at the end of the data even if last is past it. For example, with 10 cards and the
        // range 8 to 12, only 8 and 9 are reported.
        for (int i = first; i <= last && i < adapter.getData().size(); i++) {
            BuyerTipsFeedCardBean buyerTipsTagBean = adapter.getItem(i);
            if (buyerTipsTagBean != null) {
                trackCardExposure(params, buyerTipsTagBean, i);
            }
        }
    }


    private void trackCardExposure(NullMap<String, String> params, BuyerTipsFeedCardBean cardInfo, int pos) {
        if (cardInfo == null) {
            return;
        }
        String pageName = WDUT.getPageName(this);
        // The clear keeps a previous card's itemId from being reported for a card that has no item
        // info.
        params.clear();
        if(cardInfo.buyerExperienceItemInfo != null){
            params.put("itemId", cardInfo.buyerExperienceItemInfo.itemId);
        }
        // Numeric card fields are sent as strings through String.valueOf.
        String sellerId = String.valueOf(cardInfo.sellerId);
        params.put("shopId", sellerId);
        params.put("experienceId", String.valueOf(cardInfo.id));
        params.put("contentType", String.valueOf(cardInfo.type));
        params.put("adsk", cardInfo.adsk);
        params.put("spoor",cardInfo.spoor);
        WDUT.trackExposure(pageName, params);
    }

    /**
     * Builds a request for 20 cards of cardType 2 for pageNo. A fresh load (loadMore false) resets
     * to page 1 and shows the loading state. A load-more advances the page and keeps the cards
     * already shown.
     */
    private void loadData(final boolean loadMore)
    {
        BuyerTipsTagRequest request = new BuyerTipsTagRequest();
        if (!loadMore) {
            pageNo = 1;
            loadingLayout.showLoading();
        } else {
            pageNo++;
        }
        request.page = pageNo;
        request.pageSize = 20;
        request.cardType = 2;
        if(!TextUtils.isEmpty(tagName))
            request.tagName = tagName;
        if(!TextUtils.isEmpty(adsk))
            request.adsk = adsk;
        if(!TextUtils.isEmpty(id)){
            request.id = id;
            // Only sent when id is present, and a type of 0 is sent as 1.
            request.type = type==0?1:type;
        }
        BuyerTipsApi buyerTipsApi = ThorManager.getInstance().getService(BuyerTipsApi.class);
        buyerTipsApi.contentCard(request, new ThorLifecycleCallback<BuyerTipsFeedCardTagsResponse>(BuyerTipsTagActivity.this)
        {
            @Override
            public void onSuccessWithLifecycle(ThorStatus thorStatus, BuyerTipsFeedCardTagsResponse result)
            {
                handleResponse(thorStatus, result);
            }

            // A fresh load replaces the data and builds the header. A load-more either adds cards
            // or, on an empty page, ends paging with a footer.
            public void handleResponse(ThorStatus status, BuyerTipsFeedCardTagsResponse response) {
                if (!loadMore) {
                    // A null or empty first page shows the custom "暂无数据" view instead of the list.
                    if(response != null && response.buyerExperienceCards != null && response.buyerExperienceCards.size() != 0) {
                        adapter.setNewData(response.buyerExperienceCards);
                        // The header is built from this response, so its banner, tag name and
                        // buyer count come from the server.
                        View headerView = LayoutInflater.from(BuyerTipsTagActivity.this).inflate(R.layout.wdb_buyer_tips_tags_header_view,null,false);
                        TextView tagNameTv = headerView.findViewById(R.id.tag_tv);
                        TextView tagDescView = headerView.findViewById(R.id.tag_desc);
                        WdImageView headImg = headerView.findViewById(R.id.tag_head_iv);
                        headImg.load(response.tagBannerPic);

                        // The server's tag name wins, and the launch parameter is the fallback
                        // when it is empty.
                        String shownTagName = TextUtils.isEmpty(response.tagName) ? tagName : response.tagName;
                        tagNameTv.setText(String.format("#%s", shownTagName));
                        tagDescView.setText(String.format("共有%s人买过", response.totalBuyNum));
                        // Storing it means later load-more requests send the name the server
                        // returned.
                        tagName = shownTagName;
                        titleNameView.setText(String.format("#%s",tagName));
                        adapter.attachHeader(headerView, recyclerView);
                        adapter.setParallaxListener(BuyerTipsTagActivity.this);

                        // Ends the list's refresh state and swaps the loading layout back to the
                        // content.
                        recyclerView.onRefreshComplete();
                        loadingLayout.showNormal();

                        // Page properties come from the first card only. They are skipped when
                        // that card has no item info, and they pass response.tagName even when the
                        // fallback name is the one shown.
                        sellerId = String.valueOf(response.buyerExperienceCards.get(0).sellerId);
                        BuyerTipsTagBean buyerTipsTagBean = response.buyerExperienceCards.get(0);
                        if(buyerTipsTagBean.buyerExperienceItemInfo != null) {
                            String itemId = buyerTipsTagBean.buyerExperienceItemInfo.itemId;
                            long experienceId = buyerTipsTagBean.id;
                            int type = buyerTipsTagBean.type;
                            appendPageProperties(itemId,buyerTipsTagBean.sellerId,experienceId,type,response.tagName);
                        }
                    }else {
                        showErrorView("暂无数据");
                    }
                } else {
                    // An empty load-more page ends paging: auto loading is paused and an "已经到底了"
                    // footer is shown. pageNo is not stepped back here.
                    if(response == null || response.buyerExperienceCards == null || response.buyerExperienceCards.size() == 0) {
                        recyclerView.pauseAutoLoading();
                        // The footer view is inflated once and reused on later calls.
                        if(footerView == null){
                            footerView = View.inflate(BuyerTipsTagActivity.this,R.layout.wdb_buyer_tips_home_foot_item, null);
                            ((TextView)footerView.findViewById(R.id.footer_view)).setText("已经到底了");
                        }
                        // If the adapter has no footer layout yet, a vertical one is created and
                        // written by reflection into the mFooterLayout field of the adapter's
                        // superclass, so later calls get it from getFooterLayout. If reflection
                        // fails, the error is only printed and the new layout is still added
                        // below.
                        footerLayout = adapter.getFooterLayout();
                        if (footerLayout == null) {
                            footerLayout = new LinearLayout(BuyerTipsTagActivity.this);
                            footerLayout.setOrientation(LinearLayout.VERTICAL);
                            footerLayout.setLayoutParams(new RecyclerView.LayoutParams(
                                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                            footerLayout.requestLayout();

                            try {
                                Class<?> superclass = adapter.getClass().getSuperclass();
                                Field footerField =superclass.getDeclaredField("mFooterLayout");
                                footerField.setAccessible(true);
                                footerField.set(adapter, footerLayout);
                            } catch (NoSuchFieldException e) {
                                e.printStackTrace();
                            } catch (IllegalAccessException e) {
                                e.printStackTrace();
                            }
                        }
                        // footerView is reused and may already sit in this layout. Removing the
                        // children first keeps addView from meeting a child that still has a
                        // parent, which Android rejects with IllegalStateException.
                        footerLayout.removeAllViews();
                        footerLayout.addView(footerView);
                        recyclerView.addFooterView(footerLayout);
                    }else {
                        // Ends the auto-loading state before appending this page's cards after the
                        // existing ones.
                        recyclerView.onAutoLoadingFinish();
                        adapter.addData(response.buyerExperienceCards);
                    }
                }
            }

            @Override
            public void onFailureWithLifecycle(ThorException exception)
            {
                // A failed load-more ends the loading state, keeps the cards already shown and
                // steps pageNo back, so the next pull asks for the failed page again. A failed
                // fresh load shows the error view, whose retry reloads from page 1.
                if (loadMore) {
                    pageNo--;
                    recyclerView.onRefreshComplete();
                } else {
                    loadingLayout.showError(EmptyViewConfig.getConfig().requestErrorText);
                }
            }
        });
    }

    /**
     * Puts a custom view with the given text in place of the loading layout's content.
     */
    private void showErrorView(String error) {
        View view = LayoutInflater.from(BuyerTipsTagActivity.this).inflate(R.layout.wdb_buyer_tips_feed_error_layout, null);
        TextView textView = view.findViewById(R.id.tips_error_text);
        textView.setText(error);
        loadingLayout.updateLoadingState(WDLoadingLayout.LoadingState.custom(view));
    }

    /**
     * Left empty. The list's mode is PULL_FROM_END, and fresh loads come from onCreate and the
     * retry listener.
     */
    @Override
    public void onPullDownToRefresh()
    {

    }

    @Override
    public void onPullUpToRefresh()
    {
        // Each pull-up asks for the page after pageNo.
        loadData(true);
    }

    /**
     * Up to progress 0.5, the bar is transparent, the line is hidden and the title is INVISIBLE,
     * keeping its space, with the white back icon. Above 0.5, offset = (progress - 0.5) * 2 maps
     * 0.5..1 onto 0..1 as the alpha for the background, the title text and the line. For example,
     * progress 0.75 gives alpha 0.5. This branch also switches to the black back icon.
     */
    @Override
    public void onParallax(float progress, float percentOffset, View headerView) {

        Log.e("onParallaxScroll","percentage:" + progress);
        Log.e("onParallaxScroll","offset:" + percentOffset);
        if (progress <= 0.5) {
            titleBarLayout.setBackgroundColor(0);
            titleLine.setVisibility(View.GONE);
            titleNameView.setVisibility(View.INVISIBLE);
            backImageView.setImageResource(R.drawable.wdb_buyer_tips_white_back);
        }else {
            float offset = (progress - 0.5f)*2;
            int colorWithAlpha = ScrollUtils.getColorWithAlpha(offset, Color.parseColor("#FFFFFF"));
            titleBarLayout.setBackgroundColor(colorWithAlpha);

            int textColorWithAlpha = ScrollUtils.getColorWithAlpha(offset,Color.parseColor("#000000"));
            titleNameView.setTextColor(textColorWithAlpha);
            titleNameView.setVisibility(View.VISIBLE);

            int lineColorWithAlpha = ScrollUtils.getColorWithAlpha(offset, Color.parseColor("#EAEBED"));
            titleLine.setBackgroundColor(lineColorWithAlpha);
            titleLine.setVisibility(View.VISIBLE);
            backImageView.setImageResource(R.drawable.wdb_buyer_tips_black_back);
        }
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // The base context is first passed through the presenter, and the activity is attached to
        // what it returns.
        super.attachBaseContext(presenter.createContext(newBase));
    }

    @Override
    public void setTheme(int resid) {
        // A mapped theme of 0 means the presenter has no replacement, so the requested theme is
        // applied unchanged.
        int mappedTheme = presenter.getTheme(resid);
        if (mappedTheme != 0) {
            super.setTheme(mappedTheme);
        } else {
            super.setTheme(resid);
        }
    }

    @Override
    public void startActivities(Intent[] intents, Bundle options) {
        super.startActivities(intents, options);
        // Recorded after the activities have been started.
        ActivityStore.recordStartNext(this);
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode) {

        // The presenter sees the intent before the start goes through.
        presenter.startActivityForResult(intent);
        super.startActivityForResult(intent, requestCode);
        ActivityStore.recordStartNext(this);
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode, Bundle options) {
        presenter.startActivityForResult(intent);
        super.startActivityForResult(intent, requestCode, options);

    }

    @Override
    public boolean startActivityIfNeeded(Intent intent, int requestCode, Bundle options) {
        // Here the start is recorded before the activity is started, not after.
        ActivityStore.recordStartNext(this);
        return super.startActivityIfNeeded(intent, requestCode, options);
    }

    @Override
    public void finish() {
        // ActivityStore is notified after the finish has been requested.
        super.finish();
        ActivityStore.detectAppTask(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The presenter is told after the framework's own pause handling.
        presenter.onPause();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The presenter is told after the framework's own destroy handling.
        presenter.onDestroy();

    }

    protected boolean isFullScreen() {
        return true;
    }
}
