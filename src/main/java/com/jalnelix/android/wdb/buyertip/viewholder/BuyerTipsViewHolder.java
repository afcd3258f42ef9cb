/*
 * Binds one shopping-experience card in a list: a main picture sized from the ratio in its URL,
 * the title and description, the author, the praise state and count, and an optional quality
 * label. Each bind stores the bean in mData and installs two click listeners that read mData when
 * clicked. The praise area toggles praise after a login check, and the whole card opens the detail
 * page and records a click. praise and unPraise change the bean and the views at once, then send
 * the request to BuyerTipService.
 */
package com.jalnelix.android.wdb.buyertip.viewholder;

import android.content.Context;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenvolin.nav.Nav;
import com.jalnelix.android.lib.protocol.thor.ThorCallback;
import com.jalnelix.android.lib.protocol.thor.ThorException;
import com.jalnelix.android.lib.protocol.thor.ThorManager;
import com.jalnelix.android.lib.protocol.thor.ThorStatus;
import com.jalnelix.android.lib.ut.WDUT;
import com.jalnelix.android.wdb.business.tool.NullMap;
import com.jalnelix.android.wdb.business.ui.text.EllipsizeText;
import com.jalnelix.android.wdb.buyertip.R;
import com.jalnelix.android.wdb.buyertip.bean.BuyerTipsPraiseRequest;
import com.jalnelix.android.wdb.buyertip.bean.BuyerTipsPraiseResponse;
import com.jalnelix.android.wdb.buyertip.bean.BuyerTipsRecommendBean;
import com.jalnelix.android.wdb.buyertip.thor.BuyerTipService;
import com.jalnelix.android.wdb.buyertip.util.AppUtil;
import com.jalnelix.lib.pulltorefresh.recyclerview.viewmodel.BaseViewHolder;
import com.qualator.wdimage.imagelib.view.WdImageView;
import com.qualator.wdimage.imagelib.widget.WdImageUrl;

/**
 * <b>描述: </b>购物心得详情item 的ViewHolder
 */
public class BuyerTipsViewHolder extends BaseViewHolder {

    private WdImageView mItemIv;
    private LinearLayout praiseLayout;
    private WdImageView icon;
    private EllipsizeText title, content;
    private TextView name, praiseTxt;
    private ImageView praiseImg;
    private Context mContext;
    /**
     * Bean of the current bind; the praise methods change this very object passed to bindViewData,
     * so the new state also stays in the caller's list.
     */
    private BuyerTipsRecommendBean mData;

    /**
     * Screen size in pixels, read once in the constructor and used to size the main picture.
     */
    private int mHeightPx;
    private int mWidthPx;
    private TextView mRecommendLabel;

    public BuyerTipsViewHolder(@NonNull View itemView) {
        super(itemView);
        mContext = itemView.getContext();
        mItemIv = (WdImageView) itemView.findViewById(R.id.main_pic);
        icon = (WdImageView) itemView.findViewById(R.id.user_icon);
        title = (EllipsizeText) itemView.findViewById(R.id.title);
        content = (EllipsizeText) itemView.findViewById(R.id.content);
        name = (TextView) itemView.findViewById(R.id.user_name);
        praiseImg = (ImageView) itemView.findViewById(R.id.user_praise_icon);
        praiseTxt = (TextView) itemView.findViewById(R.id.user_praise_txt);
        praiseLayout = (LinearLayout) itemView.findViewById(R.id.user_praise_layout);
        mRecommendLabel = (TextView) itemView.findViewById(R.id.recommend_label);
        mHeightPx = itemView.getContext().getResources().getDisplayMetrics().heightPixels;
        mWidthPx = itemView.getContext().getResources().getDisplayMetrics().widthPixels;
        // Only the two top corners of the main picture are rounded, by 6dp.
        int radius = AppUtil.DensityUtil.dip2px(mContext, 6);
        mItemIv.setCornersRadius(radius, radius, 0, 0);
    }

