// Stand-in for the host app's route helpers: builds weidianbuyer://wdb/<route>?k=v for the goods
// detail, search and comment image viewer screens and starts it through the router (Nav). These
// screens live in the host app, so nothing here answers them (Robolectric records the start).
package com.jalnelix.android.wdb.route;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;

import com.fenvolin.nav.Nav;

import java.util.Map;

public class WDBRoute {
    public static final String BASE = "weidianbuyer://wdb/";

    /** Goods detail page; params such as product_id, adsk. */
    public static void goodsDetail(Context context, Map<String, ?> params) {
        Nav.from(context).toUri(build("goods_detail", params));
    }

    /** Search page; params such as keyword, shadowWord, jumpUrl, tab. */
    public static void searchNew(Context context, Map<String, ?> params) {
        Nav.from(context).toUri(build("search", params));
    }

    /** Picture viewer; the bundle (listUrl, position, ratio, width, height) goes as intent extras. */
    public static void commentImage(Context context, Bundle args) {
        Nav.from(context).withExtras(args).toUri(build("comment_image", null));
    }

    private static Uri build(String route, Map<String, ?> params) {
        Uri.Builder builder = Uri.parse(BASE + route).buildUpon();
        if (params != null) {
            for (Map.Entry<String, ?> entry : params.entrySet()) {
                if (entry.getValue() != null) {
                    builder.appendQueryParameter(entry.getKey(), String.valueOf(entry.getValue()));
                }
            }
        }
        return builder.build();
    }
}
