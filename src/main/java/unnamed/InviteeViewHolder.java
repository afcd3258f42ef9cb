/*
 * Holds one invitee card and fills its image and count text from an InviteeBean.
 */
package unnamed;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.jalnelix.android.wdb.buyertip.R;
import com.jalnelix.android.wdb.buyertip.bean.base.DrawCardFriendBean;
import com.qualator.wdimage.imagelib.view.WdImageView;

public class InviteeViewHolder extends RecyclerView.ViewHolder {

    private WdImageView couponImage;
    private TextView couponNum;

    public InviteeViewHolder(View itemView) {
        super(itemView);
        couponImage = itemView.findViewById(R.id.card_coupon_img);
        couponNum = itemView.findViewById(R.id.card_coupon_num);
    }

    void bind(DrawCardFriendBean.InviteeBean inviteeBean) {

        // The score is shown with a plus sign and the 张 unit, for example score 3 gives +3张; the
        // image loads from headImg.
        couponNum.setText(String.format("+%s张", inviteeBean.score));
        couponImage.load(inviteeBean.headImg);
    }

}
