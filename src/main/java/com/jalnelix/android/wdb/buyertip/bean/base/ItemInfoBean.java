/*
 * Serializable item detail whose prices are stored as long values in hundredths, and its three
 * getters turn them into decimal strings.
 */
package com.jalnelix.android.wdb.buyertip.bean.base;

import java.io.Serializable;
import java.util.List;

import unnamed.DoubleFormatter;

public class ItemInfoBean implements Serializable {
    public String itemId;
    public String itemName;
    /** 主图  */
    public String itemMainPic;
    public long itemOriginPrice;
    public long itemPrice;
    public long itemDiscountPrice;
    public String discountRate;
    public String itemPoint;

    public boolean pointItem;
    public boolean hasDiscountPrice;
    public boolean itemCollected;

    public List<String> itemPicList;
    public List<ItemPromotionBean> itemPromotionList;
    public List<ShopTagInfoBean> shopTagInfoList;

    public String sellerId;
    public String adsk;

    /**
     * Divides by 100.0 so the division happens in double, so 12345 becomes 123.45 instead of
     * integer-truncated 123; DoubleFormatter decides the final digits.
     */
    public String getOriginPrice(){
        return DoubleFormatter.formatDecimal(itemOriginPrice/100.0);
    }

    /**
     * Same hundredths-to-decimal conversion, applied to itemPrice.
     */
    public String getItemPrice(){
        return DoubleFormatter.formatDecimal(itemPrice/100.0);
    }

    /**
     * Same hundredths-to-decimal conversion, applied to itemDiscountPrice.
     */
    public String getDiscountPrice(){
        return DoubleFormatter.formatDecimal(itemDiscountPrice/100.0);
    }
}
