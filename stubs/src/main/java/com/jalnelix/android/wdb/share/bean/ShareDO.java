// Stand-in for the host app's share library: what a share panel offers (its panels).
package com.jalnelix.android.wdb.share.bean;

import com.alibaba.fastjson.JSONArray;

public class ShareDO {
    public JSONArray panelList;
}
