/*
 * Serializable data for the running activity: award picture and text, an auth value, and start,
 * end and server times, all held as strings.
 */
package com.jalnelix.android.wdb.buyertip.bean.response;

import java.io.Serializable;

/***
 * 当前进行的活动
 */
public class DrawCurrentActivityResponse implements Serializable {

    public String awardPic;
    public String award;
    public String auth;
    public String startTime;
    public String endTime;
    //服务器时间
    public String systemTimestamp;
}
