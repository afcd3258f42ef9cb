/*
 * Detail page header row: it inherits every experience card field from BuyerTipsResponse and adds
 * recommend text, a feed count, post tags and a picture index, reporting TIPS_DETAIL_HEAD_TYPE.
 */
package com.jalnelix.android.wdb.buyertip.bean.viewmodel.itemfeed;

import com.jalnelix.android.wdb.buyertip.bean.base.ExpTagBean;
import com.jalnelix.android.wdb.buyertip.bean.response.BuyerTipsResponse;
import com.jalnelix.android.wdb.buyertip.bean.viewmodel.ItemFeedCardType;

import java.util.List;

/**
 * 买手体验帖详情页头布局参数
 */
public class TipsDetailHead  extends BuyerTipsResponse implements ItemFeedCardType {

    //为你推荐文案
    public String recommendType;
    //更多体验帖
    public long feedNum;
    //帖子标签
    public List<ExpTagBean> expTagList;
    public int pictureIndex;

    @Override
    public int getViewType() {
        return TIPS_DETAIL_HEAD_TYPE;
    }
}
