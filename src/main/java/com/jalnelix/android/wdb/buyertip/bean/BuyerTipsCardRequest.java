/*
 * Serializable paging parameters: a current id, page, page size and total flag.
 */
package com.jalnelix.android.wdb.buyertip.bean;

import java.io.Serializable;

public class BuyerTipsCardRequest implements Serializable {

    public long currentId;

    public int pageSize;

    public int page;

    public boolean includeTotal;

}
