/*
 * Shows the detail page of one buyer tip, whose numeric id comes from the route parameter "id"
 * read in initLayout. loadTipsDetail fetches the head card and puts it in the adapter as the only
 * item. It then calls loadFeedCards(false), which appends a horizontal card (when recommendations
 * exist) and a follow card, and hands the rest of the list to loadByType(5) in the base class.
 * Later pages go through requestFeed(true). The praise bar's state lives in praised, praiseCount
 * and headData, and changes on a tap (togglePraise), on a login result or on a "user_like"
 * message. A 1403 or 1404 load failure leads either to an error page or to a countdown that opens
 * the item's goods page.
 */
package com.jalnelix.android.wdb.buyertip.activity.feed;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Animatable;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.widget.PopupWindowCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.fenvolin.nav.Nav;
import com.fenvolin.qualator.buyer.appconfig.ConfigAgent;
import com.jalnelix.androd.lib.toast.ToastAssistant;
import com.jalnelix.androd.lib.toast.ToastConfig;
import com.jalnelix.androd.lib.toast.ToastManager;
import com.jalnelix.android.lib.popmenu.DestinyUtil;
import com.jalnelix.android.lib.protocol.thor.ThorCallback;
import com.jalnelix.android.lib.protocol.thor.ThorException;
import com.jalnelix.android.lib.protocol.thor.ThorLifecycleCallback;
import com.jalnelix.android.lib.protocol.thor.ThorManager;
import com.jalnelix.android.lib.protocol.thor.ThorStatus;
import com.jalnelix.android.lib.ut.WDUT;
import com.jalnelix.android.lib.sybeza.SybeZa;
import com.jalnelix.android.messager.WDMessager;
import com.jalnelix.android.messager.core.WDMessage;
import com.jalnelix.android.messager_annotation.WDSubscribe;
import com.jalnelix.android.wdb.business.tool.AppUtil;
import com.jalnelix.android.wdb.business.tool.NullMap;
import com.jalnelix.android.wdb.business.tool.NumberUtils;
import com.jalnelix.android.wdb.business.tool.WDBStatusBarUtils;
import com.jalnelix.android.wdb.business.ui.WDLoadingLayout;
import com.jalnelix.android.wdb.business.ui.origin.CommonDialog;
import com.jalnelix.android.wdb.buyertip.R;
import com.jalnelix.android.wdb.buyertip.bean.EventUserLike;
import com.jalnelix.android.wdb.buyertip.bean.base.ExpTagBean;
import com.jalnelix.android.wdb.buyertip.bean.request.BuyerTipsFeedCardRequest;
import com.jalnelix.android.wdb.buyertip.bean.request.BuyerTipsPraiseRequest;
import com.jalnelix.android.wdb.buyertip.bean.request.BuyerTipsPrivacyRequest;
import com.jalnelix.android.wdb.buyertip.bean.request.BuyerTipsRequest;
import com.jalnelix.android.wdb.buyertip.bean.response.BuyerTipsMPFeedResponse;
import com.jalnelix.android.wdb.buyertip.bean.response.BuyerTipsPraiseResponse;
import com.jalnelix.android.wdb.buyertip.bean.response.BuyerTipsPrivacyResponse;
import com.jalnelix.android.wdb.buyertip.bean.response.DrawCurrentActivityResponse;
import com.jalnelix.android.wdb.buyertip.bean.viewmodel.ItemFeedCardType;
import com.jalnelix.android.wdb.buyertip.bean.viewmodel.itemfeed.ItemFeedCardHalfSpan;
import com.jalnelix.android.wdb.buyertip.bean.viewmodel.itemfeed.TipsDetailFollow;
import com.jalnelix.android.wdb.buyertip.bean.viewmodel.itemfeed.TipsDetailHead;
import com.jalnelix.android.wdb.buyertip.bean.viewmodel.itemfeed.TipsDetailHorizontal;
import com.jalnelix.android.wdb.buyertip.view.BuyerTweetAnimationView;
import com.jalnelix.android.wdb.buyertip.view.TipsAlertDialog;
import com.jalnelix.android.wdb.route.WDBRoute;
import com.jalnelix.lib.pulltorefresh.recyclerview.ReportRecycleView;
import com.vidan.android.navtomain.ActivityStore;
import com.qualator.wdimage.imagelib.fetch.FetchImgForAnimateCall;
import com.qualator.wdimage.imagelib.fetch.WdFetcherBuilder;
import com.qualator.wdimage.imagelib.view.WdImageView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import unnamed.BuyerActionHelper;
import unnamed.BuyerTipPrefs;
import unnamed.BuyerTipsApi;
import unnamed.BuyerTipsCardHolder;
import unnamed.DrawApi;
import unnamed.FeedCardAdapter;
import unnamed.TipsFeedAdapter;

