/*
 * Renders one full-width buyer-tips feed card and handles its like button. The constructor looks
 * up the views and wires three click paths: the author header opens a profile, the expandable text
 * sends a tracking event, and the like area toggles the like. bindData copies a card's fields into
 * the views and stores the card, its id and its type. togglePraise then changes the local like
 * state, the views and the stored card before sending a request. The card type picks which pair of
 * like and unlike endpoints is called.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Animatable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.jalnelix.android.lib.protocol.thor.ThorCallback;
import com.jalnelix.android.lib.protocol.thor.ThorException;
import com.jalnelix.android.lib.protocol.thor.ThorManager;
import com.jalnelix.android.lib.protocol.thor.ThorStatus;
import com.jalnelix.android.lib.ut.WDUT;
import com.jalnelix.android.wdb.business.tool.NullMap;
import com.jalnelix.android.wdb.business.ui.adapter.NineImgAdapter;
import com.jalnelix.android.wdb.buyertip.R;
import com.jalnelix.android.wdb.buyertip.activity.FeedImagePreviewActivity;
import com.jalnelix.android.wdb.buyertip.activity.feed.BaseFeedActivity;
import com.jalnelix.android.wdb.buyertip.activity.feed.BuyerTipsDetailActivity;
import com.jalnelix.android.wdb.buyertip.activity.feed.BuyerTipsItemFeedActivity;
import com.jalnelix.android.wdb.buyertip.bean.request.BackUserPraiseRequest;
import com.jalnelix.android.wdb.buyertip.bean.request.BuyerTipsPraiseRequest;
import com.jalnelix.android.wdb.buyertip.bean.response.BackUserCancelPraiseResponse;
import com.jalnelix.android.wdb.buyertip.bean.response.BackUserPraiseResponse;
import com.jalnelix.android.wdb.buyertip.bean.response.BuyerTipsPraiseResponse;
import com.jalnelix.android.wdb.buyertip.bean.viewmodel.ItemFeedCardType;
import com.jalnelix.android.wdb.buyertip.bean.viewmodel.itemfeed.ItemFeedCardFullSpan;
import com.jalnelix.android.wdb.buyertip.view.BuyerTweetAnimationView;
import com.jalnelix.android.wdb.buyertip.view.NineImageView;
import com.jalnelix.android.wdb.buyertip.view.ShrinkTextView;
import com.qualator.wdimage.imagelib.fetch.FetchImgForAnimateCall;
import com.qualator.wdimage.imagelib.fetch.WdFetcherBuilder;
import com.qualator.wdimage.imagelib.view.WdImageView;

import java.util.ArrayList;
import java.util.List;

public class ItemFeedTipsViewHolder extends FeedCardViewHolder {
    private WdImageView headImage;
    private TextView authorName;
    private TextView authorTag;
    private TextView createTime;
    private TextView contentTitle;
    private ShrinkTextView contentText;
    private View rightTag;
    private NineImageView imageGrid;

    private WdImageView praiseIcon;
    private TextView praiseText;
    private BuyerTweetAnimationView tweetAnimationView;

    /**
     * praised and praiseCount start as copies of the bound card's values. togglePraise changes
     * them and writes them back to cardData, so the view and the card agree.
     */
    private boolean praised;
    private long praiseCount;
    /**
     * tipsId is captured in bindData and later used as the id in every like and unlike request.
     */
    private long tipsId;
    private ItemFeedCardFullSpan cardData;
    // 点赞卡片类型，决定调用哪组点赞接口（1 或 2）
    private int cardType = 1;

    public ItemFeedTipsViewHolder(View itemView) {
        super(itemView);
        headImage = itemView.findViewById(R.id.mp_tips_head_iv);
        authorName = itemView.findViewById(R.id.mp_feed_tips_author_name);
        authorTag = itemView.findViewById(R.id.mp_feed_tips_author_tag);
        createTime = itemView.findViewById(R.id.mp_feed_tips_create_time);
        contentTitle = itemView.findViewById(R.id.mp_feed_tips_content_title);
        contentText = itemView.findViewById(R.id.mp_feed_tips_content);
        rightTag = itemView.findViewById(R.id.mp_feed_tips_right_tag);
        imageGrid = itemView.findViewById(R.id.mp_img_nine_grid);

        praiseIcon = itemView.findViewById(R.id.praise_icon);
        praiseText = itemView.findViewById(R.id.praise_text);
        tweetAnimationView = itemView.findViewById(R.id.tweet_animation_view);
        // The like bubble uses the right-pointing background. Its content container is then
        // switched to WRAP_CONTENT so the bubble is only as wide as its text.
        tweetAnimationView.setPopBackground(R.drawable.wdb_buyer_tips_tweet_anima_bg_right);
        //气泡内容宽度改为自适应内容
        View child = tweetAnimationView.findViewById(R.id.content_container);
        // The resize runs only when the container exists. The cast assumes the container's parent
        // is a FrameLayout, because its layout params are read as FrameLayout.LayoutParams.
        if (child!=null) {
            FrameLayout.LayoutParams param = (FrameLayout.LayoutParams) child.getLayoutParams();
            param.width = ViewGroup.LayoutParams.WRAP_CONTENT;
            child.setLayoutParams(param);
        }
        // The author header opens the seller profile only when the card has a creator with a
        // non-empty userId. Otherwise the click does nothing.
        itemView.findViewById(R.id.mp_tips_title_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (cardData.creator != null && !TextUtils.isEmpty(cardData.creator.userId)){
                BuyerActionHelper.openSellerProfile(v.getContext(), cardData.creator.userId);
                }
            }
        });
        contentText.setOnExpandStateChangeListener(new ShrinkTextView.OnExpandStateChangeListener() {
            @Override
            public void onExpandStateChanged(boolean collapsed) {
                // Tracks only when the text is long enough to be ellipsized. spreadType is 1 when
                // collapsed is true and 0 otherwise.
                if(contentText.isEllipsized()){
                    NullMap nullMap = new NullMap();
                    nullMap.put("spreadType",String.valueOf(collapsed?1:0));
                    WDUT.trackClickEvent("experience_spread",nullMap);
                }
            }
        });
        // The like area does not toggle directly. It goes through handleFeedClick, which passes a
        // login check first.
        itemView.findViewById(R.id.feed_tweet_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handleFeedClick();
            }
        });
    }

    /**
     * Only ItemFeedCardFullSpan data is bound. For any other card type nothing happens, and the
     * views keep whatever was bound to this holder before.
     */
    @Override
    public void bindData(ItemFeedCardType data) {
        if (data instanceof ItemFeedCardFullSpan) {
            cardData = (ItemFeedCardFullSpan) data;
            tipsId = cardData.id;
            cardType = cardData.type;
            if (cardData.creator != null) {
                headImage.load(cardData.creator.headUrl);
                authorName.setText(cardData.creator.nickName);
            } else {
                headImage.load("");
                authorName.setText("");
            }
            if(!TextUtils.isEmpty(cardData.recRean)) {
                authorTag.setText(cardData.recRean);
                authorTag.setVisibility(View.VISIBLE);
            }else{
                authorTag.setVisibility(View.GONE);
            }
            // The author tag follows a precedence chain, and its result replaces whatever the
            // block above set. A non-blank recRean is trimmed and shown first. Otherwise,
            // buyItemNum of 2 or more shows the bought-item count. Otherwise, buyNum of 2 or more
            // shows the shop purchase count. For example, recRean "  " with buyItemNum 3 is blank
            // after trimming, so the tag shows the item text with 3.
            if (!TextUtils.isEmpty(cardData.recRean) && !TextUtils.isEmpty(cardData.recRean.trim())) {
                authorTag.setText(cardData.recRean.trim());
                authorTag.setVisibility(View.VISIBLE);
            } else if (cardData.buyItemNum >= 2){
                authorTag.setText(String.format("买过商品%s次", cardData.buyItemNum));
                authorTag.setVisibility(View.VISIBLE);
            } else if (cardData.buyNum >= 2) {
                authorTag.setText(String.format("在这家店买过%s次", cardData.buyNum));
                authorTag.setVisibility(View.VISIBLE);
            } else {
                authorTag.setText("");
                authorTag.setVisibility(View.GONE);
            }
            createTime.setText(cardData.createTime);
            if (!TextUtils.isEmpty(cardData.title)) {
                contentTitle.setText(cardData.title);
                contentTitle.setVisibility(View.VISIBLE);
            } else {
                contentTitle.setVisibility(View.GONE);
            }
            contentText.setText(cardData.description);
            if (cardData.highQuality) {
                rightTag.setVisibility(View.VISIBLE);
            } else {
                rightTag.setVisibility(View.GONE);
            }
            // A null or empty picture list hides the grid. Any other list gets a new adapter on
            // every bind, so the click handler always reads the card bound at that moment.
            if (cardData.pics == null || cardData.pics.size() == 0) {
                imageGrid.setVisibility(View.GONE);
            } else {
                imageGrid.setVisibility(View.VISIBLE);
                List<String> imgData = cardData.pics;
                NineImgAdapter adapter = new NineImgAdapter<String>() {

                    @Override
                    public void ItemClick(Context context,
                                          WdImageView iv, int position, String info) {
                        // The preview opens only inside a BaseFeedActivity. In any other context,
                        // only the tracking event below runs.
                        if (context instanceof BaseFeedActivity) {
                            ArrayList<ItemFeedCardFullSpan> parentData = ((BuyerTipsItemFeedActivity) context).getFeedData();
                            // The preview needs a non-empty parent feed whose first card has
                            // buyerExperienceItemInfo. If either is missing, the handler returns
                            // before tracking.
                            if (parentData == null || parentData.size() == 0) {
                                return;
                            }
                            if (parentData.get(0).buyerExperienceItemInfo == null) {
                                return;
                            }
                            // -1 表示当前没有有效的适配器位置
                            if (getAdapterPosition() == RecyclerView.NO_POSITION) {
                                return;
                            }
                            Bundle bundle = new Bundle();
                            // The whole parent feed list is passed as a serializable extra. The
                            // item id always comes from the first card in that list.
                            bundle.putSerializable("data", parentData);
                            bundle.putString("itemId", parentData.get(0).buyerExperienceItemInfo.itemId);
                            // In the detail screen, the preview gets cardType 5, the detail
                            // screen's own tips id and type 1. Elsewhere it gets cardType 3 with
                            // the first feed card's id and type.
                            if (context instanceof BuyerTipsDetailActivity) {
                                bundle.putInt("cardType", 5);
                                bundle.putLong("id", ((BuyerTipsDetailActivity) context).getTipsId());
                                bundle.putInt("type", 1);
                            } else {
                                bundle.putInt("cardType", 3);
                                bundle.putLong("id", parentData.get(0).id);
                                bundle.putInt("type", parentData.get(0).type);
                            }
                            bundle.putInt("innerPosition", position);
                            // The outer position is the adapter position minus two. For example,
                            // adapter position 5 is sent as 3. innerPosition is the index of the
                            // tapped picture in the grid.
                            bundle.putInt("outerPosition", getAdapterPosition() - 2);
                            bundle.putInt("page", ((BaseFeedActivity) context).initialPage);
                            Intent intent = new Intent(context, FeedImagePreviewActivity.class);
                            intent.putExtras(bundle);
                            context.startActivity(intent);
                        }
                        // The picture-click event records the card's id and type. It fires after
                        // the preview starts, or when the context is not a feed activity.
                        NullMap nullMap = new NullMap();
                        nullMap.put("experienceId",cardData.id);
                        nullMap.put("contentType",String.valueOf(cardData.type));
                        WDUT.trackClickEvent("content_pic",nullMap);
                    }

                    @Override
                    public void defineImg(Context context, WdImageView iv, String info) {
                        // Each grid cell loads its picture URL directly into its image view.
                        iv.load(info);
                    }
                };
                imageGrid.setAdapter(adapter);
                imageGrid.setImgData(imgData);
            }

            // A liked card shows a selected icon and the highlight text color. An unliked card
            // shows an unselected icon and the grey color, so a recycled row never keeps the old
            // state.
            this.praised = cardData.praised;
            if(this.praised){
                praiseIcon.setSelected(true);
                praiseText.setTextColor(Color.parseColor("#FE5A4C"));
            }else{
                praiseIcon.setSelected(false);
                praiseText.setTextColor(Color.parseColor("#989CA8"));
            }
            this.praiseCount = cardData.praiseCount;
            String praiseStr;
            // When the count is zero or less, the label shows a prompt inviting a like. Otherwise
            // it shows the count formatted with a unit. The "%s" format passes that string through
            // unchanged.
            if(praiseCount<=0) {
                praiseStr = "觉得有用点个赞吧";
            }else{
                praiseStr = String.format("%s"
                        , AppCommonUtil.formatCountWithUnit(praiseCount));
            }
            praiseText.setText(praiseStr);
        }
    }

    private void handleFeedClick() {
        // The like toggles only when the login helper returns true. The helper is given request
        // code 1001 and this row's adapter position.
        if (BuyerActionHelper.requireLoginAndRemember(itemView.getContext(), 1001, getAdapterPosition())) {
            togglePraise();
        }
    }

    /**
     * The local state, icon and label change before the request is sent. For example, a liked card
     * with count 5 becomes unliked with count 4 and sends the unlike request. An unliked card with
     * count 0 becomes liked with count 1, sends the like request and plays the animation. The
     * request callbacks are empty, so the view keeps the new state whatever the server answers.
     */
    public void togglePraise(){
        //0:点赞；1：取消赞
        int praiseType;
        if(praised){
            praiseType = 1;
            praised = false;
            // Decrementing has no lower bound. A liked card with count 0 becomes -1, and the label
            // then shows the prompt because the value is at or below zero.
            praiseCount--;
            praiseIcon.setSelected(false);
            praiseText.setTextColor(Color.parseColor("#989CA8"));
            sendCancelPraise();
            cardData.praised=false;
        }else{
            praiseType = 0;
            praised = true;
            praiseCount++;
            praiseIcon.setSelected(true);
            praiseText.setTextColor(Color.parseColor("#FE5A4C"));
            sendPraise();
            playPraiseAnimation();
            cardData.praised = true;
        }
        //设置最新值
        cardData.praiseCount = praiseCount;
        String praiseStr;
        if(praiseCount<=0) {
            praiseStr = "觉得有用点个赞吧";
        }else{
            praiseStr = String.format("%s"
                    , AppCommonUtil.formatCountWithUnit(praiseCount));
        }
        praiseText.setText(praiseStr);
        // The event records 0 for a like and 1 for an unlike, the value chosen in the branch
        // above.
        NullMap nullMap = new NullMap();
        nullMap.put("praiseType",praiseType);
        WDUT.trackClickEvent("experience_praise",nullMap);
    }

    /**
     * 更新点赞状态
     */
    private void sendPraise() {
        // Type 1 uses the tips like endpoint and type 2 uses the back-user favour endpoint. Any
        // other type changes the local state and the views but sends no request.
        if (cardType == 1) {
            praiseTips();
        } else if (cardType == 2) {
            praiseBackUser();
        }
    }

    /**
     * The same type rule picks the unlike endpoint, so a like and its cancel always go to the same
     * endpoint pair.
     */
    private void sendCancelPraise() {
        if (cardType == 1) {
            cancelPraiseTips();
        } else if (cardType == 2) {
            cancelPraiseBackUser();
        }
    }

    /**
     * The tips endpoints send tipsId in the request's id field.
     */
    private void praiseTips() {
        BuyerTipsPraiseRequest request = new BuyerTipsPraiseRequest();
        request.id = tipsId;
        ThorManager.getInstance().getService(BuyerTipsApi.class)
                .praise(request, new ThorCallback<BuyerTipsPraiseResponse>() {
                    @Override
                    public void onSuccess(ThorStatus status, BuyerTipsPraiseResponse data) {

                    }

                    @Override
                    public void onFailure(ThorException thorException) {
                    }
                });
    }


    private void cancelPraiseTips() {
        BuyerTipsPraiseRequest request = new BuyerTipsPraiseRequest();
        request.id = tipsId;
        ThorManager.getInstance().getService(BuyerTipsApi.class)
                .cancelPraise(request, new ThorCallback<BuyerTipsPraiseResponse>() {
                    @Override
                    public void onSuccess(ThorStatus status, BuyerTipsPraiseResponse data) {

                    }

                    @Override
                    public void onFailure(ThorException thorException) {
                    }
                });
    }
    /**
     * The back-user endpoints send the same tipsId, but in the sayingId field. The cancel call
     * expects a different response type from the add call.
     */
    private void praiseBackUser() {
        BackUserPraiseRequest request = new BackUserPraiseRequest();
        request.sayingId = tipsId;
        ThorManager.getInstance().getService(BuyerTipsApi.class)
                .addFavour(request, new ThorCallback<BackUserPraiseResponse>() {
                    @Override
                    public void onSuccess(ThorStatus status, BackUserPraiseResponse data) {
                    }

                    @Override
                    public void onFailure(ThorException thorException) {

                    }
                });
    }

    private void cancelPraiseBackUser() {
        BackUserPraiseRequest request = new BackUserPraiseRequest();
        request.sayingId = tipsId;
        ThorManager.getInstance().getService(BuyerTipsApi.class)
                .cancelFavour(request, new ThorCallback<BackUserCancelPraiseResponse>() {
                    @Override
                    public void onSuccess(ThorStatus status, BackUserCancelPraiseResponse data) {
                    }

                    @Override
                    public void onFailure(ThorException thorException) {

                    }
                });
    }



    /**
     * The like icon temporarily loads an animated image that plays once. When it stops, the
     * callback clears the image from the icon and then shows the tweet bubble, so the bubble
     * appears only after the animation has finished.
     */
    private void playPraiseAnimation() {
        WdFetcherBuilder builder = WdFetcherBuilder.newBuilderWithString(
                "https://cdn.example/img-735a0000016bb691d1200a21924a-unadjust_58_58.gif"
        ).setAnimationLoopCount(1)
                .setFetchBehavior(new FetchImgForAnimateCall(new FetchImgForAnimateCall.BaseAnimationCall() {
                    @Override
                    public void onAnimationStop(Animatable animatable) {
                        super.onAnimationStop(animatable);
                        //动画播放完后清除图片并显示气泡动画
                        praiseIcon.clear();
                        tweetAnimationView.show();
                    }
                }));
        // Loading the builder into praiseIcon replaces the icon's content until the stop callback
        // clears it.
        praiseIcon.load(builder);
    }
}
