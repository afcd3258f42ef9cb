/*
 * Serializable reply to a privacy change or delete call, holding only a result flag.
 */
package com.jalnelix.android.wdb.buyertip.bean.response;

import java.io.Serializable;

/***
 * 隐私设置和删除
 */
public class BuyerTipsPrivacyResponse  implements Serializable {

    public boolean result;
}
