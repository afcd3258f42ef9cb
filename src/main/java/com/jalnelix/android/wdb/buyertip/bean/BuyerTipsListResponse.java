/*
 * Serializable page of recommendation beans with server time and a has-next flag.
 */
package com.jalnelix.android.wdb.buyertip.bean;

import java.io.Serializable;
import java.util.List;

public class BuyerTipsListResponse implements Serializable {

    public long currentTime;

    public boolean hasNext;

    public List<BuyerTipsRecommendBean> experienceList;

}
