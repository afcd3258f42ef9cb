/*
 * Serializable shop tag with name, brief, logo, toast, story and tips strings, and no logic of its
 * own.
 */
package com.jalnelix.android.wdb.buyertip.bean.base;

import java.io.Serializable;

public class ShopTagInfoBean implements Serializable {

    public String name;
    public String brief;
    public String logo;
    public String toast;
    public String story;
    public String tips;
}
