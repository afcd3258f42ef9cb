/*
 * Serializable request carrying the author user id that a follow action targets.
 */
package com.jalnelix.android.wdb.buyertip.bean.request;

import java.io.Serializable;

public class BuyerTipsFollowRequest implements Serializable {

    /** 灵感作者id */
    public String followedUser;

}
