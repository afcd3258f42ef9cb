/*
 * Formats prices for display and fills price labels. The getPriceString overloads drop the decimal
 * point from a whole-number price; otherwise they round to cents and drop a trailing zero.
 * getPriceDeltaString normalises two prices the same way before subtracting them. setPointPrice
 * writes either the current price or a points-based price into one TextView, and decides whether a
 * struck-through original price shows in a second one.
 */
package com.jalnelix.android.wdb.buyertip.util;

import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.StrikethroughSpan;
import android.view.View;
import android.widget.TextView;

import com.fenvolin.lib.log.Logger;
import com.fenvolin.qualator.buyer.util.LogUtil;

import java.math.BigDecimal;

public class PriceUtil {
    private static Logger logger = LogUtil.getLogger();

    public static String getPriceString(String p) {
        try {
            // Null or empty input, or text that Float.parseFloat rejects, yields "", and a parse
            // failure is also logged. The parsed float widens to double and goes to the double
            // overload.
            if (!TextUtils.isEmpty(p)) {
                return getPriceString(Float.parseFloat(p));
            }
        } catch (NumberFormatException e) {
            logger.e("getPriceString", e);
        }
        return "";
    }

    private static float getPriceFloat(float p) {
        // Float counterpart of the double overload: 5.0 returns 5, 12.30 returns 123 / 10f = 12.3,
        // and 12.34 returns 1234 / 100f.
        if (Math.ceil(p) == p) {
            return (int) p;
        } else {
            int intPrice = Math.round(p * 100);
            if (intPrice % 10 == 0) {
                return intPrice / 10 / 10f;
            }
            return intPrice / 100f;
        }
    }

    public static String getPriceString(double p) {
        //如果商品的价格为整数，则去掉小数点
        if (Math.ceil(p) == p) {
            // Whole values go through BigInteger so that 12.0 prints as "12".
            return BigDecimal.valueOf(p).toBigInteger().toString();
        } else {
            // Rounds to cents: 12.30 gives 1230, a multiple of 10, so it prints "12.3" from 123 /
            // 10; 12.34 gives 1234 and prints "12.34".
            long intPrice = Math.round(p * 100);
            if (intPrice % 10 == 0) {
                return BigDecimal.valueOf((double) (intPrice / 10) / 10).toString();
            }
            return BigDecimal.valueOf((double) intPrice / 100).toString();
        }
    }

    /**
     * 计算本价差
     *
     * @param originalPrice 原价
     * @param lowPrice   本地价
     */
    public static String getPriceDeltaString(float originalPrice, float lowPrice) {
        float p1 = getPriceFloat(originalPrice);
        float p2 = getPriceFloat(lowPrice);
        // Subtracts in hundredths of the normalised values; for example, 10.5 and 8.25 give (1050
        // - 825) / 100 = 2.25, printed as "2.25".
        return getPriceString((p1 * 100 - p2 * 100) / 100);
    }

    public static void setPointPrice(TextView mTvPrice, TextView mTvOriginalPrice, String price, String orginalPrice,
            String pointPrice, int point, String pricePreFix, boolean isScorePrice ,String pointStr) {

        if (isScorePrice) {
            // Points mode appends the prefix, then pointPrice if present, then "+", the point
            // count and pointStr when point is 0 or more; for example, "¥", "9.9", 100 and "积分"
            // give "¥9.9+100积分". This branch leaves mTvPrice's visibility unchanged.
            SpannableStringBuilder builder = new SpannableStringBuilder();
            builder.append(pricePreFix);

            if (!TextUtils.isEmpty(pointPrice)) {
                builder.append(pointPrice);
            }

            if (point >= 0) {
                builder.append("+").append(String.valueOf(point)).append(pointStr);
            }

            mTvPrice.setText(builder.toString());
        } else {
            if (!TextUtils.isEmpty(price)) {
                SpannableStringBuilder builder = new SpannableStringBuilder();
                // price must be a decimal string for new BigDecimal. stripTrailingZeros with
                // toPlainString turns "12.50" into "12.5" and "100.00" into "100", without an
                // exponent.
                builder.append(pricePreFix).append(new BigDecimal(price).stripTrailingZeros().toPlainString());
                mTvPrice.setText(builder);
                mTvPrice.setVisibility(View.VISIBLE);
            } else {
                mTvPrice.setVisibility(View.GONE);
            }
        }

        if (mTvOriginalPrice != null) {
            if (TextUtils.isEmpty(orginalPrice) && TextUtils.isEmpty(price)) { //如果无原价和现价，则不显示控件
                mTvOriginalPrice.setVisibility(View.GONE);
            } else {
                // In points mode the original price shows even when it equals price, and it falls
                // back to price when empty; otherwise it shows only when the two strings differ.
                if (isScorePrice || !TextUtils.equals(price, orginalPrice)) {
                    if (isScorePrice) {
                        orginalPrice = !TextUtils.isEmpty(orginalPrice) ? orginalPrice : price;
                    }
                    // The literal string "null" is treated like an empty value.
                    if (TextUtils.isEmpty(orginalPrice) || "null".equals(orginalPrice)) {
                        mTvOriginalPrice.setVisibility(View.GONE);
                    } else {
                        mTvOriginalPrice.setVisibility(View.VISIBLE);
                        mTvOriginalPrice.setText("");
                        StrikethroughSpan span = new StrikethroughSpan();
                        SpannableStringBuilder builder = new SpannableStringBuilder();

                        builder.append(pricePreFix).append(new BigDecimal(orginalPrice).stripTrailingZeros().toPlainString());
                        if (!isScorePrice) {  //积分商品原价无删除线
                            builder.setSpan(span, 0, builder.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        }
                        mTvOriginalPrice.setText(builder);
                        mTvOriginalPrice.setVisibility(View.VISIBLE);
                    }
                } else { //如果现价与原价一样，则不显示原价
                    mTvOriginalPrice.setVisibility(View.GONE);
                }
            }
        }
    }

    public static void setPointPrice(TextView mTvPrice, TextView mTvOriginalPrice, String price, String orginalPrice,
            String pointPrice, int point, String pricePreFix, boolean isScorePrice) {
        // Uses 积分 as the points suffix.
        setPointPrice(mTvPrice,mTvOriginalPrice,price,orginalPrice,pointPrice,point,pricePreFix,isScorePrice,"积分");
    }
}
