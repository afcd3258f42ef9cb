/*
 * Reports tracking events through WDUT. commitItemExposure builds a TraceInfo with an event id and
 * a page, attaches the property map when it has entries, and commits it; in debug builds it also
 * logs the properties. arrayToString joins a list of strings with a separator, falling back to "_"
 * when none is given.
 */
package com.jalnelix.android.wdb.buyertip.ut;

import android.text.TextUtils;
import android.util.Log;

import com.fenvolin.qualator.buyer.util.BPluginDebugUtil;
import com.jalnelix.android.lib.ut.WDUT;
import com.jalnelix.android.lib.ut.bean.TraceInfo;

import java.util.HashMap;
import java.util.List;

public class UTUtil {

    public static class UTConstant {
        public static final int EVENT_ID_ITEM_EXPOSURE = 2201;

        public static final int ITEM_EXPOSURE_FOR_VISIBLE = 2200;

        public static final String WT_KEY_PUSH_TYPE = "pushType";
    }

    /**
     * 商品曝光
     *
     * @param eventId
     * @param properties
     */
    public static void commitItemExposure(int eventId,
                                          HashMap<String, String> properties) {
        // The page defaults to WDUT.getCurPage(), read at the moment of the call.
        commitItemExposure(eventId, properties, WDUT.getCurPage());
    }

    public static void commitItemExposure(int eventId,
                                          HashMap<String, String> properties, String page) {
        TraceInfo.TraceBuilder builder = new TraceInfo.TraceBuilder().setEventId(eventId).setPage(page);

        // A null or empty map is skipped, so the event is committed without args.
        if (null != properties && !properties.isEmpty()) {
            builder.setArgs(properties);
        }
        if (BPluginDebugUtil.isDebug()) {
            Log.i("exposure", String.valueOf(properties));
        }

        WDUT.commitEvent(builder);
    }

    public static String arrayToString(List<String> itemIdList, String split) {
        StringBuilder itemIdBuilder = new StringBuilder();
        if (null != itemIdList && !itemIdList.isEmpty()) {
            if (TextUtils.isEmpty(split)) {
                // For example, ["a","b"] gives "a_b" with a null split and "a,b" with ",".
                split = "_";
            }

            for (String item : itemIdList) {
                itemIdBuilder.append(item).append(split);
            }
            // Drops the whole trailing separator, however long split is.
            itemIdBuilder.setLength(itemIdBuilder.length() - split.length());
            return itemIdBuilder.toString();
        } else {
            // A null or empty list gives "", never null.
            return "";
        }
    }
}
