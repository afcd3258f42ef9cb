/*
 * Serializable home-page payload that joins liked experience items, content tags and banners with
 * paging and recommendation state in one reply.
 */
package com.jalnelix.android.wdb.buyertip.bean.response;

import com.jalnelix.android.wdb.buyertip.bean.base.BuyerTipsHomeBannerBean;
import com.jalnelix.android.wdb.buyertip.bean.base.BuyerTipsHomeExpBean;
import com.jalnelix.android.wdb.buyertip.bean.base.BuyerTipsHomeTagBean;

import java.io.Serializable;
import java.util.List;

/***
 * 买手体验帖--焦点图、独行、feed流
 */
public class BuyerTipsHomeLikeListResponse implements Serializable{

    public List<BuyerTipsHomeExpBean> experienceLikeList;
    public List<BuyerTipsHomeTagBean> contentTagList;
    public List<BuyerTipsHomeBannerBean> bannerList;
    /**
     * When false, the caller has received the last page and should not request another.
     */
    public boolean hasNext;
    public long currentTime;
    public boolean isRecommend;
    /**
     * An int count of new recommendations, read next to the isRecommend flag.
     */
    public int recommendNewCount;
    public String jumpUrl;
    public String backgroundPic;
}