    public void bindViewData(BuyerTipsRecommendBean data, int position) {
        mData = data;


        // The ratio is taken from the picture URL and used as width divided by height, since the
        // height below is the width divided by it.
        float ratio = WdImageUrl.from(mData.pic).getRatioInPath(1);
        // Wide pictures are capped at 1.33; otherwise a tall picture is limited so that its height
        // in a half-screen column is at most half the screen. On a 1080x1920 screen a ratio of 0.5
        // gives 540 / 0.5 = 1080 > 960, so the ratio becomes 540 / 960 = 0.5625. A ratio of 0
        // gives an infinite float that casts to Integer.MAX_VALUE, so it also takes the screen
        // ratio.
        if (ratio > 1.34) {
            ratio = 1.33F;
        } else {
            int h = (int) ((mWidthPx / 2) / ratio);
            if (h > (mHeightPx / 2)) {
                ratio = ((float) (mWidthPx / 2)) / (mHeightPx / 2);
            }

        }
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) mItemIv.getLayoutParams();
        // The picture width is half of the screen less 46dp of spacing. At density 3 that is (1080
        // - 138) / 2 = 471px, and with ratio 0.5625 the height is 837px.
        int picWidth = (mWidthPx - AppUtil.DensityUtil.dip2px(itemView.getContext(), 46)) / 2;
        params.height = (int) (picWidth / ratio);
        mItemIv.setLayoutParams(params);
        mItemIv.load(mData.pic);


        // 首先判断标题是否为空字符串
        if (TextUtils.isEmpty(mData.title)) {

            // With no title, the description takes the title slot and the content line is hidden.
            if (mData.description!=null){

                title.setText(mData.description.trim());

            } else {
                title.setText("");
            }
            content.setText("");
            content.setVisibility(View.GONE);
        } else {
            if (mData.title!=null){

                title.setText(mData.title.trim());
            }
            if (mData.description!=null){

                content.setText(mData.description.trim());
            } else {
                // A recycled view must not keep the previous item's description.
                content.setText("");
            }
            content.setVisibility(View.VISIBLE);
        }

        // With no author, the avatar and name are left as they were, so a recycled card can still
        // show the previous author.
        if (mData.author!=null){

            icon.load(mData.author.headUrl);
            name.setText(mData.author.nickName);
        }


        // Icon and text colour follow isPraised; praise and unPraise use the same resources and
        // colours.
        if (mData.isPraised) {
            praiseImg.setImageResource(R.drawable.wdb_buyer_tips_praise);
            praiseTxt.setTextColor(Color.parseColor("#FE5A4C"));
        } else {
            praiseImg.setImageResource(R.drawable.wdb_buyer_tips_unpraise);
            praiseTxt.setTextColor(Color.parseColor("#989CA8"));
        }

        // A count of zero or less hides the number; getTweetNum formats positive counts.
        if (mData.praiseCount <= 0) {
            praiseTxt.setVisibility(View.GONE);
        } else {
            praiseTxt.setVisibility(View.VISIBLE);
            praiseTxt.setText(AppUtil.getTweetNum(mData.praiseCount));
        }


