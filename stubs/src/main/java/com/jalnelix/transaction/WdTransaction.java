// Stand-in for the host app's buying library: records each SKU sheet it is asked to show (requests,
// for checks) instead of showing it.
package com.jalnelix.transaction;

import java.util.ArrayList;
import java.util.List;

public class WdTransaction {
    private static final WdTransaction INSTANCE = new WdTransaction();

    /** The SKU sheet requests made so far, oldest first. */
    public final List<SkuRequest> requests = new ArrayList<>();

    public static class SkuRequest {
        public final String itemId;
        public final String type;

        SkuRequest(String itemId, String type) {
            this.itemId = itemId;
            this.type = type;
        }
    }

    public static WdTransaction getInstance() {
        return INSTANCE;
    }

    public void showSkuDialog(String itemId, String type) {
        requests.add(new SkuRequest(itemId, type));
    }
}
