/*
 * Serializable request body for submitting an item review, carrying a score, comment, title, image
 * list, order id and visibility flag.
 */
package com.jalnelix.android.wdb.buyertip.bean.request;

import java.io.Serializable;
import java.util.List;

public class AddItemEvaluateRequest implements Serializable {

    public String itemId;

    public List<String> imgList;

     /** 商品评分 */
    public int score;

    /**
     * 商品评价内容
     */
    public String comment;

    public String orderId;

    /**
     * 是否公开，0-公开，1-不公开
     */
    public int isShow;

    /**
     * 评论标题
     */
    public String title;

}
