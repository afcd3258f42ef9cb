/*
 * Serializable request carrying a long id plus its adsk string.
 */
package com.jalnelix.android.wdb.buyertip.bean.request;

import java.io.Serializable;

public class BuyerTipsRequest implements Serializable {

    public long id;

    /** 广告宏 */
    public String adsk;
}
