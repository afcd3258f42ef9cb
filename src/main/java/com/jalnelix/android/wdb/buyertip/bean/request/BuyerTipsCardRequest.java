/*
 * Serializable paged request for single cards, anchored at currentId, with page, pageSize and an
 * includeTotal flag.
 */
package com.jalnelix.android.wdb.buyertip.bean.request;

import java.io.Serializable;

/**
 * 单卡片
 */
public class BuyerTipsCardRequest implements Serializable {

    public long currentId;
    public int page;
    public int pageSize;
    //是否需要获取足迹总数
    public boolean includeTotal;
    public String adsk;
}
