/*
 * Serializable banner entry holding a title, description, picture and target URL, with no logic of
 * its own.
 */
package com.jalnelix.android.wdb.buyertip.bean.base;

import java.io.Serializable;

public class BuyerTipsHomeBannerBean implements Serializable{

	/** banner标题 */
	public String bannerTitle;

	/** 细节描述 */
	public String bannerDescription;

	/** banner图片 */
	public String bannerPic;

	/** 目标url */
	public String bannerUrl;
}
