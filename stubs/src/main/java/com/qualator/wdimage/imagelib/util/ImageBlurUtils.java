// Stand-in for the maker's image library (wdimage): blurs a bitmap in plain Java (three box-blur
// passes each way, close to RenderScript's Gaussian blur of the same radius).
package com.qualator.wdimage.imagelib.util;

import android.content.Context;
import android.graphics.Bitmap;

public class ImageBlurUtils {

    /**
     * Returns the blurred picture, or null for a null bitmap. The radius is clamped to 1..25 as
     * RenderScript's blur does; canReuseInBitmap lets a mutable input take the result.
     */
    public static Bitmap rsBlur(Context context, Bitmap bitmap, float radius, boolean canReuseInBitmap) {
        if (bitmap == null) {
            return null;
        }
        Bitmap out = canReuseInBitmap && bitmap.isMutable() ? bitmap : bitmap.copy(Bitmap.Config.ARGB_8888, true);
        if (out == null) {
            return null;
        }
        int w = out.getWidth();
        int h = out.getHeight();
        // RenderScript's Gaussian has sigma = 0.4 * radius + 0.6; three box passes of radius r give
        // a variance of r * (r + 1).
        float sigma = 0.4f * Math.max(1f, Math.min(25f, radius)) + 0.6f;
        int r = Math.max(1, Math.round((float) (Math.sqrt(1 + 4 * sigma * sigma) - 1) / 2));
        int[] pixels = new int[w * h];
        int[] temp = new int[w * h];
        out.getPixels(pixels, 0, w, 0, 0, w, h);
        for (int pass = 0; pass < 3; pass++) {
            boxBlur(pixels, temp, w, h, r, 1, w);
            boxBlur(temp, pixels, h, w, r, w, 1);
        }
        out.setPixels(pixels, 0, w, 0, 0, w, h);
        return out;
    }

    /**
     * Averages each pixel with its r neighbours on either side along one direction: lines of
     * length len, step apart, lineStep between lines. Edges repeat the border pixel.
     */
    private static void boxBlur(int[] src, int[] dst, int len, int lines, int r, int step, int lineStep) {
        int div = 2 * r + 1;
        for (int line = 0; line < lines; line++) {
            int base = line * lineStep;
            int a = 0, red = 0, g = 0, b = 0;
            for (int i = -r; i <= r; i++) {
                int p = src[base + Math.max(0, Math.min(len - 1, i)) * step];
                a += p >>> 24;
                red += (p >> 16) & 0xff;
                g += (p >> 8) & 0xff;
                b += p & 0xff;
            }
            for (int i = 0; i < len; i++) {
                dst[base + i * step] = (a / div) << 24 | (red / div) << 16 | (g / div) << 8 | (b / div);
                int in = src[base + Math.min(len - 1, i + r + 1) * step];
                int outP = src[base + Math.max(0, i - r) * step];
                a += (in >>> 24) - (outP >>> 24);
                red += ((in >> 16) & 0xff) - ((outP >> 16) & 0xff);
                g += ((in >> 8) & 0xff) - ((outP >> 8) & 0xff);
                b += (in & 0xff) - (outP & 0xff);
            }
        }
    }
}
