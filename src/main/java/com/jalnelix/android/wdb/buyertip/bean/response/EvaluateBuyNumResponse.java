/*
 * Serializable list of per-item card entries keyed by item id.
 */
package com.jalnelix.android.wdb.buyertip.bean.response;

import java.io.Serializable;
import java.util.List;

/***
 * 凑单返回的结果
 */
public class EvaluateBuyNumResponse implements Serializable {

    public List<CardInfo> itemCardList;

    /**
     * Holds buy counts, a recommend count and the reason shown with it, all counts as longs.
     */
    public static class CardInfo implements Serializable {
        public long buyNum;
        public long buyItemNum;
        public long recNum;
        public String itemId;
        public String recReason;
    }
}
