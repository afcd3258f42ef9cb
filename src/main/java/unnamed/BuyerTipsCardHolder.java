/*
 * Fills a recycled feed card view from a buyer-tips card bean. It picks an image url from the card
 * or its item info, sizes the image to a clamped aspect ratio, and shows title, content, author,
 * praise state and the recommendation count. Clicking the card records a click event and opens a
 * deep link built from the card's fields. Clicking the tweet layout asks for login first and then
 * flips praise. The fields praised, praiseCount and card hold the state those handlers share, so
 * bindData must run before any click reaches them.
 */
package unnamed;

import android.graphics.Color;
import android.graphics.drawable.Animatable;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenvolin.nav.Nav;
import com.jalnelix.android.lib.protocol.thor.ThorCallback;
import com.jalnelix.android.lib.protocol.thor.ThorException;
import com.jalnelix.android.lib.protocol.thor.ThorManager;
import com.jalnelix.android.lib.protocol.thor.ThorStatus;
import com.jalnelix.android.lib.ut.WDUT;
import com.jalnelix.android.wdb.business.tool.AppUtil;
import com.jalnelix.android.wdb.business.tool.NullMap;
import com.jalnelix.android.wdb.buyertip.activity.feed.BaseFeedActivity;
import com.jalnelix.android.wdb.buyertip.bean.base.AuthorInfo;
import com.jalnelix.android.wdb.buyertip.bean.base.BuyerTipsFeedCardBean;
import com.jalnelix.android.wdb.buyertip.bean.request.BackUserPraiseRequest;
import com.jalnelix.android.wdb.buyertip.bean.request.BuyerTipsPraiseRequest;
import com.jalnelix.android.wdb.buyertip.bean.response.BackUserCancelPraiseResponse;
import com.jalnelix.android.wdb.buyertip.bean.response.BackUserPraiseResponse;
import com.jalnelix.android.wdb.buyertip.bean.response.BuyerTipsPraiseResponse;
import com.jalnelix.android.wdb.buyertip.bean.viewmodel.ItemFeedCardType;
import com.qualator.wdimage.imagelib.fetch.FetchImgForAnimateCall;
import com.qualator.wdimage.imagelib.fetch.WdFetcherBuilder;
import com.qualator.wdimage.imagelib.view.WdImageView;
import com.qualator.wdimage.imagelib.widget.WdImageUrl;
import com.jalnelix.android.wdb.buyertip.R;

import java.util.Map;

public class BuyerTipsCardHolder extends FeedCardViewHolder {

    private WdImageView image;
    private TextView recReason;
    private WdImageView userLogo;
    private TextView userName;
    private TextView title;
    private TextView content;
    private TextView praiseText;
    private WdImageView praiseIcon;
    /**
     * Local copies of the card's praise flag and count, set in bindPraise and changed in
     * togglePraise.
     */
    private boolean praised;
    private long praiseCount;
    /**
     * The bean that is bound now; every click handler and request reads it, so it is null until a
     * matching bindData call.
     */
    private BuyerTipsFeedCardBean card;

    /**
     * Views are looked up once here and reused on each bind; each id must exist in the inflated
     * layout, or that field is null and its first use throws.
     */
    public BuyerTipsCardHolder(View itemView) {
        super(itemView);
        image = itemView.findViewById(R.id.image);
        recReason = itemView.findViewById(R.id.tips_rec_reason);
        userLogo = itemView.findViewById(R.id.user_logo);
        userName = itemView.findViewById(R.id.user_name);
        title = itemView.findViewById(R.id.tips_title);
        content = itemView.findViewById(R.id.tips_content);
        praiseIcon = itemView.findViewById(R.id.praise_icon);
        praiseText = itemView.findViewById(R.id.praise_text);
    }

    @Override
    public void bindData(ItemFeedCardType data) {
        // Data of any other type is ignored, so the holder keeps the earlier card and its
        // listeners.
        if (data instanceof BuyerTipsFeedCardBean) {
            card = (BuyerTipsFeedCardBean) data;
            bindCard();
            bindClickListeners();
        }
    }

