/*
 * Base feed-card holder whose bindData accepts any ItemFeedCardType and does nothing; subclasses
 * override it to fill their views.
 */
package unnamed;

import android.view.View;

import com.jalnelix.android.wdb.buyertip.bean.viewmodel.ItemFeedCardType;
import com.jalnelix.lib.pulltorefresh.recyclerview.viewmodel.BaseViewHolder;

public class FeedCardViewHolder extends BaseViewHolder {

    public FeedCardViewHolder(View itemView) {
        super(itemView);
    }

    public void bindData(ItemFeedCardType bean) {

    }
}
