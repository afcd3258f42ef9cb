/*
 * Serializable request holding a single long id for a praise call.
 */
package com.jalnelix.android.wdb.buyertip.bean.request;

import java.io.Serializable;

public class BuyerTipsPraiseRequest implements Serializable {

    public long id;

}
