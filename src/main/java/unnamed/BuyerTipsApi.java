/*
 * Declares the buyer-tips calls as interface methods, each marked with a ThorApi annotation that
 * gives an API name, scope and version. None returns a value; each takes a ThorCallback whose type
 * parameter names its response class. Most calls use scope "community", addFavour and cancelFavour
 * use "ares", and searchHotShadowWord uses "faith". Two name and version pairs, recContentList and
 * contentCard, are each declared twice with different response types, so a caller picks the method
 * by the reply shape it wants. Requests are either typed request beans or plain string maps.
 */
package unnamed;

import com.alibaba.fastjson.JSONObject;
import com.jalnelix.android.lib.protocol.thor.ThorApi;
import com.jalnelix.android.lib.protocol.thor.ThorCallback;
import com.jalnelix.android.wdb.buyertip.bean.request.BackUserPraiseRequest;
import com.jalnelix.android.wdb.buyertip.bean.request.BuyerTipsFeedCardRequest;
import com.jalnelix.android.wdb.buyertip.bean.request.BuyerTipsHomeListRequest;
import com.jalnelix.android.wdb.buyertip.bean.request.BuyerTipsPraiseRequest;
import com.jalnelix.android.wdb.buyertip.bean.request.BuyerTipsPrivacyRequest;
import com.jalnelix.android.wdb.buyertip.bean.request.BuyerTipsRequest;
import com.jalnelix.android.wdb.buyertip.bean.request.BuyerTipsTagRequest;
import com.jalnelix.android.wdb.buyertip.bean.response.BackUserCancelPraiseResponse;
import com.jalnelix.android.wdb.buyertip.bean.response.BackUserPraiseResponse;
import com.jalnelix.android.wdb.buyertip.bean.response.BuyerTipsFeedCardResponse;
import com.jalnelix.android.wdb.buyertip.bean.response.BuyerTipsFeedCardTagsResponse;
import com.jalnelix.android.wdb.buyertip.bean.response.BuyerTipsHomeLikeListResponse;
import com.jalnelix.android.wdb.buyertip.bean.response.BuyerTipsMPFeedResponse;
import com.jalnelix.android.wdb.buyertip.bean.response.BuyerTipsMPRecFeedResponse;
import com.jalnelix.android.wdb.buyertip.bean.response.BuyerTipsPraiseResponse;
import com.jalnelix.android.wdb.buyertip.bean.response.BuyerTipsPrivacyResponse;
import com.jalnelix.android.wdb.buyertip.bean.response.ShadowWordResponse;
import com.jalnelix.android.wdb.buyertip.bean.viewmodel.itemfeed.TipsDetailHead;

import java.util.Map;

/**
 * 买手说
 */

public interface BuyerTipsApi {

    /**
     * 引导页 酷炫提示热词
     */
    @ThorApi(name = "search.hotRecShadowWord", scope = "faith", version = "1.0")
    void searchHotShadowWord(ThorCallback<ShadowWordResponse> callback);


    /**
     * 引导页 feed流
     */
    @ThorApi(name = "buyerExperience.recContentList", scope = "community", version = "1.0")
    void recContentList(BuyerTipsFeedCardRequest request, ThorCallback<BuyerTipsFeedCardResponse> callback);

    /**
     * Carries the same API name, scope and version as recContentList and takes the same
     * BuyerTipsFeedCardRequest type. It differs only in typing the reply as
     * BuyerTipsMPFeedResponse.
     */
    @ThorApi(name = "buyerExperience.recContentList", scope = "community", version = "1.0")
    void recContentListMp(BuyerTipsFeedCardRequest requestFeed, ThorCallback<BuyerTipsMPFeedResponse> thorCallback);

    /**
     * 标签 feed流
     */
    @ThorApi(name = "buyerExperience.queryByTagLike", scope = "community", version = "1.0")
    void queryByTagLike(BuyerTipsHomeListRequest request, ThorCallback<BuyerTipsHomeLikeListResponse> callback);


    /**
     * feed页详情
     */
    @ThorApi(name = "buyerExperience.read", scope = "community", version = "1.0")
    void readTips(BuyerTipsRequest request, ThorCallback<TipsDetailHead> callback);

    /**
     * feed 页 点赞
     */
    @ThorApi(name = "buyerExperience.praise", scope = "community", version = "1.0")
    void praise(BuyerTipsPraiseRequest request, ThorCallback<BuyerTipsPraiseResponse> callback);

    /**
     * feed 页取消点赞
     */
    @ThorApi(name = "buyerExperience.cancelPraise", scope = "community", version = "1.0")
    void cancelPraise(BuyerTipsPraiseRequest request, ThorCallback<BuyerTipsPraiseResponse> callback);

    /**
     * feed 页 标签
     */
    @ThorApi(name = "buyerExperience.contentCard", scope = "community", version = "1.1")
    void contentCard(BuyerTipsTagRequest request, ThorCallback<BuyerTipsFeedCardTagsResponse> callback);

    /**
     * Carries the same name and version 1.1 as contentCard, but takes a BuyerTipsFeedCardRequest
     * instead of a BuyerTipsTagRequest. The reply is typed as BuyerTipsMPRecFeedResponse, the same
     * type recByShop and recCard produce.
     */
    @ThorApi(name = "buyerExperience.contentCard", scope = "community", version = "1.1")
    void contentCardMp(BuyerTipsFeedCardRequest request, ThorCallback<BuyerTipsMPRecFeedResponse> thorCallback);

    /**
     * Both sides are untyped: the request is a string map and the reply a raw JSONObject, so
     * callers build and read fields by key.
     */
    @ThorApi(name = "buyerExperience.validateItemPraise", scope = "community", version = "1.0")
    void validateItemPraise(Map<String, String> request, ThorCallback<JSONObject> callback);

    /**
     * 个人历史 设置隐私
     */
    @ThorApi(name = "buyerExperience.setPrivacy", scope = "community", version = "1.0")
    void setPrivacy(BuyerTipsPrivacyRequest request, ThorCallback<BuyerTipsPrivacyResponse> callback);

    /**
     * 添加返回点赞
     */
    @ThorApi(name = "huitouke.addFavour", scope = "ares", version = "1.0")
    void addFavour(BackUserPraiseRequest request, ThorCallback<BackUserPraiseResponse> callback);

    /**
     * 取消返回点赞
     */
    @ThorApi(name = "huitouke.cancelFavour", scope = "ares", version = "1.0")
    void cancelFavour(BackUserPraiseRequest request, ThorCallback<BackUserCancelPraiseResponse> callback);

    /**
     * 根据shopId取对于商品列表
     */
    @ThorApi(name = "buyerExperience.recByShop", scope = "community", version = "1.0")
    void recByShop(Map<String, String> request, ThorCallback<BuyerTipsMPRecFeedResponse> callback);

    /**
     * 慧眼识美标签feed流
     */
    @ThorApi(name = "buyerExperience.recCard", scope = "community", version = "1.0")
    void recCard(Map<String, String> param, final ThorCallback<BuyerTipsMPRecFeedResponse> callback);


}
