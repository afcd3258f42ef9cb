// Stand-in for the host app's share library: a picture share to one platform is recorded in
// WDBShareManager.requests and reported to the listener as done (an error when there is no picture).
package com.jalnelix.android.wdb.share;

import android.content.Context;
import android.graphics.Bitmap;

import java.util.HashMap;
import java.util.Map;

public class ShareJump {
    public static void share(Context context, Bitmap bitmap, int platformType, String bizType, String title,
                             String shareId, WDBShareManager.ShareResultListener listener) {
        WDBShareManager.ShareRequest request = new WDBShareManager.ShareRequest();
        request.bitmap = bitmap;
        request.platformType = platformType;
        request.bizType = bizType;
        request.title = title;
        request.shareId = shareId;
        WDBShareManager.requests.add(request);

        Map<String, Object> params = new HashMap<>();
        params.put("bizType", bizType);
        params.put("shareId", shareId);
        if (listener == null) {
            return;
        }
        if (bitmap == null) {
            listener.onShareError(-1, params, "no picture to share");
        } else {
            listener.onShareComplete(platformType, params);
        }
    }
}
