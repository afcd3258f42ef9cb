/*
 * Serializable paged home-list request; lastLoginTime and tagId are boxed, so either can be left
 * null.
 */
package com.jalnelix.android.wdb.buyertip.bean.request;

import java.io.Serializable;

public class BuyerTipsHomeListRequest implements Serializable {

    public int page;
    public int pageSize;
    public String topicIds;

    public Long lastLoginTime;

    public Integer tagId;
}
