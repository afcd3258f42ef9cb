/*
 * Declares three calls in three different scopes, each version 1.0, each answering through a typed
 * ThorCallback.
 */
package unnamed;

import com.alibaba.fastjson.JSONObject;
import com.jalnelix.android.lib.protocol.thor.ThorApi;
import com.jalnelix.android.lib.protocol.thor.ThorCallback;
import com.jalnelix.android.wdb.buyertip.bean.request.EvaluateBuyNumRequest;
import com.jalnelix.android.wdb.buyertip.bean.request.TogetherBuyOrderRateRequest;
import com.jalnelix.android.wdb.buyertip.bean.response.EvaluateBuyNumResponse;

import java.util.Map;

public interface ExperienceApi {

    /**
     * 购买次数
     */
    @ThorApi(name = "buyerExperience.itemCards", scope = "community", version = "1.0")
    void queryItemCards(EvaluateBuyNumRequest request, ThorCallback<EvaluateBuyNumResponse> callback);


    /**
     * 推送卡片消息
     */
    @ThorApi(name = "feed.pushCardMessage", scope = "feedserver", version = "1.0")
    void pushCardMessage(Map<String, String> param, ThorCallback<Boolean> callback);


    /**
     * The reply arrives as a raw JSONObject rather than a bean, so its fields are read by key,
     * while the request is a typed TogetherBuyOrderRateRequest.
     */
    @ThorApi(name = "togetherBuy.orderRate", scope = "medusa", version = "1.0")
    void orderRate(TogetherBuyOrderRateRequest request, ThorCallback<JSONObject> callback);
}
