package com.jalnelix.android.wdb.buyertip.bean.request;

/**
 * 灵感列表标签请求
 */
public class BuyerTipsTagRequest extends BuyerTipsFeedCardRequest {

    /** 标签名称 */
    public String tagName;
}
