/*
 * Serializable request tying a poster picture URL to an experience, comment, item and seller id.
 */
package com.jalnelix.android.wdb.buyertip.bean.request;

import java.io.Serializable;

public class PushPosterRequest implements Serializable{

    public String experienceId;
    /** 评论id */
    public String commentId;
    /** 商品id */
    public String itemId;
    /** 商家id */
    public String sellerId;
    /** 推送海报地址 */
    public String picUrl;
}
