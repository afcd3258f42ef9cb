/*
 * Declares one asynchronous remote call, whose annotation names the endpoint; the result comes
 * back through the callback rather than as a return value.
 */
package buyertip.service;

import com.jalnelix.android.lib.protocol.thor.ThorApi;
import com.jalnelix.android.lib.protocol.thor.ThorCallback;
import com.jalnelix.android.wdb.buyertip.bean.request.PoseidonRewardsRequest;
import com.jalnelix.android.wdb.buyertip.bean.response.PoseidonRewardsResponse;

/**
 * 评价页奖励
 */
public interface RewardService {

    @ThorApi(name = "exhibit.space", scope = "poseidon", version = "1.0")
    void getRewards(PoseidonRewardsRequest request, ThorCallback<PoseidonRewardsResponse> callback);
}
