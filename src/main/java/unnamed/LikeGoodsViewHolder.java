/*
 * Fills a row of three liked-goods slots from the first three entries of a goods list. Each slot
 * shows an image, an ad icon, a name, a price and a recommendation tag. A tap on a slot opens the
 * goods detail page through WDBRoute and commits a recitem_item click event.
 */
package unnamed;

import android.view.View;
import android.widget.TextView;

import com.jalnelix.android.lib.ut.WDUT;
import com.jalnelix.android.wdb.buyertip.util.PriceUtil;
import com.jalnelix.android.wdb.business.tool.NullMap;
import com.jalnelix.android.wdb.buyertip.R;
import com.jalnelix.android.wdb.buyertip.bean.base.BuyerTipsHomeExpBean;
import com.jalnelix.android.wdb.buyertip.view.CutTextView;
import com.jalnelix.android.wdb.route.WDBRoute;
import com.jalnelix.lib.pulltorefresh.recyclerview.viewmodel.BaseViewHolder;
import com.qualator.wdimage.imagelib.view.WdImageView;

import java.util.List;

/**
 * 你的喜好推荐 商品的holder
 */

public class LikeGoodsViewHolder extends BaseViewHolder {
    private View likeItem1;
    private View likeItem2;
    private View likeItem3;
    public LikeGoodsViewHolder(View view) {
        super(view);
        likeItem1 = view.findViewById(R.id.like_item_1);
        likeItem2 = view.findViewById(R.id.like_item_2);
        likeItem3 = view.findViewById(R.id.like_item_3);

    }

    public void bind(List<BuyerTipsHomeExpBean.GoodsBean> goods , final int position) {
        // A null list, or one with fewer than three goods, leaves all three slots showing what
        // they held before; entries past the third are ignored.
        if (goods == null || goods.size() < 3){
            return;
        }

        bindGoods(likeItem1, goods.get(0));
        bindGoods(likeItem2, goods.get(1));
        bindGoods(likeItem3, goods.get(2));
    }

    private void bindGoods(View view, final BuyerTipsHomeExpBean.GoodsBean bean) {
        WdImageView goodsImg = view.findViewById(R.id.iv_glike_goods);
        goodsImg.load(bean.imgHead);
        View adIcon = view.findViewById(R.id.cpc_ad_icon);
        // Only adIcon equal to 1 shows the ad icon; any other value hides it, and GONE also frees
        // its space.
        if(bean.adIcon == 1) {
            adIcon.setVisibility(View.VISIBLE);
        } else {
            adIcon.setVisibility(View.GONE);
        }
        CutTextView goodsName = view.findViewById(R.id.tv_glike_goods_name);
        // itemName must be non-null here, since trim is called on it directly.
        goodsName.setText(bean.itemName.trim());
        TextView goodsPrice = view.findViewById(R.id.tv_glike_goods_price);
        // Point pricing is chosen when isPointPrice is 1; the formatted item price and the point
        // price both go to PriceUtil, with ¥ as the symbol.
        PriceUtil.setPointPrice(goodsPrice, null,
                bean.getFormatItemPrice(), null, bean.getPointPriceFormat(),
                bean.itemPoint, "¥", bean.isPointPrice == 1
        );
        TextView goodsTag = view.findViewById(R.id.tv_glike_goods_recommend);
        goodsTag.setText(bean.interestedTitle);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Navigation and tracking use separate maps: the detail page receives the id as
                // product_id, while the click event uses itemId and adds shopId as a string.
                NullMap itemParam = new NullMap();
                itemParam.put("product_id", bean.itemId);
                itemParam.put("adsk", bean.adsk);
                itemParam.put("spoor", bean.spoor);
                WDBRoute.goodsDetail(BuyerActionHelper.getActivity(v), itemParam);

                NullMap likeItemUtParam = new NullMap();
                likeItemUtParam.put("shopId", String.valueOf(bean.shopId));
                likeItemUtParam.put("itemId", bean.itemId);
                likeItemUtParam.put("adsk", bean.adsk);
                likeItemUtParam.put("spoor", bean.spoor);
                WDUT.commitClickEvent("recitem_item", likeItemUtParam);

            }
        });
    }

}
