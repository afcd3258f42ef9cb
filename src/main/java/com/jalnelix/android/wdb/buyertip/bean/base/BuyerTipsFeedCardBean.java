/*
 * Serializable feed-card model that extends FeedItemType and holds its data as plain public fields
 * with no behaviour of its own. It covers the tip's text, pictures, author, like and popularity
 * counters, share info, tags and linked purchase data.
 */
package com.jalnelix.android.wdb.buyertip.bean.base;

import java.io.Serializable;
import java.util.List;

import unnamed.FeedItemType;

public class BuyerTipsFeedCardBean extends FeedItemType implements Serializable {
    public String  itemRecRean;
    public String  recRean;
    public long recExptotalNum;
    /**化妆品1， 美妆3*/
    public int recommendValue;
    public long id;

    public String adsk;
    /**
     * Numeric timestamps kept alongside the string createTime below; nothing in this class keeps
     * the two forms in sync.
     */
    public long createAt;
    public long updateAt;
    public String description;
    public List<String> pics;
    public String title;
    //是否关注过
    public boolean follow;
    // 是否点过赞
    public boolean praised;
    // 点赞数量
    public long praiseCount;
    // 热度
    public long popularCount;
    //是否是来源购买的tips
    public int type;
    //相关的分享内容
    public BuyerTipsShareInfo shareInfo;

    public String spoor;

    //标签，没有是空List
    public List<ShopTagInfoBean> shopTagInfoList;

    public String sellerId;

    /**
     * Named values for the int type field; only these two are defined here and no code in this
     * class checks type against them.
     */
    public static final int TYPE_BUYER_TIPS = 1;
    public static final int TYPE_BACK_USER = 2;

    public String createTime;

    //当前作者最近发布的灵感数
    public int authorLastTopicCount;

    /** 隐私标志，0-公开，1-仅自己可见 */
    public boolean privacy;

    /**
     * Author details use AuthorInfo, which carries an introduction that the nested author in
     * BuyerTipsRecommendBean lacks.
     */
    public AuthorInfo creator;

    /**
     * 灵感推荐物料列表
     */
    public List<BuyerTipsRecommendBean> recExperienceList;

    //购买记录关联的灵感
    public ItemInfoBean buyerExperienceItemInfo;

    //从购买记录更多页面过来， 购买的item数量
    public long buyItemNum;
    //从购买记录更多页面过来， 该item的购买数量
    public long buyNum;

    //点卡返回的大图位置
    public int pictureIndex;
}
