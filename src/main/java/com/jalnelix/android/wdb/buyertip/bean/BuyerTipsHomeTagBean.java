/*
 * Serializable content tag with an int id and a display name.
 */
package com.jalnelix.android.wdb.buyertip.bean;

import java.io.Serializable;

/**
 * 标签
 */

public class BuyerTipsHomeTagBean implements Serializable {

    public int id;

    public String name;
}
