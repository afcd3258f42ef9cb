/*
 * Serializable home list payload with the same tag, banner, paging and recommendation fields as
 * the liked-list payload; only the experience list differs, holding recommend beans instead.
 */
package com.jalnelix.android.wdb.buyertip.bean.response;

import com.jalnelix.android.wdb.buyertip.bean.base.BuyerTipsHomeBannerBean;
import com.jalnelix.android.wdb.buyertip.bean.base.BuyerTipsHomeTagBean;
import com.jalnelix.android.wdb.buyertip.bean.base.BuyerTipsRecommendBean;

import java.io.Serializable;
import java.util.List;

/***
 * 兴趣列表
 */
public class BuyerTipsHomeListResponse implements Serializable {

    public List<BuyerTipsRecommendBean> experienceList;
    public List<BuyerTipsHomeTagBean> contentTagList;
    public List<BuyerTipsHomeBannerBean> bannerList;
    /**
     * When false, no further page should be requested.
     */
    public boolean hasNext;
    public long currentTime;
    public boolean isRecommend;
    public int recommendNewCount;
    public String jumpUrl;
    public String backgroundPic;
}
