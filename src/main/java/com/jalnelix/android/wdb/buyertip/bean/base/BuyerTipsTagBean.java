/*
 * Feed card variant that adds a string tag list, and its getViewType always returns FEED_HALF_TYPE
 * for layout selection.
 */
package com.jalnelix.android.wdb.buyertip.bean.base;

import com.jalnelix.android.wdb.buyertip.bean.viewmodel.ItemFeedCardType;

import java.util.List;

public class BuyerTipsTagBean extends BuyerTipsFeedCardBean implements ItemFeedCardType {

    public List<String> itemTagList;

    @Override
    public int getViewType() {
        return FEED_HALF_TYPE;
    }
}
