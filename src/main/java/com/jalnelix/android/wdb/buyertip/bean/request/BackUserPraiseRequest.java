/*
 * Serializable request carrying only the saying id to be praised.
 */
package com.jalnelix.android.wdb.buyertip.bean.request;

import java.io.Serializable;

public class BackUserPraiseRequest implements Serializable {

    public long sayingId;
}
