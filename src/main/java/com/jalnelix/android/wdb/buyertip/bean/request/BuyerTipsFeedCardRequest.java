/*
 * Serializable paged request whose cardType takes one of the *_TYPE constants. The fields type and
 * cpcNeedCharge are boxed, so either can be left null.
 */
package com.jalnelix.android.wdb.buyertip.bean.request;

import java.io.Serializable;

public class BuyerTipsFeedCardRequest implements Serializable {

    public int page;
    public int pageSize;

    @Deprecated
    public static final int FEED_CARD_TYPE = 1;

    public static final int TAG_CARD_TYPE = 2;

    public static final int ITEM_FEED_CARD_TYPE = 3;

    /**
     * The card type values skip 4, and no constant here names that value.
     */
    public static final int TIPS_DETAIL_TYPE = 5;

    /** 0:公开灵感, 1:私密灵感，2：草稿灵感， 3: 回复灵感 */
    public Integer type;

    /** 灵感id */
    public String id;

    /** 广告宏 */
    public String adsk;

    /** 商品id */
    public String itemId;

    /** 卡片类型，取值见上方 *_TYPE 常量 */
    public int cardType;

    public Boolean cpcNeedCharge;
}
