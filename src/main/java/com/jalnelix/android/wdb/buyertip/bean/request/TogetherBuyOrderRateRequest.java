/*
 * Serializable request listing order ids together with a source string.
 */
package com.jalnelix.android.wdb.buyertip.bean.request;

import java.io.Serializable;
import java.util.List;

public class TogetherBuyOrderRateRequest implements Serializable {

    public List<String> orderIds;
    public String source;
}
