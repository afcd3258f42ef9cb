/*
 * Serializable search placeholder: the search keyword, the text to display, and an encoded jump
 * link.
 */
package com.jalnelix.android.wdb.buyertip.bean.response;

import java.io.Serializable;

/***
 * 搜索底纹词
 */
public class ShadowWordResponse  implements Serializable {

    public String keyword;
    public String showKeyword;
    public String jumpUrl;//url编码
}
