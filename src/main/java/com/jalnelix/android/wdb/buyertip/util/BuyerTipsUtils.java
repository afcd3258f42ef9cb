/*
 * Helpers that find the Activity behind a view and check that a tip's item info carries a usable
 * item id.
 */
package com.jalnelix.android.wdb.buyertip.util;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.text.TextUtils;
import android.view.View;

import com.jalnelix.android.wdb.buyertip.bean.BuyerTipsResponse;

public class BuyerTipsUtils {

    public static Activity getActivityFromView(View v) {
        Context context = v.getContext();

        // Unwraps ContextWrapper layers through getBaseContext until an Activity appears; a chain
        // that ends in a non-wrapper context gives null.
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity) context;
            }

            context = ((ContextWrapper) context).getBaseContext();
        }

        return null;
    }

    public static boolean validateItemId(BuyerTipsResponse.BuyerItemInfo itemInfo) {
        // A whitespace-only id such as "  " fails because trim leaves it empty.
        return itemInfo != null && !TextUtils.isEmpty(itemInfo.itemId) && !TextUtils.isEmpty(itemInfo.itemId.trim());
    }

}