    private void bindCard() {
        String url = null;
        // Picks the url in order: first item picture, then the card's own first picture, then the
        // item's main picture. Because pics is checked second, it overrides the item list, so a
        // card with both pics and item pictures shows pics.get(0).
        if (card.buyerExperienceItemInfo != null && card.buyerExperienceItemInfo.itemPicList != null
                && card.buyerExperienceItemInfo.itemPicList.size() > 0) {
            url = card.buyerExperienceItemInfo.itemPicList.get(0);
        }
        if (card.pics != null && card.pics.size() > 0) {
            url = card.pics.get(0);
        }
        // fall back to the item's main picture when the card has no picture of its own
        if (TextUtils.isEmpty(url) && card.buyerExperienceItemInfo != null) {
            url = card.buyerExperienceItemInfo.itemMainPic;
        }
        loadImage(url);
        bindTitleContent(card.title, card.description);
        bindAuthor(card.creator);
        bindPraise(card.praised, card.praiseCount);

        // A count of zero hides the reason line; any other value, for example 3, is put into the
        // Chinese template by its %s placeholder and shown.
        if (card.recExptotalNum == 0) {
            recReason.setVisibility(View.GONE);
        } else {
            recReason.setText(String.format("商品还有%s篇心得", card.recExptotalNum));
            recReason.setVisibility(View.VISIBLE);
        }
    }

