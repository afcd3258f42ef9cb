/*
 * Shows a preview of a review share poster and lets the user share it, save it, or move on to a
 * follow-up page. onCreate reads a ShareBean from the launch Intent, either serialized under
 * "data" or rebuilt from separate extras. It then builds an off-screen EvaluateShareView that
 * supplies the shared bitmap, and inflates a second, scaled copy of the same layout for on-screen
 * display. Two network calls then fill in the buy-reason and review-count labels on both views,
 * and decide whether the red-package tip and a post-share jump URL apply. The lifecycle, theme and
 * activity-start overrides forward to pluginPresenter and ActivityStore.
 */
package com.jalnelix.android.wdb.buyertip.activity.evaluate;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.facebook.common.util.UriUtil;
import com.fenvolin.nav.Nav;
import com.fenvolin.qualator.buyer.util.LogUtil;
import com.jalnelix.androd.lib.toast.ToastManager;
import com.jalnelix.android.lib.configmap.EmptyViewConfig;
import com.jalnelix.android.lib.protocol.thor.ThorCallback;
import com.jalnelix.android.lib.protocol.thor.ThorException;
import com.jalnelix.android.lib.protocol.thor.ThorLifecycleCallback;
import com.jalnelix.android.lib.protocol.thor.ThorManager;
import com.jalnelix.android.lib.protocol.thor.ThorStatus;
import com.jalnelix.android.lib.ut.WDUT;
import com.jalnelix.android.lib.sybeza.SybeZa;
import com.jalnelix.android.wdb.business.common.base.DefaultActivity;
import com.jalnelix.android.wdb.business.tool.AppUtil;
import com.jalnelix.android.wdb.business.tool.NullMap;
import com.jalnelix.android.wdb.buyertip.R;
import com.jalnelix.android.wdb.buyertip.bean.request.EvaluateBuyNumRequest;
import com.jalnelix.android.wdb.buyertip.bean.request.TogetherBuyOrderRateRequest;
import com.jalnelix.android.wdb.buyertip.bean.response.EvaluateBuyNumResponse;
import com.jalnelix.android.wdb.buyertip.widget.StarBarView;
import com.jalnelix.android.wdb.share.ShareJump;
import com.jalnelix.android.wdb.share.WDBShareManager;
import com.jalnelix.login.WdLogin;
import com.vidan.android.navtomain.ActivityStore;
import com.qualator.framework.bundle.PluginPresenter;
import com.qualator.wdimage.imagelib.fetch.FetchImgForCallback;
import com.qualator.wdimage.imagelib.fetch.WdFetcherBuilder;
import com.qualator.wdimage.imagelib.request.callback.WdImageFetchListener;
import com.qualator.wdimage.imagelib.util.ImageBlurUtils;
import com.qualator.wdimage.imagelib.view.WdImageView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import unnamed.ExperienceApi;

/**
 * 分享页面
 *
 */
public class EvaluateShareActivity extends DefaultActivity implements View.OnClickListener {
    /**
     * Created with the instance, so attachBaseContext can use it to wrap the base context before
     * onCreate runs; the lifecycle, setTheme and startActivityForResult overrides also forward to
     * it.
     */
    PluginPresenter pluginPresenter = new PluginPresenter(this);

    //分享图关联的数据
    private ShareBean shareData;
    /**
     * Off-screen poster attached to posterContainer; its getPosterFixedView bitmap is what every
     * share button sends, and it also draws the QR code shown in the preview.
     */
    private EvaluateShareView shareView;

    //根据传递进来的ShareBean创建的图片展示
    private ViewGroup posterContainer;
    //展示给用户的分享内容容器
    private ViewGroup displayContent;

    /**
     * Both labels belong to the inflated preview and are assigned only in populatePosterView, so
     * the loadBuyNum callback relies on bindViews having run first.
     */
    private TextView buyNumText;
    private TextView feedNumText;

    //是否发送给商家，默认为true
    private View sendToSellerView;
    /**
     * Toggled by the send-to-seller row; when true, the finish button calls submitExperience
     * before navigating.
     */
    private boolean sendToSellerChecked = true;
    //接口返回的跳转url，默认情况下不展示
    private boolean hasJumpUrl = false;
    /**
     * Set from the orderRate response's "jumpUrl" key whenever that response is non-null, so it
     * can be null even while hasJumpUrl is true.
     */
    private String jumpUrl;

