/*
 * Declares the remote calls for buyer tips: reading one tip, fetching recommended and tag-filtered
 * lists, setting privacy, and adding or cancelling a praise. The @ThorApi annotation binds each
 * method to a named API in the community scope at a given version. Every method returns void, and
 * its result arrives through a ThorCallback typed with the matching response bean.
 */
package com.jalnelix.android.wdb.buyertip.thor;

import com.jalnelix.android.lib.protocol.thor.ThorApi;
import com.jalnelix.android.lib.protocol.thor.ThorCallback;
import com.jalnelix.android.wdb.buyertip.bean.BuyerTipsHomeLikeListResponse;
import com.jalnelix.android.wdb.buyertip.bean.BuyerTipsHomeListRequest;
import com.jalnelix.android.wdb.buyertip.bean.BuyerTipsHomeListResponse;
import com.jalnelix.android.wdb.buyertip.bean.BuyerTipsListRequest;
import com.jalnelix.android.wdb.buyertip.bean.BuyerTipsListResponse;
import com.jalnelix.android.wdb.buyertip.bean.BuyerTipsPraiseRequest;
import com.jalnelix.android.wdb.buyertip.bean.BuyerTipsPraiseResponse;
import com.jalnelix.android.wdb.buyertip.bean.BuyerTipsPrivacyRequest;
import com.jalnelix.android.wdb.buyertip.bean.BuyerTipsPrivacyResponse;
import com.jalnelix.android.wdb.buyertip.bean.BuyerTipsRequest;
import com.jalnelix.android.wdb.buyertip.bean.BuyerTipsResponse;

public interface BuyerTipService {


    /**
     * Takes the same request and response types as addTipsPraise.
     */
    @ThorApi(name = "buyerExperience.cancelPraise", scope = "community", version = "1.0")
    void cancelTipsPraise(BuyerTipsPraiseRequest request, ThorCallback<BuyerTipsPraiseResponse> callback);

    @ThorApi(name = "buyerExperience.read", scope = "community", version = "1.0")
    void getBuyerTips(BuyerTipsRequest request, ThorCallback<BuyerTipsResponse> callback);

    /**
     * One of two calls here at version 1.1; the others use 1.0.
     */
    @ThorApi(name = "buyerExperience.recExperienceList", scope = "community", version = "1.1")
    void getTipsList(BuyerTipsListRequest request, ThorCallback<BuyerTipsListResponse> callback);

    @ThorApi(name = "buyerExperience.queryByTag", scope = "community", version = "1.1")
    void getHomeList(BuyerTipsHomeListRequest request, ThorCallback<BuyerTipsHomeListResponse> callback);


    /**
     * Takes the same request type as getHomeList but calls a different API and answers with
     * BuyerTipsHomeLikeListResponse.
     */
    @ThorApi(name = "buyerExperience.queryByTagLike", scope = "community", version = "1.0")
    void getHomeListWithLike(BuyerTipsHomeListRequest request, ThorCallback<BuyerTipsHomeLikeListResponse> callback);


    @ThorApi(name = "buyerExperience.setPrivacy", scope = "community", version = "1.0")
    void setTipsPrivacy(BuyerTipsPrivacyRequest request, ThorCallback<BuyerTipsPrivacyResponse> callback);


    @ThorApi(name = "buyerExperience.praise", scope = "community", version = "1.0")
    void addTipsPraise(BuyerTipsPraiseRequest request, ThorCallback<BuyerTipsPraiseResponse> callback);
}
