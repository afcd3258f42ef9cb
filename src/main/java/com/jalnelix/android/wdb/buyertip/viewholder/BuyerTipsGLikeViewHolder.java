/*
 * Binds a row of three recommended-goods cards held in one item view. bindViewData fills the three
 * cards from the first three goods in order. Each card gets its image, ad marker, trimmed name,
 * price and recommendation text. It also gets a click listener that opens the goods detail page
 * and then records a click event with the same identifiers.
 */
package com.jalnelix.android.wdb.buyertip.viewholder;

import android.view.View;
import android.widget.TextView;

import com.jalnelix.android.lib.ut.WDUT;
import com.jalnelix.android.wdb.business.common.util.PriceUtil;
import com.jalnelix.android.wdb.business.tool.NullMap;
import com.jalnelix.android.wdb.buyertip.R;
import com.jalnelix.android.wdb.buyertip.bean.BuyerTipsHomeExpBean;
import com.jalnelix.android.wdb.buyertip.util.BuyerTipsUtils;
import com.jalnelix.android.wdb.buyertip.view.CutTextView;
import com.jalnelix.android.wdb.route.WDBRoute;
import com.jalnelix.lib.pulltorefresh.recyclerview.viewmodel.BaseViewHolder;
import com.qualator.wdimage.imagelib.view.WdImageView;

import java.util.List;

/**
 * <b>描述: </b> 根据你感兴趣的item布局初始化操作
 */
public class BuyerTipsGLikeViewHolder extends BaseViewHolder {

    /**
     * Three card containers looked up once in the constructor; each must contain the child views
     * that bindItem finds by id.
     */
    private View mLikeItem1;
    private View mLikeItem2;
    private View mLikeItem3;

    public BuyerTipsGLikeViewHolder(View itemView) {
        super(itemView);


        mLikeItem1    =  itemView.findViewById(R.id.like_item_1);
        mLikeItem2 = itemView.findViewById(R.id.like_item_2);
        mLikeItem3 = itemView.findViewById(R.id.like_item_3);
    }

    public void bindViewData(List<BuyerTipsHomeExpBean.GoodsBean> goods, int position) {

        // With null or fewer than three goods nothing is bound, so a recycled holder keeps the
        // cards of its previous row. Goods past the third are ignored, and position is not read.
        if (goods == null||goods.size()<3) {
            return;
        }

        bindItem(mLikeItem1,goods.get(0));
        bindItem(mLikeItem2,goods.get(1));
        bindItem(mLikeItem3,goods.get(2));

    }

    private void bindItem(View targetView,final BuyerTipsHomeExpBean.GoodsBean bean){

        WdImageView goodsIv = (WdImageView) targetView.findViewById(R.id.iv_glike_goods);
        goodsIv.load(bean.imgHead);
        View adView = targetView.findViewById(R.id.cpc_ad_icon);
        // Only adIcon equal to 1 shows the ad marker; any other value hides it, which also clears
        // it on a recycled card.
        if (bean.adIcon == 1) {
            adView.setVisibility(View.VISIBLE);
        } else {
            adView.setVisibility(View.GONE);
        }
        CutTextView goodsNameTv = (CutTextView) targetView.findViewById(R.id.tv_glike_goods_name);
        goodsNameTv.setText(bean.itemName.trim());
        TextView goodsPriceTv = (TextView) targetView.findViewById(R.id.tv_glike_goods_price);
        // The item price and point price are handed to PriceUtil together with the currency sign.
        // The last argument selects point-price display when isPointPrice is 1.
        PriceUtil.setPointPrice(goodsPriceTv, null, bean.getFormatItemPrice(), null, bean.getPointPriceFormat(),
                bean.itemPoint, "¥", bean.isPointPrice == 1);
        TextView goodsRecommendTv = (TextView) targetView.findViewById(R.id.tv_glike_goods_recommend);
        goodsRecommendTv.setText(bean.interestedTitle);
        // The listener captures this card's bean, so each click uses the goods bound last, and it
        // replaces the listener set by any earlier bind.
        targetView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NullMap<String, String> params = new NullMap<>();
                params.put("product_id", bean.itemId);
                params.put("adsk", bean.adsk);
                params.put("spoor", bean.spoor);
                WDBRoute.goodsDetail(BuyerTipsUtils.getActivityFromView(v),params);


                // The tracking map sends shopId as a string and the item under itemId, where the
                // route above uses product_id for the same value.
                NullMap<String, String> utParams = new NullMap<>();
                utParams.put("shopId", String.valueOf(bean.shopId));
                utParams.put("itemId", bean.itemId);
                utParams.put("adsk", bean.adsk);
                utParams.put("spoor", bean.spoor);
                WDUT.commitClickEvent("recitem_item", utParams);
            }
        });


    }
}
