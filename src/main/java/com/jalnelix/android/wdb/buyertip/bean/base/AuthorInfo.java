/*
 * Serializable holder for a content author's id, nickname, avatar URL and introduction text.
 */
package com.jalnelix.android.wdb.buyertip.bean.base;

import java.io.Serializable;

public class AuthorInfo implements Serializable {

    public String userId;
    public String nickName;
    public String headUrl;
    public String introduction;
}
