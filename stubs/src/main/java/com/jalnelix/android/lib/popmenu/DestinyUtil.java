// Stand-in for the maker's pop-menu library: dp to pixels.
package com.jalnelix.android.lib.popmenu;

import android.content.Context;

public class DestinyUtil {
    public static float dpToPx(Context context, float dp) {
        return dp * context.getResources().getDisplayMetrics().density;
    }
}
