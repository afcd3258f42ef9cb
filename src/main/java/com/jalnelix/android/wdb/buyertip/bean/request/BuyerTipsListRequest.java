/*
 * Serializable request carrying a single long id and nothing else.
 */
package com.jalnelix.android.wdb.buyertip.bean.request;

import java.io.Serializable;

public class BuyerTipsListRequest implements Serializable {
    public long id;
}
