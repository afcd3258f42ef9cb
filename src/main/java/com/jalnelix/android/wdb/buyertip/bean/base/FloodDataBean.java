/*
 * Serializable pair of a display count and a string flood type.
 */
package com.jalnelix.android.wdb.buyertip.bean.base;

import java.io.Serializable;

public class FloodDataBean implements Serializable {

	//洪水数量
	public int displayNumber;

	//洪水类型
	public String floodType;
}
