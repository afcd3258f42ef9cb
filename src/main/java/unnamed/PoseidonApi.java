package unnamed;

import com.jalnelix.android.lib.protocol.thor.ThorApi;
import com.jalnelix.android.lib.protocol.thor.ThorCallback;
import com.jalnelix.android.wdb.buyertip.bean.request.PoseidonRewardsRequest;
import com.jalnelix.android.wdb.buyertip.bean.response.PoseidonRewardsResponse;

/**
 * A single call to "exhibit.space" in the "poseidon" scope; results arrive through the callback.
 */
public interface PoseidonApi {


    /**
     * 羊毛
     */
    @ThorApi(name = "exhibit.space", scope = "poseidon", version = "1.0")
    void getRewards(PoseidonRewardsRequest request, ThorCallback<PoseidonRewardsResponse> callback);
}
