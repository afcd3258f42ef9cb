package com.jalnelix.android.wdb.buyertip.bean.viewmodel;

import java.io.Serializable;

/***
 * 买手体验帖，feed流支持的卡片联合类型
 */
public interface ItemFeedCardType extends Serializable{

    /**
     * Values must stay distinct, because each implementing class returns one to pick its view. In
     * hex, 0x1010 (4112) follows 0x1009 (4105), which leaves a gap, and 0x1014 is listed before
     * 0x1013.
     */
    int ITEM_FEED_ITEM_TYPE = 0x1001;//货品item
    int ITEM_FEED_TITLE_TYPE = 0x1002;//推荐标题
    int ITEM_FEED_FULL_TYPE = 0x1003;//大图feed流
    int ITEM_FEED_LOAD_MORE_TYPE = 0x1004;//查看更多为你精选
    int FEED_MORE_TITLE_TYPE = 0x1005;//买手补充更多body部分的标题
    int FEED_HALF_TYPE = 0x1006;//买手补充更多body部分卡片
    int ITEM_FEED_LOAD_MORE_TYPE2 = 0x1007;//查看更多买手体验帖
    int TIPS_DETAIL_HEAD_TYPE = 0x1008;//买手体验帖详情页 头布局
    int TIPS_DETAIL_TITLE_TYPE = 0x1009;//买手体验帖详情页 为你精选
    int FEED_SHOP_MORE_TITLE_TYPE = 0x1010;//买手体验帖详情页 Body 更多体验帖
    int NO_RECOMMEND_TITLE_TYPE = 0x1011;//买手体验帖详情页 没有体验帖
    int TIPS_DETAIL_HORIZONTAL_TYPE = 0x1012;//买手体验帖详情页 体验帖横刷
    int TIPS_DETAIL_FOLLOW_CARD_TYPE = 0x1014;//买手体验帖详情页 关注信息
    int GOODS_HALF_TYPE = 0x1013;//相关商品推荐
    /***
     * multi item view的复合类型
     */
    int getViewType();
}
