/*
 * Shows a paged, vertically scrolling feed of buyer-experience cards and keeps a title bar in step
 * with the card at the top of the list. onCreate reads the launch parameters into fields, wires
 * views and listeners, then requests page 1; pulling up at the end asks for the next page and
 * appends it, and an empty next page pins an end-of-list footer. Scroll callbacks set
 * selectedPosition and creatorUserId, which the follow button, the login-result handler and the
 * user_collect subscriber then act on. Visible ranges are reported for exposure tracking, and a
 * plugin presenter hooks the context, theme, lifecycle and activity launches.
 */
package com.jalnelix.android.wdb.buyertip.activity;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import buyertip.adapter.BuyerTipsFeedAdapter;
import buyertip.holder.BuyerTipsFeedViewHolder;
import buyertip.service.BuyerTipsFeedService;
import buyertip.util.BuyerTipsLoginHelper;
import buyertip.util.BuyerTipsUtils;

import com.jalnelix.android.lib.protocol.thor.ThorException;
import com.jalnelix.android.lib.protocol.thor.ThorLifecycleCallback;
import com.jalnelix.android.lib.protocol.thor.ThorManager;
import com.jalnelix.android.lib.protocol.thor.ThorStatus;
import com.jalnelix.android.lib.ut.WDUT;
import com.jalnelix.android.messager.WDMessager;
import com.jalnelix.android.messager.core.WDMessage;
import com.jalnelix.android.messager_annotation.WDSubscribe;
import com.jalnelix.android.wdb.business.common.base.DefaultActivity;
import com.jalnelix.android.wdb.business.common.group.collect.bean.UserCollectEvent;
import com.jalnelix.android.wdb.business.tool.NullMap;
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
import com.qualator.framework.bundle.PluginPresenter;
import com.qualator.wdimage.imagelib.view.WdImageView;

import java.lang.reflect.Field;
import java.util.HashMap;

/**
 * Feed screen. It implements OnRefreshListener so the pull-to-refresh list can call back for
 * paging, and only pulling from the end is enabled.
 */
@Deprecated
public class BuyerTipsFeedActivity extends DefaultActivity implements OnRefreshListener {

    /**
     * 加载中布局
     */
    private WDLoadingLayout loadingLayout;
    /**
     * 列表控件
     */
    private WdRecyclerView feedListView;
    /**
     * 已经到底了
     */
    private View footerView;
    /**
     * 列表底部布局
     */
    private LinearLayout footerLayout;
    /**
     * 返回顶部
     */
    private View backToTopView;

    /**
     * 关注
     */
    private View followButton;
    /**
     * 标题栏
     */
    private TextView titleNameView;
    /**
     * Avatar of the creator of the top visible card, shown only while the list is scrolled away
     * from the top.
     */
    private WdImageView titleUserHeader;
    /**
     * Holds the loaded cards. Stable ids are turned on because findViewHolderForItemId finds
     * holders only when an adapter has stable ids.
     */
    private BuyerTipsFeedAdapter feedAdapter;

    /**
     * 卖家id
     */
    private String sellerId;
    /**
     * 买家心得id
     */
    private String targetId;
    /**
     * 封面
     */
    private String imageUrl;
    /**
     * 类型
     */
    private int feedType;
    /**
     * Optional launch parameter, put on each request only when it is non-empty.
     */
    private String adsk;
    /**
     * Launch parameter sent with every page request.
     */
    private String itemId;
    /**
     * Creator of the card shown in the title bar, null until a header has been shown. The follow
     * click requires it, and handleCollectNotify matches incoming events against it.
     */
    private String creatorUserId;
    /**
     * 列表页索引
     */
    private int pageIndex;
    /**
     * 选择的条目
     */
    private int selectedPosition;


    /**
     * Built in the instance initializer so it already exists when the framework calls
     * attachBaseContext and setTheme, both of which run before onCreate.
     */
    PluginPresenter pluginPresenter;

