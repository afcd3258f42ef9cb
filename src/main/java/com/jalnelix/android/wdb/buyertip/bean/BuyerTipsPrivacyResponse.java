/*
 * Serializable privacy result holding one boolean result flag only.
 */
package com.jalnelix.android.wdb.buyertip.bean;

import java.io.Serializable;

public class BuyerTipsPrivacyResponse implements Serializable {

    public boolean result;

}
