/*
 * Shows one tag's feed of buyer experiences and goods groups in a two-column staggered grid with
 * pull-to-refresh and automatic load-more, fed by paged requests sent through ThorManager.
 * newInstance stores the tag id and name in the arguments, onAttach reads them back, onCreateView
 * builds the view tree once, and onViewCreated wires up a fresh adapter, a spacing decoration and
 * the refresh, exposure and scroll listeners. loadPage is the only request path: refresh asks for
 * page 1 and rebuilds the headers and the list, while loadMore asks for the next page and either
 * appends items or shows an end-of-list footer. Scroll offsets go to an optional
 * ParallaxScrollListener, and visible items are reported as exposure events.
 */
package com.jalnelix.android.wdb.buyertip.fragment;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.dynamicanimation.animation.SpringAnimation;
import androidx.dynamicanimation.animation.SpringForce;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.fenvolin.lib.utils.ToastUtils;
import com.fenvolin.qualator.buyer.util.FileUtil;
import com.jalnelix.android.lib.protocol.thor.ThorException;
import com.jalnelix.android.lib.protocol.thor.ThorLifecycleCallback;
import com.jalnelix.android.lib.protocol.thor.ThorManager;
import com.jalnelix.android.lib.protocol.thor.ThorStatus;
import com.jalnelix.android.lib.ut.WDUT;
import com.jalnelix.android.wdb.business.tool.AppUtil;
import com.jalnelix.android.wdb.business.tool.NullMap;
import com.jalnelix.android.wdb.buyertip.R;
import com.jalnelix.android.wdb.buyertip.activity.ParallaxScrollListener;
import com.jalnelix.android.wdb.buyertip.bean.base.BuyerTipsHomeExpBean;
import com.jalnelix.android.wdb.buyertip.bean.base.BuyerTipsHomeTagBean;
import com.jalnelix.android.wdb.buyertip.bean.base.BuyerTipsRecommendBean;
import com.jalnelix.android.wdb.buyertip.bean.request.BuyerTipsHomeListRequest;
import com.jalnelix.android.wdb.buyertip.bean.response.BuyerTipsHomeLikeListResponse;
import com.jalnelix.android.wdb.buyertip.ut.UTUtil;
import com.jalnelix.android.wdb.buyertip.view.BuyerTipsHomeBannerView;
import com.jalnelix.lib.pulltorefresh.base.WdPullToRefreshBase;
import com.jalnelix.lib.pulltorefresh.base.listener.OnRefreshListener;
import com.jalnelix.lib.pulltorefresh.base.listener.TriggerRecycleToReport;
import com.jalnelix.lib.pulltorefresh.recyclerview.ReportRecycleView;
import com.jalnelix.lib.pulltorefresh.recyclerview.WdRecyclerView;
import com.jalnelix.lib.pulltorefresh.recyclerview.listener.ScrollRecycleListener;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import unnamed.BuyerTipsApi;
import unnamed.GridSpacingDecoration;
import unnamed.HomeExpAdapter;
import unnamed.TraceUtil;

/**
 * @Description 买手圈HomeFragment
 */
public class BuyerTipsHomeFragment extends BuyerTipsLazyLoadFragment {

    private WdRecyclerView recyclerView;
    private HomeExpAdapter adapter;
    /**
     * Last requested page number. loadPage advances it before each request, resets it to 1 on
     * refresh and steps it back after a failed load-more.
     */
    private int page = 0;
    private LinearLayout footerLayout;
    /**
     * Read from the arguments in onAttach; a missing id reads as 0. It is sent with every request
     * and is part of the storage key for the saved time.
     */
    private int tagId = 0;
    /**
     * Sent only while non-empty, and set to empty when a refresh response arrives, so only
     * requests sent before that first refresh response carry it.
     */
    private String topicIds;
    /**
     * Kept across view re-creation so that onViewCreated can take the old decoration off the
     * reused list before adding a new one.
     */
    private GridSpacingDecoration itemDecoration;
    private String tabName = "";
    /**
     * When true, every refresh with a non-null response puts a banner header at the top of the
     * list.
     */
    private boolean recommend = false;

