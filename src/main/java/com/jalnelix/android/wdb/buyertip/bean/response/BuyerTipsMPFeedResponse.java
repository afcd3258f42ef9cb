/*
 * Serializable product-detail payload: full-width experience cards, a selection total with its
 * tracking and share data, a list of recommended users, and the current item.
 */
package com.jalnelix.android.wdb.buyertip.bean.response;

import com.jalnelix.android.wdb.buyertip.bean.base.AuthorInfo;
import com.jalnelix.android.wdb.buyertip.bean.base.BuyerTipsShareInfo;
import com.jalnelix.android.wdb.buyertip.bean.base.FloodDataBean;
import com.jalnelix.android.wdb.buyertip.bean.viewmodel.itemfeed.ItemFeedCardFullSpan;
import com.jalnelix.android.wdb.buyertip.bean.viewmodel.itemfeed.ItemFeedGoods;

import java.io.Serializable;
import java.util.List;

/***
 * 买手体验帖--商品详情页
 */
public class BuyerTipsMPFeedResponse  implements Serializable{

    public List<ItemFeedCardFullSpan> buyerExperienceCards;//帖子列表
    public long more;//是更多按钮
    public long recExptotalNum;//为你精选的总数
    public FloodDataBean floodData;//为你精选埋点
    public BuyerTipsShareInfo shareInfo;//为你精选分享的信息
    public List<AuthorInfo> recUserList;//推荐的用户列表
    /**
     * Typed as ItemFeedGoods, which implements ItemFeedCardType, so it can go straight into a list
     * of feed rows next to the full-width post cards.
     */
    public ItemFeedGoods currentItemInfo;
}