public class BuyerTipsDetailActivity extends BaseFeedActivity {
    /**
     * Parsed from the "id" route parameter; it stays 0 if mParams is null. Every request on this
     * page uses it, and notifyUserLike matches incoming messages against it.
     */
    private long experienceId;
    /**
     * Only the value "rewards" has an effect: it lets showRewardsDialogIfNeeded open the dialog
     * for the owner of the tip.
     */
    private String alertType;
    private BuyerTweetAnimationView tweetAnimationView;
    private WdImageView praiseIcon;
    private TextView praiseText;
    /**
     * Mirrors headData.praised. updatePraiseView sets it when the head loads, and togglePraise and
     * notifyUserLike flip it afterwards.
     */
    private boolean praised;
    public View titleLayoutMask;
    private View moreView;
    private View bubbleLayout;
    private ImageView moreImage;
    public ImageView backButton;
    public ImageView shareButton;
    public TextView shareTipsText;

    private TipsFeedAdapter tipsAdapter;
    private String sellerId;
    private String creatorUserId;
    /**
     * The same object is the first adapter card and the data of the follow card. Praise changes
     * written to it therefore show in both once they are rebound.
     */
    private TipsDetailHead headData;
    private List<ExpTagBean> expTagList;
    /**
     * Local copy of the like count shown in the label. It is written back to headData.praiseCount
     * after every change.
     */
    private long praiseCount;
    public long recExpTotalNum;
    public boolean needRefresh = false;
    /**
     * Held so onDestroy can cancel a redirect countdown that is still running.
     */
    private CountDownTimer jumpTimer;

    {
        // Registration happens in the instance initializer, so it runs at construction, before any
        // lifecycle callback. This is what routes "user_like" messages to notifyUserLike.
        WDMessager.getInstance().register(this);
    }

    public long getTipsId() {
        return experienceId;
    }

    @Override
    public FeedCardAdapter createAdapter() {
        // Created lazily, so repeated calls hand back the one adapter that loadTipsDetail,
        // loadFeedCards and the exposure code all read.
        if (tipsAdapter == null)
            tipsAdapter = new TipsFeedAdapter();
        return tipsAdapter;
    }

    @Override
    public void requestFeed(boolean loadMore) {
        // A first-page request reloads the head, which in turn chains into loadFeedCards(false).
        // Load-more skips the head and asks for the next card page directly.
        if (!loadMore) {
            loadTipsDetail();
        } else {
            loadFeedCards(true);
        }
    }

    private void loadFeedCards(final boolean loadMore) {
        BuyerTipsFeedCardRequest request = new BuyerTipsFeedCardRequest();
        request.itemId = itemId;
        // The server takes the tip id as a string, although experienceId is a long.
        request.id = String.valueOf(experienceId);
        request.type = 1;
        request.cardType = 5;
        request.page = initialPage;
        // Pages are requested 10 cards at a time, starting from the base class's initialPage.
        request.pageSize = 10;
        request.cpcNeedCharge = false;
        // adsk is sent only when present. By this point loadTipsDetail has replaced it with the
        // server's value, which may be empty.
        if (!TextUtils.isEmpty(adsk))
            request.adsk = adsk;

        ThorManager.getInstance().getService(BuyerTipsApi.class).recContentListMp(request, new ThorLifecycleCallback<BuyerTipsMPFeedResponse>(this) {
            @Override
            public void onSuccessWithLifecycle(ThorStatus thorStatus, BuyerTipsMPFeedResponse response) {
                handleResponse(thorStatus, response);
            }

            public void handleResponse(ThorStatus status, BuyerTipsMPFeedResponse response) {
                if (!loadMore) {
                    // A missing body or a missing currentItemInfo adds no cards here, but the
                    // base-class load still runs, so the page does not stall on the head card
                    // alone.
                    if (response == null || response.currentItemInfo == null) {
                        loadByType(5);
                    } else {

                        recExpTotalNum = response.recExptotalNum;
                        List<ItemFeedCardType> feedCards = new ArrayList<>();
                        // The horizontal card is added only when there is at least one recommended
                        // tip. The follow card below is added in every case, so the list order is
                        // head, horizontal (optional), follow, then what loadByType appends.
                        if (response.buyerExperienceCards != null && response.buyerExperienceCards.size() > 0) {
                            TipsDetailHorizontal horizontal = new TipsDetailHorizontal();
                            horizontal.buyerExperienceCards = response.buyerExperienceCards;
                            horizontal.recExptotalNum = response.recExptotalNum;
                            horizontal.itemId = itemId;
                            horizontal.adsk = adsk;
                            feedCards.add(horizontal);
                        }

                        TipsDetailFollow follow = new TipsDetailFollow();
                        follow.data = headData;
                        feedCards.add(follow);

                        tipsAdapter.addData(feedCards);
                        loadByType(5);
                    }
                }
                // The page counter advances after every successful response, in either branch, so
                // the next call asks for the following page.
                initialPage++;
            }

            @Override
            public void onFailureWithLifecycle(ThorException e) {
                // A load-more failure only shows a toast, because content is already on screen. A
                // first-page failure replaces the page with the loading layout's error state.
                if (loadMore) {
                    Toast.makeText(BuyerTipsDetailActivity.this, e.getDescription(), Toast.LENGTH_SHORT).show();
                } else {
                    loadingLayout.showError(e.getDescription());
                }
            }
        });
    }


