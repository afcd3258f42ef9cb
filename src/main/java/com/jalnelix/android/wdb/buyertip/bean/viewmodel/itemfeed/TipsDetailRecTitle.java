/*
 * Recommendation title row for the detail page that holds its text and reports
 * TIPS_DETAIL_TITLE_TYPE.
 */
package com.jalnelix.android.wdb.buyertip.bean.viewmodel.itemfeed;

import com.jalnelix.android.wdb.buyertip.bean.viewmodel.ItemFeedCardType;

/**
 * 买手体验帖详情页，为你推荐
 */
public class TipsDetailRecTitle implements ItemFeedCardType {

    //推荐文案
    public String recText;

    @Override
    public int getViewType() {
        return TIPS_DETAIL_TITLE_TYPE;
    }
}
