/*
 * Row with no fields whose only role is reporting FEED_MORE_TITLE_TYPE for the title of the more
 * section.
 */
package com.jalnelix.android.wdb.buyertip.bean.viewmodel.itemfeed;

import com.jalnelix.android.wdb.buyertip.bean.viewmodel.ItemFeedCardType;

/**
 * 买手补充更多body部分的标题
 */
public class ItemFeedMoreTitle implements ItemFeedCardType {


    @Override
    public int getViewType() {
        return FEED_MORE_TITLE_TYPE;
    }
}
