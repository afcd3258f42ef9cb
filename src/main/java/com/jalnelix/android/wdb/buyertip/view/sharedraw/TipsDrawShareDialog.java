/*
 * Bottom-sheet dialog that loads the buyer's lottery draw card and lets the buyer share an invite
 * link. newInstance packs auth and the share info into the arguments, and onCreate reads them
 * back. onCreateView inflates the layout, binds the views in initViews and starts loadShareCard,
 * whose callback fills the title, award picture, ticket texts and invitee list from the first
 * returned card. A missing or empty response closes the dialog, while a failed request shows an
 * error with a retry that runs loadShareCard again. Clicks share the invite with invitedId added
 * to the url for that one call, close the dialog, or open the draw page url saved from the card.
 */
package com.jalnelix.android.wdb.buyertip.view.sharedraw;

import android.app.Dialog;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.fenvolin.env.EnvController;
import com.fenvolin.lib.log.LoggerFactory;
import com.jalnelix.android.lib.protocol.thor.ThorException;
import com.jalnelix.android.lib.protocol.thor.ThorLifecycleCallback;
import com.jalnelix.android.lib.protocol.thor.ThorManager;
import com.jalnelix.android.lib.protocol.thor.ThorStatus;
import com.jalnelix.android.lib.ut.WDUT;
import com.jalnelix.android.wdb.business.common.hybrid.HybridClient;
import com.jalnelix.android.wdb.business.tool.NullMap;
import com.jalnelix.android.wdb.business.ui.WDLoadingLayout;
import com.jalnelix.android.wdb.buyertip.R;
import com.jalnelix.android.wdb.buyertip.bean.base.BuyerTipsShareInfo;
import com.jalnelix.android.wdb.buyertip.bean.response.DrawShareResponse;
import com.jalnelix.login.WdLogin;
import com.qualator.wdimage.imagelib.view.WdImageView;

import java.util.Map;

import unnamed.BuyerActionHelper;
import unnamed.DrawApi;
import unnamed.EdgeSpacingDecoration;
import unnamed.InviteeAdapter;

/**
 * Acts as its own click listener; onClick tells the three clickable views registered in initViews
 * apart by view id.
 */
public class TipsDrawShareDialog extends DialogFragment implements View.OnClickListener {

    private View rootView;
    private WDLoadingLayout loadingLayout;

    private TextView titleView;
    private WdImageView goodsPicView;
    private TextView tipsView;
    private TextView descView;
    private RecyclerView cardListView;
    private InviteeAdapter cardAdapter;

    private BuyerTipsShareInfo shareInfo;

    /**
     * Sent as the "auth" field of the draw request; newInstance never builds a dialog with an
     * empty value.
     */
    private String auth;

    /**
     * Null until a load succeeds, and while it is empty the draw-page click does nothing.
     */
    private String drawPageUrl;

    /**
     * Returns null when auth is empty, so callers must check before showing. A null shareInfo is
     * accepted, and shareInvite then shares nothing.
     */
    public static TipsDrawShareDialog newInstance(String auth, BuyerTipsShareInfo shareInfo) {
        TipsDrawShareDialog dialog = new TipsDrawShareDialog();
        if (TextUtils.isEmpty(auth)) {
            return null;
        }
        // Kept in the arguments, so a dialog that the system recreates (rotation, restored
        // process) still has them.
        Bundle args = new Bundle();
        args.putString("auth", auth);
        args.putSerializable("shareInfo", shareInfo);
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Expects the arguments set by newInstance; a dialog built any other way has none to read.
        auth = getArguments().getString("auth");
        shareInfo = (BuyerTipsShareInfo) getArguments().getSerializable("shareInfo");
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // A plain Dialog with the module's style; the view returned by onCreateView becomes its
        // content.
        return new Dialog(getActivity(), R.style.wdb_buyer_tips_dialog_style);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.wdb_buyer_tips_draw_share_dialog, container, false);
        // Views must be bound before loadShareCard, because it calls showLoading on loadingLayout
        // at once and its callback writes into the other views.
        initViews();
        loadShareCard();
        return rootView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The dialog window exists by this point, so it is docked at the bottom at full screen
        // width, with its height following the content.
        Window window = getDialog().getWindow();
        window.setGravity(Gravity.BOTTOM);
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    private void initViews() {
        rootView.findViewById(R.id.draw_share_close).setOnClickListener(this);
        rootView.findViewById(R.id.draw_share_share).setOnClickListener(this);

        loadingLayout = rootView.findViewById(R.id.draw_share_loading);

        titleView = rootView.findViewById(R.id.draw_share_title);
        goodsPicView = rootView.findViewById(R.id.draw_share_goods_pic);
        tipsView = rootView.findViewById(R.id.draw_share_tips);
        descView = rootView.findViewById(R.id.draw_share_desc);
        rootView.findViewById(R.id.draw_share_draw_page_layout).setOnClickListener(this);

        cardListView = rootView.findViewById(R.id.draw_share_card_list);
        // Invitee cards sit in one horizontal row with the overscroll effect turned off.
        cardListView.setLayoutManager(new LinearLayoutManager(getActivity(), RecyclerView.HORIZONTAL, false));
        cardListView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        cardListView.addItemDecoration(new EdgeSpacingDecoration());
        cardAdapter = new InviteeAdapter();
        cardListView.setAdapter(cardAdapter);

        // The error state built in onFailureWithLifecycle offers this retry, which sends the same
        // request again.
        loadingLayout.setOnRetryListener(new WDLoadingLayout.OnRetryListener() {
            @Override
            public void onRetry(Object object) {
                loadShareCard();
            }
        });
    }

