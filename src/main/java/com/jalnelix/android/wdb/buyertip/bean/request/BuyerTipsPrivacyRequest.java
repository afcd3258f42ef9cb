/*
 * Serializable request holding a single long id for a privacy change.
 */
package com.jalnelix.android.wdb.buyertip.bean.request;

import java.io.Serializable;

public class BuyerTipsPrivacyRequest implements Serializable {

    public long id;

}
