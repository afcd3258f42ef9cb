// Stand-in for the host app's picture tools: the height/width ratio that a picture URL carries in
// its file name (read as the image library reads it).
package com.jalnelix.android.wdb.business.tool;

import com.qualator.wdimage.imagelib.widget.WdImageUrl;

public class WDBImageRadioUtils {
    /** Height over width from the URL, or defaultRatio when the URL carries no size. */
    public static float getImageRatio(String url, float defaultRatio) {
        WdImageUrl imageUrl = WdImageUrl.from(url);
        if (imageUrl.getWidthInPath() <= 0 || imageUrl.getHeightInPath() <= 0) {
            return defaultRatio;
        }
        return (float) imageUrl.getHeightInPath() / imageUrl.getWidthInPath();
    }
}
