/*
 * Binds the recommendation title row of the feed: the TextView is looked up once when the holder
 * is made, and each bind copies the row's text into it when the data has the right type.
 */
package unnamed;

import android.view.View;
import android.widget.TextView;

import com.jalnelix.android.wdb.buyertip.R;
import com.jalnelix.android.wdb.buyertip.bean.viewmodel.ItemFeedCardType;
import com.jalnelix.android.wdb.buyertip.bean.viewmodel.itemfeed.TipsDetailRecTitle;

public class TipsDetailRecTitleHolder extends FeedCardViewHolder {

    private TextView recDesc;

    public TipsDetailRecTitleHolder(View itemView) {
        super(itemView);

        // Looked up once here, so each bindData call only has to set the text.
        recDesc = itemView.findViewById(R.id.mp_recommend_desc);
    }

    /**
     * Other data types leave the previous text on a recycled view.
     */
    @Override
    public void bindData(ItemFeedCardType data) {
        if (data instanceof TipsDetailRecTitle) {
            recDesc.setText(((TipsDetailRecTitle) data).recText);
        }
    }
}
