/*
 * Serializable page of experience cards: one current card, a list of others, a total count, and a
 * flag saying whether more pages remain.
 */
package com.jalnelix.android.wdb.buyertip.bean.response;

import java.io.Serializable;
import java.util.List;

/**
 * 体验卡片列表
 */
public class BuyerTipsCardResponse implements Serializable {

    public BuyerTipsResponse currentExperience;
    public List<BuyerTipsResponse> experienceList;
    public int totalCount;
    public boolean hasNext;
}
