/*
 * Serializable share payload holding a title, description, image and URL.
 */
package com.jalnelix.android.wdb.buyertip.bean.base;

import java.io.Serializable;

public class BuyerTipsShareInfo implements Serializable {

    public String title;
    public String desc;
    public String img;
    public String url;
}
