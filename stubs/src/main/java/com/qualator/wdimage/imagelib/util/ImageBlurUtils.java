// Stand-in for the maker's image library (wdimage): blurs a bitmap in plain Java with the host's box blur
// (FastBlur), at the box radius that comes close to RenderScript's Gaussian blur of the same radius.
package com.qualator.wdimage.imagelib.util;

import android.content.Context;
import android.graphics.Bitmap;

import com.jalnelix.android.wdb.business.tool.FastBlur;

public class ImageBlurUtils {

    /**
     * Returns the blurred picture, or null for a null bitmap. The radius is clamped to 1..25 as
     * RenderScript's blur does; canReuseInBitmap lets a mutable input take the result.
     */
    public static Bitmap rsBlur(Context context, Bitmap bitmap, float radius, boolean canReuseInBitmap) {
        if (bitmap == null) {
            return null;
        }
        // RenderScript's Gaussian has sigma = 0.4 * radius + 0.6; three box passes of radius r give
        // a variance of r * (r + 1).
        float sigma = 0.4f * Math.max(1f, Math.min(25f, radius)) + 0.6f;
        int r = Math.max(1, Math.round((float) (Math.sqrt(1 + 4 * sigma * sigma) - 1) / 2));
        return FastBlur.blur(bitmap, r, canReuseInBitmap);
    }
}
