/*
 * Serializable reply for the swap action on the product page, listing half-width experience cards
 * that report FEED_HALF_TYPE.
 */
package com.jalnelix.android.wdb.buyertip.bean.response;

import com.jalnelix.android.wdb.buyertip.bean.viewmodel.itemfeed.ItemFeedCardHalfSpan;

import java.io.Serializable;
import java.util.List;

/***
 * 买手体验帖--商品详情页--换一换
 */
public class BuyerTipsMPRecFeedResponse  implements Serializable{

    public List<ItemFeedCardHalfSpan> buyerExperienceCards;//商品的体验帖
}
