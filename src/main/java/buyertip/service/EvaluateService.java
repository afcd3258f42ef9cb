package buyertip.service;

import com.jalnelix.android.lib.protocol.thor.ThorApi;
import com.jalnelix.android.lib.protocol.thor.ThorCallback;
import com.jalnelix.android.wdb.buyertip.bean.request.AddItemEvaluateRequest;
import com.jalnelix.android.wdb.buyertip.bean.request.EvaluateGetCommentRequest;
import com.jalnelix.android.wdb.buyertip.bean.response.AddItemEvaluateResponse;
import com.jalnelix.android.wdb.buyertip.bean.response.EvaluateGetCommentResponse;

/**
 * 商品评价
 */
public interface EvaluateService {

    /**
     * 获取待评价的商品信息
     */
    @ThorApi(name = "itemComment.getComment", scope = "community", version = "1.0")
    void getComment(EvaluateGetCommentRequest request, ThorCallback<EvaluateGetCommentResponse> callback);

    /**
     * 发表评价
     */
    @ThorApi(name = "itemComment.addItemEvaluate", scope = "community", version = "1.0")
    void addItemEvaluate(AddItemEvaluateRequest request, ThorCallback<AddItemEvaluateResponse> callback);
}
