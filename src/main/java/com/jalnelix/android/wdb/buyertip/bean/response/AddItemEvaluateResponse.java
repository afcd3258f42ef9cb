/*
 * Serializable holder for the server's reply after a comment is posted, read through public
 * fields.
 */
package com.jalnelix.android.wdb.buyertip.bean.response;

import java.io.Serializable;

/***
 * 发表评论
 */
public class AddItemEvaluateResponse  implements Serializable {

    public String sellerId;
    public String commentId;
    public boolean experience;
    public String h5Url;
}
