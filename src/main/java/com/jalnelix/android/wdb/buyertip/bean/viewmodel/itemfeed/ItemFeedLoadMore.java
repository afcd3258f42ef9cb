/*
 * Row for viewing more selections that holds its text and the number of further posts, and reports
 * ITEM_FEED_LOAD_MORE_TYPE.
 */
package com.jalnelix.android.wdb.buyertip.bean.viewmodel.itemfeed;

import com.jalnelix.android.wdb.buyertip.bean.viewmodel.ItemFeedCardType;

/**
 * 查看更多为你精选
 */
public class ItemFeedLoadMore implements ItemFeedCardType {

    //查看更多文案
    public String loadMoreText;
    //更多的帖子个数
    public long count;
    @Override
    public int getViewType() {
        return ITEM_FEED_LOAD_MORE_TYPE;
    }
}
