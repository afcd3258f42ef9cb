/*
 * Serializable page of recommended feed cards, with a flag for further pages and a time value
 * carried as a long.
 */
package com.jalnelix.android.wdb.buyertip.bean.response;

import com.jalnelix.android.wdb.buyertip.bean.base.BuyerTipsRecommendBean;

import java.io.Serializable;
import java.util.List;

/***
 * 买手体验帖--推荐feed流卡片
 */
public class BuyerTipsListResponse  implements Serializable {

    public List<BuyerTipsRecommendBean> experienceList;
    public boolean hasNext;
    public long currentTime;

}