        // The title's top margin is 6dp when the quality label sits above it and 12dp without it;
        // the sides are 12dp and the bottom 0.
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) title.getLayoutParams();
        int marginBase = AppUtil.DensityUtil.dip2px(itemView.getContext(), 12);
        int marginHalf = AppUtil.DensityUtil.dip2px(itemView.getContext(), 6);
        if (!TextUtils.isEmpty(mData.qualityLabel)) {
            mRecommendLabel.setText(mData.qualityLabel);
            mRecommendLabel.setVisibility(View.VISIBLE);
            lp.setMargins(marginBase, marginHalf, marginBase, 0);
        } else {
            mRecommendLabel.setText("");
            mRecommendLabel.setVisibility(View.GONE);
            lp.setMargins(marginBase, marginBase, marginBase, 0);
        }
        title.setLayoutParams(lp);



        // The praise toggle runs only when checkLogin returns true, and it picks the action from
        // mData.isPraised at click time.
        praiseLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (AppUtil.checkLogin(mContext, null)) {
                    if (mData.isPraised) {
                        unPraise();
                    } else {
                        praise();
                    }
                }
            }
        });
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //跳转到详情页
                Nav.from(mContext).toUri( "weidianbuyer://wdb/buyer_tips?id="+mData.id);

                // The tracking params use the same experienceId, itemId and optional spoor keys as
                // the praise events.
                NullMap<String, String> params = new NullMap<>();
                params.put("experienceId",""+mData.id);
                params.put("itemId", mData.itemId);
                if (!TextUtils.isEmpty(mData.spoor)) {
                    params.put("spoor", mData.spoor);
                }
                WDUT.commitClickEvent("relate_experience", params);

            }
        });
    }


    /**
     * Records the praise click with type 0, then sets the bean and the views to praised before the
     * request is sent. The callbacks do nothing, so the local state stays as set whether the
     * request succeeds or fails.
     */
    private void praise() {
        NullMap<String, String> params = new NullMap<>();
        params.put("experienceId", "" + mData.id);
        params.put("itemId", mData.itemId);
        params.put("type", "0");
        if (!TextUtils.isEmpty(mData.spoor)) {
            params.put("spoor", mData.spoor);
        }
        WDUT.commitClickEvent("relate_zan", params);

        mData.isPraised = true;
        mData.praiseCount += 1;
        praiseImg.setImageResource(R.drawable.wdb_buyer_tips_praise);
        praiseTxt.setTextColor(Color.parseColor("#FE5A4C"));
        praiseTxt.setVisibility(View.VISIBLE);
        praiseTxt.setText(AppUtil.getTweetNum(mData.praiseCount));

        BuyerTipsPraiseRequest req = new BuyerTipsPraiseRequest();
        req.id = mData.id;
        BuyerTipService buyerTipService = ThorManager.getInstance().getService(BuyerTipService.class);

        buyerTipService.addTipsPraise(req, new ThorCallback<BuyerTipsPraiseResponse>() {
            @Override
            public void onSuccess(@NonNull ThorStatus status, @Nullable BuyerTipsPraiseResponse obj) {

            }

            public void onFailure(@NonNull ThorException ex) {

            }
        });

    }

    /**
     * Works like praise but with type 1: the bean is marked not praised, its count is lowered by
     * one, and the number is hidden once it is zero or less. Because isPraised has already
     * flipped, a second click on the same card calls praise again.
     */
    private void unPraise() {
        NullMap<String, String> params = new NullMap<>();
        params.put("experienceId", "" + mData.id);
        params.put("itemId", mData.itemId);
        params.put("type", "1");
        if (!TextUtils.isEmpty(mData.spoor)) {
            params.put("spoor", mData.spoor);
        }
        WDUT.commitClickEvent("relate_zan", params);
        mData.isPraised = false;
        mData.praiseCount -= 1;
        praiseImg.setImageResource(R.drawable.wdb_buyer_tips_unpraise);
        praiseTxt.setTextColor(Color.parseColor("#989CA8"));
        if (mData.praiseCount <= 0) {
            praiseTxt.setVisibility(View.GONE);
        } else {
            praiseTxt.setVisibility(View.VISIBLE);
            praiseTxt.setText(AppUtil.getTweetNum(mData.praiseCount));
        }
        BuyerTipsPraiseRequest req = new BuyerTipsPraiseRequest();
        req.id = mData.id;
        BuyerTipService buyerTipService = ThorManager.getInstance().getService(BuyerTipService.class);
        //取消点赞 服务

        buyerTipService.cancelTipsPraise(req, new ThorCallback<BuyerTipsPraiseResponse>() {
            @Override
            public void onSuccess(@NonNull ThorStatus status, @Nullable BuyerTipsPraiseResponse obj) {

            }

            public void onFailure(@NonNull ThorException ex) {

            }
        });

    }
}
