/*
 * Same fields as the liked-feed response, except that experienceList holds recommendation beans
 * instead of like-or-experience blocks.
 */
package com.jalnelix.android.wdb.buyertip.bean;

import java.io.Serializable;
import java.util.List;

/**
 * 首页列表响应
 */
public class BuyerTipsHomeListResponse implements Serializable {

    public String backgroundPic;

    public boolean hasNext;

    public boolean isRecommend;

    public int recommendNewCount;

    public long currentTime;

    public String jumpUrl;

    public List<BuyerTipsHomeBannerBean> bannerList;

    public List<BuyerTipsRecommendBean> experienceList;

    public List<BuyerTipsHomeTagBean> contentTagList;

}
