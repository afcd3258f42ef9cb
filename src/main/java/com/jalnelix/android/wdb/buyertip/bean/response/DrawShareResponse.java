/*
 * Serializable result of the user's share: a coupon count and a list of cards.
 */
package com.jalnelix.android.wdb.buyertip.bean.response;

import com.jalnelix.android.wdb.buyertip.bean.base.DrawCardFriendBean;

import java.io.Serializable;
import java.util.List;

/***
 * 当前登录的用户分享结果
 */
public class DrawShareResponse  implements Serializable {
    public int couponNum;
    //分享成功后
    public List<Card> cardList;

    /**
     * Each entry wraps a friend card bean together with its type code and a readable type
     * description.
     */
    public static class Card implements Serializable {
        public DrawCardFriendBean card;
        public String cardType;
        public String cardTypeDesc;
    }
}
