// Stand-in for the host app's share library: records every share it is asked for (requests, in
// order, for checks) instead of opening the share panel or another app.
package com.jalnelix.android.wdb.share;

import android.content.Context;
import android.graphics.Bitmap;

import com.jalnelix.android.wdb.share.bean.ShareDO;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class WDBShareManager {
    /** The share requests made so far, oldest first. */
    public static final List<ShareRequest> requests = new ArrayList<>();

    public interface ShareResultListener {
        void onShareComplete(int platformType, Map<String, Object> params);

        void onShareError(int errCode, Map<String, Object> params, String msg);

        void onShareCancel(int platformType, Map<String, Object> params);
    }

    /** One share request: a share panel (shareDO) or a picture share to a platform (ShareJump). */
    public static class ShareRequest {
        public ShareDO shareDO;
        public Bitmap bitmap;
        public int platformType;
        public String bizType;
        public String title;
        public String shareId;
    }

    /** Opens the share panel described by shareDO. */
    public static void jumpToSharePanel(Context context, ShareDO shareDO) {
        ShareRequest request = new ShareRequest();
        request.shareDO = shareDO;
        requests.add(request);
    }
}