    //接口返回是否有红包，改变tips的显示
    private View redPackageTips;
    /**
     * updateTipsVisibility always shows exactly one of redPackageTips and defaultTips, chosen by
     * hasJumpUrl.
     */
    private View defaultTips;

    /**
     * One listener instance is passed to every ShareJump.share call in shareToPlatform.
     */
    private WDBShareManager.ShareResultListener shareResultListener = new WDBShareManager.ShareResultListener() {
        @Override
        public void onShareComplete(int platformType, Map<String, Object> params) {
            // 7 is the code the save-image button passes, so a completed save never opens the jump
            // URL below.
            if (platformType == 7) {
                return;
            }

            // Only after a completed share on another platform, and only once loadOrderRate has
            // received a non-null response, is jumpUrl loaded through the SybeZa delegate.
            if (hasJumpUrl) {
                SybeZa.INSTANCE.getDelegate().load(EvaluateShareActivity.this,jumpUrl);
            }
        }

        @Override
        public void onShareError(int errCode, Map<String, Object> params, String msg) {
            // Shows the generic request-error hint from EmptyViewConfig rather than the platform's
            // message.
            ToastManager.appDefaultToast(EvaluateShareActivity.this, EmptyViewConfig.getConfig().requestErrorHint);
        }

        @Override
        public void onShareCancel(int platformType, Map<String, Object> params) {
            ToastManager.appDefaultToast(EvaluateShareActivity.this, "分享已取消");
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The presenter is started before super.onCreate, so it is ready before the layout is
        // inflated.
        pluginPresenter.onCreate();
        super.onCreate(savedInstanceState);
        setContentView(R.layout.wdb_buyer_tips_evaluate_share_activity);

        // Order matters: bindViews and loadData both read shareData, and the network callbacks
        // started by loadData write into views that bindViews creates.
        loadShareData();

        bindViews();

        loadData();

        trackPageProperties();
    }

    /**
     * 加载分享数据
     */
    private void loadShareData() {
        Intent intent = getIntent();
        // A complete ShareBean passed as a Serializable extra takes priority over the separate
        // extras.
        shareData = (ShareBean) intent.getSerializableExtra("data");

        if (shareData == null) {//从Intent的各个参数解析
            // parseFromIntent returns null only for a null Intent; otherwise it builds a bean
            // whose missing extras stay null.
            shareData = ShareBean.parseFromIntent(intent);
        }

        if (shareData == null) {
            finish();
        }
    }

    /**
     * UT
     */
    private void trackPageProperties() {
        // The capacity of 3 matches the three page properties written below.
        Map<String, String> properties = new HashMap<>(3);

        properties.put("shopId", shareData.sellerId);
        properties.put("itemId", shareData.itemId);
        properties.put("commentId", shareData.commentId);
        WDUT.appendPageProperty(this, properties);

        // The localPathImage event is recorded only when a content picture was supplied, whether
        // that is a network URL or a local path.
        if (!TextUtils.isEmpty(shareData.contentMainPic)) {
            NullMap params = new NullMap(3);

            params.put("shopId", shareData.sellerId);
            params.put("commentId", shareData.commentId);
            params.put("itemId", shareData.itemId);
            WDUT.trackClickEvent("localPathImage", params);
        }
    }

    /**
     * 绑定View
     */
    private void bindViews() {
        displayContent = findViewById(R.id.share_display_content);
        // posterContainer hosts the off-screen share view, while displayContent hosts the scaled
        // preview the user sees.
        posterContainer = findViewById(R.id.share_poster_container);

        redPackageTips = findViewById(R.id.share_red_package_tips);
        defaultTips = findViewById(R.id.share_default_tips);


        //根据传递进来的ShareData创建EvaluateShareView，EvaluateShareView可以用于生成分享图片
        addShareView();

        // Must run after addShareView, because populatePosterView asks shareView for the QR code
        // bitmap.
        populatePosterView();
    }

    private void addShareView() {
        shareView = new EvaluateShareView(this);
        shareView.bindShareBean(shareData);

        posterContainer.addView(shareView);
    }

    private void setBlurredBackground(Bitmap bitmap) {
        // Blurs with radius 25. Callers pass null when a fetch fails or is cancelled, and any null
        // result falls back to the placeholder drawable.
        final Bitmap rSBitmap = ImageBlurUtils.rsBlur(this, bitmap, 25, false);

        if (rSBitmap == null) {
            findViewById(R.id.share_display).setBackgroundResource(R.drawable.wdb_buyer_tips_default_place_holder);
        } else {
            findViewById(R.id.share_display).setBackground(new BitmapDrawable(getResources(), rSBitmap));
        }

    }

    private void populatePosterView() {
        // 构造分享内容View，用于展示给用户看。以ShareBean为数据源
        View sharedView;
        // Inflated with a null parent and attached later with explicit LinearLayout params, so the
        // root's XML layout params are not applied.
        sharedView = LayoutInflater.from(this).inflate(R.layout.wdb_buyer_tips_evaluate_share_view, null, false);

        // Three image sources are handled. With no content picture, the item picture is used; a
        // network URI is fetched remotely; anything else is treated as a local file path. In each
        // case the same image fills share_image and drives the blurred page background.
        if (TextUtils.isEmpty(shareData.contentMainPic)) {
            WdFetcherBuilder
                .newBuilderWithString(shareData.itemPic)
                .setCallBack(new WdImageFetchListener() {
                    @Override
                    public void onFetchSuccess(String url, Bitmap bitmap) {
                        setBlurredBackground(bitmap);
                    }

                    @Override
                    public void onFetchFailed(String url) {
                        setBlurredBackground(null);
                    }

                    @Override
                    public void onCanceled(String url) {
                        setBlurredBackground(null);
                    }
                })
                .setFetchBehavior(new FetchImgForCallback())
                .build().performFetch();

            WdImageView shareImageView = sharedView.findViewById(R.id.share_image);
            shareImageView.load(shareData.itemPic);

        } else if (UriUtil.isNetworkUri(Uri.parse(shareData.contentMainPic))) {

            WdFetcherBuilder.newBuilderWithString(shareData.contentMainPic)
                .setCallBack(new WdImageFetchListener() {
                    @Override
                    public void onFetchSuccess(String url, Bitmap bitmap) {
                        setBlurredBackground(bitmap);
                    }

                    @Override
                    public void onFetchFailed(String url) {
                        setBlurredBackground(null);
                    }

                    @Override
                    public void onCanceled(String url) {
                        setBlurredBackground(null);
                    }
                })
                .setFetchBehavior(new FetchImgForCallback()).build().performFetch();

            WdImageView shareImageView = sharedView.findViewById(R.id.share_image);
            shareImageView.load(shareData.contentMainPic);
        } else {
            // The local file is decoded synchronously on the main thread; decodeFile returns null
            // for an unreadable path, which leads to the placeholder background.
            setBlurredBackground(BitmapFactory.decodeFile(shareData.contentMainPic));

            WdImageView shareImageView = sharedView.findViewById(R.id.share_image);
            //本地图加载需要保证有"file://",否则不能直接加载
            shareImageView.load("file://" + shareData.contentMainPic);
        }

        TextView creatorNameView = sharedView.findViewById(R.id.share_creator_name);
        creatorNameView.setText(shareData.creatorName);

        WdImageView creatorPicView = sharedView.findViewById(R.id.share_creator_pic);
        creatorPicView.load(shareData.creatorHead);

        if (!TextUtils.isEmpty(shareData.contentTitle)) {
            TextView titleText = sharedView.findViewById(R.id.share_content_title);
            titleText.setText(shareData.contentTitle);
        } else {
            sharedView.findViewById(R.id.share_content_title).setVisibility(View.GONE);
        }

        StarBarView starBarView = sharedView.findViewById(R.id.share_star_bar);
        // When the bean comes from separate extras without "score", rate is 5.
        starBarView.setStarRating(shareData.rate);

        TextView contentText = sharedView.findViewById(R.id.share_content);
        contentText.setText(shareData.content);

        TextView itemName = sharedView.findViewById(R.id.share_item_name);
        itemName.setText(shareData.itemTitle);

        WdImageView itemPic = sharedView.findViewById(R.id.share_item_pic);
        itemPic.load(shareData.itemPic);

        TextView itemPrice = sharedView.findViewById(R.id.share_item_price);
        itemPrice.setText(String.format("\uffe5%s", shareData.promotionPrice));

        ImageView qrCodeView = sharedView.findViewById(R.id.share_item_qrcode);
        // The QR code comes from shareView, so the preview and the shared bitmap encode the same
        // itemUrl.
        qrCodeView.setImageBitmap(shareView.getQRCodeBitmap(shareData.itemUrl));

        //买啦
        buyNumText = sharedView.findViewById(R.id.share_buy_num);

        //总数
        feedNumText = sharedView.findViewById(R.id.share_feed_num);

        // 2f / 2f * 0.85f evaluates to 0.85, so the preview draws at 85% of its size on both axes;
        // scaling changes only the drawing, not the measured layout bounds.
        sharedView.setScaleX(2f / 2f * 0.85f);
        sharedView.setScaleY(2f / 2f * 0.85f);

        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
            ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // The 240dp bottom margin is converted to pixels for the current screen density.
        lp.bottomMargin = AppUtil.DensityUtil.dip2px(getApplicationContext(), 240);

        displayContent.addView(sharedView, lp);

        //微信
        findViewById(R.id.weixin).setOnClickListener(this);

        //朋友圈
        findViewById(R.id.timeline).setOnClickListener(this);

        //微博
        findViewById(R.id.weibo).setOnClickListener(this);

        //保存
        findViewById(R.id.save_image).setOnClickListener(this);

        //是否发送给商家
        sendToSellerView = findViewById(R.id.share_send_to_seller);

        sendToSellerView.setOnClickListener(this);
        // The initial selected state mirrors sendToSellerChecked, which starts as true.
        sendToSellerView.setSelected(sendToSellerChecked);

        // The finish button's text is replaced only when jumpText is non-empty; otherwise the
        // layout's own text stays.
        if (shareData != null && !TextUtils.isEmpty(shareData.jumpText)) {
            ((TextView) findViewById(R.id.share_finish)).setText(shareData.jumpText);
        }

        //查看口碑
        findViewById(R.id.share_finish).setOnClickListener(this);
    }

    /**
     * 加载数据
     */
    private void loadData() {
        //加载购买数量
        loadBuyNum();

        //加载订单相关数据：是否有红包、跳转url
        loadOrderRate();
    }

    private void loadBuyNum() {
        final EvaluateBuyNumRequest.Info info = new EvaluateBuyNumRequest.Info();

        // Builds a single-entry request for the logged-in buyer, this item and this shop.
        info.buyerId = WdLogin.getInstance().getUserId();
        info.itemId = shareData.itemId;
        info.shopId = shareData.sellerId;

        List<EvaluateBuyNumRequest.Info> infoList = new ArrayList<>();
        infoList.add(info);

        EvaluateBuyNumRequest req = new EvaluateBuyNumRequest();
        req.itemCardRequestList = infoList;

        // The callback is constructed with this activity, and results arrive through the
        // WithLifecycle methods.
        ThorManager.getInstance().getService(ExperienceApi.class).queryItemCards(req, new ThorLifecycleCallback<EvaluateBuyNumResponse>(this) {
            @Override
            public void onSuccessWithLifecycle(ThorStatus thorStatus, EvaluateBuyNumResponse response) {
                bindBuyNumResponse(thorStatus, response);
            }

            @Override
            public void onFailureWithLifecycle(ThorException e) {
                // On failure the error is only logged, and both labels keep their layout defaults.
                Log.e("EvaluateShareActivity", e.getDescription());
            }

            public void bindBuyNumResponse(ThorStatus thorStatus, EvaluateBuyNumResponse response) {
                // A null response or an empty card list leaves both labels and shareView
                // untouched.
                if (response == null || response.itemCardList == null || response.itemCardList.size() <= 0) {
                    return;
                }

                // Only the first card is read, matching the single entry in the request.
                String recReason = response.itemCardList.get(0).recReason;
                long recNum = response.itemCardList.get(0).recNum;
                Log.e("EvaluateShareActivity", "" + recReason);

                // An empty reason hides the buy label. The same reason is also passed to
                // shareView, so the preview and the shared bitmap agree.
                if (TextUtils.isEmpty(recReason)) {
                    buyNumText.setVisibility(View.GONE);
                } else {
                    buyNumText.setText(recReason);
                    buyNumText.setVisibility(View.VISIBLE);
                }

                shareView.setReason(recReason);

                // For example, recNum 0 shows the long-press prompt in dark text with no padding.
                // recNum 12 shows "还有12条口碑" in white on the rounded background, with 12 raw pixels
                // of horizontal padding.
                if (recNum == 0) {
                    feedNumText.setText("长按识别 查看商品");
                    feedNumText.setTextColor(Color.parseColor("#242424"));
                    feedNumText.setPadding(0, 0, 0, 0);
                } else {
                    feedNumText.setBackgroundResource(R.drawable.wdb_buyer_tips_shape_share_feed_num_bg);
                    feedNumText.setText(String.format("还有%s条口碑", recNum));
                    feedNumText.setTextColor(Color.WHITE);
                    feedNumText.setPadding(12, 0, 12, 0);
                }

                // shareView receives the same count, so the poster bitmap matches the preview
                // label.
                shareView.setRecNumTip(recNum);
            }
        });
    }

    private void loadOrderRate() {
        // Without an orderId no request is sent, hasJumpUrl stays false and both tips keep their
        // layout visibility.
        if (shareData == null || TextUtils.isEmpty(shareData.orderId)) {
            return;
        }

        List<String> orderIds = new ArrayList<>(1);
        orderIds.add(shareData.orderId);

        TogetherBuyOrderRateRequest request = new TogetherBuyOrderRateRequest();
        request.orderIds = orderIds;
        // The order id travels as a one-element list, tagged with the source "native".
        request.source = "native";

        ThorManager.getInstance().getService(ExperienceApi.class).orderRate(request, new ThorLifecycleCallback<JSONObject>(this) {
            @Override
            public void onSuccessWithLifecycle(ThorStatus thorStatus, JSONObject response) {
                bindOrderRate(thorStatus, response);
            }

            @Override
            public void onFailureWithLifecycle(ThorException e) {
                // On failure the default tip is shown and shares are not followed by a jump.
                hasJumpUrl = false;
                updateTipsVisibility();
            }

            public void bindOrderRate(ThorStatus thorStatus, JSONObject response) {
                if (response == null) {
                    hasJumpUrl = false;
                } else {
                    // Any non-null JSON object turns on the red-package tip and the post-share
                    // jump, whatever keys it contains.
                    hasJumpUrl = true;
                    jumpUrl = response.getString("jumpUrl");
                }

                updateTipsVisibility();
            }
        });
    }

    private void updateTipsVisibility() {
        if (hasJumpUrl) {
            defaultTips.setVisibility(View.GONE);
            redPackageTips.setVisibility(View.VISIBLE);
        } else {
            defaultTips.setVisibility(View.VISIBLE);
            redPackageTips.setVisibility(View.GONE);
        }
    }

    /**
     * 事件处理
     */
    @Override
    public void onClick(View v) {
        // The buttons map to platform codes: weixin to 1, timeline to 2, weibo to 5 and save_image
        // to 7. Each click asks shareView for the poster bitmap at that moment.
        int id = v.getId();
        if (id == R.id.weixin) {
            shareToPlatform(1, shareView.getPosterFixedView());
        } else if (id == R.id.timeline) {
            shareToPlatform(2, shareView.getPosterFixedView());
        } else if (id == R.id.weibo) {
            shareToPlatform(5, shareView.getPosterFixedView());
        } else if (id == R.id.save_image) {
            shareToPlatform(7, shareView.getPosterFixedView());
        } else if (id == R.id.share_send_to_seller) {    //是否发送给商家
            // The selected state and the flag are flipped together, so the row's appearance always
            // matches sendToSellerChecked.
            if (sendToSellerChecked) {
                sendToSellerView.setSelected(false);
                sendToSellerChecked = false;
            } else {
                sendToSellerView.setSelected(true);
                sendToSellerChecked = true;
            }
        } else if (id == R.id.share_finish) {
            // With the box checked, submitExperience runs first; every outcome of it ends in
            // openNextPage.
            if (sendToSellerChecked) {
                submitExperience();
            } else {
                openNextPage();
            }
        }
    }

    /**
     * 提交评价
     */
    public void submitExperience() {
        // Without an experienceId nothing is pushed, and the user goes straight to the next page.
        if (TextUtils.isEmpty(shareData.experienceId)) {
            openNextPage();

            return;
        }

        Map<String, String> params = new HashMap<>(1);
        params.put("contentId", shareData.experienceId);

        // Both success and failure end in openNextPage, so the user leaves this page whether or
        // not the push succeeds.
        ThorManager.getInstance().getService(ExperienceApi.class).pushCardMessage(params, new ThorCallback<Boolean>() {
            @Override
            public void onSuccess(ThorStatus thorStatus, Boolean result) {
                onExperienceResult(thorStatus, result);
            }

            @Override
            public void onFailure(ThorException e) {
                Log.e("EvaluateShareActivity", "" + e.getMessage());
                openNextPage();
            }

            public void onExperienceResult(ThorStatus thorStatus, Boolean result) {
                // The Boolean result is only logged and does not change the navigation.
                if (result != null) {
                    Log.e("EvaluateShareActivity", "" + result);
                }
                openNextPage();
            }
        });
    }

    private void openNextPage() {
        // A jumpUrl from the ShareBean takes priority and is tracked as type 2. Otherwise a
        // follow-feed URI is built and tracked as type 1. For example, an itemUrl whose query has
        // id=42 adds topExperienceId=42 next to groupId=1 and the user id.
        if (!TextUtils.isEmpty(shareData.jumpUrl)) {
            Nav.from(this).toUri(shareData.jumpUrl);

            trackSeeFeed(2);
        } else {
            String id = null;
            if (!TextUtils.isEmpty(shareData.itemUrl)) {
                Uri uri = Uri.parse(shareData.itemUrl);
                id = uri.getQueryParameter("id");
            }

            Uri.Builder builder = Uri.parse("weidianbuyer://wdb/follow").buildUpon();
            builder.appendQueryParameter("groupId", "1");
            builder.appendQueryParameter("topUserId", WdLogin.getInstance().getUserId());
            // When itemUrl is empty or has no id parameter, topExperienceId is left out of the
            // URI.
            if (!TextUtils.isEmpty(id))
                builder.appendQueryParameter("topExperienceId", id);

            Nav.from(this).toUri(builder.build());

            trackSeeFeed(1);
        }

        // The activity finishes in both branches, and the overridden finish also reports to
        // ActivityStore.
        finish();
    }

    private void trackSeeFeed(int type) {
        Map<String, Object> params = new HashMap<>();
        params.put("type", type);
        WDUT.trackClickEvent("seeFeed", params);
    }

    /**
     * 分享
     */
    public void shareToPlatform(int sharePlatform, Bitmap shareBitmap) {
        String itemId = shareData.itemId;

        // Code 1 is sent to ShareJump as 10 and code 2 as 11. Code 5 and any other value pass
        // through unchanged, with itemId as the identifier.
        if (sharePlatform == 1) {
            ShareJump.share(this, shareBitmap,
                10, "judge", null, itemId,
                shareResultListener);
        } else if (sharePlatform == 2) {
            ShareJump.share(this, shareBitmap,
                11, "judge", null, itemId,
                shareResultListener);
        } else if (sharePlatform == 7) {
            //保存图片时以当前时间戳作为标识
            String dateStr = String.valueOf(System.currentTimeMillis());
            // Only the save path catches exceptions and logs them as warnings. It passes an empty
            // string instead of null and uses the timestamp in place of itemId.
            try {
                ShareJump.share(EvaluateShareActivity.this, shareBitmap,
                    7, "judge", "", dateStr,
                    shareResultListener);
            } catch (Exception e) {
                LogUtil.getLogger().w(e.getMessage(), e);
            }
        } else {
            ShareJump.share(this, shareBitmap,
                sharePlatform, "judge", null, itemId,
                shareResultListener);
        }
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // The base context is wrapped by pluginPresenter before the framework attaches it.
        super.attachBaseContext(pluginPresenter.createContext(newBase));
    }

    protected boolean isFullScreen() {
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
    public void setTheme(int resid) {
        // A return of 0 means the presenter has no replacement theme, so the requested resid is
        // used.
        int pluginTheme = pluginPresenter.getTheme(resid);
        if (pluginTheme == 0) {
            pluginTheme = resid;
        }
        super.setTheme(pluginTheme);
    }

    @Override
    public void startActivities(Intent[] intents, Bundle options) {
        // The two-argument startActivityForResult notifies pluginPresenter and also records the
        // start with ActivityStore. The three-argument form only notifies pluginPresenter.
        super.startActivities(intents, options);
        ActivityStore.recordStartNext(this);
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode) {
        pluginPresenter.startActivityForResult(intent);
        super.startActivityForResult(intent, requestCode);
        ActivityStore.recordStartNext(this);
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode, Bundle options) {
        pluginPresenter.startActivityForResult(intent);
        super.startActivityForResult(intent, requestCode, options);
    }

    @Override
    public boolean startActivityIfNeeded(Intent intent, int requestCode, Bundle options) {
        ActivityStore.recordStartNext(this);
        return super.startActivityIfNeeded(intent, requestCode, options);
    }

    @Override
    public void finish() {
        super.finish();
        // ActivityStore.detectAppTask runs after the framework has marked the activity as
        // finishing.
        ActivityStore.detectAppTask(this);
    }

    /**
     * Serializable carrier for everything the poster and navigation need. It arrives whole under
     * the "data" extra or is built by parseFromIntent, and any String field may be null.
     */
    public static class ShareBean implements Serializable {
        //卖家、商品信息
        public String sellerId;
        public String itemId;
        public String itemTitle; //商品名称
        public String itemPic; //商品图片
        public String itemUrl; //商品链接
        public String promotionPrice; //优惠价格
        public String orderId;
        //内容信息

        public String contentTitle; //内容文案
        public String content; //文案评论
        public String contentMainPic;
        public int rate;

        public String commentId;

        public String experienceId;

        //评价者的信息
        public String creatorName;
        public String creatorHead;

        public String jumpUrl;
        public String jumpText;

        public static ShareBean parseFromIntent(Intent intent) {
            if (intent == null) {
                return null;
            }

            ShareBean bean = new ShareBean();

            // Creator name and avatar come from the logged-in user rather than from the Intent, so
            // this requires login info to be available.
            bean.creatorHead = WdLogin.getInstance().getUserInfo().info.headImgUrl;
            bean.creatorName = WdLogin.getInstance().getUserInfo().info.nickName;

            bean.contentTitle = intent.getStringExtra("title");
            bean.content = intent.getStringExtra("comment");
            // The "localPath" extra may hold either a network URL or a file path;
            // populatePosterView tells them apart by URI scheme.
            bean.contentMainPic = intent.getStringExtra("localPath");

            bean.commentId = intent.getStringExtra("commentId");
            bean.experienceId = intent.getStringExtra("experienceId");

            bean.itemId = intent.getStringExtra("itemId");
            bean.itemTitle = intent.getStringExtra("itemName");
            bean.itemPic = intent.getStringExtra("imgHead");
            bean.orderId = intent.getStringExtra("orderId");
            // A positive double extra wins; for example, 19.9 becomes "19.9". A zero, negative or
            // missing value falls back to reading "promotionPrice" as a String extra, because
            // getDoubleExtra returns the -1 default when the stored value is not a double.
            double promotionPrice = intent.getDoubleExtra("promotionPrice", -1);
            if (promotionPrice > 0) {
                bean.promotionPrice = String.valueOf(promotionPrice);
            } else {
                bean.promotionPrice = intent.getStringExtra("promotionPrice");
            }
            bean.itemUrl = intent.getStringExtra("h5Url");
            bean.sellerId = intent.getStringExtra("sellerId");

            // With no "score" extra, the rating defaults to 5.
            bean.rate = intent.getIntExtra("score", 5);

            bean.jumpText = intent.getStringExtra("jumpText");
            bean.jumpUrl = intent.getStringExtra("jumpUrl");

            return bean;
        }
    }
}
