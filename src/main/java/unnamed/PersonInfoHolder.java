/*
 * Shows the author of a tips detail: avatar, name, introduction, a count of their other posts and
 * a follow button. bindData takes the head detail from a follow card, hides the row when there is
 * no creator, and sets the button's user and follow state. Clicking the row or the jump button
 * tracks an event and opens the profile for the bound user id. A follow click first passes user
 * and login checks. Inside the detail activity, a pending refresh flag makes binding follow an
 * author who is not yet followed.
 */
package unnamed;

import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.jalnelix.android.lib.ut.WDUT;
import com.jalnelix.android.wdb.business.tool.NullMap;
import com.jalnelix.android.wdb.business.ui.collect.CommonCollectBtn;
import com.jalnelix.android.wdb.buyertip.R;
import com.jalnelix.android.wdb.buyertip.activity.feed.BuyerTipsDetailActivity;
import com.jalnelix.android.wdb.buyertip.bean.viewmodel.ItemFeedCardType;
import com.jalnelix.android.wdb.buyertip.bean.viewmodel.itemfeed.TipsDetailFollow;
import com.jalnelix.android.wdb.buyertip.bean.viewmodel.itemfeed.TipsDetailHead;
import com.qualator.wdimage.imagelib.view.WdImageView;

public class PersonInfoHolder extends FeedCardViewHolder {

    private WdImageView avatar;

    private TextView shopName;

    private CommonCollectBtn followBtn;

    private TextView infoText;

    /**
     * Kept across binds, so data of another type reuses the last detail.
     */
    private TipsDetailHead detail;

    private TextView feedCount;

    /**
     * Copied from the creator when binding succeeds. While it is empty, clicks on the row and on
     * the jump button do nothing.
     */
    private String userId;

    public PersonInfoHolder(View itemView) {
        super(itemView);

        avatar = itemView.findViewById(R.id.person_iv);
        shopName = itemView.findViewById(R.id.person_shop_name_tv);
        infoText = itemView.findViewById(R.id.person_info_tv);
        feedCount = itemView.findViewById(R.id.person_feed_count_tv);
        followBtn = itemView.findViewById(R.id.person_follow_btn);
        // Each follow toggle that reaches the UI is tracked as type 1 for follow and 0 for
        // unfollow. The server callback does nothing.
        followBtn.setCollectStatusListener(new CommonCollectBtn.CollectStatusListener() {
            @Override
            public void onUiCallback(String followUserId, boolean follow) {
                NullMap trackParam = new NullMap(2);
                trackParam.put("type", follow ? 1 : 0);
                trackParam.put("userId", userId);

                WDUT.trackClickEvent("bottom_follow", trackParam);
            }

            @Override
            public void onServerCallback(String followUserId, boolean follow) {

            }
        });
        // Button clicks go through handleFollowClick, which checks for a user id and a login
        // before following.
        followBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handleFollowClick();
            }
        });
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (TextUtils.isEmpty(userId)) {
                    return;
                }

                NullMap trackParam = new NullMap(1);
                trackParam.put("userId", userId);
                WDUT.trackClickEvent("headPortrait", trackParam);

                BuyerActionHelper.openSellerProfile(v.getContext(), userId);
            }
        });

        itemView.findViewById(R.id.person_jump_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (TextUtils.isEmpty(userId)) {
                    return;
                }

                NullMap trackParam = new NullMap(1);
                trackParam.put("userId", userId);
                WDUT.trackClickEvent("homePage", trackParam);

                BuyerActionHelper.openSellerProfile(v.getContext(), userId);
            }
        });
    }


    @Override
    public void bindData(ItemFeedCardType data) {
        if (data instanceof TipsDetailFollow) {
            detail = ((TipsDetailFollow) data).data;
        }
        // A missing detail or creator hides the whole item and skips the rest of the binding; any
        // other detail shows it again.
        if (detail == null || detail.creator == null) {
            itemView.setVisibility(View.GONE);
            return;
        }
        itemView.setVisibility(View.VISIBLE);
        userId = detail.creator.userId;
        avatar.load(detail.creator.headUrl);
        shopName.setText(detail.creator.nickName);
        // An introduction made only of whitespace counts as empty and hides the text.
        if (detail.creator.introduction != null && !TextUtils.isEmpty(detail.creator.introduction.trim())) {
            infoText.setText(detail.creator.introduction);
            infoText.setVisibility(View.VISIBLE);
        } else {
            infoText.setVisibility(View.GONE);
        }
        // The count leaves out the current post: a feedNum of 5 shows 4. A feedNum of 1 or less
        // hides the line.
        if (detail.feedNum > 1) {
            feedCount.setText(String.format("Ta还有%s条动态", CountFormatter.formatCount(detail.feedNum - 1)));
            feedCount.setVisibility(View.VISIBLE);
        } else {
            feedCount.setVisibility(View.GONE);
        }

        followBtn.setUserId(userId);

        if (detail.follow) {
            followBtn.setStatus(true);
        } else {
            followBtn.setStatus(false);
        }

        // When the host detail activity sets needRefresh and the author is not yet followed,
        // binding starts the follow without a click.
        if (itemView.getContext() instanceof BuyerTipsDetailActivity) {
            boolean needRefresh = ((BuyerTipsDetailActivity) itemView.getContext()).needRefresh;
            if (!detail.follow && needRefresh) {
                followBtn.handleFollow();
            }
        }

    }

    /**
     * Does nothing when there is no creator user id. The follow goes ahead only if
     * requireLoginAndRemember, given code 1004 and this row's adapter position, returns true.
     */
    public void handleFollowClick() {
        if (detail == null || detail.creator == null || TextUtils.isEmpty(detail.creator.userId)) {
            return;
        }
        if (!BuyerActionHelper.requireLoginAndRemember(itemView.getContext(), 1004, getAdapterPosition())) {
            return;
        }
        followBtn.handleFollow();
    }
}
