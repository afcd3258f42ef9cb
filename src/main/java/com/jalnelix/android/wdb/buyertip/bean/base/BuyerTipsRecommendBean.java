/*
 * Serializable summary of one recommended tip, with its title, description, picture, like state
 * and count, quality label and an embedded author.
 */
package com.jalnelix.android.wdb.buyertip.bean.base;

import java.io.Serializable;

public class BuyerTipsRecommendBean implements Serializable {

    public String itemId;
    /** 点赞数 */
    public int praiseCount;
    /** 灵感简述 */
    public String title;
    /** 灵感id */
    public long id;
    /** 热门评论 > 标签 */
    public String recommendValue;
    /** 物料宏 */
    public String adsk;
    /** 来源 */
    public String spoor;
    /** 灵感描述 */
    public String description;
    /** 作者信息 */
    public Author author;
    /** 灵感图 */
    public String pic;
    /** 是否已经点赞 */
    public boolean isPraised;

    /** 灵感创建时间 */
    public long createAt;

    public String detailUrl;

    /** 质量标签 */
    public String qualityLabel;

    /**
     * Nested author holder with the same id, nickname and avatar fields as AuthorInfo, but with no
     * introduction.
     */
    public static class Author implements Serializable {

        public String userId;
        public String nickName;
        public String headUrl;
    }
}
