/*
 * Shows one buyer tip in detail: a header with the tip above a two-column staggered grid of
 * related tips, a title bar that changes as the list scrolls, and a bottom bar for praising the
 * tip and opening its item. onCreate reads the tip id from the launch parameters, builds the
 * views, sizes the status bar strip and calls loadData, which sends the card request and the
 * related-list request side by side. The card result drives the loading layout, header, title bar,
 * pop-up menu and page tracking, while the list result only fills the adapter. Praise updates
 * local state and the label first, then sends its request; a login round trip through request code
 * 1001 resumes the toggle. The plugin presenter wraps the context, the theme, lifecycle calls and
 * activity starts.
 */
package com.jalnelix.android.wdb.buyertip.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Animatable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import buyertip.adapter.ExperienceListAdapter;
import buyertip.service.BuyerTipsFeedService;
import buyertip.track.ExposureTracker;
import buyertip.util.BuyerTipsCheckUtils;
import buyertip.util.BuyerTipsUtils;
import buyertip.util.PrefsHelper;

import com.fenvolin.nav.Nav;
import com.jalnelix.androd.lib.toast.ToastManager;
import com.jalnelix.android.lib.popmenu.WDBPopMenuHelper;
import com.jalnelix.android.lib.protocol.thor.ThorCallback;
import com.jalnelix.android.lib.protocol.thor.ThorException;
import com.jalnelix.android.lib.protocol.thor.ThorManager;
import com.jalnelix.android.lib.protocol.thor.ThorStatus;
import com.jalnelix.android.lib.ut.WDUT;
import com.jalnelix.android.wdb.business.common.base.DefaultActivity;
import com.jalnelix.android.wdb.business.tool.NumberUtils;
import com.jalnelix.android.wdb.business.tool.ScrollUtils;
import com.jalnelix.android.wdb.business.ui.WDLoadingLayout;
import com.jalnelix.android.wdb.business.ui.origin.CommonDialog;
import com.jalnelix.android.wdb.buyertip.R;
import com.jalnelix.android.wdb.buyertip.bean.base.BuyerTipsRecommendBean;
import com.jalnelix.android.wdb.buyertip.bean.request.BuyerTipsCardRequest;
import com.jalnelix.android.wdb.buyertip.bean.request.BuyerTipsListRequest;
import com.jalnelix.android.wdb.buyertip.bean.request.BuyerTipsPraiseRequest;
import com.jalnelix.android.wdb.buyertip.bean.request.BuyerTipsPrivacyRequest;
import com.jalnelix.android.wdb.buyertip.bean.response.BuyerTipsCardResponse;
import com.jalnelix.android.wdb.buyertip.bean.response.BuyerTipsListResponse;
import com.jalnelix.android.wdb.buyertip.bean.response.BuyerTipsPraiseResponse;
import com.jalnelix.android.wdb.buyertip.bean.response.BuyerTipsPrivacyResponse;
import com.jalnelix.android.wdb.buyertip.bean.response.BuyerTipsResponse;
import com.jalnelix.android.wdb.buyertip.ut.UTUtil;
import com.jalnelix.android.wdb.buyertip.view.BuyerTipsHeadView;
import com.jalnelix.android.wdb.buyertip.view.BuyerTipsItemDecoration;
import com.jalnelix.android.wdb.buyertip.view.BuyerTweetAnimationView;
import com.jalnelix.android.wdb.route.WDBRoute;
import com.jalnelix.android.wdb.share.ShareJump;
import com.jalnelix.android.wdb.share.util.ShareUtil;
import com.jalnelix.android.wdb.share.view.ShareDialog;
import com.jalnelix.lib.pulltorefresh.base.WdPullToRefreshBase;
import com.jalnelix.lib.pulltorefresh.base.listener.TriggerRecycleToReport;
import com.jalnelix.lib.pulltorefresh.recyclerview.ReportRecycleView;
import com.jalnelix.lib.pulltorefresh.recyclerview.WdRecyclerView;
import com.jalnelix.login.WdLogin;
import com.qualator.framework.bundle.PluginPresenter;
import com.qualator.wdimage.imagelib.fetch.FetchImgForAnimateCall;
import com.qualator.wdimage.imagelib.fetch.WdFetcherBuilder;
import com.qualator.wdimage.imagelib.view.WdImageView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class BuyerTipsActivity extends DefaultActivity implements View.OnClickListener {
    /**
     * Created with the field initialisers, so it exists before attachBaseContext asks it for a
     * wrapped context.
     */
    PluginPresenter pluginPresenter = new PluginPresenter(this);

    /**
     * Passed to the header on every bind; set to true only when a 1002 result triggers a reload,
     * and never reset here.
     */
    private boolean needReload = false;
    private long buyerTipId;//详情页ID
    private String adskParam;//广告参数

    private String creatorUserId;//发布者id 埋点
    private String shopId; //商铺id  埋点
    private String itemId; //商品Id 埋点
    /**
     * Written by the card callbacks before trackPageProperties reads it, so the page property
     * always carries the outcome of the latest load.
     */
    private int expStatus;  //加载是否成功 0 失败 1成功 埋点

    private WDLoadingLayout loadingLayout;
    private RelativeLayout titleBar;
    private LinearLayout titleInfo;
    private ImageView backButton;
    private WdImageView titleIcon;
    private TextView titleName;
    private TextView inviteText;
    private ImageView menuButton;
    private FrameLayout menuLayout;
    private BuyerTipsHeadView headView;
    private BuyerTipsItemDecoration itemDecoration;
    private WdRecyclerView recyclerView;
    private ExperienceListAdapter listAdapter;

    private View dividerLine;
    private View statusBarView;

    private View blackBackground;

    private WdImageView praiseIcon;
    private TextView praiseText;
    private BuyerTweetAnimationView tweetAnimationView;
    /**
     * Local mirror of the server praise state; togglePraise flips it before any request answers.
     */
    private boolean praised;
    private int praiseCount;
    /**
     * Running sum of every vertical scroll delta since the activity began; both title listeners
     * read and extend it, and it is not reset on a rebind.
     */
    private float scrollOffset;
    /**
     * Kept so the next bind can remove the listener the last bind added.
     */
    private RecyclerView.OnScrollListener titleScrollListener;
    /**
     * The tip from the latest successful card load; stays null until then, and the click handlers
     * read its item, creator and share info.
     */
    private BuyerTipsResponse experience;
    private View praiseTipView;

    //WDBPopMenuHelper menus
    private ArrayList<WDBPopMenuHelper.WDBMenu> menus = WDBPopMenuHelper.buildMenus(WDBPopMenuHelper.WDBMenu.MenuType.SHARE);
    /**
     * True only when the item's seller id equals the logged-in user id; it shows the invite text
     * and keeps the praise tip hidden.
     */
    private boolean isOwner = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The presenter is told before super.onCreate, so its setup runs ahead of the base
        // activity's.
        pluginPresenter.onCreate();
        super.onCreate(savedInstanceState);
        setContentView(R.layout.wdb_buyer_tips_activity_pager);
        // With no parameter map the id stays 0 and loading still goes ahead with that id.
        if (mParams != null) {
            // A missing or non-digit id ends the screen with a toast before any view is built, so
            // nothing below may run for it.
            if (!NumberUtils.isDigits(mParams.get("id"))) {
                ToastManager.appDefaultToast(this, "参数非法");
                finish();
                return;
            }
            buyerTipId = Long.parseLong(mParams.get("id"));
            // The ad parameter is stored only when non-empty, and loadData then forwards it on the
            // card request alone.
            if (!TextUtils.isEmpty(mParams.get("adsk"))) {
                adskParam = mParams.get("adsk");
            }
        }
        // Views come first: adjustStatusBarHeight and loadData both use the fields that initViews
        // fills.
        initViews();
        adjustStatusBarHeight();
        loadData();
    }

    /**
     * Full screen lets the status bar strip view sit under the system status bar, which is why its
     * height is set by hand.
     */
    protected boolean isFullScreen() {
        return true;
    }

    @Override
    protected void onStop() {
        super.onStop();
        // A praise tip still showing when the screen stops is hidden and the shared "show" flag is
        // cleared, as a tap on it would do.
        if (praiseTipView.getVisibility() == View.VISIBLE) {
            praiseTipView.setVisibility(View.GONE);
            PrefsHelper.putBoolean(BuyerTipsActivity.this, "show", false);
        }
    }

    private void initViews() {
        titleBar = findViewById(R.id.titlebar);
        titleInfo = findViewById(R.id.title_info);
        backButton = findViewById(R.id.img_back);
        titleIcon = findViewById(R.id.title_icon);
        titleName = findViewById(R.id.title_name);
        inviteText = findViewById(R.id.invate_text);
        menuButton = findViewById(R.id.btn_menu);
        menuLayout = findViewById(R.id.layout_btn_menu);
        praiseIcon = findViewById(R.id.praise_icon);
        praiseText = findViewById(R.id.praise_text);
        loadingLayout = findViewById(R.id.loading_layout);
        statusBarView = findViewById(R.id.status);
        dividerLine = findViewById(R.id.line);
        blackBackground = findViewById(R.id.black_bg);
        tweetAnimationView = findViewById(R.id.tweet_animation_view);
        praiseTipView = findViewById(R.id.tips_detail_praise_tip);
        // Tapping the tip hides it and stores false under "show", which the delayed check in
        // bindExperience needs true before it shows the tip again.
        praiseTipView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                praiseTipView.setVisibility(View.GONE);
                PrefsHelper.putBoolean(BuyerTipsActivity.this, "show", false);
            }
        });

        backButton.setOnClickListener(this);
        titleIcon.setOnClickListener(this);
        menuLayout.setOnClickListener(this);
        inviteText.setOnClickListener(this);
        findViewById(R.id.praise_area).setOnClickListener(this);
        findViewById(R.id.shop_area).setOnClickListener(this);

        // The header is made once and kept; refreshHeadView re-adds this same instance on each
        // bind.
        if (headView == null) {
            headView = new BuyerTipsHeadView(this);
        }
        listAdapter = new ExperienceListAdapter();
        recyclerView = findViewById(R.id.tips_recyclerview);
        // Two columns, with decoration spacing for the same span count so the gutters match the
        // grid.
        StaggeredGridLayoutManager layoutManager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
        itemDecoration = new BuyerTipsItemDecoration(2);
        itemDecoration.setSpacing(1);
        recyclerView.setLayoutManager(layoutManager);
        // The default decoration is removed before the custom one is added, so only one spacing
        // applies.
        recyclerView.removeDefaultItemDecoration();
        recyclerView.addItemDecoration(itemDecoration);
        // Pull-to-refresh is off; loadData runs only from onCreate, the retry button and a 1002
        // result.
        recyclerView.setMode(WdPullToRefreshBase.Mode.DISABLED);
        recyclerView.addHeaderView(headView);
        recyclerView.setAdapter(listAdapter);

        // The list view reports which adapter positions came into view, and each reported range
        // goes to reportExposure.
        recyclerView.setTriggerRecycleToReportListener(new TriggerRecycleToReport() {
            @Override
            public void triggerReport(int start, int end) {
                reportExposure(start, end);
            }
        });
    }

    /**
     * For positions start to end, clipped to the data size, sends one exposure event per non-null
     * recommended tip with its id, item id, trace string and the current tip id. One map is reused
     * and overwritten each round; for example a range of 2 to 5 over 4 items sends events for
     * items 2 and 3 only.
     */
    private void reportExposure(int start, int end) {
        HashMap<String, String> args = new HashMap<String, String>();
        for (int index = start; index <= end && index < listAdapter.getData().size(); index++) {
            BuyerTipsRecommendBean experienceRecommend = (BuyerTipsRecommendBean) listAdapter.getItem(index);
            if (experienceRecommend != null) {
                args.put("experienceId", "" + experienceRecommend.id);
                args.put("itemId", experienceRecommend.itemId);
                args.put("spoor", experienceRecommend.spoor);
                args.put("currExperienceId", "" + buyerTipId);
                ExposureTracker.report(UTUtil.UTConstant.EVENT_ID_ITEM_EXPOSURE, args, WDUT.getCurPage());
            }
        }
    }

    private void loadData() {
        // The loading state covers the page until the card answer; the list request does not
        // change it.
        loadingLayout.showLoading();

        BuyerTipsCardRequest cardRequest = new BuyerTipsCardRequest();
        cardRequest.currentId = buyerTipId;
        cardRequest.includeTotal = true;
        cardRequest.page = 1;
        // The card request asks for page 1 with five entries and includes the total count.
        cardRequest.pageSize = 5;
        if (!TextUtils.isEmpty(adskParam)) {
            cardRequest.adsk = adskParam;
        }

        BuyerTipsFeedService cardService = ThorManager.getInstance().getService(BuyerTipsFeedService.class);
        cardService.getBuyerTipsCard(cardRequest, new ThorCallback<BuyerTipsCardResponse>() {
            @Override
            public void onSuccess(@NonNull ThorStatus thorStatus, @Nullable Object o) {
                onResult(thorStatus, (BuyerTipsCardResponse) o);
            }

            public void onResult(@NonNull ThorStatus thorStatus, @Nullable BuyerTipsCardResponse data) {
                // A null card body counts as empty: the empty view is shown and no tracking is
                // posted on this path.
                if (data == null) {
                    loadingLayout.showEmpty();
                    expStatus = 0;
                } else {
                    // Binding runs before the normal state is shown, so the header and title bar
                    // are ready when the layout appears.
                    bindExperience(data);

                    loadingLayout.showNormal();
                    expStatus = 1;
                    // Tracking runs after bindExperience, so it carries the creator, shop and item
                    // ids just read from the tip.
                    trackPageProperties();
                }
            }

            @Override
            public void onFailure(@NonNull ThorException e) {
                // Tracking is posted with status 0; the ids hold whatever an earlier bind set, or
                // null when nothing was bound.
                expStatus = 0;
                trackPageProperties();
                // With no tip the title bar is drawn solid: white bar and black status strip, with
                // no scroll fade.
                titleBar.setBackgroundColor(Color.WHITE);
                statusBarView.setBackgroundColor(Color.BLACK);
                // Code 1403 gets the message that the creator made the tip visible only to
                // themselves, 1404 that it does not exist; both use the custom layout with a home
                // button, and any other code gets the retry view.
                if (e.getCode() == 1403) {
                    showCustomError(e, "此内容已被发布者设置为仅自己可见");
                } else if (e.getCode() == 1404) {
                    showCustomError(e, "该心得不存在");
                } else {
                    showError(e, "");
                }
                // On failure the menu is hidden, the title shows a fixed caption, and the creator
                // avatar is hidden.
                menuLayout.setVisibility(View.GONE);
                titleInfo.setVisibility(View.VISIBLE);
                titleName.setText("买家心得");
                titleIcon.setVisibility(View.GONE);
            }
        });

        BuyerTipsListRequest buyerTipsListRequest = new BuyerTipsListRequest();
        buyerTipsListRequest.id = buyerTipId;
        BuyerTipsFeedService listService = ThorManager.getInstance().getService(BuyerTipsFeedService.class);
        listService.getBuyerTipsList(buyerTipsListRequest, new ThorCallback<BuyerTipsListResponse>() {
            @Override
            public void onSuccess(@NonNull ThorStatus thorStatus, @Nullable Object o) {
                onResult(thorStatus, (BuyerTipsListResponse) o);
            }

            public void onResult(@NonNull ThorStatus thorStatus, @Nullable BuyerTipsListResponse data) {
                // A null response counts as an empty list, as the card callback treats it.
                listAdapter.setNewData(data == null ? null : data.experienceList);
                // The related-tips section in the header is shown only when the list has at least
                // one entry, e.g. hidden for null data or an empty list.
                boolean visible = data != null && data.experienceList != null && data.experienceList.size() > 0;
                headView.setAboutVisible(visible);
            }

            // A list failure changes nothing; the adapter keeps what it held and the card result
            // alone decides the page state.
            @Override
            public void onFailure(@NonNull ThorException e) {
            }
        });
    }

    /**
     * With an empty toast argument, shows the error description with a retry that runs loadData
     * again; otherwise it shows the description, or else the message, with no retry text and the
     * privacy icon. The only call here passes an empty string, so only the retry branch runs from
     * this class.
     */
    private void showError(ThorException e, final String toast) {
        if (TextUtils.isEmpty(toast)) {
            loadingLayout.showError(e.getDescription());
            loadingLayout.setOnRetryListener(new WDLoadingLayout.OnRetryListener() {
                @Override
                public void onRetry(Object o) {
                    loadData();
                }
            });
        } else if (!TextUtils.isEmpty(e.getDescription())) {
            loadingLayout.updateLoadingState(WDLoadingLayout.LoadingState.error().setRetryContent("").setErrorContent(e.getDescription()).setErrorIconId(R.drawable.wdb_buyer_tips_privacy_icon));
        } else if (!TextUtils.isEmpty(e.getMessage())) {
            loadingLayout.updateLoadingState(WDLoadingLayout.LoadingState.error().setRetryContent("").setErrorContent(e.getMessage()).setErrorIconId(R.drawable.wdb_buyer_tips_privacy_icon));
        }
    }

    /**
     * Builds a custom error view whose button opens the tips home and tracks the tap; the server
     * description wins over the given fallback text when it is non-empty.
     */
    private void showCustomError(ThorException e, String toast) {
        // Inflated with no parent, so the layout's root parameters are left for the loading layout
        // to set when it takes the view.
        View contentView = LayoutInflater.from(this).inflate(R.layout.wdb_buyer_tips_detail_error_layout, null);
        TextView textView = contentView.findViewById(R.id.tips_error_text);
        contentView.findViewById(R.id.tips_error_goto_home).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Nav.from(v.getContext()).toUri("weidianbuyer://wdb/buyer_tips_home");
                WDUT.trackClickEvent("blank_explist");
            }
        });
        if (!TextUtils.isEmpty(e.getDescription())) {
            textView.setText(e.getDescription());
        } else {
            textView.setText(toast);
        }
        loadingLayout.updateLoadingState(WDLoadingLayout.LoadingState.custom(contentView));
    }

    /**
     * Copies the loaded tip into the fields the rest of the screen reads, then sets header, title
     * bar, owner state, praise state, menu and the delayed praise tip from it.
     */
    private void bindExperience(BuyerTipsCardResponse response) {
        experience = response.currentExperience;
        // Creator and item info may be absent, so the tracking ids keep earlier values in that
        // case; the seller id is read without a check.
        if (experience.creator != null) {
            creatorUserId = experience.creator.userId;
        }
        shopId = experience.sellerId;
        if (experience.buyerExperienceItemInfo != null) {
            itemId = experience.buyerExperienceItemInfo.itemId;
        }

        refreshHeadView(response);

        // A tip with pictures gets the transparent title over the header image; one without gets a
        // solid white bar.
        boolean visible = experience.pics != null && experience.pics.size() > 0;
        setupScrollListener(visible);

        // Owner means the item's seller id is non-empty and equals the logged-in user id; any
        // missing piece counts as not owner and hides the invite text.
        if (experience.buyerExperienceItemInfo == null
                || TextUtils.isEmpty(experience.buyerExperienceItemInfo.sellerId)
                || !experience.buyerExperienceItemInfo.sellerId.equals(WdLogin.getInstance().getUserId())) {
            inviteText.setVisibility(View.GONE);
            isOwner = false;
        } else {
            inviteText.setVisibility(View.VISIBLE);
            isOwner = true;
        }

        // Red label for praised, grey for not, the same pair of colours togglePraise uses.
        praised = experience.praised;
        if (praised) {
            praiseIcon.setSelected(true);
            praiseText.setTextColor(Color.parseColor("#FE5A4C"));
        } else {
            praiseIcon.setSelected(false);
            praiseText.setTextColor(Color.parseColor("#989CA8"));
        }

        if (experience.creator != null) {
            titleName.setText(experience.creator.nickName);
            titleName.setVisibility(View.VISIBLE);
            titleIcon.load(experience.creator.headUrl);
            titleIcon.setVisibility(View.VISIBLE);
        }

        praiseCount = experience.praiseCount;
        // The label is the praise character followed by the formatted count, rebuilt the same way
        // on each toggle.
        praiseText.setText("赞" + BuyerTipsUtils.formatCount(praiseCount));

        // The privacy entry is added only for the creator, and only while the tip is not already
        // private. The menu is rebuilt first, so a reload does not add the entry twice.
        menus = WDBPopMenuHelper.buildMenus(WDBPopMenuHelper.WDBMenu.MenuType.SHARE);
        // The privacy entry is appended only when the logged-in user is the creator and the tip is
        // not yet private.
        if (experience.creator != null && experience.creator.userId != null
                && experience.creator.userId.equals(WdLogin.getInstance().getUserId())
                && !experience.privacy) {
            WDBPopMenuHelper.WDBMenu privacyMenu = new WDBPopMenuHelper.WDBMenu(R.drawable.wdb_buyer_tips_private_icon, "仅自己可见");
            menus.add(privacyMenu);
        }

        // The praise tip is considered only for a viewer who is not the item's seller, has not
        // praised, and is not the creator.
        if (!isOwner && !response.currentExperience.praised && (response.currentExperience.creator == null
                || !response.currentExperience.creator.userId.equals(WdLogin.getInstance().getUserId()))) {
            // Deferred 100 ms on the main thread; then it shows only while the stored count is
            // below 3 and the "show" flag is true, e.g. a count of 2 shows the tip and stores 3,
            // so no later bind shows it again.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    int times = PrefsHelper.getInt(BuyerTipsActivity.this, "show_times");
                    boolean shouldShow = PrefsHelper.getBoolean(BuyerTipsActivity.this, "show");
                    if (times < 3 && shouldShow) {
                        praiseTipView.setVisibility(View.VISIBLE);
                        times++;
                        PrefsHelper.putInt(BuyerTipsActivity.this, "show_times", times);
                        // The tip hides itself after 8 seconds unless a tap, a praise click or
                        // onStop hides it first.
                        praiseTipView.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                praiseTipView.setVisibility(View.GONE);
                            }
                        }, 8000);
                        // The flag is cleared as soon as the tip shows, so another bind in this
                        // session does not show it again unless something sets the flag back to
                        // true.
                        PrefsHelper.putBoolean(BuyerTipsActivity.this, "show", false);
                    }
                }
            }, 100);
        }
    }

    /**
     * All headers are removed before the single header is bound and re-added, so a reload never
     * leaves two copies in the list.
     */
    private void refreshHeadView(BuyerTipsCardResponse response) {
        recyclerView.removeAllHeadView();
        headView.bindData(response, needReload);
        recyclerView.addHeaderView(headView);
    }

    /**
     * From API 21 the placeholder strip takes the real status bar height so the title bar sits
     * below it; earlier versions keep the layout's height.
     */
    private void adjustStatusBarHeight() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            ViewGroup.LayoutParams layoutParams = statusBarView.getLayoutParams();
            layoutParams.height = BuyerTipsUtils.getStatusBarHeight(this);
            statusBarView.setLayoutParams(layoutParams);
        }
    }

    /**
     * 更多按钮点击
     */
    public void moreFunctionClick(View view) {
        // Shows the menu built in bindExperience; the share type opens the share dialog, and the
        // privacy entry is matched by its title, so that title must stay equal to the one set when
        // the entry is added.
        WDBPopMenuHelper.showExtraPopMenu(getApplicationContext(), view, menus
                , new WDBPopMenuHelper.OnWDBMenuClickListener() {
                    @Override
                    public void onMenuClick(WDBPopMenuHelper.WDBMenu menu) {
                        if (menu.mMenuType == WDBPopMenuHelper.WDBMenu.MenuType.SHARE) {
                            WDUT.trackClickEvent("package_share");

                            showShareDialog();
                        } else if ("仅自己可见".equals(menu.title)) {
                            // The privacy change is confirmed in a dialog first; its text says the
                            // setting cannot be undone, and only the confirm button sends the
                            // request.
                            CommonDialog.newInstance()
                                    .isShowTitle(false)
                                    .setBodyText("确认设置此心得内容仅自己可见吗？(设置后不可再次更改）")
                                    .setCommonButtonText("确定")
                                    .setLeftButtonText("取消")
                                    .setCommonListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {
                                            WDUT.trackClickEvent("package_set");
                                            setExperiencePrivate();
                                        }
                                    }).showDialog(BuyerTipsActivity.this);
                        }
                    }
                }, 150.0f);
    }

    /**
     * Sharing needs the loaded tip and its share info; before a load succeeds a chosen target does
     * nothing.
     */
    private void showShareDialog() {
        BuyerTipsUtils.showShareDialog(this, new ShareDialog.OnShareListener() {
            @SuppressLint("RestrictedApi")
            @Override
            public void onShare(int shareType) {
                if (experience != null && experience.shareInfo != null) {
                    ShareJump.share(BuyerTipsUtils.getAppContext(), experience.shareInfo.title, experience.shareInfo.desc,
                            experience.shareInfo.img,
                            experience.shareInfo.url, shareType);
                    // Share type 6 also copies the tip URL with a toast helper, in addition to the
                    // shared content.
                    if (shareType == 6) {
                        ShareUtil.shareToCopyUrl(BuyerTipsActivity.this, experience.shareInfo.url);
                    }
                }
            }
        }, true, false, false);
    }

    /*
    * 仅自己可见
     */
    private void setExperiencePrivate() {
        // Sends the privacy request for the current id; the success result flags the tip private
        // and rebuilds the menu without the privacy entry.
        BuyerTipsPrivacyRequest privacyRequest = new BuyerTipsPrivacyRequest();

        privacyRequest.id = buyerTipId;
        BuyerTipsFeedService service = ThorManager.getInstance().getService(BuyerTipsFeedService.class);
        service.setBuyerTipsPrivacy(privacyRequest, new ThorCallback<BuyerTipsPrivacyResponse>() {
            @Override
            public void onSuccess(@NonNull ThorStatus thorStatus, @Nullable Object o) {
                onResult(thorStatus, (BuyerTipsPrivacyResponse) o);
            }

            public void onResult(@NonNull ThorStatus thorStatus, @Nullable BuyerTipsPrivacyResponse data) {
                // The local flag matters because bindExperience adds the entry only while privacy
                // is false.
                experience.privacy = true;
                // The old list is emptied and then replaced by a fresh share-only list from the
                // helper.
                menus.clear();
                menus = WDBPopMenuHelper.buildMenus(WDBPopMenuHelper.WDBMenu.MenuType.SHARE);
            }

            @Override
            public void onFailure(@NonNull ThorException e) {

            }
        });
    }

    /**
     * When the user is already logged in the toggle runs at once; otherwise the check is given
     * request code 1001, and onActivityResult toggles when that result comes back OK.
     */
    private void onPraiseClick() {
        if (BuyerTipsCheckUtils.checkLogin(this, 1001)) {
            togglePraise();
        }
    }

    /**
     * Flips praise state, count, icon and colour locally, then sends the matching request; for
     * example 12 unpraised becomes 13 praised, sends a praise, plays the animation and relabels.
     */
    private void togglePraise() {
        if (praised) {
            praised = false;
            praiseCount--;
            praiseIcon.setSelected(false);
            praiseText.setTextColor(Color.parseColor("#989CA8"));
            cancelPraise();
        } else {
            praised = true;
            praiseCount++;
            praiseIcon.setSelected(true);
            praiseText.setTextColor(Color.parseColor("#FE5A4C"));
            sendPraise();
            loadPraiseAnimation();
        }
        praiseText.setText("赞" + BuyerTipsUtils.formatCount(praiseCount));
    }

    /**
     * Sends the praise for the current id; both callbacks leave the already-updated state and
     * label as they are.
     */
    private void sendPraise() {
        final BuyerTipsPraiseRequest request = new BuyerTipsPraiseRequest();
        request.id = buyerTipId;
        BuyerTipsFeedService service = ThorManager.getInstance().getService(BuyerTipsFeedService.class);
        service.praiseBuyerTip(request, new ThorCallback<BuyerTipsPraiseResponse>() {
            @Override
            public void onSuccess(@NonNull ThorStatus thorStatus, @Nullable Object o) {
                onResult(thorStatus, (BuyerTipsPraiseResponse) o);
            }

            public void onResult(@NonNull ThorStatus thorStatus, @Nullable BuyerTipsPraiseResponse data) {

            }

            @Override
            public void onFailure(@NonNull ThorException e) {


            }
        });
    }

    /**
     * Sends the unpraise for the current id; both callbacks leave the local state as togglePraise
     * set it.
     */
    private void cancelPraise() {
        final BuyerTipsPraiseRequest request = new BuyerTipsPraiseRequest();
        request.id = buyerTipId;
        BuyerTipsFeedService service = ThorManager.getInstance().getService(BuyerTipsFeedService.class);
        service.cancelPraiseBuyerTip(request, new ThorCallback<BuyerTipsPraiseResponse>() {
            @Override
            public void onSuccess(@NonNull ThorStatus thorStatus, @Nullable Object o) {
                onResult(thorStatus, (BuyerTipsPraiseResponse) o);
            }

            public void onResult(@NonNull ThorStatus thorStatus, @Nullable BuyerTipsPraiseResponse data) {

            }

            @Override
            public void onFailure(@NonNull ThorException e) {

            }
        });
    }

    /**
     * Adds one title listener chosen by whether the tip has pictures; the new listener is kept in
     * titleScrollListener so the next bind can remove it.
     */
    private void setupScrollListener(boolean visible) {
        // A reload binds again: the listener of the last bind goes, so each scroll is counted once.
        if (titleScrollListener != null) {
            ((ReportRecycleView) recyclerView.getContentView()).removeOnScrollListener(titleScrollListener);
        }
        if (visible) {
            // Starts fully transparent over the header image; updateTitleAlpha then drives colours
            // from the scroll.
            dividerLine.setBackgroundColor(Color.TRANSPARENT);
            titleBar.setBackgroundColor(Color.TRANSPARENT);
            backButton.setImageResource(R.drawable.wdb_buyer_tips_black_back);
            menuButton.setImageResource(R.drawable.wdb_buyer_tips_black_more);
            statusBarView.setBackgroundColor(Color.TRANSPARENT);
            ((ReportRecycleView) recyclerView.getContentView()).addOnScrollListener(titleScrollListener = new RecyclerView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                    super.onScrollStateChanged(recyclerView, newState);
                }

                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);
                    scrollOffset += dy;
                    // The fade ends where the header image bottom meets the title bar: image
                    // height minus the status strip minus 50 dp. For an image of 900 px, a strip
                    // of 60 px and 50 dp as 150 px, the target is 690 px.
                    int targetScrollOffset = (headView.getImageHeight() - statusBarView.getHeight() - BuyerTipsUtils.DensityUtils.dp2px(BuyerTipsActivity.this, 50));
                    // The creator's name and avatar appear 76 dp past the target; with 3 px per
                    // dp, after 690 + 228 = 918 px of scroll.
                    if (scrollOffset > targetScrollOffset + BuyerTipsUtils.DensityUtils.dp2px(BuyerTipsActivity.this, 76)) {
                        titleInfo.setVisibility(View.VISIBLE);
                    } else {
                        titleInfo.setVisibility(View.GONE);
                    }
                    // Scroll progress relative to the target; for 345 of 690 px the ratio is 0.5,
                    // the point where the theme switches to 1.
                    float alpha = (float) scrollOffset / (targetScrollOffset * 1.0f);
                    updateTitleAlpha(alpha, alpha < 0.5 ? 0 : 1);
                }
            });
        } else {
            // Without pictures the bar stays white with a divider from the start, and only the
            // creator info toggles.
            titleBar.setBackgroundColor(Color.WHITE);
            backButton.setImageResource(R.drawable.wdb_buyer_tips_black_back);
            menuButton.setImageResource(R.drawable.wdb_buyer_tips_black_more);
            statusBarView.setBackgroundColor(getTitleBackgroundColor());
            dividerLine.setBackgroundColor(Color.parseColor("#EAEBED"));
            ((ReportRecycleView) recyclerView.getContentView()).addOnScrollListener(titleScrollListener = new RecyclerView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                    super.onScrollStateChanged(recyclerView, newState);
                }

                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);
                    scrollOffset += dy;
                    int targetScrollOffset = (headView.getImageHeight() - statusBarView.getHeight() - BuyerTipsUtils.DensityUtils.dp2px(BuyerTipsActivity.this, 50));
                    // Here the creator info appears 150 dp past the same target, since there is no
                    // image fade to follow.
                    if (scrollOffset > targetScrollOffset + BuyerTipsUtils.DensityUtils.dp2px(BuyerTipsActivity.this, 150)) {
                        titleInfo.setVisibility(View.VISIBLE);
                    } else {
                        titleInfo.setVisibility(View.GONE);
                    }
                }
            });
        }
    }

    /**
     * Theme 0 covers progress below 0.5 and fades the dark backdrop and white icons out, e.g. 0.25
     * gives 1 - 0.5 = 0.5; theme 1 fades black icons and the white bar in, e.g. 0.75 gives (0.75 -
     * 0.5) × 2 = 0.5.
     */
    private void updateTitleAlpha(float alpha, int theme) {
        if (theme == 0) {
            float black = 1.0f - alpha * 2;
            blackBackground.setAlpha(black);
            backButton.setAlpha(black);
            backButton.setImageResource(R.drawable.wdb_buyer_tips_white_back);
            menuButton.setAlpha(black);
            menuButton.setImageResource(R.drawable.wdb_buyer_tips_white_more);
            statusBarView.setBackgroundColor(Color.TRANSPARENT);
            titleBar.setBackgroundColor(Color.TRANSPARENT);
            dividerLine.setBackgroundColor(Color.TRANSPARENT);
        } else {
            float white = (alpha - 0.5f) * 2;
            backButton.setAlpha(white);
            backButton.setImageResource(R.drawable.wdb_buyer_tips_black_back);
            menuButton.setAlpha(white);
            menuButton.setImageResource(R.drawable.wdb_buyer_tips_black_more);
            // The same scaled progress sets the alpha of the status strip, bar and divider
            // colours, so all three reach full colour together at progress 1.
            statusBarView.setBackgroundColor(ScrollUtils.getColorWithAlpha((alpha - 0.5f) * 2, getTitleBackgroundColor()));
            titleBar.setBackgroundColor(ScrollUtils.getColorWithAlpha((alpha - 0.5f) * 2, Color.parseColor("#FFFFFF")));
            dividerLine.setBackgroundColor(ScrollUtils.getColorWithAlpha((alpha - 0.5f) * 2, Color.parseColor("#EAEBED")));
        }
    }

    /**
     * Below API 23 the status strip and failure-free white title use black behind the status bar;
     * from API 23 they use white.
     */
    private int getTitleBackgroundColor() {
        return Build.VERSION.SDK_INT < 23 ? Color.BLACK : Color.WHITE;
    }

    /**
     * Plays a one-loop animated image inside the praise icon; when it stops the icon is cleared
     * and the burst view plays its own animation.
     */
    private void loadPraiseAnimation() {
        WdFetcherBuilder builder = WdFetcherBuilder.newBuilderWithString("https://cdn.example/hz_img_573d000001653c66ad450a02853e_90_90_unadjust.gif").setAnimationLoopCount(1).setFetchBehavior(new FetchImgForAnimateCall(new FetchImgForAnimateCall.BaseAnimationCall() {
            @Override
            public void onAnimationStop(Animatable animatable) {
                super.onAnimationStop(animatable);
                praiseIcon.clear();
                tweetAnimationView.playAnimation();
            }
        }));
        praiseIcon.load(builder);
    }

    /**
     * Sends the current tip id, creator, item, shop and load status as page properties and posts
     * them at once; any id not yet read is sent as null.
     */
    private void trackPageProperties() {
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("experienceId", "" + buyerTipId);
        map.put("userId", creatorUserId);
        map.put("itemId", itemId);
        map.put("shopId", shopId);
        map.put("expStatus", String.valueOf(expStatus));
        WDUT.appendPageProperty(this, map);
        WDUT.postSyncPageProperty(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.praise_area) {
            WDUT.trackClickEvent("bottom_zan");
            // A praise click also dismisses a visible praise tip and clears the shared flag before
            // the praise runs.
            if (praiseTipView.getVisibility() == View.VISIBLE) {
                PrefsHelper.putBoolean(BuyerTipsActivity.this, "show", false);
                praiseTipView.setVisibility(View.GONE);
            }
            onPraiseClick();
        } else if (v.getId() == R.id.shop_area) {
            // The item link opens only for an item the check accepts, passing its id as the
            // product id and tracking the tap; otherwise a short toast says the item was deleted.
            if (BuyerTipsCheckUtils.isItemValid(experience.buyerExperienceItemInfo)) {
                Map<String, String> data = new HashMap<String, String>();
                data.put("product_id", experience.buyerExperienceItemInfo.itemId);
                WDBRoute.goodsDetail(this, data);
                HashMap<String, String> map = new HashMap<String, String>();
                map.put("itemId", experience.buyerExperienceItemInfo.itemId);
                WDUT.trackClickEvent("bottom_item", map);
            } else {
                Toast.makeText(this, "商品已被删除", Toast.LENGTH_SHORT).show();
            }
        } else if (v.getId() == R.id.img_back) {
            finish();
        } else if (v.getId() == R.id.layout_btn_menu) {
            moreFunctionClick(v);
        } else if (v.getId() == R.id.title_icon) {
            // The avatar opens the creator profile with their user id and a fixed source type only
            // when a creator is present.
            if (experience.creator != null) {
                String uri = "weidianbuyer://wdb/person_profile?userId=" + experience.creator.userId + "&sourceType=3";
                Nav.from(v.getContext()).toUri(uri);
            }
        } else if (v.getId() == R.id.invate_text) {
            // The invite text, shown only to the owner, opens the post screen with the current tip
            // id.
            String uri = "weidianbuyer://wdb/dynamic_buyer_tip_post?buyerTipId=" + buyerTipId;
            Nav.from(v.getContext()).toUri(uri);
            WDUT.trackClickEvent("share_feed");
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Code 1001 is the one onPraiseClick gives to the login check, so an OK result finishes
        // the praise the user asked for.
        if (requestCode == 1001 && resultCode == Activity.RESULT_OK) {
            togglePraise();
        }
        // An OK result for 1002 reloads both requests and tells the header it is a reload.
        if (requestCode == 1002 && resultCode == Activity.RESULT_OK) {
            needReload = true;
            loadData();
        }

    }

    @Override
    protected void onDestroy() {
        // The header's polling is stopped before the base teardown so it does not outlive the
        // activity.
        if (headView != null) {
            headView.stopTipsPolling();
        }
        super.onDestroy();
        pluginPresenter.onDestroy();
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // The base context is wrapped by the plugin presenter before the activity sees it, so
        // resources resolve through the wrapped context.
        super.attachBaseContext(pluginPresenter.createContext(newBase));
    }

    @Override
    protected void onPause() {
        super.onPause();
        pluginPresenter.onPause();
    }

    @Override
    public void setTheme(int resId) {
        // A zero plugin theme means no mapping, so the requested theme is kept.
        int pluginTheme = pluginPresenter.getTheme(resId);
        super.setTheme(
                pluginTheme == 0 ? resId : pluginTheme
        );
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode) {
        // The presenter sees each intent before the base start, in both overloads.
        pluginPresenter.startActivityForResult(intent);
        super.startActivityForResult(intent, requestCode);
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode, Bundle options) {
        pluginPresenter.startActivityForResult(intent);
        super.startActivityForResult(intent, requestCode, options);
    }

}
