// Stand-in for the host app's goods collection service: collects and uncollects goods for the
// signed-in user in the server stand-in's state (BuyerTipsServer), answering on the main thread
// like a server call. With the system property "buyertip.server.unreachable=true" it fails like a
// lost network.
package com.jalnelix.android.wdb.business.common.group.collect;

import android.os.Handler;
import android.os.Looper;

import com.jalnelix.android.lib.protocol.thor.ThorCallback;
import com.jalnelix.android.lib.protocol.thor.ThorException;
import com.jalnelix.android.lib.protocol.thor.ThorStatus;
import com.jalnelix.android.wdb.business.common.group.collect.bean.CollectCommodityRecordBean;

import java.util.List;

import server.BuyerTipsServer;

public class CommodityCollectControlCenter {
    private static final CommodityCollectControlCenter INSTANCE = new CommodityCollectControlCenter();

    public static class CommodityCollectParam {
        public List<String> productIds;
    }

    public static CommodityCollectControlCenter getInstance() {
        return INSTANCE;
    }

    public void collectCommodity(CommodityCollectParam param, ThorCallback<CollectCommodityRecordBean> callback) {
        setCollected("collectCommodity", param, true, callback);
    }

    public void cancelCollectItem(CommodityCollectParam param, ThorCallback<CollectCommodityRecordBean> callback) {
        setCollected("cancelCollectItem", param, false, callback);
    }

    /** success is true when every product's state was set. */
    private void setCollected(String name, CommodityCollectParam param, boolean collected,
                              final ThorCallback<CollectCommodityRecordBean> callback) {
        final ThorStatus status = new ThorStatus("collect", name, "1.0");
        final CollectCommodityRecordBean record = new CollectCommodityRecordBean();
        final boolean unreachable = Boolean.parseBoolean(System.getProperty("buyertip.server.unreachable"));
        if (!unreachable && param.productIds != null && !param.productIds.isEmpty()) {
            record.success = true;
            for (String productId : param.productIds) {
                record.success &= BuyerTipsServer.setCollected(productId, collected);
            }
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (unreachable) {
                    callback.onFailure(new ThorException(ThorException.CODE_NETWORK_ERROR, "网络不可用"));
                } else {
                    callback.onSuccess(status, record);
                }
            }
        });
    }
}
