/*
 * Serializable request carrying a single long id value.
 */
package com.jalnelix.android.wdb.buyertip.bean;

import java.io.Serializable;

public class BuyerTipsRequest implements Serializable {

    public long id;

}