    /**
     * Both views are inflated once with the attach context and reused as list headers: the empty
     * view when a refresh returns no items, and the no-network view when a network error leaves
     * the list with no data.
     */
    private View emptyView;
    private View noNetView;
    private TextView mentionText;
    /**
     * End-of-list footer, inflated on the first load-more that reports no next page and reused
     * after that.
     */
    private View footView;
    private ParallaxScrollListener parallaxListener;
    private BuyerTipsHomeBannerView bannerView;
    /**
     * Holds the value last passed to the parallax listener, capped at 150dp, and is reset to 0
     * when scrolling stops at the very top.
     */
    public int scrollOffset;//用来记录当前的滑动距离位置
    /**
     * Loaded from storage on each refresh and reused by the load-more requests that follow, so
     * every page after one refresh sends the same value.
     */
    private long lastLoginTime = 0;

    /**
     * The tag travels in the arguments bundle rather than in fields, so onAttach can read it back
     * even when the system recreates the fragment.
     */
    public static BuyerTipsHomeFragment newInstance(BuyerTipsHomeTagBean tag) {

        BuyerTipsHomeFragment fragment = new BuyerTipsHomeFragment();
        Bundle args = new Bundle();
        args.putInt("fragment_id", tag.id);
        args.putString("fragment_name", tag.name);
        fragment.setArguments(args);
        return fragment;
    }

    public void setTopicIds(String topicIds) {
        this.topicIds = topicIds;
    }

    public void setRecommend(boolean recommend) {
        this.recommend = recommend;
    }

    public void setParallaxScrollListener(ParallaxScrollListener listener) {
        this.parallaxListener = listener;
    }

