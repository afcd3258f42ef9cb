/*
 * Serializable result for a feed tag collection: the tag's name and banner picture, the cards
 * under it, and a running total of purchases.
 */
package com.jalnelix.android.wdb.buyertip.bean.response;

import com.jalnelix.android.wdb.buyertip.bean.base.BuyerTipsTagBean;

import java.io.Serializable;
import java.util.List;

/***
 * 买手体验帖--feed流的标签合集
 */
public class BuyerTipsFeedCardTagsResponse implements Serializable {

    public String tagName;
    public String tagBannerPic;
    public List<BuyerTipsTagBean> buyerExperienceCards;
    //累计购买数
    public long totalBuyNum;
}
