// Stand-in for the host app's goods collection service: the answer to a collect or uncollect.
package com.jalnelix.android.wdb.business.common.group.collect.bean;

public class CollectCommodityRecordBean {
    public boolean success;
}