    private void bindClickListeners() {
        // Listeners are set again on each bind; they read the card field when clicked, so they act
        // on whichever card was bound last.
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openBuyerTips();
            }
        });
        itemView.findViewById(R.id.feed_tweet_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onTweetClicked();
            }
        });
    }

    private void openBuyerTips() {
        // Without item info there is neither a tracked click nor navigation.
        if (card.buyerExperienceItemInfo == null) {
            return;
        }
        Map<String, Object> params = new NullMap();
        params.put("shopId", card.buyerExperienceItemInfo.sellerId);
        params.put("itemId", card.buyerExperienceItemInfo.itemId);
        params.put("adsk", card.adsk);
        params.put("spoor", card.spoor);
        params.put("experienceId", card.id);
        params.put("contentType", card.type);
        WDUT.trackClickEvent("recitem_exp", params);

        String recommendSource = null;
        // The recommend parameter is added only when the hosting context is a BaseFeedActivity;
        // other hosts leave it out.
        if (itemView.getContext() instanceof BaseFeedActivity) {
            recommendSource = ((BaseFeedActivity) itemView.getContext()).feedType;
        }
        Uri.Builder builder = Uri.parse("weidianbuyer://wdb/buyer_tips").buildUpon();
        if (card.id != 0) {
            builder.appendQueryParameter("id", String.valueOf(card.id));
        }
        if (card.type != 0) {
            builder.appendQueryParameter("type", String.valueOf(card.type));
        }
        if (!TextUtils.isEmpty(card.adsk)) {
            builder.appendQueryParameter("adsk", String.valueOf(card.adsk));
        }
        if (!TextUtils.isEmpty(recommendSource)) {
            builder.appendQueryParameter("recommend", recommendSource);
        }
        if (!TextUtils.isEmpty(card.spoor)) {
            builder.appendQueryParameter("spoor", card.spoor);
        }
        Nav.from(itemView.getContext()).toUri(builder.build());
    }

    private void loadImage(String url) {
        // The ratio starts at 1 and stays there when neither the path nor the query gives one.
        float ratio = 1;
        if (!TextUtils.isEmpty(url)) {
            ratio = WdImageUrl.from(url).getRatioInPath(1f);
            // A path ratio of exactly 1 is taken as none found, so the query is tried even for a
            // truly square image.
            if (ratio == 1) {
                // no ratio in the path, try the width and height query parameters
                Uri uri = Uri.parse(url);
                // A non-numeric w or h throws before ratio is assigned, so ratio stays 1.
                try {
                    String w = uri.getQueryParameter("w");
                    String h = uri.getQueryParameter("h");
                    if (w != null && h != null) {
                        // For example, w=600 and h=800 give 0.75, which setImageAspectRatio then
                        // raises to 0.88.
                        ratio = Float.valueOf(w) / Float.valueOf(h);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            setImageAspectRatio(ratio);
            image.load(url);
        } else {
            // With no url, the square ratio and an empty load still run, so every bind sets both
            // the ratio and the image.
            setImageAspectRatio(1);
            image.load("");
        }
    }

    /**
     * Both branches set every content style property, because the holder is recycled. Without
     * this, a titled card's 12sp grey style or margin would carry over to an untitled card. The
     * layout params cast requires the content view's parent to be a LinearLayout.
     */
    private void bindTitleContent(String titleText, String contentText) {
        // Without a title, the content takes the title's place with larger, darker text and an 8dp
        // top margin. With a title it uses 12sp grey text and a 7dp margin.
        if (TextUtils.isEmpty(titleText)) {
            title.setVisibility(View.GONE);
            content.setText(contentText);
            content.setTextSize(14);
            content.setTextColor(Color.parseColor("#333333"));
            content.setLineSpacing(0f, 1.3f);
            ((LinearLayout.LayoutParams) content.getLayoutParams()).topMargin = AppUtil.DensityUtil.dip2px(itemView.getContext(), 8f);
        } else {
            title.setText(titleText);
            title.setVisibility(View.VISIBLE);
            content.setText(contentText);
            content.setTextSize(12);
            content.setTextColor(Color.parseColor("#646A7D"));
            content.setLineSpacing(0f, 1.3f);
            ((LinearLayout.LayoutParams) content.getLayoutParams()).topMargin = AppUtil.DensityUtil.dip2px(itemView.getContext(), 7f);
        }
    }

    /**
     * A null author hides the logo and name, so none is left from an earlier card.
     */
    private void bindAuthor(AuthorInfo authorInfo) {
        if (authorInfo == null) {
            userLogo.setVisibility(View.GONE);
            userName.setVisibility(View.GONE);
            return;
        }
        userLogo.setVisibility(View.VISIBLE);
        userLogo.load(authorInfo.headUrl);
        userName.setVisibility(View.VISIBLE);
        // A missing or empty nickname sets empty text so that a recycled name does not stay
        // visible.
        if (!TextUtils.isEmpty(authorInfo.nickName)) {
            userName.setText(authorInfo.nickName.trim());
        } else {
            userName.setText("");
        }
    }

    private void bindPraise(boolean praised, long praiseCount) {
        // Sets both the icon's selected state and the text color in each branch, so a recycled
        // holder never keeps the previous card's look.
        this.praised = praised;
        if (this.praised) {
            praiseIcon.setSelected(true);
            praiseText.setTextColor(Color.parseColor("#FE5A4C"));
        } else {
            praiseIcon.setSelected(false);
            praiseText.setTextColor(Color.parseColor("#333333"));
        }
        this.praiseCount = praiseCount;
        // Counts of zero or below show no text rather than "0"; positive counts are formatted by
        // AppCommonUtil.formatCountWithUnit.
        String praiseFormat = praiseCount <= 0 ? "" : String.format("%s", AppCommonUtil.formatCountWithUnit(praiseCount));
        praiseText.setText(praiseFormat);
    }

    private void setImageAspectRatio(float aspectRatio) {
        // Clamps the ratio into the range from 0.88 to 1. For example, 1.5 becomes 1, 0.5 becomes
        // 0.88 and 0.95 is kept.
        if (aspectRatio > 1) {
            aspectRatio = 1;
        } else if (aspectRatio < 0.88f) {
            aspectRatio = 0.88f;
        }
        image.setAspectRatio(aspectRatio);
    }

    private void onTweetClicked() {
        // Toggles only when the helper returns true; it is given request code 1001 and this
        // holder's adapter position. On false, praise state and the view stay unchanged.
        if (BuyerActionHelper.requireLoginAndRemember(itemView.getContext(), 1001, getAdapterPosition())) {
            togglePraise();
        }
    }

    /**
     * Updates the view and the bound card at once and sends the request for the new state, without
     * waiting for a reply. For example, a praised card with count 1 becomes unpraised with count
     * 0, and its text becomes empty. The tracked praiseType is 1 for a cancel and 0 for a praise.
     */
    public void togglePraise() {
        int type;
        if (praised) {
            praised = false;
            praiseCount--;
            praiseIcon.setSelected(praised);
            praiseText.setTextColor(Color.parseColor("#333333"));
            // The cancel request is sent after the local flag has changed, but its choice depends
            // only on card.type.
            sendCancelPraise();
            card.praised = false;
            type = 1;
        } else {
            praised = true;
            praiseCount++;
            praiseIcon.setSelected(praised);
            praiseText.setTextColor(Color.parseColor("#FE5A4C"));
            sendPraise();
            playPraiseAnimation();

            card.praised = true;
            type = 0;
        }
        // Writes the new count back into the bean, so binding the same bean again shows the
        // toggled state rather than the server's first value.
        card.praiseCount = praiseCount;
        String praiseFormat = praiseCount <= 0 ? "" : String.format("%s", AppCommonUtil.formatCountWithUnit(praiseCount));
        praiseText.setText(praiseFormat);
        Map<String, Object> param = new NullMap(2);
        param.put("experienceId", card.id);
        param.put("praiseType", type);
        WDUT.trackClickEvent("experience_praise", param);
    }

    private void sendPraise() {
        // Type 1 uses the buyer-tips praise endpoint and type 2 the back-user favour endpoint. Any
        // other type sends nothing, yet togglePraise still flips the local state and tracks the
        // event.
        if (card.type == 1) {
            praiseBuyerTips();
        } else if (card.type == 2) {
            praiseBackUser();
        }
    }

    private void sendCancelPraise() {
        if (card.type == 1) {
            cancelBuyerTipsPraise();
        } else if (card.type == 2) {
            cancelPraiseBackUser();
        }
    }

    private void praiseBuyerTips() {
        // The request carries only the card id.
        BuyerTipsPraiseRequest request = new BuyerTipsPraiseRequest();
        request.id = card.id;
        ThorCallback callback = new ThorCallback<BuyerTipsPraiseResponse>() {
            @Override
            public void onSuccess(ThorStatus thorStatus, BuyerTipsPraiseResponse buyerTipsPraiseResponse) {
                handleResponse(thorStatus, buyerTipsPraiseResponse);
            }

            public void handleResponse(ThorStatus thorStatus, BuyerTipsPraiseResponse buyerTipsPraiseResponse) {

            }

            @Override
            public void onFailure(ThorException e) {
            }
        };
        // The service is fetched from ThorManager's singleton on every call instead of being kept
        // in a field.
        BuyerTipsApi buyerTipsApi = ThorManager.getInstance().getService(BuyerTipsApi.class);
        buyerTipsApi.praise(request, callback);
    }

    private void cancelBuyerTipsPraise() {
        BuyerTipsPraiseRequest request = new BuyerTipsPraiseRequest();
        request.id = card.id;
        // The cancel also uses BuyerTipsPraiseRequest with the card id and differs from
        // praiseBuyerTips only in calling cancelPraise.
        ThorCallback callback = new ThorCallback<BuyerTipsPraiseResponse>() {
            @Override
            public void onSuccess(ThorStatus thorStatus, BuyerTipsPraiseResponse response) {
                handleResponse(thorStatus, response);
            }

            public void handleResponse(ThorStatus thorStatus, BuyerTipsPraiseResponse buyerTipsPraiseResponse) {

            }

            @Override
            public void onFailure(ThorException e) {

            }
        };
        BuyerTipsApi buyerTipsApi = ThorManager.getInstance().getService(BuyerTipsApi.class);
        buyerTipsApi.cancelPraise(request, callback);
    }

    private void praiseBackUser() {
        BackUserPraiseRequest request = new BackUserPraiseRequest();
        // Back-user requests carry the card id as sayingId instead of id.
        request.sayingId = card.id;
        ThorCallback callback = new ThorCallback<BackUserPraiseResponse>() {
            @Override
            public void onSuccess(ThorStatus thorStatus, BackUserPraiseResponse response) {
                handleResponse(thorStatus, response);
            }

            public void handleResponse(ThorStatus thorStatus, BackUserPraiseResponse backUserPraiseResponse) {

            }

            @Override
            public void onFailure(ThorException e) {

            }
        };
        BuyerTipsApi buyerTipsApi = ThorManager.getInstance().getService(BuyerTipsApi.class);
        buyerTipsApi.addFavour(request, callback);
    }

    private void cancelPraiseBackUser() {
        // The same request type as the praise is used here, but the callback expects
        // BackUserCancelPraiseResponse and cancelFavour is called.
        BackUserPraiseRequest request = new BackUserPraiseRequest();
        request.sayingId = card.id;
        ThorCallback callback = new ThorCallback<BackUserCancelPraiseResponse>() {
            @Override
            public void onSuccess(ThorStatus thorStatus, BackUserCancelPraiseResponse response) {
                handleResponse(thorStatus, response);
            }

            public void handleResponse(ThorStatus thorStatus, BackUserCancelPraiseResponse backUserCancelPraiseResponse) {

            }

            @Override
            public void onFailure(ThorException e) {

            }
        };
        BuyerTipsApi buyerTipsApi = ThorManager.getInstance().getService(BuyerTipsApi.class);
        buyerTipsApi.cancelFavour(request, callback);
    }

    private void playPraiseAnimation() {
        // When the gif stops, the call to super keeps the base behavior, and then praiseIcon is
        // cleared of what this fetch loaded.
        FetchImgForAnimateCall animateCall = new FetchImgForAnimateCall(new FetchImgForAnimateCall.BaseAnimationCall() {
            @Override
            public void onAnimationStop(Animatable animatable) {
                super.onAnimationStop(animatable);
                praiseIcon.clear();
            }
        });

        // A loop count of 1 plays the gif a single time, and the fetch behavior attaches the stop
        // callback above.
        WdFetcherBuilder fetcherBuilder = WdFetcherBuilder.newBuilderWithString(
                "https://images.example/img-735a0000016bb691d1200a21924a-unadjust_58_58.gif")
                .setAnimationLoopCount(1)
                .setFetchBehavior(animateCall);
        praiseIcon.load(fetcherBuilder);
    }
}
