/*
 * Home list paging request in which lastLoginTime and tagId are boxed, so either may be left null.
 */
package com.jalnelix.android.wdb.buyertip.bean;

import java.io.Serializable;

/**
 * 首页列表请求
 */
public class BuyerTipsHomeListRequest implements Serializable {

    public Long lastLoginTime;

    public Integer tagId;

    public String topicIds;

    public int page;

    public int pageSize;

}
