/*
 * Serializable page of experience entries: one current entry, a list, a total count and a has-next
 * flag.
 */
package com.jalnelix.android.wdb.buyertip.bean;

import java.io.Serializable;
import java.util.List;

public class BuyerTipsCardResponse implements Serializable {

    public int totalCount;

    public boolean hasNext;

    public BuyerTipsResponse currentExperience;

    public List<BuyerTipsResponse> experienceList;

}
