/*
 * Item info bean made usable as a feed row: it adds a picture index and reports
 * ITEM_FEED_ITEM_TYPE to a multi-type list.
 */
package com.jalnelix.android.wdb.buyertip.bean.viewmodel.itemfeed;

import com.jalnelix.android.wdb.buyertip.bean.base.ItemInfoBean;
import com.jalnelix.android.wdb.buyertip.bean.viewmodel.ItemFeedCardType;

/**
 * 货品item
 */
public class ItemFeedGoods extends ItemInfoBean implements ItemFeedCardType {

    public int pictureIndex;//货品的index
    @Override
    public int getViewType() {
        return ITEM_FEED_ITEM_TYPE;
    }
}
