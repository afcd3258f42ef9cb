/*
 * Follow-card row on the detail page that wraps a TipsDetailHead object and reports
 * TIPS_DETAIL_FOLLOW_CARD_TYPE.
 */
package com.jalnelix.android.wdb.buyertip.bean.viewmodel.itemfeed;

import com.jalnelix.android.wdb.buyertip.bean.viewmodel.ItemFeedCardType;

/**
 * 买手体验帖详情页 关注卡片视图
 */
public class TipsDetailFollow implements ItemFeedCardType {

    //详情页头部数据
    public TipsDetailHead data;

    @Override
    public int getViewType() {
        return TIPS_DETAIL_FOLLOW_CARD_TYPE;
    }
}
