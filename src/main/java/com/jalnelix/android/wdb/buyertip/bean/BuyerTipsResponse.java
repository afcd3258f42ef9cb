/*
 * Serializable detail record for one experience entry, covering its text, praise and popularity
 * counters, follow and privacy flags, creator, popular users and picture URLs. Three nested
 * serializable types hold author, share and linked-item data. Item prices here are ints, unlike
 * the string prices in the home goods bean.
 */
package com.jalnelix.android.wdb.buyertip.bean;

import java.io.Serializable;
import java.util.List;

public class BuyerTipsResponse implements Serializable {

    public long id;

    public String sellerId;

    public String title;

    public String description;

    /**
     * createTime arrives as a string, while updateAt is a long.
     */
    public String createTime;

    public int praiseCount;

    public boolean praised;

    public long popularCount;

    public long updateAt;

    public int recommendValue;

    public int buyNum;

    public int authorLastTopicCount;

    public boolean follow;

    public boolean privacy;

    public int creatorLevel;

    public String memberUrl;

    public AuthorInfo creator;

    public List<AuthorInfo> popularUserList;

    public List<String> pics;

    public ShareInfo shareInfo;

    public BuyerItemInfo buyerExperienceItemInfo;


    public static class AuthorInfo implements Serializable {
        public String userId;
        public String nickName;
        public String headUrl;
    }

    public static class ShareInfo implements Serializable {
        public String img;
        public String title;
        public String desc;
        public String url;
    }

    public static class BuyerItemInfo implements Serializable {
        public String sellerId;
        public String itemId;
        public String itemName;
        public String itemMainPic;
        public int itemPrice;
        public int itemOriginPrice;
        public int itemDiscountPrice;
        public boolean hasDiscountPrice;
        public float discountRate;
        public boolean pointItem;
        public int itemPoint;
    }
}
