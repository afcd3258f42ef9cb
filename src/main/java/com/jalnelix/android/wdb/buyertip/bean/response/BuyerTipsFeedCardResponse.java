/*
 * Serializable wrapper for the list of feed cards returned for the body of the experience-post
 * feed.
 */
package com.jalnelix.android.wdb.buyertip.bean.response;

import com.jalnelix.android.wdb.buyertip.bean.base.BuyerTipsFeedCardBean;

import java.io.Serializable;
import java.util.List;

/***
 * 买手体验帖--feed流正文
 */
public class BuyerTipsFeedCardResponse  implements Serializable {

    public List<BuyerTipsFeedCardBean> buyerExperienceCards;
}
