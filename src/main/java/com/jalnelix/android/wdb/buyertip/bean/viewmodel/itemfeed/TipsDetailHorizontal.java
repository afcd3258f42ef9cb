/*
 * Horizontal strip row on the detail page that holds full-width cards with the item id, adsk key
 * and selection total, and reports TIPS_DETAIL_HORIZONTAL_TYPE.
 */
package com.jalnelix.android.wdb.buyertip.bean.viewmodel.itemfeed;

import com.jalnelix.android.wdb.buyertip.bean.viewmodel.ItemFeedCardType;

import java.util.List;

/**
 * 买手体验帖详情页，横刷
 */

public class TipsDetailHorizontal implements ItemFeedCardType {

    public List<ItemFeedCardFullSpan> buyerExperienceCards;
    public String itemId;
    public String adsk;
    public long recExptotalNum;

    @Override
    public int getViewType() {
        return TIPS_DETAIL_HORIZONTAL_TYPE;
     }
}
