/*
 * Serializable model of one experience card, covering post text and pictures, praise and follow
 * state, the linked item, the author, tags and share settings. TipsDetailHead extends this class,
 * so each field here also reaches the detail page header row.
 */
package com.jalnelix.android.wdb.buyertip.bean.response;

import com.jalnelix.android.wdb.buyertip.bean.base.AuthorInfo;
import com.jalnelix.android.wdb.buyertip.bean.base.BuyerTipsShareInfo;
import com.jalnelix.android.wdb.buyertip.bean.base.ItemInfoBean;
import com.jalnelix.android.wdb.buyertip.bean.base.ShopTagInfoBean;

import java.io.Serializable;
import java.util.List;

/***
 * 体验卡片
 */
public class BuyerTipsResponse implements Serializable {

    /**
     * The numeric post id is a long, while the seller id at the end of the class is a string, so
     * the two cannot be compared directly.
     */
    public long id;
    //key
    public String adsk;
    //买手id
    public  String memberUrl;
    /**
     * Level of the creator, kept as an int as sent in the reply.
     */
    public  int creatorLevel;
    //体验标题
    public String title;
    //体验描述
    public String description;
    /**
     * Int counter, while the praise and popularity counters below are longs; createTime is text
     * but updateAt is numeric, so the two time fields need different handling.
     */
    public  int authorLastTopicCount;
    //购买量
    public int buyNum;
    //是否关注
    public boolean follow;
    //点赞次数
    public long praiseCount;
    //点赞热度
    public long popularCount;
    //是否已经点赞
    public boolean praised;
    //是否隐私
    public boolean privacy;
    //帖子推荐级别
    public int recommendValue;
    //帖子 createTime
    public String createTime;
    //帖子 更新时间
    public long updateAt;
    //该卖家 总购买数
    public long buyItemNum;
    //图片
    public List<String> pics;
    //货品信息
    public ItemInfoBean buyerExperienceItemInfo;
    //用户信息
    public AuthorInfo creator;
    //广场相关用户点赞列表
    public List<AuthorInfo> popularUserList;
    //是自己的帖子
    public boolean whetherSelf;
    //买手关联的标签
    public List<ShopTagInfoBean> shopTagInfoList;
    //分享开关
    public BuyerTipsShareInfo shareInfo;
    //拓展
    public String sellerId;//买手ID
}
