/*
 * Serializable reply to a poster push, carrying only a success flag.
 */
package com.jalnelix.android.wdb.buyertip.bean.response;

import java.io.Serializable;

/***
 * 推送海报
 */
public class PushPosterResponse implements Serializable {

    public boolean success;
}
