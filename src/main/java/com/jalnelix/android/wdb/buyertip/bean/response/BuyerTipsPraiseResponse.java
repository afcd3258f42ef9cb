/*
 * Serializable reply to a praise or unpraise call, holding only a result flag.
 */
package com.jalnelix.android.wdb.buyertip.bean.response;

import java.io.Serializable;

/***
 * 买手体验卡片--点赞/取消赞
 */
public class BuyerTipsPraiseResponse  implements Serializable {

    public boolean result;
}
