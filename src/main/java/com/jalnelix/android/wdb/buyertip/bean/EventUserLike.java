/*
 * Serializable payload for a like or unlike on a piece of content, with EVENT_USER_LIKE as its
 * event name.
 */
package com.jalnelix.android.wdb.buyertip.bean;

import java.io.Serializable;

public class EventUserLike implements Serializable {

    public static final String EVENT_USER_LIKE = "user_like";
    //点赞内容的id，TIPS是sayingId
    public long contentId;
    //点赞内容的类型，TIPS是0,
    public int contentType;
    //true点赞， false取消点赞
    public boolean isLike;
}
