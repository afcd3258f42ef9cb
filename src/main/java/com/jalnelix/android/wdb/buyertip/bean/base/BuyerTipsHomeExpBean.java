/*
 * Home-list entry that pairs one recommended tip with its goods, and itemType selects the layout.
 * The nested GoodsBean stores prices as strings in hundredths and divides them by 100 only when
 * formatting them for display.
 */
package com.jalnelix.android.wdb.buyertip.bean.base;

import android.text.TextUtils;

import com.jalnelix.android.wdb.business.tool.NumberParser;

import java.io.Serializable;
import java.util.List;

/**
 * 买手热文首页
 * 灵感首页
 * 该实体类模拟首页多布局样式
 */
public class BuyerTipsHomeExpBean implements Serializable {

    /**
     * Layout selectors stored in itemType; a value other than these two matches neither constant.
     */
    public static final int TYPE_LIKE = 0;
    public static final int TYPE_EXP = 1;

    public BuyerTipsRecommendBean buyerExperienceLite;
    public int itemType;
    public List<GoodsBean> itemDetails;

    public static class GoodsBean implements Serializable {

        /** 物品Id */
        public String itemId;
        /** 物品名称 */
        public String itemName;
        /** 物品缩略图 */
        public String imgHead;
        /** 商品价格 */
        public String itemPrice;
        /** 商品积分 */
        public int itemPoint;
        /** 积分商品价格 */
        public String itemPointPrice;
        /** 商家Id */
        public String sellerId;
        /** 店铺id */
        public long shopId;
        public int isPointPrice;
        /** 相关度推荐标签 */
        public String interestedTitle;
        /** 商品库存 */
        public int stock;
        /** 广告宏 非必须 */
        public String adsk;
        /** 来源 非必须 */
        public String spoor;
        public int adIcon;

        /**
         * Divides the raw price string by 100 through NumberParser, so a stored "1999" yields
         * 19.99 in whatever text form parseDivision returns; there is no empty-string guard here,
         * so that case is handled by parseDivision.
         */
        public String getFormatItemPrice(){
            return NumberParser.parseDivision(itemPrice, 100d);
        }

        public String getPointPriceFormat(){
            // TextUtils.isEmpty catches both null and "" and returns an empty string, so a missing
            // point price never reaches the parser, unlike getFormatItemPrice.
            if (TextUtils.isEmpty(this.itemPointPrice))
                return "";
            return NumberParser.parseDivision(this.itemPointPrice, 100d);
        }
    }
}
