/*
 * Serializable request naming a target by type and id, plus adsk, shopId, action and biz strings.
 */
package com.jalnelix.android.wdb.buyertip.bean.request;

import java.io.Serializable;

public class DeductCpcRequest implements Serializable {

    /** 目标类型：TOPIC/灵感 ITEM/商品 */
    public String targetType;
    /** 目标id：灵感id/商品itemId */
    public String targetId;
    /** 广告内容，宏值 */
    public String adsk;
    public String shopId;
    public String action;
    public String biz;
}
