// Stand-in for the maker's image library (wdimage): reads the picture size that image URLs carry in
// their file name, as "_<width>_<height>" or "-<width>x<height>" before the extension or another
// "_"/"-" part (e.g. ".../img-735a..._58_58.gif", ".../hz_img_..._90_90_unadjust.gif").
package com.qualator.wdimage.imagelib.widget;

import android.net.Uri;
import android.text.TextUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class WdImageUrl {
    private static final Pattern SIZE = Pattern.compile("[_-](\\d{1,5})[_x](\\d{1,5})(?=[_.-]|$)");

    private final int width;
    private final int height;

    private WdImageUrl(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public static WdImageUrl from(String url) {
        String name = TextUtils.isEmpty(url) ? null : Uri.parse(url).getLastPathSegment();
        int width = 0;
        int height = 0;
        if (name != null) {
            Matcher matcher = SIZE.matcher(name);
            while (matcher.find()) {
                width = Integer.parseInt(matcher.group(1));
                height = Integer.parseInt(matcher.group(2));
            }
        }
        return new WdImageUrl(width, height);
    }

    /** Width over height from the path, or defaultRatio when the path carries no size. */
    public float getRatioInPath(float defaultRatio) {
        return width > 0 && height > 0 ? (float) width / height : defaultRatio;
    }

    /** Width from the path, 0 when it carries none. */
    public int getWidthInPath() {
        return width;
    }

    /** Height from the path, 0 when it carries none. */
    public int getHeightInPath() {
        return height;
    }
}
