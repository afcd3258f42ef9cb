/*
 * Serializable request identifying a review by its order id and item id.
 */
package com.jalnelix.android.wdb.buyertip.bean.request;

import java.io.Serializable;

public class EvaluateGetCommentRequest implements Serializable {


    public String orderId;
    public String itemId;

}
