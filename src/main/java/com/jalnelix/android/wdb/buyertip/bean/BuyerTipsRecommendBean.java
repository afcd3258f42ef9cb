/*
 * Serializable recommendation card holding id, title, text, praise count and state, detail URL,
 * creation time, picture, item and spoor strings, and recommend value and quality label. A nested
 * Author carries id, nickname and avatar URL.
 */
package com.jalnelix.android.wdb.buyertip.bean;

import java.io.Serializable;

public class BuyerTipsRecommendBean implements Serializable {

    public long id;

    public String title;

    public String description;

    public int praiseCount;

    public boolean isPraised;

    public String detailUrl;

    public Author author;

    public long createAt;

    public String pic;

    public String spoor;

    public String itemId;

    public String recommendValue;

    public String qualityLabel;

    public static class Author implements Serializable {
        public String userId;
        public String nickName;
        public String headUrl;
    }

}
