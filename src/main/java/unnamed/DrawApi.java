/*
 * Declares two calls in scope "vision", both version 1.0, that take a string map of parameters and
 * report through a typed ThorCallback. One returns the current draw activity; the other returns
 * the draw entrance under the bare API name "entrance".
 */
package unnamed;

import com.jalnelix.android.lib.protocol.thor.ThorApi;
import com.jalnelix.android.lib.protocol.thor.ThorCallback;
import com.jalnelix.android.wdb.buyertip.bean.response.DrawCurrentActivityResponse;
import com.jalnelix.android.wdb.buyertip.bean.response.DrawShareResponse;

import java.util.Map;

public interface DrawApi {

    /**
     * 当前抽奖活动
     */
    @ThorApi(name = "koiDraw.getCurrentActivity", scope = "vision", version = "1.0")
    void getCurrentActivity(Map<String, String> param, final ThorCallback<DrawCurrentActivityResponse> callback);

    /**
     * get 抽奖入口
     */
    @ThorApi(name = "entrance", scope = "vision", version = "1.0")
    void getDrawEntrance(Map<String, String> param, final ThorCallback<DrawShareResponse> callback);


}
