/*
 * Serializable reply to a follow or unfollow request, carrying only a success flag.
 */
package com.jalnelix.android.wdb.buyertip.bean.response;

import java.io.Serializable;

/***
 * 关注/取消关注
 */
public class BuyerTipsFollowResponse  implements Serializable {

    public boolean success;
}
