/*
 * Half-width feed card with the same bean fields as the full-width card and no extra fields,
 * reporting FEED_HALF_TYPE instead.
 */
package com.jalnelix.android.wdb.buyertip.bean.viewmodel.itemfeed;

import com.jalnelix.android.wdb.buyertip.bean.base.BuyerTipsFeedCardBean;
import com.jalnelix.android.wdb.buyertip.bean.viewmodel.ItemFeedCardType;

/**
 * 半宽feed流卡片
 */
public class ItemFeedCardHalfSpan extends BuyerTipsFeedCardBean implements ItemFeedCardType{

    @Override
    public int getViewType() {
        return FEED_HALF_TYPE;
    }
}
