/*
 * Full-width feed card that takes all post fields from BuyerTipsFeedCardBean, adds a high-quality
 * flag, and reports ITEM_FEED_FULL_TYPE to a multi-type list.
 */
package com.jalnelix.android.wdb.buyertip.bean.viewmodel.itemfeed;

import com.jalnelix.android.wdb.buyertip.bean.base.BuyerTipsFeedCardBean;
import com.jalnelix.android.wdb.buyertip.bean.viewmodel.ItemFeedCardType;

/**
 * 大图feed流卡片
 */
public class ItemFeedCardFullSpan extends BuyerTipsFeedCardBean implements ItemFeedCardType{

    //是否显示高质量标识
    public boolean highQuality;

    @Override
    public int getViewType() {
        return ITEM_FEED_FULL_TYPE;
    }
}
