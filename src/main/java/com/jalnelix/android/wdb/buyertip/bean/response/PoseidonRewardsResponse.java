/*
 * Serializable two-level list: each space entry holds its own list of items, and each item pairs
 * an image to render with a URL-encoded redirect link.
 */
package com.jalnelix.android.wdb.buyertip.bean.response;

import java.io.Serializable;
import java.util.List;

/***
 * 开屏领券
 */
public class PoseidonRewardsResponse  implements Serializable {

    public static class MetaData implements Serializable{
        public String renderImage;
        public String  redirectUrl;//url编码
    }

    public static class SpaceData implements Serializable{
        public List<MetaData> dataList;
    }

    public List<SpaceData> dataList;
}
