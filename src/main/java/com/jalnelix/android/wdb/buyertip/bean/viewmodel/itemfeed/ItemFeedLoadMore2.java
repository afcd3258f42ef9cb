/*
 * Second load-more row, holding only its text and reporting ITEM_FEED_LOAD_MORE_TYPE2 so a list
 * can tell it apart from the first.
 */
package com.jalnelix.android.wdb.buyertip.bean.viewmodel.itemfeed;

import com.jalnelix.android.wdb.buyertip.bean.viewmodel.ItemFeedCardType;

/**
 * 查看更多买手体验帖
 */
public class ItemFeedLoadMore2 implements ItemFeedCardType {

    //查看更多文案
    public String loadMoreText;

    @Override
    public int getViewType() {
        return ITEM_FEED_LOAD_MORE_TYPE2;
    }
}
