/*
 * Models a home-page response: a success flag, a Data block of banner and column lists, and an
 * isEmpty flag that getDefaultPlaceHolder sets on a bare instance whose data stays null.
 */
package com.jalnelix.android.wdb.buyertip.widget;

import android.text.TextUtils;

import java.util.List;

public class HomeVgateData {
    public boolean success;
    public Data data;
    /**
     * Starts false; only getDefaultPlaceHolder sets it true here.
     */
    public boolean isEmpty = false;

    public static class Data {
        public List<BannerItem> buyer_banner_3_1;
        public List<ColumnItem> buyer_jingxuan;
    }

    public static class BannerItem {
        public String bannerImg;
        public String bannerUrl;
        public String bannerTitle;
        /**
         * Preset to 0.467 unless overwritten.
         */
        public float  ratio = 0.467f;
    }

    public static class ColumnItem {
        public String columnName;
        public String pic;
        public String title;
        public String url;
        public String icon;
        public String guideStrip;

        /**
         * True only when columnName, pic, title, url and icon are all null or empty; guideStrip is
         * not checked.
         */
        public boolean isEmpty() {
            return this == null ||
                    TextUtils.isEmpty(columnName) &&
                            TextUtils.isEmpty(pic) &&
                            TextUtils.isEmpty(title) &&
                            TextUtils.isEmpty(url) &&
                            TextUtils.isEmpty(icon);

        }
    }

    public static HomeVgateData getDefaultPlaceHolder() {
        HomeVgateData vGateData = new HomeVgateData();
        vGateData.isEmpty = true;
        return vGateData;
    }

}
