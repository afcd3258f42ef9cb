/*
 * Serializable tag entry pairing an integer id with its display name.
 */
package com.jalnelix.android.wdb.buyertip.bean.base;

import java.io.Serializable;

public class BuyerTipsHomeTagBean implements Serializable {

    /** 标签id */
    public int id;
    /** 标签名称 */
    public String name;

}
