/*
 * Serializable promotion entry with a type name, title and content text.
 */
package com.jalnelix.android.wdb.buyertip.bean.base;

import java.io.Serializable;

public class ItemPromotionBean implements Serializable {
    public String typeName;
    public String title;
    public String content;
}
