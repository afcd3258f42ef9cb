/*
 * Serializable banner entry with picture, title, description and target URL strings.
 */
package com.jalnelix.android.wdb.buyertip.bean;

import java.io.Serializable;

/**
 * Banner
 */
public class BuyerTipsHomeBannerBean implements Serializable {

    public String bannerPic;

    public String bannerTitle;

    public String bannerDescription;

    public String bannerUrl;

}