    private void loadTipsDetail() {
        BuyerTipsRequest request = new BuyerTipsRequest();
        request.id = experienceId;
        request.adsk = adsk;
        ThorManager.getInstance().getService(BuyerTipsApi.class).readTips(request, new ThorLifecycleCallback<TipsDetailHead>(this) {
            @Override
            public void onSuccessWithLifecycle(ThorStatus thorStatus, TipsDetailHead data) {
                handleResponse(thorStatus, data);
            }

            public void handleResponse(ThorStatus status, TipsDetailHead data) {
                // A head without an item id counts as empty, because itemId drives the card
                // request, tracking and the goods-page redirect.
                if (data == null || data.buyerExperienceItemInfo == null || TextUtils.isEmpty(data.buyerExperienceItemInfo.itemId)) {
                    loadingLayout.showEmpty();
                } else {
                    headData = data;
                    // feedType comes from the "recommend" route parameter and is carried on the
                    // head card as its recommendType.
                    headData.recommendType = feedType;
                    itemId = data.buyerExperienceItemInfo.itemId;
                    sellerId = data.buyerExperienceItemInfo.sellerId;
                    expTagList = data.expTagList;
                    // adsk and itemId are overwritten with the server's values, even when the
                    // route supplied them.
                    adsk = data.adsk;
                    shareInfo = data.shareInfo;
                    if (data.creator != null) {
                        creatorUserId = data.creator.userId;
                    }
                    // The more menu, the rewards dialog and the point web view are shown only when
                    // the viewer owns this tip.
                    if (data.whetherSelf) {
                        showMoreButton(data.privacy);
                        showRewardsDialogIfNeeded();
                        showPointWebView();
                    }
                    updatePraiseView();
                    trackPageProperties();

                    List<ItemFeedCardType> feedCards = new ArrayList<>();
                    feedCards.add(data);
                    // setNewData replaces any earlier list, so a reload starts again from the head
                    // card alone before the other cards are appended.
                    tipsAdapter.setNewData(feedCards);

                    loadFeedCards(false);
                }
            }

            @Override
            public void onFailureWithLifecycle(ThorException e) {
                // Page properties are posted even on failure. They then carry whatever itemId the
                // route supplied.
                trackPageProperties();
                // 1403 and 1404 are handled the same way, except for the fallback text shown when
                // the exception has no description. Every other code goes to showLoadError with an
                // empty tip.
                if (e.getCode() == 1403) {
                    handleNotFoundError(e, "此内容已被发布者设置为仅自己可见");
                } else if (e.getCode() == 1404) {
                    handleNotFoundError(e, "该心得不存在");
                } else {
                    showLoadError(e, "");
                }
            }
        });
    }

    private void updatePraiseView() {
        praised = headData.praised;
        if (praised) {
            praiseIcon.setSelected(true);
            // Liked and not-liked colours; togglePraise and notifyUserLike use the same pair.
            praiseText.setTextColor(Color.parseColor("#FE5A4C"));
        } else {
            praiseIcon.setSelected(false);
            praiseText.setTextColor(Color.parseColor("#333333"));
        }

        praiseCount = headData.praiseCount;
        String text = "赞";
        // A count of 0 or less shows the bare label. For example, 12 shows the label followed by
        // "·" and formatCount(12).
        if (praiseCount <= 0) {
            praiseText.setText(text);
        } else {
            text = String.format("赞·%s", BuyerActionHelper.formatCount(praiseCount));
            praiseText.setText(text);
        }
    }

