/*
 * Serializable request wrapping a list of buyer, item and shop id triples, with one Info per
 * queried item.
 */
package com.jalnelix.android.wdb.buyertip.bean.request;

import java.io.Serializable;
import java.util.List;

public class EvaluateBuyNumRequest implements Serializable {

    public List<Info> itemCardRequestList;


    public static class Info implements Serializable {

        public String buyerId;

        public String itemId;

        public String shopId;
    }

}
