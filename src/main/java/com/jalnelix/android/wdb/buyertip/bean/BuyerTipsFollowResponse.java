/*
 * Serializable follow result holding only a boolean success flag.
 */
package com.jalnelix.android.wdb.buyertip.bean;

import java.io.Serializable;

/**
 * 关注接口返回值类
 */

public class BuyerTipsFollowResponse implements Serializable {
    public boolean success;
}