    {
        // Runs during construction. The finally block registers with the message bus even if
        // building the presenter throws, and from then on handleCollectNotify receives
        // user_collect messages. A selectedPosition of -1 means no card is selected.
        try {
            pluginPresenter = new PluginPresenter(this);
            pageIndex = 1;
            selectedPosition = -1;
        } finally {
            WDMessager.getInstance().register(this);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        pluginPresenter.onCreate();
        super.onCreate(savedInstanceState);
        // initViews has to run before loadData, because loadData and its callbacks use
        // loadingLayout, feedListView and feedAdapter.
        setContentView(R.layout.wdb_buyer_tips_feed_activity);
        parseParams();
        initViews();
        loadData(false);
    }

    /**
     * A missing type, or one that is not a number, makes feedType 1. For example "abc" throws
     * inside Integer.valueOf and gives 1, while "3" gives 3. With no params at all the activity
     * finishes.
     */
    private void parseParams() {
        if (mParams != null) {
            itemId = mParams.get("itemId");
            targetId = mParams.get("id");
            String type = mParams.get("type");
            adsk = mParams.get("adsk");
            if (TextUtils.isEmpty(type)) {
                feedType = 1;
            } else {
                try {
                    feedType = Integer.valueOf(type);
                } catch (Exception e) {
                    e.printStackTrace();
                    feedType = 1;
                }
            }
            imageUrl = mParams.get("imageUrl");
        } else {
            finish();
        }
    }

    /**
     * Attaches the first card's item, shop, content id and content type as page-level tracking
     * properties and posts them at once. It is called only after a first page whose first card has
     * item info.
     */
    private void appendTrackingProperties(String itemId, String sellerId, long contentId, int contentType) {
        HashMap<String, String> properties = new HashMap<>(4);
        properties.put("itemId", itemId);
        properties.put("shopId", String.valueOf(sellerId));
        properties.put("contentId", String.valueOf(contentId));
        properties.put("contentType", String.valueOf(contentType));
        WDUT.appendPageProperty(this, properties);
        WDUT.postSyncPageProperty(this);
    }

    private void initViews() {
        titleNameView = findViewById(R.id.title_name);
        titleUserHeader = findViewById(R.id.title_user_header);
        loadingLayout = findViewById(R.id.feed_loading_layout);
        feedListView = findViewById(R.id.feed_list_view);
        backToTopView = findViewById(R.id.iv_back_to_top);
        backToTopView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                feedListView.smoothScrollToTop();
            }
        });

        followButton = findViewById(R.id.user_follow);
        findViewById(R.id.img_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        feedAdapter = new BuyerTipsFeedAdapter();
        // Set before setAdapter, because RecyclerView rejects a change to stable ids once the
        // adapter has registered observers.
        feedAdapter.setHasStableIds(true);
        feedListView.setAdapter(feedAdapter);
        feedListView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        // Only pulling from the end is enabled, so paging comes through onPullUpToRefresh and
        // loadData(true).
        feedListView.setMode(WdPullToRefreshBase.Mode.PULL_FROM_END);
        ((ReportRecycleView) feedListView.getContentView()).setOverScrollMode(View.OVER_SCROLL_NEVER);
        feedListView.setOnRefreshListener(this);
        // A retry after a failed first load starts again from page 1.
        loadingLayout.setOnRetryListener(new WDLoadingLayout.OnRetryListener() {
            @Override
            public void onRetry(Object object) {
                loadData(false);
            }
        });
        feedListView.setOnScrollChangeListener(new ScrollRecycleListener() {
            @Override
            public void onScrollStateChanged(ViewGroup recyclerView, int newState) {
            }

            @Override
            public void onScroll(ViewGroup recyclerView, int firstVisibleItem, int scrollY) {
                // At the very top the title bar goes back to the default title and
                // selectedPosition returns to -1. handleCollectNotify reads -1 as "no card" and
                // keeps the follow button hidden.
                updateBackToTopVisibility(scrollY);
                if (isListAtTop()) {
                    titleUserHeader.setVisibility(View.GONE);
                    titleNameView.setText("买家心得推荐");
                    followButton.setVisibility(View.GONE);
                    selectedPosition = -1;
                } else {
                    updateHeaderForPosition(recyclerView, firstVisibleItem);
                }
            }
        });
        feedListView.setTriggerRecycleToReportListener(new TriggerRecycleToReport() {
            @Override
            public void triggerReport(int firstIndex, int lastIndex) {
                // The list reports the visible index range, and each item in that range is sent as
                // an exposure.
                reportVisibleItems(firstIndex, lastIndex);
            }
        });
        followButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Acts only when a creator is known. Request code 1002 matches the branch in
                // onActivityResult that completes the follow after a successful result.
                if (!TextUtils.isEmpty(creatorUserId) && BuyerTipsLoginHelper.checkLogin(v.getContext(), 1002)) {
                    followButton.setVisibility(View.GONE);
                    // The button is hidden first. The holder is then found by an item id equal to
                    // selectedPosition, and if no such holder is bound, only the button is hidden.
                    RecyclerView.ViewHolder viewHolder = ((ReportRecycleView) feedListView.getContentView()).findViewHolderForItemId(selectedPosition);
                    if (viewHolder instanceof BuyerTipsFeedViewHolder) {
                        ((BuyerTipsFeedViewHolder) viewHolder).follow();
                    }
                }
            }
        });
    }

    /**
     * 更新返回顶部按钮的显隐状态
     *
     * @param scrollY 滚动y
     */
    private void updateBackToTopVisibility(int scrollY) {
        // The button fades in once scrollY reaches 8 and fades out below 8. Visibility changes
        // only in onAnimationEnd, so scroll events that arrive during a fade still see the old
        // visibility and start the same fade again.
        if (scrollY >= 8 && backToTopView.getVisibility() == View.GONE) {
            backToTopView.animate().alpha(1.0f).setDuration(500L).setListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    backToTopView.setVisibility(View.VISIBLE);
                }
            }).start();

        } else if (scrollY < 8 && backToTopView.getVisibility() == View.VISIBLE) {
            backToTopView.animate().alpha(0.0f).setDuration(500L).setListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    backToTopView.setVisibility(View.GONE);
                }
            }).start();
        }
    }

    /**
     * 根据第一个可见项的位置来更新header信息
     *
     * @param recyclerView    ViewGroup
     * @param firstVisiblePosition 第一个可见项索引
     */
    private void updateHeaderForPosition(ViewGroup recyclerView, int firstVisiblePosition) {
        // Positions at or past the adapter count leave the header unchanged.
        if (firstVisiblePosition < feedAdapter.getCount()) {
            selectedPosition = firstVisiblePosition;

            View firstView = ((ReportRecycleView) feedListView.getContentView()).findViewHolderForAdapterPosition(firstVisiblePosition).itemView;
            Rect rect = new Rect();
            // getLocalVisibleRect gives a positive top when the upper part of the card is scrolled
            // off; top is how many pixels are hidden.
            firstView.getLocalVisibleRect(rect);
            int top = rect.top;
            // While the card's hidden top is between 1px and 54dp, the default title shows. For
            // example, a card scrolled 30dp past the top shows the default title, and one scrolled
            // 100dp shows its creator. A top of 0 means the card's top edge is still visible, and
            // that also shows the creator.
            if (top > 0 && top <= BuyerTipsUtils.DensityUtils.dp2px(recyclerView.getContext(), 54f)) {
                titleUserHeader.setVisibility(View.GONE);
                titleNameView.setText("买家心得推荐");
                followButton.setVisibility(View.GONE);
            } else {
                BuyerTipsFeedCardBean item = (BuyerTipsFeedCardBean) feedAdapter.getData().get(firstVisiblePosition);
                // Returns without touching the title bar, so whatever the previous card put there
                // stays.
                if (item == null || item.creator == null) {
                    return;
                }
                titleNameView.setText(item.creator.nickName);
                titleUserHeader.load(item.creator.headUrl);
                titleUserHeader.setVisibility(View.VISIBLE);
                // From here the follow click and handleCollectNotify act on this creator.
                creatorUserId = item.creator.userId;

                // selectedPosition equals firstVisiblePosition here. The follow button only changes
                // when that holder is bound.
                RecyclerView.ViewHolder selectedVh = ((ReportRecycleView) feedListView.getContentView()).findViewHolderForItemId(selectedPosition);
                if (selectedVh instanceof BuyerTipsFeedViewHolder) {
                    // The holder decides whether its creator is already followed. A fresh show
                    // always starts with the button unselected.
                    if (((BuyerTipsFeedViewHolder) selectedVh).isFollowed()) {
                        //已经关注了
                        followButton.setVisibility(View.GONE);
                    } else {
                        followButton.setVisibility(View.VISIBLE);
                        followButton.setSelected(false);
                    }
                }
            }

        }
    }

    /**
     * 上报可见区域内的action
     *
     * @param firstIndex 第一个索引
     * @param lastIndex  最后一个索引
     */
    private void reportVisibleItems(int firstIndex, int lastIndex) {
        // One map is reused for every item, and trackItemExposure clears it each time. The loop
        // stops at whichever comes first, lastIndex or the data size. For example, firstIndex 4
        // and lastIndex 9 with 7 cards loaded reports indexes 4, 5 and 6.
        NullMap<String, String> nullMap = new NullMap<>();
        for (; firstIndex <= lastIndex && firstIndex < feedAdapter.getData().size(); firstIndex++) {
            BuyerTipsFeedCardBean item = (BuyerTipsFeedCardBean) feedAdapter.getItem(firstIndex);
            if (item != null) {
                trackItemExposure(nullMap, item, firstIndex);

            }
        }
    }

    private void trackItemExposure(NullMap<String, String> nullMap, BuyerTipsFeedCardBean item, int currentVisibleIndex) {
        if (item != null) {
            // Clearing first stops userId or itemId from a previous card carrying over when this
            // card has no creator or no item info.
            nullMap.clear();
            if (item.creator != null) {
                nullMap.put("userId", item.creator.userId);
            }
            if (item.buyerExperienceItemInfo != null) {
                nullMap.put("itemId", item.buyerExperienceItemInfo.itemId);
            }
            nullMap.put("shopId", String.valueOf(item.sellerId));
            nullMap.put("contentId", String.valueOf(item.id));
            nullMap.put("contentType", String.valueOf(item.type));
            nullMap.put("adsk", item.adsk);
            nullMap.put("spoor", item.spoor);
            // positionIndex is the adapter index of the card, not its place on screen.
            nullMap.put("positionIndex", String.valueOf(currentVisibleIndex));
            WDUT.trackExposure("experience_buy", nullMap);
        }
    }

    private boolean isListAtTop() {
        // canScrollVertically(-1) is false only when the content cannot scroll further up, that
        // is, when it is at the top.
        return !((ReportRecycleView) feedListView.getContentView()).canScrollVertically(-1);
    }

    /**
     * A first load resets to page 1 and shows the loading view. A load-more increments pageIndex
     * before the request is sent, and a failure steps it back. Each page asks for 6 cards. For
     * example, after pages 1 and 2 a pull asks for 3, and if that fails pageIndex is 2 again.
     */
    private void loadData(boolean isLoadMore) {
        BuyerTipsTagRequest request = new BuyerTipsTagRequest();
        if (!isLoadMore) {
            pageIndex = 1;
            loadingLayout.showLoading();
        } else {
            pageIndex++;
        }
        request.page = pageIndex;
        request.pageSize = 6;
        request.itemId = itemId;
        request.id = targetId;
        request.type = feedType;
        if (!TextUtils.isEmpty(adsk)) {
            request.adsk = adsk;
        }
        ThorManager.getInstance().getService(BuyerTipsFeedService.class).getFeedCards(request, new ThorLifecycleCallback<BuyerTipsFeedCardTagsResponse>(this) {
            @Override
            public void onSuccessWithLifecycle(@NonNull ThorStatus status, @Nullable Object response) {
                // The response comes in as an Object and is cast to the feed response type.
                // isLoadMore is the value captured from the call that made this request.
                handleResponse(status, (BuyerTipsFeedCardTagsResponse) response);
            }

            public void handleResponse(@NonNull ThorStatus status, @Nullable BuyerTipsFeedCardTagsResponse response) {
                if (!isLoadMore) {
                    if (response != null && response.buyerExperienceCards != null && response.buyerExperienceCards.size() != 0) {
                        // The cover image goes into the first card before setNewData, so it
                        // appears the first time the card is bound.
                        insertCoverPic(response.buyerExperienceCards.get(0), imageUrl);
                        feedAdapter.setNewData(response.buyerExperienceCards);
                        feedListView.onRefreshComplete();
                        loadingLayout.showNormal();
                        sellerId = String.valueOf(response.buyerExperienceCards.get(0).sellerId);
                        BuyerTipsTagBean buyerTipsTagBean = response.buyerExperienceCards.get(0);
                        if (buyerTipsTagBean.buyerExperienceItemInfo != null) {
                            appendTrackingProperties(buyerTipsTagBean.buyerExperienceItemInfo.itemId, buyerTipsTagBean.sellerId, buyerTipsTagBean.id, buyerTipsTagBean.type);
                        }
                    } else {
                        // A null or empty first page replaces the loading view with the custom
                        // empty-state view.
                        showCustomError("暂无数据");
                    }
                } else {
                    if (response != null && response.buyerExperienceCards != null && response.buyerExperienceCards.size() != 0) {
                        // A non-empty next page ends the auto-loading state and appends its cards
                        // after the existing ones.
                        feedListView.onAutoLoadingFinish();
                        feedAdapter.addData(response.buyerExperienceCards);
                    } else {
                        // An empty next page stops auto loading. footerView is inflated once and
                        // reused on later empty pages.
                        feedListView.pauseAutoLoading();
                        if (footerView == null) {
                            footerView = View.inflate(BuyerTipsFeedActivity.this, R.layout.wdb_buyer_tips_home_foot_item, null);
                            ((TextView) footerView.findViewById(R.id.footer_view)).setText("已经到底了");
                        }
                        // When the adapter has no footer container yet, one is built and written
                        // into the superclass field by reflection. If that write throws, the
                        // exception is printed and the view is still filled below.
                        footerLayout = feedAdapter.getFooterLayout();
                        if (footerLayout == null) {
                            footerLayout = new LinearLayout(BuyerTipsFeedActivity.this);
                            footerLayout.setOrientation(LinearLayout.VERTICAL);
                            footerLayout.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                            footerLayout.requestLayout();
                            // 适配器没有底部布局时，通过反射写入父类的mFooterLayout
                            try {
                                Field footerField = feedAdapter.getClass().getSuperclass().getDeclaredField("mFooterLayout");
                                footerField.setAccessible(true);
                                footerField.set(feedAdapter, footerLayout);
                            } catch (NoSuchFieldException e) {
                                e.printStackTrace();
                            } catch (IllegalAccessException e) {
                                e.printStackTrace();
                            }

                        }
                        // removeAllViews detaches footerView first, so adding the same view again
                        // on a later empty page does not give it two parents.
                        footerLayout.removeAllViews();
                        footerLayout.addView(footerView);
                    }
                }
            }

            @Override
            public void onFailureWithLifecycle(@NonNull ThorException error) {
                // Load-more failures stop the footer spinner, keep existing cards and step
                // pageIndex back, so the next pull asks for the failed page again. A first-load
                // failure shows the error view, whose retry calls loadData(false).
                if (isLoadMore) {
                    pageIndex--;
                    feedListView.onRefreshComplete();
                } else {
                    loadingLayout.showError("系统开小差啦");
                }
            }
        });
    }

    private void showCustomError(String msg) {
        // Inflates a new error view on every call and gives it to loadingLayout as a custom
        // loading state.
        View errorView = LayoutInflater.from(this).inflate(R.layout.wdb_buyer_tips_feed_error_layout, null);
        ((TextView) errorView.findViewById(R.id.tips_error_text)).setText(msg);
        loadingLayout.updateLoadingState(WDLoadingLayout.LoadingState.custom(errorView));
    }

    @Override
    public void onPullDownToRefresh() {
    }

    @Override
    public void onPullUpToRefresh() {
        // Each pull from the end loads the next page.
        loadData(true);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // After a successful result for request 1001, the holder found at the pending position
        // resumes its action, with a pending position of -1 looked up as item id 0.
        if (requestCode == 1001 && resultCode == RESULT_OK) {
            int position = BuyerTipsLoginHelper.getPendingPosition();
            RecyclerView.ViewHolder viewHolder = ((ReportRecycleView) feedListView.getContentView()).findViewHolderForItemId(position == -1 ? 0 : position);
            if (viewHolder instanceof BuyerTipsFeedViewHolder) {
                ((BuyerTipsFeedViewHolder) viewHolder).resumeAfterLogin();
            }
        }
        // After a successful result for request 1002 with no pending position, the code uses
        // selectedPosition and hides the button. If that is also -1, as when the list is at the
        // top, item id 0 is looked up.
        if (requestCode == 1002 && resultCode == RESULT_OK) {
            int position = BuyerTipsLoginHelper.getPendingPosition();
            if (position < 0) {
                position = selectedPosition;
                followButton.setVisibility(View.GONE);
            }
            RecyclerView.ViewHolder viewHolder = ((ReportRecycleView) feedListView.getContentView()).findViewHolderForItemId(position == -1 ? 0 : position);
            if (viewHolder instanceof BuyerTipsFeedViewHolder) {
                ((BuyerTipsFeedViewHolder) viewHolder).follow();
            }
        }
    }

    /**
     * 插入封面图
     *
     * @param bean     {@link BuyerTipsTagBean}
     * @param imageUrl 图片地址
     */
    private void insertCoverPic(BuyerTipsTagBean bean, String imageUrl) {
        // Prepends the launch cover image to the first card's pics only when pics is non-empty and
        // the card's id matches targetId. It also prepends when targetId is empty. A targetId that
        // is not a number skips the insert.
        if (bean != null && bean.pics != null && !TextUtils.isEmpty(imageUrl)) {
            if (!TextUtils.isEmpty(targetId)) {
                try {
                    long targetId = Long.valueOf(this.targetId);
                    if (targetId != bean.id) {
                        return;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    return;
                }

            }
            // Paths are compared, not whole URLs, so the same image with a different host or query
            // string is not added twice.
            String currentPath = Uri.parse(imageUrl).getPath();
            if (!TextUtils.isEmpty(currentPath)) {
                if (bean.pics.size() > 0 && !currentPath.equals(Uri.parse(bean.pics.get(0)).getPath())) {
                    bean.pics.add(0, imageUrl);
                }
                // The list is capped at 9 pictures. For example, 9 pictures plus a new cover make
                // 10, and the last one is dropped.
                if (bean.pics.size() > 9) {
                    bean.pics = bean.pics.subList(0, 9);
                }
            }
        }
    }

    //检测关注变化
    @WDSubscribe(route = "user_collect")
    public void handleCollectNotify(WDMessage wdMessage) {
        // Only events for the creator shown in the title bar are handled. A follow selects the
        // button and hides it. An unfollow deselects it and shows it again, except while the list
        // is at the top.
        if (wdMessage.getValue() instanceof UserCollectEvent) {
            UserCollectEvent event = (UserCollectEvent) wdMessage.getValue();
            String userId = event.userId;
            boolean isCollected = event.collected;
            if (creatorUserId != null && userId != null && creatorUserId.equals(userId)) {
                if (isCollected) {
                    followButton.setSelected(true);
                    followButton.setVisibility(View.GONE);
                } else {
                    followButton.setSelected(false);
                    if (selectedPosition != -1) {
                        followButton.setVisibility(View.VISIBLE);
                    }
                }
            }
        }
    }


    @Override
    protected void attachBaseContext(Context newBase) {
        // The presenter wraps the base context. This needs pluginPresenter to already exist, which
        // the instance initializer makes sure of.
        super.attachBaseContext(pluginPresenter.createContext(newBase));
    }

    @Override
    protected void onDestroy() {
        // The presenter is told about destruction after the framework's own teardown.
        super.onDestroy();
        pluginPresenter.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The presenter is notified after the framework's onPause.
        pluginPresenter.onPause();
    }

    @Override
    public void setTheme(int resid) {
        // The presenter may map the requested theme to another one. A result of 0 means no
        // mapping, so the requested id is used.
        int theme = pluginPresenter.getTheme(resid);
        if (theme == 0) theme = resid;
        super.setTheme(theme);
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode) {
        // Each launch overload notifies the presenter before the activity starts.
        pluginPresenter.startActivityForResult(intent);
        super.startActivityForResult(intent, requestCode);
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode, @Nullable Bundle options) {
        pluginPresenter.startActivityForResult(intent);
        super.startActivityForResult(intent, requestCode, options);
    }
}
