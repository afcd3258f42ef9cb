/*
 * Serializable tag holding a name, a string id and a jump URL.
 */
package com.jalnelix.android.wdb.buyertip.bean.base;

import java.io.Serializable;

public class ExpTagBean implements Serializable {

    public String tagName;
    public String tagId;
    public String jumpUrl;
}
