/*
 * Serializable details of an item awaiting review: seller, item and order ids, a price held as
 * text, the encoded name, hint text, an encoded page link and a head image.
 */
package com.jalnelix.android.wdb.buyertip.bean.response;

import java.io.Serializable;

/***
 * 获取待评价的商品信息
 */
public class EvaluateGetCommentResponse  implements Serializable {

    public String sellerId;
    public String itemId;
    public String orderId;
    public String promotionPrice;
    //url编码
    public String itemName;
    public String hitText;
    //url编码
    public String h5Url;
    //图片
    public String imgHead;

}
