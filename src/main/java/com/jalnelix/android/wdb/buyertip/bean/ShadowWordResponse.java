/*
 * Serializable keyword pair, stored and shown forms, with a jump URL.
 */
package com.jalnelix.android.wdb.buyertip.bean;

import java.io.Serializable;

public class ShadowWordResponse implements Serializable{

	public String jumpUrl;

	public String keyword;

	public String showKeyword;

}
