/*
 * Row with no fields that marks a detail page without posts by reporting NO_RECOMMEND_TITLE_TYPE.
 */
package com.jalnelix.android.wdb.buyertip.bean.viewmodel.itemfeed;

import com.jalnelix.android.wdb.buyertip.bean.viewmodel.ItemFeedCardType;

/**
 * 买手体验帖详情页Footer--没有体验帖
 *
 */
public class NoRecContentTitle  implements ItemFeedCardType {

    @Override
    public int getViewType() {
        return NO_RECOMMEND_TITLE_TYPE;
    }
}
