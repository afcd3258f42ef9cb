/*
 * Groups one home-feed block, where itemType tells whether it carries a like list or an experience
 * entry. Each block has a recommendation bean and a list of goods. The nested goods bean keeps
 * prices as fen strings and formats them to yuan through NumberParser.parseDivision.
 */
package com.jalnelix.android.wdb.buyertip.bean;

import android.text.TextUtils;

import com.jalnelix.android.wdb.business.tool.NumberParser;

import java.io.Serializable;
import java.util.List;

/**
 * 体验家首页 -- 体验家 也包括点赞
 */
public class BuyerTipsHomeExpBean implements Serializable {

    public static final int TYPE_LIKE = 0; // 点赞

    public static final int TYPE_EXP = 1; // 体验家

    public BuyerTipsRecommendBean buyerExperienceLite; // 体验家推荐模块

    public List<GoodsBean> itemDetails;

    public int itemType; // 返回类型 ： 0：代表本组数据为点赞列表 ；1：代表本组数据为体验家列表。

    public static class GoodsBean implements Serializable {

        public String itemId;

        public String itemName;

        public String imgHead;

        public int adIcon;

        public String itemPrice;  //单位：分

        public int stock;

        public int isPointPrice; // 是否为积分商品

        public String itemPointPrice;

        public int itemPoint;

        public long shopId;

        public String sellerId;

        public String adsk;

        public String spoor;

        public String interestedTitle;

        /**
         * Converts itemPrice from fen to yuan by dividing by 100.0, so "1250" stands for 12.5.
         */
        public String getFormatItemPrice() {
            return NumberParser.parseDivision(itemPrice, 100.0);
        }

        /**
         * An empty or null point price returns "" without reaching the parser.
         */
        public String getPointPriceFormat() {
            return TextUtils.isEmpty(itemPointPrice) ? "" : NumberParser.parseDivision(itemPointPrice, 100.0);
        }

    }
}