    private Context mContext;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        Bundle bundle = getArguments();
        tagId = bundle.getInt("fragment_id");
        tabName = bundle.getString("fragment_name");
        mContext = context;
    }

    private View rootView;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The tree is inflated only on the first call. Later calls return the same root, so the
        // list, the mention text and the empty and no-network views survive view re-creation.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.wdb_buyer_tips_home_fragment, container, false);
            recyclerView = rootView.findViewById(R.id.my_recyclerview);
            mentionText = rootView.findViewById(R.id.mention_text);
            emptyView = View.inflate(mContext, R.layout.wdb_buyer_tips_empty_view, null);
            noNetView = View.inflate(mContext, R.layout.wdb_buyer_tips_nonet_view, null);
            View btn = noNetView.findViewById(R.id.reload_btn);
            // The reload button takes the same path as a pull-down refresh.
            btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    refresh();
                }
            });
        }
        return rootView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The adapter and the decoration are rebuilt on every call, while the list view itself
        // comes from the cached root.
        adapter = new HomeExpAdapter();
        StaggeredGridLayoutManager layoutManager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
        // With GAP_HANDLING_NONE the manager does not move items around to close gaps between the
        // two columns.
        layoutManager.setGapStrategy(StaggeredGridLayoutManager.GAP_HANDLING_NONE);
        if (itemDecoration != null) {
            // A recreated view reuses the cached list, which still holds the last view's spacing.
            ((ReportRecycleView) recyclerView.getContentView()).removeItemDecoration(itemDecoration);
        }
        itemDecoration = new GridSpacingDecoration(2);

        recyclerView.setLayoutManager(layoutManager);
        recyclerView.removeDefaultItemDecoration();
        recyclerView.setMode(WdPullToRefreshBase.Mode.BOTH);
        recyclerView.setAdapter(adapter);
        recyclerView.addItemDecoration(itemDecoration);
        ((ReportRecycleView) recyclerView.getContentView()).setOverScrollMode(View.OVER_SCROLL_NEVER);

        recyclerView.openPreLoading();
        // Pulling down reloads page 1 and records a click event. Pulling up, or preloading near
        // the end, appends the next page.
        recyclerView.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onPullDownToRefresh() {
                refresh();
                WDUT.commitClickEvent("experience_refresh");
            }

            @Override
            public void onPullUpToRefresh() {
                loadMore();
            }
        });
        // The list passes a range of visible positions, and each position in it is turned into an
        // exposure event.
        recyclerView.setTriggerRecycleToReportListener(new TriggerRecycleToReport() {
            @Override
            public void triggerReport(int first, int last) {
                reportVisibleItems(first, last);
            }
        });

        recyclerView.setOnScrollChangeListener(new ScrollRecycleListener() {
            @Override
            public void onScrollStateChanged(ViewGroup recyclerView, int newState) {
                // Only a scroll that settles exactly at offset 0 resets the parallax to top with
                // value 0. This also covers cases where onScroll last sent a non-zero value.
                if (newState == RecyclerView.SCROLL_STATE_IDLE && ((RecyclerView) recyclerView).computeVerticalScrollOffset() == 0) {
                    if (parallaxListener != null) {
                        parallaxListener.onParallaxScroll(0, ParallaxScrollListener.ParallaxStatus.top);
                    }
                    scrollOffset = 0;
                }
            }

            @Override
            public void onScroll(ViewGroup recyclerView, int scrollX, int scrollY) {
                // The offset is capped at 150dp. At density 2 the cap is 300px, so a distance of
                // 120 is passed on as 120 and a distance of 800 as 300. The status is top while
                // the list can still scroll down and middle once it cannot.
                int distance = ((RecyclerView) recyclerView).computeVerticalScrollOffset();

                ParallaxScrollListener.ParallaxStatus scrollStatus = ParallaxScrollListener.ParallaxStatus.middle;
                if (recyclerView.canScrollVertically(1)) {
                    scrollStatus = ParallaxScrollListener.ParallaxStatus.top;
                }
                int maxScroll = AppUtil.DensityUtil.dip2px(getContext(), 150);
                int currentScroll = distance < maxScroll ? distance : maxScroll;
                if (parallaxListener != null) {
                    parallaxListener.onParallaxScroll(currentScroll, scrollStatus);
                }
                scrollOffset = currentScroll;
            }
        });
    }

    /**
     * Walks positions firstVisible through lastVisible inclusive and stops at the end of the
     * adapter data. Items of type 1 report an experience, items of type 0 report a goods group,
     * and null items or other types report nothing. One map is shared, and each report clears it
     * before filling it.
     */
    private void reportVisibleItems(int firstVisible, int lastVisible) {

        int pos = firstVisible;
        NullMap<String, String> pair = new NullMap<>();

        while (pos <= lastVisible) {

            if (pos >= adapter.getData().size()) {
                break;
            }

            BuyerTipsHomeExpBean homeExpBean = adapter.getItem(pos);
            if (homeExpBean != null) {
                if (homeExpBean.itemType == 1) {
                    reportExperience(pair, homeExpBean.buyerExperienceLite);
                } else if (homeExpBean.itemType == 0) {
                    reportGoods(pair, homeExpBean.itemDetails);
                }
            }
            pos++;
        }
    }

    /**
     * A null experience reports nothing. authorId is added only when an author is present, spoor
     * only when it is non-empty, and tabName comes from the fragment arguments.
     */
    private void reportExperience(NullMap<String, String> pair, BuyerTipsRecommendBean expBean) {
        if (null == expBean) {
            return;
        }

        pair.clear();

        pair.put("experienceId", expBean.id + "");
        pair.put("itemId", expBean.itemId);
        if (null != expBean.author) {
            pair.put("authorId", expBean.author.userId);
        }

        pair.put("tabName", tabName);
        if (!TextUtils.isEmpty(expBean.spoor)) {
            pair.put("spoor", expBean.spoor);
        }

        TraceUtil.commitExposure(UTUtil.UTConstant.EVENT_ID_ITEM_EXPOSURE, pair, "explist");
    }

    /**
     * Groups with fewer than 3 goods are not reported. For each of the four fields, the values of
     * every goods item are gathered in list order and joined by TraceUtil.joinList into one entry:
     * ids with "_", adsk and spoor with "~".
     */
    private void reportGoods(NullMap<String, String> pair, List<BuyerTipsHomeExpBean.GoodsBean> itemDetails) {
        if (null == itemDetails) {
            return;
        }

        if (itemDetails.size() >= 3) {
            pair.clear();

            List<String> shopIds = new ArrayList<>();
            List<String> itemIds = new ArrayList<>();
            List<String> adsks = new ArrayList<>();
            List<String> spoors = new ArrayList<>();

            for (BuyerTipsHomeExpBean.GoodsBean detail : itemDetails) {
                shopIds.add(String.valueOf(detail.shopId));
                itemIds.add(detail.itemId);
                adsks.add(detail.adsk);
                spoors.add(detail.spoor);
            }

            pair.put("shopId", TraceUtil.joinList(shopIds, "_"));
            pair.put("itemId", TraceUtil.joinList(itemIds, "_"));
            pair.put("adsk", TraceUtil.joinList(adsks, "~"));
            pair.put("spoor", TraceUtil.joinList(spoors, "~"));
            TraceUtil.commitExposure(UTUtil.UTConstant.EVENT_ID_ITEM_EXPOSURE, pair, "explist");
        }
    }

    @Override
    public void refresh() {
        loadPage(1);
    }

    /**
     * Asks for the page after the last requested one.
     */
    private void loadMore() {
        loadPage(2);
    }

    //page刷新类型，1首屏，2加载更多
    public void loadPage(int type) {
        BuyerTipsHomeListRequest request = new BuyerTipsHomeListRequest();
        page = page + 1;
        if (type == 1) {
            page = 1;
        }
        request.page = page;
        request.tagId = tagId;
        if (type == 1) {
            // The saved value is kept per tag; a stored value of 0 or less is replaced with
            // 1000000.
            long lastLogin = FileUtil.loadLong(mContext, "buyerTipHome" + tagId);
            lastLoginTime = lastLogin <= 0 ? 1000000 : lastLogin;
        }

        request.lastLoginTime = lastLoginTime;
        request.pageSize = 30;
        if (!TextUtils.isEmpty(topicIds)) {
            request.topicIds = topicIds;
        }

        // The callback captures type, so handleResponse and the failure path know which kind of
        // load they are finishing.
        ThorManager.getInstance().getService(BuyerTipsApi.class).queryByTagLike(request, new ThorLifecycleCallback<BuyerTipsHomeLikeListResponse>(this) {
            @Override
            public void onSuccessWithLifecycle(ThorStatus status, BuyerTipsHomeLikeListResponse response) {
                handleResponse(status, response);
            }

            public void handleResponse(ThorStatus status, BuyerTipsHomeLikeListResponse response) {
                // Results that arrive once the fragment has no context are dropped.
                if (getContext() == null) {
                    return;
                }
                switch (type) {
                    case 1:
                        // Topic ids apply only up to the first refresh response.
                        if (!TextUtils.isEmpty(topicIds)) {
                            topicIds = "";
                        }
                        // All headers are cleared first, so a refresh never stacks a second
                        // banner, empty view or no-network view.
                        recyclerView.removeAllHeadView();
                        if (response != null) {
                            if (recommend) {
                                // The banner sits in a 166dp-high wrapper with 8dp of bottom
                                // padding, added as the first header.
                                FrameLayout parent = new FrameLayout(getContext());
                                parent.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                                bannerView = new BuyerTipsHomeBannerView(getContext());
                                FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, AppUtil.DensityUtil.dip2px(getContext(), 166));
                                parent.setPadding(0, AppUtil.DensityUtil.dip2px(getContext(), 0.f), 0, AppUtil.DensityUtil.dip2px(getContext(), 8.f));
                                parent.addView(bannerView, layoutParams);
                                recyclerView.addHeaderView(parent);//轮播图
                                bannerView.setData(response.bannerList);
                            }
                        }
                        // Read after the headers are cleared and the banner, if any, is added, so
                        // the decoration knows how many leading positions are headers.
                        itemDecoration.setHeaderCount(recyclerView.getHeaderLayoutCount());
                        if (response != null) {
                            // The server time is saved per tag and becomes the lastLoginTime of
                            // the next refresh.
                            FileUtil.saveLong(mContext, "buyerTipHome" + tagId, response.currentTime);
                        }
                        recyclerView.onRefreshComplete();

                        // A null response, a null list or an empty list all show the empty view as
                        // a header.
                        if (response == null || response.experienceLikeList == null || response.experienceLikeList.size() == 0) {
                            recyclerView.addHeaderView(emptyView);

                        } else {
                            //有新内容时显示提示条幅
                            if (response.recommendNewCount > 0) {
                                // The count is capped in the text: 5 shows as "5", 150 shows as
                                // "99+". It is formatted into the recommend tip or the normal tip,
                                // depending on isRecommend.
                                String newCount = response.recommendNewCount > 99 ? "99+" : response.recommendNewCount + "";
                                String tips = response.isRecommend ? getResources().getString(R.string.wdb_buyer_tips_home_recommend_tip) : getResources().getString(R.string.wdb_buyer_tips_home_normal_tip);
                                mentionText.setText(String.format(tips, newCount));
                                mentionText.setVisibility(View.VISIBLE);
                                // The banner slides in with the in-animation, then a
                                // low-stiffness, low-bounce spring settles its Y translation back
                                // to 0.
                                final Animation animIn = AnimationUtils.loadAnimation(mContext, R.anim.wdb_buyer_tips_mention_in_anim);
                                mentionText.startAnimation(animIn);
                                animIn.setAnimationListener(new Animation.AnimationListener() {
                                    @Override
                                    public void onAnimationStart(Animation animation) {

                                    }

                                    @Override
                                    public void onAnimationEnd(Animation animation) {
                                        SpringAnimation springAnim = new SpringAnimation(mentionText, SpringAnimation.TRANSLATION_Y, 0);
                                        springAnim.getSpring().setStiffness(SpringForce.STIFFNESS_LOW);
                                        springAnim.getSpring().setDampingRatio(
                                                SpringForce.DAMPING_RATIO_LOW_BOUNCY
                                        );
                                        springAnim.start();
                                        springAnim.setStartVelocity(1000);
                                    }

                                    @Override
                                    public void onAnimationRepeat(Animation animation) {

                                    }
                                });
                                // After 2000 ms the out-animation starts and the view is set to
                                // GONE in the same step.
                                mentionText.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        Animation animOut = AnimationUtils.loadAnimation(mContext, R.anim.wdb_buyer_tips_mention_out_anim);
                                        mentionText.startAnimation(animOut);
                                        mentionText.setVisibility(View.GONE);
                                    }
                                }, 2000);
                            }

                            // Posting to the main looper makes the list replacement run after this
                            // callback has returned, rather than inside it.
                            Handler handler = new Handler(Looper.getMainLooper());
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    adapter.setNewData(response.experienceLikeList);
                                }
                            });

                            // A refresh that has items removes the end-of-list footer left by an
                            // earlier load-more, so the new list does not end with it.
                            if (footerLayout != null && footerLayout.getChildCount() > 0) {
                                //把原来添加进去的foot item清除了
                                footerLayout.removeAllViews();
                                footerLayout.requestLayout();
                            }
                        }
                        break;
                    case 2:
                        // With more pages available, auto-loading is re-armed and the page is
                        // appended.
                        if (response != null && response.hasNext) {
                            recyclerView.onAutoLoadingFinish();
                            adapter.addData(response.experienceLikeList);
                        } else {
                            // There are no more pages: the last page's items are still shown, then
                            // auto-loading stops and the end-of-list footer is shown.
                            if (response != null && response.experienceLikeList != null) {
                                adapter.addData(response.experienceLikeList);
                            }
                            recyclerView.pauseAutoLoading();

                            if (footView == null) {
                                footView = View.inflate(mContext, R.layout.wdb_buyer_tips_home_foot_item, null);
                            }

                            // If the adapter has no footer container yet, one is built and written
                            // into the adapter superclass's mFooterLayout field by reflection. If
                            // that field is missing or not accessible, the error is only printed
                            // and footView is placed in the local layout anyway.
                            footerLayout = adapter.getFooterLayout();
                            if (footerLayout == null) {
                                footerLayout = new LinearLayout(mContext);
                                footerLayout.setOrientation(LinearLayout.VERTICAL);
                                footerLayout.setLayoutParams(new RecyclerView.LayoutParams(
                                        ViewGroup.LayoutParams.MATCH_PARENT,
                                        ViewGroup.LayoutParams.WRAP_CONTENT));
                                footerLayout.requestLayout();
                                //通过反射添加View
                                try {
                                    Field field = adapter.getClass().getSuperclass().getDeclaredField("mFooterLayout");
                                    field.setAccessible(true);
                                    field.set(adapter, footerLayout);
                                } catch (NoSuchFieldException e) {
                                    e.printStackTrace();
                                } catch (IllegalAccessException e) {
                                    e.printStackTrace();
                                }
                            }
                            // Clearing first keeps the footer to a single footView, even when
                            // several load-mores end without a next page.
                            footerLayout.removeAllViews();
                            footerLayout.addView(footView);
                        }
                        break;
                }
            }

            @Override
            public void onFailureWithLifecycle(ThorException e) {
                // Both refresh and auto-loading states are reset, because a failure may come from
                // either load type. A failed load-more keeps the headers (the banner) and asks for
                // the same page again next time.
                if (type == 1) {
                    recyclerView.removeAllHeadView();
                } else {
                    // Example: if the request for page 4 fails, page drops back to 3, so the next
                    // load-more asks for page 4 again.
                    page--;
                }
                recyclerView.onRefreshComplete();
                recyclerView.onAutoLoadingFinish();
                //没有数据时才添加无网络页面
                if (e.isNetworkError() && adapter.getData().size() == 0) {
                    recyclerView.addHeaderView(noNetView);
                }
                // Every failure shows the exception's description as a toast, whether or not a
                // header was added.
                ToastUtils.show(mContext, e.getDescription());
            }
        });
    }
}
