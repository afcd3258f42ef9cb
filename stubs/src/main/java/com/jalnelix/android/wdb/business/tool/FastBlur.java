// Stand-in for the host app's blur tool: a box blur (three passes each way, close to a Gaussian).
package com.jalnelix.android.wdb.business.tool;

import android.graphics.Bitmap;

public class FastBlur {
    /**
     * Blurs by radius px. With canReuseInBitmap the blur is written into src (when it is mutable);
     * otherwise into a copy. Null for a null src or a radius below 1.
     */
    public static Bitmap blur(Bitmap src, int radius, boolean canReuseInBitmap) {
        if (src == null || radius < 1) {
            return null;
        }
        Bitmap bitmap = canReuseInBitmap && src.isMutable() ? src : src.copy(Bitmap.Config.ARGB_8888, true);
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        int[] pixels = new int[w * h];
        int[] temp = new int[w * h];
        bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
        for (int pass = 0; pass < 3; pass++) {
            boxPass(pixels, temp, w, h, radius, 1, w);
            boxPass(temp, pixels, h, w, radius, w, 1);
        }
        bitmap.setPixels(pixels, 0, w, 0, 0, w, h);
        return bitmap;
    }

    /**
     * Averages each pixel with its radius neighbours along one direction: lines of length len,
     * step between pixels of a line, lineStep between lines.
     */
    private static void boxPass(int[] in, int[] out, int lines, int len, int radius, int step, int lineStep) {
        int window = radius * 2 + 1;
        for (int line = 0; line < lines; line++) {
            int base = line * lineStep;
            int a = 0, r = 0, g = 0, b = 0;
            for (int i = -radius; i <= radius; i++) {
                int p = in[base + clamp(i, len) * step];
                a += p >>> 24; r += (p >> 16) & 0xff; g += (p >> 8) & 0xff; b += p & 0xff;
            }
            for (int i = 0; i < len; i++) {
                out[base + i * step] = (a / window) << 24 | (r / window) << 16 | (g / window) << 8 | (b / window);
                int leaving = in[base + clamp(i - radius, len) * step];
                int entering = in[base + clamp(i + radius + 1, len) * step];
                a += (entering >>> 24) - (leaving >>> 24);
                r += ((entering >> 16) & 0xff) - ((leaving >> 16) & 0xff);
                g += ((entering >> 8) & 0xff) - ((leaving >> 8) & 0xff);
                b += (entering & 0xff) - (leaving & 0xff);
            }
        }
    }

    private static int clamp(int i, int len) {
        return i < 0 ? 0 : (i >= len ? len - 1 : i);
    }
}
