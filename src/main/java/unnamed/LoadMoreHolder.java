/*
 * Shows the load-more row's text, taken from either an ItemFeedLoadMore or an ItemFeedLoadMore2.
 * The two checks are independent, and any other card type leaves the previous text in place.
 */
package unnamed;

import android.view.View;
import android.widget.TextView;

import com.jalnelix.android.wdb.buyertip.R;
import com.jalnelix.android.wdb.buyertip.bean.viewmodel.ItemFeedCardType;
import com.jalnelix.android.wdb.buyertip.bean.viewmodel.itemfeed.ItemFeedLoadMore;
import com.jalnelix.android.wdb.buyertip.bean.viewmodel.itemfeed.ItemFeedLoadMore2;

public class LoadMoreHolder extends FeedCardViewHolder {
    private TextView loadMoreView;

    public LoadMoreHolder(View itemView) {
        super(itemView);
        loadMoreView = itemView.findViewById(R.id.mp_load_more);
    }

    @Override
    public void bindData(ItemFeedCardType data) {
        if (data instanceof ItemFeedLoadMore) {
            loadMoreView.setText(((ItemFeedLoadMore) data).loadMoreText);
        }
        // Checked separately from the first type, so either bean kind fills the same TextView.
        if (data instanceof ItemFeedLoadMore2) {
            loadMoreView.setText(((ItemFeedLoadMore2) data).loadMoreText);
        }
    }
}