    private void loadShareCard() {
        loadingLayout.showLoading();
        // Request body: the auth token and a flow id that getFlowId picks by environment.
        Map map = new NullMap(2);
        map.put("auth", auth);
        map.put("flowId", getFlowId());
        ThorManager.getInstance()
                .getService(DrawApi.class)
                .getDrawEntrance(map, new ThorLifecycleCallback<DrawShareResponse>(getActivity()) {
                    @Override
                    public void onSuccessWithLifecycle(ThorStatus status, DrawShareResponse response) {
                        handleResponse(status, response);
                    }

                    private void handleResponse(ThorStatus thorStatus, DrawShareResponse response) {
                        // With no response or no cards the dialog closes instead of showing empty
                        // content. dismissAllowingStateLoss still works after the fragment state
                        // has been saved.
                        if (response == null || response.cardList == null || response.cardList.size() == 0) {
                            dismissAllowingStateLoss();
                            return;
                        }
                        // Only the first card is shown; any later cards are ignored.
                        DrawShareResponse.Card data = response.cardList.get(0);
                        if (data == null || data.card == null) {
                            dismissAllowingStateLoss();
                            return;
                        }
                        titleView.setText(data.card.title);
                        goodsPicView.load(data.card.awardPic);

                        SpannableStringBuilder tipsBuilder = new SpannableStringBuilder();
                        tipsBuilder.append("每当有新朋友点过你的分享，就可获得1张抽奖券");
                        // Colours characters 2 to 11 of the fixed tip text; the end index 12 is
                        // exclusive.
                        tipsBuilder.setSpan(new ForegroundColorSpan(Color.parseColor("#F5A623")), 2, 12, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                        tipsView.setText(tipsBuilder);

                        SpannableStringBuilder descBuilder = new SpannableStringBuilder();
                        String couponNum = data.card.couponNum;
                        // The count text gets a dark prefix, a highlighted number plus the
                        // character after it, and a dark tail, all at 14dp. The completed variant
                        // has a five-character prefix, so its spans start at 5 instead of 3.
                        if (data.card.completed) {
                            String nums = String.format("已获得最高%s张抽奖券", couponNum);
                            descBuilder.append(nums);
                            descBuilder.setSpan(new ForegroundColorSpan(Color.parseColor("#333333")), 0, 5, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                            // Example: couponNum "10" gives an 11-character string. The highlight
                            // covers 5 to 8, the two digits and the character after them, and the
                            // dark tail covers 8 to 11.
                            descBuilder.setSpan(new ForegroundColorSpan(Color.parseColor("#FE5A4C")), 5, 5 + couponNum.length() + 1, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                            descBuilder.setSpan(new ForegroundColorSpan(Color.parseColor("#333333")), 5 + couponNum.length() + 1, nums.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                            descBuilder.setSpan(new AbsoluteSizeSpan(14, true), 0, nums.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                        } else {
                            String nums = String.format("已获得%s张抽奖券", couponNum);
                            descBuilder.append(nums);
                            descBuilder.setSpan(new ForegroundColorSpan(Color.parseColor("#333333")), 0, 3, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                            // Example: couponNum "5" gives an 8-character string, coloured dark
                            // for 0 to 3, highlighted for 3 to 5 (the digit and the next
                            // character), and dark again for 5 to 8.
                            descBuilder.setSpan(new ForegroundColorSpan(Color.parseColor("#FE5A4C")), 3, 3 + couponNum.length() + 1, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                            descBuilder.setSpan(new ForegroundColorSpan(Color.parseColor("#333333")), 3 + couponNum.length() + 1, nums.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                            descBuilder.setSpan(new AbsoluteSizeSpan(14, true), 0, nums.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);

                            // The appended hint is ten characters, counting its leading space. The
                            // grey 12dp spans from nums.length() to nums.length() + 10 therefore
                            // cover exactly the hint and leave the count text as it is.
                            descBuilder.append(" 券越多，中奖率越高");
                            descBuilder.setSpan(new ForegroundColorSpan(Color.parseColor("#999999")), nums.length(), nums.length() + 10, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                            descBuilder.setSpan(new AbsoluteSizeSpan(12, true), nums.length(), nums.length() + 10, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                        }
                        descView.setText(descBuilder);
                        // Kept for the draw-page click in onClick.
                        drawPageUrl = data.card.url;
                        cardAdapter.setInvitees(data.card.invitees);
                        // With more than three invitees the list scrolls to position inviteeNum -
                        // 4. For 6 invitees, index is 5 and position 2 is scrolled into view.
                        if (data.card.inviteeNum > 3) {
                            int index = data.card.inviteeNum - 1;
                            cardListView.scrollToPosition(index - 3);
                        }
                        // The loading view gives way to the content only after every field is set.
                        loadingLayout.showNormal();
                    }

                    @Override
                    public void onFailureWithLifecycle(ThorException exception) {
                        // Shows the request's error description with a retry label; the retry goes
                        // through the listener set in initViews.
                        loadingLayout.updateLoadingState(
                                new WDLoadingLayout.LoadingState()
                                        .setPageState(3)
                                        .setErrorContent(exception.getDescription())
                                        .setRetryContent("重新加载"));
                    }
                });
    }

    /**
     * Picks the flow id by the current environment: one value for Daily, one for Pre, and the last
     * for any other environment.
     */
    private String getFlowId() {
        EnvController.Env env = EnvController.getInstance().getCurrentEnv();
        if (env == EnvController.Env.Daily) {
            return String.valueOf(48);
        } else if (env == EnvController.Env.Pre) {
            return String.valueOf(57);
        }
        return String.valueOf(59);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // The share click is tracked before sharing, and shareInvite then closes the dialog.
        if (id == R.id.draw_share_share) {
            WDUT.trackClickEvent("share_invite");
            shareInvite();
        } else if (id == R.id.draw_share_close) {
            closeDialog();
        } else if (id == R.id.draw_share_draw_page_layout) {
            // Before a successful load the url is empty, so the tap is ignored. After one, the tap
            // is tracked with the url and the url is opened through HybridClient.
            if (!TextUtils.isEmpty(drawPageUrl)) {
                Map map = new NullMap(1);
                map.put("url", drawPageUrl);
                WDUT.trackClickEvent("check_award", map);
                HybridClient.request(getActivity(), drawPageUrl);
            }
        }
    }

    public void closeDialog() {
        dismiss();
    }

    public void shareInvite() {
        BuyerTipsShareInfo info = this.shareInfo;
        // With no share info, nothing is shared and the dialog stays open.
        if (info == null) {
            return;
        }
        String url = info.url;
        // The invitedId parameter is added for this share only: the url is put back afterwards,
        // because the caller reuses this BuyerTipsShareInfo (and this dialog) for later shares.
        this.shareInfo.url = appendInvitedId(url);
        LoggerFactory.getLogger(getClass()).d(this.shareInfo.url);
        BuyerActionHelper.shareBuyerTipWithScene(getActivity(), this.shareInfo, "1_2");
        this.shareInfo.url = url;
        // Closes the dialog even if the host's state has already been saved.
        dismissAllowingStateLoss();
    }

    /**
     * Returns the url as it is when it is empty or no user is logged in. Otherwise it appends
     * invitedId, set to the logged-in user id, as a query parameter and keeps any existing
     * parameters, so a url ending in ?a=1 gains &invitedId= followed by the id.
     */
    private String appendInvitedId(String url) {
        if (TextUtils.isEmpty(url)) {
            return url;
        }
        if (!WdLogin.getInstance().isLogin()) {
            return url;
        }
        return Uri.parse(url).buildUpon().appendQueryParameter("invitedId", WdLogin.getInstance().getUserId()).build().toString();
    }
}
