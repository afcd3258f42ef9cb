/*
 * Shows the description line above the recommendation section. A fixed default text is used unless
 * headerList holds at least four entries, in which case recText is shown.
 */
package unnamed;

import android.view.View;
import android.widget.TextView;

import com.jalnelix.android.wdb.buyertip.R;
import com.jalnelix.android.wdb.buyertip.bean.viewmodel.ItemFeedCardType;
import com.jalnelix.android.wdb.buyertip.bean.viewmodel.itemfeed.ItemFeedRecTitle;

import java.util.List;

public class RecTitleHolder extends FeedCardViewHolder {
    private TextView descView;
    public RecTitleHolder(View itemView) {
        super(itemView);
        descView = itemView.findViewById(R.id.mp_recommend_desc);
    }

    @Override
    public void bindData(ItemFeedCardType data) {
        // Other card types are ignored and keep the text from the previous bind.
        if (data instanceof ItemFeedRecTitle) {
            ItemFeedRecTitle recTitle = (ItemFeedRecTitle) data;
            List<String> list = recTitle.headerList;
            if (list == null || list.size() < 4) {  // 列表少于4项时显示默认文案
                descView.setText("买过的小伙伴说");
            } else {
                // Reached only with four or more headers, e.g. five entries show recText and three
                // show the default.
                descView.setText(recTitle.recText);
            }
        }
    }
}
