/*
 * Holds one string, the followed user, as a serializable request field.
 */
package com.jalnelix.android.wdb.buyertip.bean;

import java.io.Serializable;

/**
 * 关注接口参数类
 */

public class BuyerTipsFollowRequest implements Serializable {
    public String followedUser;
}
