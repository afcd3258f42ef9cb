/*
 * Serializable liked-feed home response with background, paging flag, recommend count, server
 * time, jump URL, banners, like-or-experience blocks and content tags.
 */
package com.jalnelix.android.wdb.buyertip.bean;

import java.io.Serializable;
import java.util.List;

/**
 * 点赞的体验家首页
 */
public class BuyerTipsHomeLikeListResponse implements Serializable {

    public String backgroundPic;

    public boolean hasNext;

    public boolean isRecommend;

    public int recommendNewCount;

    public long currentTime;

    public String jumpUrl;

    public List<BuyerTipsHomeBannerBean> bannerList;

    public List<BuyerTipsHomeExpBean> experienceLikeList;

    public List<BuyerTipsHomeTagBean> contentTagList;

}
