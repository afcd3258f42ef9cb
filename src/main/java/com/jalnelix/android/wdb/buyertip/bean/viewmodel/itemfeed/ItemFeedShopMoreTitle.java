package com.jalnelix.android.wdb.buyertip.bean.viewmodel.itemfeed;

import com.jalnelix.android.wdb.buyertip.bean.viewmodel.ItemFeedCardType;

/***
 * 买手体验帖详情页 body，You may be interested in 模块
 */
public class ItemFeedShopMoreTitle implements ItemFeedCardType {


    /**
     * Carries no data; only the view type distinguishes it.
     */
    @Override
    public int getViewType() {
        return FEED_SHOP_MORE_TITLE_TYPE;
    }
}
