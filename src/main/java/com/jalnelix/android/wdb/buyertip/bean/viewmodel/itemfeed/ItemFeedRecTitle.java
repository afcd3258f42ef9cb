/*
 * Recommendation title row that carries its text and a list of header image strings, and reports
 * ITEM_FEED_TITLE_TYPE.
 */
package com.jalnelix.android.wdb.buyertip.bean.viewmodel.itemfeed;

import com.jalnelix.android.wdb.buyertip.bean.viewmodel.ItemFeedCardType;

import java.util.List;

/**
 * 推荐标题
 */
public class ItemFeedRecTitle implements ItemFeedCardType {

    //推荐文案
    public String recText;
    //头像列表
    public List<String> headerList;

    @Override
    public int getViewType() {
        return ITEM_FEED_TITLE_TYPE;
    }
}
