// Stand-in for the host app's scroll tools: colors that fade in with the scroll.
package com.jalnelix.android.wdb.business.tool;

public class ScrollUtils {
    /** baseColor with the alpha alpha (0..1, clamped) in place of its own. */
    public static int getColorWithAlpha(float alpha, int baseColor) {
        int a = Math.min(255, Math.max(0, (int) (alpha * 255)));
        return (a << 24) | (baseColor & 0x00ffffff);
    }
}