    private void showMoreButton(boolean privacy) {
        // The menu's only action is to make the tip private, so a tip that is already private gets
        // no button.
        if (privacy)
            return;
        moreView.setVisibility(View.VISIBLE);
        moreView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                moreFunctionClick(view);
            }
        });
    }

    private void showRewardsDialogIfNeeded() {
        // The dialog is skipped when the long stored under "config_guide" equals this tip's id.
        if ("rewards".equals(alertType)
                && BuyerTipPrefs.getLongPref(this, "config_guide") != experienceId) {
            TipsAlertDialog dialog = new TipsAlertDialog();
            dialog.setExperienceId(experienceId);
            dialog.show(getSupportFragmentManager(), "");
        }
    }

    public void moreFunctionClick(View v) {
        final TextView view = (TextView) getLayoutInflater().inflate(R.layout.wdb_buyer_tips_menu_item, null, false);
        view.setText("设置仅自己可见");
        view.setCompoundDrawablesWithIntrinsicBounds(R.drawable.wdb_buyer_tips_private_icon, 0, 0, 0);
        // The popup is 135 by 40 dp. The final true makes it focusable, so a touch outside
        // dismisses it.
        final PopupWindow popupWindow = new PopupWindow(view,
                (int) DestinyUtil.dpToPx(this, 135),
                (int) DestinyUtil.dpToPx(this, 40),
                true);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The popup is dismissed before the confirmation dialog opens, so the two never
                // show together.
                popupWindow.dismiss();
                CommonDialog.newInstance().isShowTitle(false)
                        .setBodyText("确认设置此心得内容仅自己可见吗？(设置后不可再次更改）")
                        .setCommonButtonText("确定")
                        .setLeftButtonText("取消")
                        .setCommonListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                WDUT.trackClickEvent("package_set");
                                setSelfVisible();
                            }
                        })
                        .showDialog(BuyerTipsDetailActivity.this);
            }
        });

        popupWindow.setBackgroundDrawable(getResources().getDrawable(R.drawable.wdb_buyer_tips_menu_selfsee));
        // Drops below the more button, aligned to its end edge.
        PopupWindowCompat.showAsDropDown(popupWindow, v, 0, 0, Gravity.END);
    }

    private void setSelfVisible() {
        BuyerTipsPrivacyRequest request = new BuyerTipsPrivacyRequest();
        request.id = experienceId;
        ThorManager.getInstance().getService(BuyerTipsApi.class).setPrivacy(request, new ThorLifecycleCallback<BuyerTipsPrivacyResponse>(this) {
            @Override
            public void onSuccessWithLifecycle(ThorStatus thorStatus, BuyerTipsPrivacyResponse data) {
                handleResponse(thorStatus, data);
            }

            public void handleResponse(ThorStatus status, BuyerTipsPrivacyResponse data) {
                // The local update is skipped when the adapter is empty. Only position 0 is
                // changed, and only if it holds the head card.
                if (tipsAdapter.getData() != null && tipsAdapter.getData().size() > 0) {
                    ItemFeedCardType card = tipsAdapter.getData().get(0);
                    if (card instanceof TipsDetailHead) {
                        ((TipsDetailHead) card).privacy = true;
                    }
                    // Rebinds just the head card so it picks up the new privacy flag.
                    tipsAdapter.notifyItemRangeChanged(0, 1);
                    // With the more button gone, the share bubble moves in to the 6 dp margin that
                    // loadDrawActivity also uses when no more button is visible.
                    moreView.setVisibility(View.GONE);
                    ((LinearLayout.LayoutParams) bubbleLayout.getLayoutParams()).rightMargin = AppUtil.DensityUtil.dip2px(BuyerTipsDetailActivity.this, 6);
                }
            }

            @Override
            public void onFailureWithLifecycle(ThorException e) {
                ToastManager.appDefaultToast(BuyerTipsDetailActivity.this, e.getDescription());
            }
        });
    }

    private void showLoadError(ThorException e, String tip) {
        // With an empty tip, which is the only value loadTipsDetail passes, the plain error state
        // is shown. A non-empty tip picks the privacy icon state, using the description or else
        // the message. If both are empty, the loading state is left as it was.
        if (TextUtils.isEmpty(tip)) {
            loadingLayout.showError(e.getDescription());
        } else {
            if (!TextUtils.isEmpty(e.getDescription())) {
                WDLoadingLayout.LoadingState loadingState = WDLoadingLayout.LoadingState.error()
                        .setRetryContent("")
                        .setErrorContent(e.getDescription())
                        .setErrorIconId(R.drawable.wdb_buyer_tips_privacy_icon);
                loadingLayout.updateLoadingState(loadingState);
            } else if (!TextUtils.isEmpty(e.getMessage())) {
                WDLoadingLayout.LoadingState loadingState = WDLoadingLayout.LoadingState.error()
                        .setRetryContent("")
                        .setErrorContent(e.getMessage())
                        .setErrorIconId(R.drawable.wdb_buyer_tips_privacy_icon);
                loadingLayout.updateLoadingState(loadingState);
            }
        }
    }

    private void handleNotFoundError(ThorException e, String tip) {
        // itemId here is whatever the route supplied, since the head failed to load. Without it
        // there is nowhere to redirect, so an error page with a home link is shown instead.
        if (TextUtils.isEmpty(itemId)) {
            showErrorPage(e, tip);
        } else {
            showJumpCountdown();
        }
    }

    private void showErrorPage(ThorException e, String tip) {
        View view = LayoutInflater.from(this).inflate(R.layout.wdb_buyer_tips_detail_error_layout, null);
        TextView textView = view.findViewById(R.id.tips_error_text);
        view.findViewById(R.id.tips_error_goto_home).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Nav.from(view.getContext()).toUri("weidianbuyer://wdb/buyer_tips_home");
                WDUT.trackClickEvent("blank_explist");
            }
        });
        // The server's description is preferred; the passed-in text is used only when it is empty.
        if (!TextUtils.isEmpty(e.getDescription())) {
            textView.setText(e.getDescription());
        } else {
            textView.setText(tip);
        }
        loadingLayout.updateLoadingState(WDLoadingLayout.LoadingState.custom(view));
    }

    private void showJumpCountdown() {
        View view = LayoutInflater.from(this).inflate(R.layout.wdb_buyer_tips_error_jump_layout, null);
        final TextView jumpText = view.findViewById(R.id.tv_jump_count);
        // This first text covers the moment before the timer's first tick.
        jumpText.setText("即将为你跳转到商品，倒计时3秒");
        loadingLayout.updateLoadingState(WDLoadingLayout.LoadingState.custom(view));
        // 4000 ms total with a tick every 1000 ms.
        jumpTimer = new CountDownTimer(4000, 1000) {
            String text = "即将为你跳转到商品，倒计时%s秒";

            @Override
            public void onTick(long millisUntilFinished) {
                // Integer division floors to whole seconds; for example, 2999 ms remaining shows
                // 2.
                long second = millisUntilFinished / 1000;
                jumpText.setText(String.format(text, second));
            }

            @Override
            public void onFinish() {
                // The goods page is opened with itemId as "product_id", and this activity then
                // finishes so back does not return to the failed page.
                Map<String, String> params = new NullMap<>(1);
                params.put("product_id", itemId);
                WDBRoute.goodsDetail(BuyerTipsDetailActivity.this, params);
                finish();
            }
        }.start();
    }

    private void trackPageProperties() {
        Map<String, String> pageInfo = new NullMap<>(3);
        pageInfo.put("itemId", itemId);
        pageInfo.put("shopId", sellerId);
        pageInfo.put("spoor", sourceTag);
        // Tag names are joined with "_" and no trailing separator; for example, tags A, B and C
        // give "A_B_C". With no tags, the "tagName" key is left out.
        if (expTagList != null && expTagList.size() > 0) {
            StringBuilder builder = new StringBuilder();
            for (int i = 0; i < expTagList.size(); i++) {
                builder.append(expTagList.get(i).tagName);
                if (i < expTagList.size() - 1) {
                    builder.append("_");
                }
            }
            pageInfo.put("tagName", builder.toString());
        }
        // Properties are appended first and then posted, so the post carries the values just
        // added.
        WDUT.appendPageProperty(this, pageInfo);
        WDUT.postSyncPageProperty(this);
    }

    @Override
    public void reportVisibleRange(int from, int to) {
        // One map is reused for all items; each track method clears it before filling it.
        NullMap<String, String> map = new NullMap<>();
        // Both ends of the range are inclusive. The loop stops at the first index past the
        // adapter's data, so a range of 0..5 over 3 items reports items 0 to 2.
        for (int i = from; i <= to; i++) {
            if (i >= tipsAdapter.getData().size()) {
                return;
            }
            ItemFeedCardType item = tipsAdapter.getItem(i);
            // View type 4102 is treated as a half-span card and 4116 as the follow card. Every
            // other type is not reported.
            if (item.getViewType() == 4102) {
                trackSpanExposure(map, (ItemFeedCardHalfSpan) item);
            } else if (item.getViewType() == 4116) {
                trackFollowExposure(map, (TipsDetailFollow) item);
            }
        }
    }

    private void trackSpanExposure(NullMap<String, String> map, ItemFeedCardHalfSpan item) {
        if (item == null)
            return;
        map.clear();
        // itemId is added only when item info is present. The other fields are always written.
        if (item.buyerExperienceItemInfo != null) {
            map.put("itemId", item.buyerExperienceItemInfo.itemId);
        }
        map.put("shopId", String.valueOf(item.sellerId));
        map.put("experienceId", String.valueOf(item.id));
        map.put("contentType", String.valueOf(item.type));
        map.put("adsk", item.adsk);
        map.put("spoor", item.spoor);
        WDUT.trackExposure(WDUT.getPageName(this), map);
    }

    private void trackFollowExposure(NullMap<String, String> map, TipsDetailFollow item) {
        if (item == null)
            return;
        map.clear();
        // A follow card is reported only when its head data has a creator. Otherwise nothing is
        // sent for it.
        if (item.data != null && item.data.creator != null) {
            map.put("userId", item.data.creator.userId);
            WDUT.trackExposure(WDUT.getPageName(this), map);
        }
    }

    @Override
    public void onShareFinished() {
        // The share title is the award text that loadDrawActivity put in the bubble, or an empty
        // string if the view is absent.
        String shareTitle = shareTipsText != null ? shareTipsText.getText().toString() : "";
        Map<String, String> params = new NullMap<>(1);
        params.put("shareTitle", shareTitle);
        WDUT.trackClickEvent("experience_share", params);
    }

    @Override
    public void initData() {
        setContentView(R.layout.wdb_buyer_tips_detail_feed_activity);
        // The spacer is sized to the status bar so the title bar below it clears the status bar.
        findViewById(R.id.status_wrap).getLayoutParams().height = WDBStatusBarUtils.getStatusBarHeight(this);

        titleLayoutMask = findViewById(R.id.title_layout_mask);
        backButton = findViewById(R.id.mp_back);
        shareButton = findViewById(R.id.mp_share);
        shareTipsText = findViewById(R.id.share_tips);
        bubbleLayout = findViewById(R.id.bubble_layout);
        moreView = findViewById(R.id.mp_feed_more);
        moreImage = findViewById(R.id.mp_more);


        praiseIcon = findViewById(R.id.praise_icon);
        praiseText = findViewById(R.id.praise_text);
        tweetAnimationView = findViewById(R.id.tweet_animation_view);
        tweetAnimationView.setPopBackground(R.drawable.wdb_buyer_tips_tweet_anima_bg);
        // The tweet animation's inner container is made to wrap its content when the view contains
        // one.
        View contentContainer = tweetAnimationView.findViewById(R.id.content_container);
        if (contentContainer != null) {
            FrameLayout.LayoutParams containerParams = (FrameLayout.LayoutParams) contentContainer.getLayoutParams();
            containerParams.width = FrameLayout.LayoutParams.WRAP_CONTENT;
            contentContainer.setLayoutParams(containerParams);
        }
    }

    @Override
    public void initLayout() {
        if (mParams != null) {
            // A non-numeric id ends the activity with a toast before any field is set.
            if (!NumberUtils.isDigits(mParams.get("id"))) {
                ToastManager.appDefaultToast(this, "参数非法");
                finish();
                return;
            }
            experienceId = Long.parseLong(mParams.get("id"));
            itemId = mParams.get("itemId");
            // adsk is replaced only by a non-empty parameter, so an existing value is kept
            // otherwise.
            if (!TextUtils.isEmpty(mParams.get("adsk"))) {
                adsk = mParams.get("adsk");
            }
            feedType = mParams.get("recommend");
            sourceTag = mParams.get("spoor");
            alertType = mParams.get("alertType");
        }
    }

    @Override
    public void initListeners() {
        super.initListeners();
        findViewById(R.id.feed_tweet_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps go through the login check. A login the user still has to complete finishes
                // the praise in onActivityResult with code 2001.
                checkLoginThenPraise();
            }
        });

        findViewById(R.id.mp_feed_share).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) { //分享
                share();
            }
        });
    }

    @Override
    public void onScrollOffset(float scrollY) {
        Log.e("onParallaxScroll", scrollY + "");
        // The offset is measured in screen widths. For example, 540 px on a 1080 px wide screen
        // gives 0.5, which makes the title mask and status spacer half opaque.
        float ratio = scrollY / AppUtil.getScreenWidth(getApplicationContext());

        // Only a ratio of exactly 1 switches to the solid white bar with dark, larger icons (17 dp
        // back, 18 dp share). Every other value uses the translucent style below.
        if (ratio == 1) {
            findViewById(R.id.mp_feed_back).setBackground(null);
            backButton.setImageResource(R.drawable.wdb_buyer_tips_arrow_back_black_3);
            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) backButton.getLayoutParams();
            params.width = AppUtil.DensityUtil.dip2px(this, 17);
            params.height = AppUtil.DensityUtil.dip2px(this, 17);

            findViewById(R.id.status_wrap).setBackgroundColor(Color.WHITE);
            findViewById(R.id.status_wrap).setAlpha(1f);
            titleLayoutMask.setBackgroundColor(Color.WHITE);
            titleLayoutMask.setAlpha(1f);

            findViewById(R.id.mp_feed_share).setBackground(null);
            shareButton.setImageResource(R.drawable.wdb_buyer_tips_icon_share_black02);
            shareButton.getLayoutParams().height = AppUtil.DensityUtil.dip2px(this, 18);
            shareButton.getLayoutParams().width = AppUtil.DensityUtil.dip2px(this, 18);

            findViewById(R.id.mp_feed_more).setBackground(null);
            moreImage.setImageResource(R.drawable.wdb_buyer_tips_icon_more_black);
            return;
        }

        //滚动、最上面、分享tips/more 多出现一个白色小圆圈
        titleLayoutMask.setBackgroundColor(Color.WHITE);
        titleLayoutMask.setAlpha(ratio);

        // In the translucent style each button sits on a circle background, with white icons at 14
        // dp (back) and 16 dp (share).
        findViewById(R.id.mp_feed_back).setBackgroundResource(R.drawable.wdb_buyer_tips_shape_circle_03);
        backButton.setImageResource(R.drawable.wdb_buyer_tips_arrow_back_white_3);
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) backButton.getLayoutParams();
        params.width = AppUtil.DensityUtil.dip2px(this, 14);
        params.height = AppUtil.DensityUtil.dip2px(this, 14);

        findViewById(R.id.status_wrap).setBackgroundColor(Color.WHITE);
        findViewById(R.id.status_wrap).setAlpha(ratio);

        findViewById(R.id.mp_feed_share).setBackgroundResource(R.drawable.wdb_buyer_tips_shape_circle_03);
        shareButton.setImageResource(R.drawable.wdb_buyer_tips_icon_share_white02);
        shareButton.getLayoutParams().height = AppUtil.DensityUtil.dip2px(this, 16);
        shareButton.getLayoutParams().width = AppUtil.DensityUtil.dip2px(this, 16);

        findViewById(R.id.mp_feed_more).setBackgroundResource(R.drawable.wdb_buyer_tips_shape_circle_03);
        moreImage.setImageResource(R.drawable.wdb_buyer_tips_icon_more_white);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 1004 && resultCode == RESULT_OK) {
            // After a 1004 result the page reloads, and needRefresh records that a refresh
            // happened.
            reload();
            needRefresh = true;
        } else if (requestCode == 1001 && resultCode == RESULT_OK) {
            int pendingIndex = BuyerActionHelper.consumePendingIndex();
            ReportRecycleView recycleView = (ReportRecycleView) feedList.getContentView();
            // A pending index of -1 falls back to position 0. The praise is toggled only if that
            // position is bound to a BuyerTipsCardHolder.
            RecyclerView.ViewHolder holder = recycleView.findViewHolderForAdapterPosition(pendingIndex == -1 ? 0 : pendingIndex);
            if (holder instanceof BuyerTipsCardHolder) {
                ((BuyerTipsCardHolder) holder).togglePraise();
            }
        } else if (requestCode == 2001 && resultCode == RESULT_OK) {
            // 2001 is the request code that checkLoginThenPraise passes to requireLogin, so a
            // successful login completes the praise tap.
            togglePraise();
        }
        // super runs for every result, including the ones handled above.
        super.onActivityResult(requestCode, resultCode, data);
    }

    private void checkLoginThenPraise() {
        // togglePraise runs right away only when requireLogin returns true.
        if (BuyerActionHelper.requireLogin(this, 2001)) {
            togglePraise();
        }
    }


    /**
     * Toggles praise right away: the flag, count, icon, label and headData all change before the
     * request returns, and neither request callback changes them back. zanType is 0 for like and 1
     * for cancel. Until the head has loaded there is nothing to praise, so a tap does nothing.
     */
    public void togglePraise() {
        if (headData == null) {
            return;
        }
        int type;
        if (praised) {
            praised = false;
            praiseCount -= 1;
            praiseIcon.setSelected(false);
            praiseText.setTextColor(Color.parseColor("#333333"));
            // The cancel request is sent before headData is updated. It is not awaited, so the
            // local flip stands whatever the server returns.
            removePraise();
            headData.praised = false;
            type = 1;
        } else {
            praised = true;
            praiseCount += 1;
            praiseIcon.setSelected(true);
            praiseText.setTextColor(Color.parseColor("#FE5A4C"));
            addPraise();
            // The animation plays only when liking, never when cancelling.
            playPraiseAnimation();
            headData.praised = true;
            type = 0;
        }
        // Writing the count back to headData keeps the head and follow cards, which share this
        // object, in line with the label.
        headData.praiseCount = praiseCount;
        String text = "赞";
        if (praiseCount <= 0) {
            praiseText.setText(text);
        } else {
            text = String.format("赞·%s", BuyerActionHelper.formatCount(praiseCount));
            praiseText.setText(text);
        }

        Map<String, Object> map = new NullMap<>(2);
        map.put("experienceId", experienceId);
        // type holds 1 for a cancel and 0 for a like; see the method comment.
        map.put("zanType", type);
        WDUT.trackClickEvent("experience_zan", map);
    }

    private void addPraise() {
        requestPraise();
    }

    private void removePraise() {
        requestCancelPraise();
    }

    private void requestPraise() {
        BuyerTipsPraiseRequest request = new BuyerTipsPraiseRequest();
        request.id = experienceId;
        ThorManager.getInstance().getService(BuyerTipsApi.class).praise(request, new ThorCallback<BuyerTipsPraiseResponse>() {

            @Override
            public void onSuccess(ThorStatus thorStatus, BuyerTipsPraiseResponse data) {
                handleResponse(thorStatus, data);
            }

            public void handleResponse(ThorStatus status, BuyerTipsPraiseResponse data) {
                // The guide toast is shown only while the stored count is below 2. For example,
                // stored values 0 and 1 each show it and store 1 and 2, and every later success
                // skips it.
                int count = BuyerTipPrefs.getIntPref(BuyerTipsDetailActivity.this, "tips_like_guide");
                if (count < 2) {
                    TextView view = new TextView(BuyerTipsDetailActivity.this);
                    view.setGravity(Gravity.CENTER);
                    view.setTextColor(Color.WHITE);
                    view.setBackgroundResource(R.drawable.wdb_buyer_tips_bg_toast_round9);
                    view.setText("赞过的心得可以在\n\"我的-个人主页\"找到哦");
                    ToastConfig config = ToastAssistant.getInstance().getConfig();
                    // A custom text view is shown, using the duration, gravity and offsets of the
                    // shared toast config.
                    ToastManager.showCustomView(BuyerTipsDetailActivity.this, view, config.during, config.gravity, config.xOffset, config.yOffset);
                    BuyerTipPrefs.putIntPref(BuyerTipsDetailActivity.this, "tips_like_guide", count + 1);
                }
            }

            @Override
            public void onFailure(ThorException e) {

            }
        });
    }

    private void requestCancelPraise() {
        BuyerTipsPraiseRequest request = new BuyerTipsPraiseRequest();
        request.id = experienceId;
        ThorManager.getInstance().getService(BuyerTipsApi.class).cancelPraise(request, new ThorCallback<BuyerTipsPraiseResponse>() {

            @Override
            public void onSuccess(ThorStatus thorStatus, BuyerTipsPraiseResponse data) {
                handleResponse(thorStatus, data);
            }

            public void handleResponse(ThorStatus status, BuyerTipsPraiseResponse data) {

            }

            @Override
            public void onFailure(ThorException e) {

            }
        });
    }

    private void playPraiseAnimation() {
        WdFetcherBuilder builder = WdFetcherBuilder.newBuilderWithString("https://cdn.example/img-735a0000016bb691d1200a21924a-unadjust_58_58.gif")
                .setAnimationLoopCount(1)
                .setFetchBehavior(new FetchImgForAnimateCall(new FetchImgForAnimateCall.BaseAnimationCall() {
                    @Override
                    public void onAnimationStop(Animatable anim) {
                        super.onAnimationStop(anim);
                        // When it stops, the icon's image is cleared and the tweet pop-up is shown
                        // in its place.
                        praiseIcon.clear();
                        tweetAnimationView.show();
                    }
                }));
        praiseIcon.load(builder);
    }

    public void loadDrawActivity() {
        Map<String, String> params = new HashMap<>(1);
        // The activity is looked up by this business group name.
        params.put("bizGroup", "分享裂变");
        ThorManager.getInstance().getService(DrawApi.class).getCurrentActivity(params,
                new ThorLifecycleCallback<DrawCurrentActivityResponse>(this) {
                    @Override
                    public void onSuccessWithLifecycle(ThorStatus thorStatus, DrawCurrentActivityResponse data) {
                        handleResponse(thorStatus, data);
                    }

                    public void handleResponse(ThorStatus status, DrawCurrentActivityResponse data) {
                        if (data == null) {
                            return;
                        }

                        String award = data.award;
                        // The response's auth value is kept as shareSource. An empty value turns
                        // draw sharing off and leaves the bubble as hideLoading set it.
                        shareSource = data.auth;

                        if (TextUtils.isEmpty(shareSource)) {
                            drawShareEnabled = false;
                            return;
                        }

                        drawShareEnabled = true;

                        // Sharing can be enabled even when there is no view to show the award in.
                        if (shareTipsText == null) {
                            return;
                        }

                        if (TextUtils.isEmpty(award)) {
                            shareTipsText.setVisibility(View.GONE);
                            bubbleLayout.setVisibility(View.GONE);
                        } else {
                            shareTipsText.setText(award);
                            shareTipsText.setVisibility(View.VISIBLE);
                            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) bubbleLayout.getLayoutParams();
                            // The bubble keeps a 47 dp right margin to leave room for the more
                            // button when it is visible, and 6 dp otherwise.
                            if (moreView.getVisibility() == View.VISIBLE) {
                                params.rightMargin = AppUtil.DensityUtil.dip2px(BuyerTipsDetailActivity.this, 47);
                            } else {
                                params.rightMargin = AppUtil.DensityUtil.dip2px(BuyerTipsDetailActivity.this, 6);
                            }
                            bubbleLayout.setVisibility(View.VISIBLE);
                        }
                    }

                    @Override
                    public void onFailureWithLifecycle(ThorException e) {
                        // On failure the bubble is hidden; drawShareEnabled is not changed.
                        if (shareTipsText != null) {
                            shareTipsText.setVisibility(View.GONE);
                            bubbleLayout.setVisibility(View.GONE);
                        }
                    }
                });
    }

    private void showPointWebView() {
        // The URL is read from remote config, with a built-in address used when the config value
        // is empty.
        String url = ConfigAgent.getConfigParams("koubeiConfig", "pointUrl");
        if (TextUtils.isEmpty(url)) {
            url = "https://h5.example/m/for-app/point-icon.html";
        }
        SybeZa.INSTANCE.getDelegate().load(this, url);
    }

    @Override
    public void hideLoading() {
        // Only the first page does this setup. Later pages leave the loading state and the bubble
        // alone.
        if (currentPage == 1) {
            loadingLayout.showNormal();
            // The bubble and the tweet animation start hidden; loadDrawActivity then decides
            // whether the bubble shows.
            bubbleLayout.setVisibility(View.GONE);
            tweetAnimationView.setVisibility(View.GONE);
            loadDrawActivity();
            // Reporting is posted 100 ms later so the exposures are counted after the newly shown
            // cards are laid out.
            loadingLayout.postDelayed(new Runnable() {
                @Override
                public void run() {
                    reportVisibleCards();
                }
            }, 100);
        }
    }

    /**
     * 点赞/取消点赞 事件通知
     */
    @WDSubscribe(route = "user_like")
    public void notifyUserLike(WDMessage message) {
        EventUserLike bean = (EventUserLike) message.getValue();
        // Only content type 1 is handled here, and only for this tip once its head has loaded.
        if (bean.contentType != 1) {
            return;
        }

        if (bean.contentId != experienceId || headData == null) {
            return;
        }

        // The same local flip as togglePraise, but no request, animation or tracking is sent from
        // here.
        if (bean.isLike) {
            praised = true;
            praiseCount += 1;
            praiseIcon.setSelected(true);
            praiseText.setTextColor(Color.parseColor("#FE5A4C"));
            headData.praised = true;
        } else {
            praised = false;
            praiseCount -= 1;
            praiseIcon.setSelected(false);
            praiseText.setTextColor(Color.parseColor("#333333"));
            headData.praised = false;
        }

        headData.praiseCount = praiseCount;
        String text = "赞";
        if (praiseCount <= 0) {
            praiseText.setText(text);
        } else {
            text = String.format("赞·%s", BuyerActionHelper.formatCount(praiseCount));
            praiseText.setText(text);
        }
    }

    @Override
    public void finish() {
        super.finish();
        // The task check runs after super.finish().
        ActivityStore.detectAppTask(this);
    }

    @Override
    protected void onDestroy() {
        // A countdown still running when the user leaves must not open the item afterwards.
        if (jumpTimer != null) {
            jumpTimer.cancel();
        }
        super.onDestroy();
    }

    @Override
    public void startActivities(Intent[] intents, Bundle options) {
        super.startActivities(intents, options);
        // Each start override records the launch in ActivityStore. startActivityIfNeeded records
        // before calling super, while the other two record after.
        ActivityStore.recordStartNext(this);
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode, Bundle options) {
        super.startActivityForResult(intent, requestCode, options);
        ActivityStore.recordStartNext(this);
    }

    @Override
    public boolean startActivityIfNeeded(Intent intent, int requestCode, Bundle options) {
        ActivityStore.recordStartNext(this);
        return super.startActivityIfNeeded(intent, requestCode, options);
    }
}
