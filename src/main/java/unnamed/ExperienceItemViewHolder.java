/*
 * Binds a card about a bought item in one of two modes chosen by dataType. A compact tile
 * (dataType 1) shows the item name as its content. Any other value gives a full card that adds the
 * author, a reason, the item name and a quote icon before the description. Both modes show one
 * cover image with a clamped aspect ratio, a bold recommendation reason, a formatted price and
 * shop and promotion tags. The card and the mode are kept in fields that the click listener reads
 * at tap time. A tap opens goods detail for a compact tile, or the experience feed deep link for a
 * full card.
 */
package unnamed;

import android.app.Activity;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.StyleSpan;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenvolin.nav.Nav;
import com.jalnelix.android.lib.ut.WDUT;
import com.jalnelix.android.wdb.business.tool.AppUtil;
import com.jalnelix.android.wdb.business.tool.NullMap;
import com.jalnelix.android.wdb.business.ui.FlowLayout;
import com.jalnelix.android.wdb.buyertip.R;
import com.jalnelix.android.wdb.buyertip.activity.feed.BaseFeedActivity;
import com.jalnelix.android.wdb.buyertip.bean.base.AuthorInfo;
import com.jalnelix.android.wdb.buyertip.bean.base.BuyerTipsFeedCardBean;
import com.jalnelix.android.wdb.buyertip.bean.base.ItemInfoBean;
import com.jalnelix.android.wdb.buyertip.bean.base.ItemPromotionBean;
import com.jalnelix.android.wdb.buyertip.bean.base.ShopTagInfoBean;
import com.jalnelix.android.wdb.buyertip.bean.viewmodel.ItemFeedCardType;
import com.jalnelix.android.wdb.route.WDBRoute;
import com.qualator.wdimage.imagelib.view.WdImageView;
import com.qualator.wdimage.imagelib.widget.WdImageUrl;

import java.util.List;
import java.util.Map;

public class ExperienceItemViewHolder extends FeedCardViewHolder {

    private View itemRoot;
    private WdImageView itemImage;
    private View userInfoLayout;
    private WdImageView userLogo;
    private TextView userNameView;
    private TextView itemReasonView;
    private View bottomDivider;
    private TextView contentView;
    private TextView itemNameView;
    private TextView priceView;
    private WdImageView shopTagImage;
    private TextView recReasonView;
    private FlowLayout tagFlowLayout;
    private View tagArea;
    /**
     * Recomputed on every bind that has item info, and read both while binding and later by the
     * click listener.
     */
    private boolean showFullInfo = false; // 是否显示完整信息

    /**
     * Assigned before the item-info check, so it always holds the last bean passed in, even when
     * that bean bound nothing.
     */
    private BuyerTipsFeedCardBean feedCard;

    public ExperienceItemViewHolder(View view) {
        super(view);
        itemRoot = view.findViewById(R.id.item_root);
        itemImage = view.findViewById(R.id.image);
        userInfoLayout = view.findViewById(R.id.user_info);
        userLogo = view.findViewById(R.id.user_logo);
        userNameView = view.findViewById(R.id.user_name);
        itemReasonView = view.findViewById(R.id.item_reason);
        bottomDivider = view.findViewById(R.id.bottom_div);
        contentView = view.findViewById(R.id.item_content);
        itemNameView = view.findViewById(R.id.item_name2);
        priceView = view.findViewById(R.id.item_price);
        shopTagImage = view.findViewById(R.id.shop_tag);
        recReasonView = view.findViewById(R.id.rec_reason);
        tagFlowLayout = view.findViewById(R.id.tag_flow_layout);
        tagArea = view.findViewById(R.id.tag_area);

    }

    @Override
    public void bindData(ItemFeedCardType bean) {
        // Beans that are not BuyerTipsFeedCardBean are ignored and leave the row unchanged.
        if (bean instanceof BuyerTipsFeedCardBean) {
            feedCard = (BuyerTipsFeedCardBean) bean;

            if (feedCard.buyerExperienceItemInfo == null) {
                return;
            }

            if (feedCard.dataType == 1) {
                showFullInfo = false;
            } else {
                showFullInfo = true;
            }
            // Content is bound first; the listener is then replaced on each bind so it acts on the
            // current card.
            bindContent();
            setClickListener();

        }
    }

    private void bindContent() {
        // Cover priority is the card's own first picture, then the item's first picture, then
        // itemMainPic when both give an empty URL. Example: itemPicList [a] and pics [b] give b;
        // with pics empty they give a.
        String picUrl = "";
        if (feedCard.buyerExperienceItemInfo.itemPicList != null && feedCard.buyerExperienceItemInfo.itemPicList.size() > 0) {
            picUrl = feedCard.buyerExperienceItemInfo.itemPicList.get(0);
        }
        if (null != feedCard.pics && feedCard.pics.size() > 0) {
            picUrl = feedCard.pics.get(0);
        }
        if (TextUtils.isEmpty(picUrl)) {
            picUrl = feedCard.buyerExperienceItemInfo.itemMainPic;
        }
        bindItemImage(picUrl);

        if (showFullInfo) {
            userInfoLayout.setVisibility(View.VISIBLE);
            bottomDivider.setVisibility(View.VISIBLE);

            if (feedCard.buyerExperienceItemInfo != null && !TextUtils.isEmpty(feedCard.buyerExperienceItemInfo.itemName)) {
                itemNameView.setText(feedCard.buyerExperienceItemInfo.itemName);
                itemNameView.setVisibility(View.VISIBLE);
            } else {
                itemNameView.setVisibility(View.GONE);
            }
            // Full mode shows the description with the quote icon. Compact mode below shows the
            // item name as plain text instead.
            setContentText(feedCard.description);
            bindAuthor(feedCard.creator, feedCard.recRean, feedCard.buyItemNum);
        } else {
            userInfoLayout.setVisibility(View.GONE);
            bottomDivider.setVisibility(View.GONE);
            itemNameView.setVisibility(View.GONE);
            hideAuthor();
            // hideAuthor plus the GONE calls above keep a recycled full card's author data from
            // showing on a compact tile.
            setContentText(feedCard.buyerExperienceItemInfo.itemName);
        }

        // 推荐理由
        if (TextUtils.isEmpty(feedCard.itemRecRean)) {
            recReasonView.setVisibility(View.GONE);
        } else {
            String reason = feedCard.itemRecRean;
            SpannableString span = new SpannableString(reason);
            // The bold span covers the whole reason string.
            span.setSpan(new StyleSpan(Typeface.BOLD), 0, reason.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            recReasonView.setText(span);
            recReasonView.setVisibility(View.VISIBLE);
        }

        // 商品价格
        ItemInfoBean item = feedCard.buyerExperienceItemInfo;
        // Price priority is discount price, then price plus points, then the original price; only
        // the points form is styled.
        SpannableStringBuilder sb = new SpannableStringBuilder();
        sb.append("￥");
        if (item.hasDiscountPrice) {
            sb.append(item.getDiscountPrice());
        } else if (item.pointItem) {
            sb.append(String.format("%s+%s积分", item.getItemPrice(), item.itemPoint));
            // Index 0 is the currency sign, so the price spans from 1 to its length + 1 at 16dp
            // bold. The points part adds the plus sign, the points text and the two-character
            // suffix. Example: price "9.90" and itemPoint "100" give an 11-character string: 1–5
            // is the price, and 5–11 is the points part at 10dp normal weight. itemPoint must be
            // non-null here.
            sb.setSpan(new AbsoluteSizeSpan(16, true), 1, item.getItemPrice().length() + 1, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            sb.setSpan(new StyleSpan(Typeface.BOLD), 1, item.getItemPrice().length() + 1, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            sb.setSpan(new AbsoluteSizeSpan(10, true), item.getItemPrice().length() + 1, item.getItemPrice().length() + 1 + 1 + item.itemPoint.length() + 2, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            sb.setSpan(new StyleSpan(Typeface.NORMAL), item.getItemPrice().length() + 1, item.getItemPrice().length() + 1 + 1 + item.itemPoint.length() + 2, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        } else {
            sb.append(item.getOriginPrice());
        }
        priceView.setText(sb);

        // 标签
        bindTags(feedCard.shopTagInfoList, feedCard.buyerExperienceItemInfo.itemPromotionList);
    }

    private void setClickListener() {
        // The mode is read at tap time, not when the listener is created.
        itemRoot.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (showFullInfo) {
                    openExperience();
                } else {
                    openGoodsDetail();
                }
            }
        });
    }

    private void openGoodsDetail() {
        // The tracking event and the route take separate maps: tracking uses shopId and itemId,
        // while the route gets the item id as product_id.
        Map params = new NullMap();
        params.put("shopId", feedCard.buyerExperienceItemInfo.sellerId);
        params.put("itemId", feedCard.buyerExperienceItemInfo.itemId);
        params.put("adsk", feedCard.adsk);
        params.put("spoor", feedCard.spoor);
        WDUT.trackClickEvent("none_exp_item", params);
        params = new NullMap();
        params.put("product_id", feedCard.buyerExperienceItemInfo.itemId);
        params.put("spoor", feedCard.spoor);
        params.put("adsk", feedCard.adsk);
        WDBRoute.goodsDetail(itemView.getContext(), params);
    }

    private void openExperience() {
        if (null != feedCard.buyerExperienceItemInfo) {
            Map params = new NullMap();
            params.put("shopId", feedCard.buyerExperienceItemInfo.sellerId);
            params.put("itemId", feedCard.buyerExperienceItemInfo.itemId);
            params.put("adsk", feedCard.adsk);
            params.put("spoor", feedCard.spoor);
            params.put("experienceId", feedCard.id);
            params.put("contentType", feedCard.type);
            // A click event is recorded only from an Activity whose page name matches one of the
            // three names; other pages still navigate.
            if (itemView.getContext() instanceof Activity) {
                String pageName = WDUT.getPageName((Activity) itemView.getContext());
                if ("experience_tag".equals(pageName)) {
                    WDUT.trackClickEvent("experience_item", params);
                } else if ("multi_experience_buy".equals(pageName)) {
                    WDUT.trackClickEvent("recitem_item", params);
                } else if ("experience_content".equals(pageName)) {
                    WDUT.trackClickEvent("recitem_exp", params);
                }
            }

            String recommend = null;
            // The feed type is forwarded only when the row sits in a BaseFeedActivity.
            if (itemView.getContext() instanceof BaseFeedActivity) {
                recommend = ((BaseFeedActivity) itemView.getContext()).feedType;
            }

            // Empty strings and zero ids or types are left out of the query. Example: itemId "x",
            // id 42, type 0 and no adsk give buyer_tips_feed?itemId=x&id=42, plus recommend and
            // spoor when present.
            Uri.Builder builder = Uri.parse("weidianbuyer://wdb/buyer_tips_feed").buildUpon();
            if (!TextUtils.isEmpty(feedCard.buyerExperienceItemInfo.itemId)) {
                builder.appendQueryParameter("itemId", feedCard.buyerExperienceItemInfo.itemId);
            }
            if (feedCard.id != 0) {
                builder.appendQueryParameter("id", String.valueOf(feedCard.id));
            }
            if (feedCard.type != 0) {
                builder.appendQueryParameter("type", String.valueOf(feedCard.type));
            }
            if (!TextUtils.isEmpty(feedCard.adsk)) {
                builder.appendQueryParameter("adsk", String.valueOf(feedCard.adsk));
            }
            if (!TextUtils.isEmpty(recommend)) {
                builder.appendQueryParameter("recommend", recommend);
            }
            if (!TextUtils.isEmpty(feedCard.spoor)) {
                builder.appendQueryParameter("spoor", feedCard.spoor);
            }

            Nav.from(itemView.getContext()).toUri(builder.build());
        }
    }

    private void setContentText(String content) {
        // Compact mode sets the text as is, with no icon, even when it is empty.
        if (!showFullInfo) {
            contentView.setText(content);
            return;
        }

        if (!TextUtils.isEmpty(content)) {
            Drawable drawable = AppUtil.getAppContext().getResources().getDrawable(R.drawable.wdb_buyer_tips_ic_quote2);
            // Bounds must be set before the drawable can be drawn inside a span; here it uses its
            // own size.
            drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());  //设置位置和大小
            CenteredImageSpan imageSpan = new CenteredImageSpan(drawable);
            // The first character is a placeholder that the image span covers (range 0 to 1). The
            // space keeps the icon apart from the text.
            String stringWithTag = "图 " + content;
            SpannableString spannableString = new SpannableString(stringWithTag); //创建span

            spannableString.setSpan(imageSpan, 0, 1, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            contentView.setText(spannableString);
        } else {
            contentView.setText("");
        }

    }

    private void bindItemImage(String picUrl) {
        if (!TextUtils.isEmpty(picUrl)) {
            float ratio; // 宽高比
            WdImageUrl url = WdImageUrl.from(picUrl);
            // A ratio of 1 from the path may mean the path has no size, so the URL's w and h query
            // parameters are tried next. Example: ?w=600&h=800 gives 0.75, which the clamp raises
            // to 0.88.
            ratio = url.getRatioInPath(1);
            if (ratio == 1) {
                Uri uri = Uri.parse(picUrl);
                try {
                    String width = uri.getQueryParameter("w");
                    String height = uri.getQueryParameter("h");
                    if (width != null && height != null) {
                        ratio = Float.valueOf(width) / Float.valueOf(height);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                setImageAspectRatio(ratio);
                itemImage.load(picUrl);
            } else {
                setImageAspectRatio(ratio);
                itemImage.load(picUrl);
            }
        } else {
            // No URL resets the ratio to 1 and clears the recycled image.
            setImageAspectRatio(1);
            itemImage.load("");
        }
    }

    /**
     * The reason wins over the count, and only counts above 1 are shown. Example: an empty reason
     * with buyNum 3 shows the count of 3; buyNum 1 hides the line.
     */
    private void bindAuthor(AuthorInfo authorInfo, String recRean, long buyNum) {
        if (authorInfo == null) {
            hideAuthor();
            return;
        }

        userLogo.setVisibility(View.VISIBLE);
        userLogo.load(authorInfo.headUrl);

        userNameView.setVisibility(View.VISIBLE);
        if (!TextUtils.isEmpty(authorInfo.nickName)) {
            // A nickname is trimmed before display; an empty one clears the previous row's name.
            userNameView.setText(authorInfo.nickName.trim());
        } else {
            userNameView.setText("");
        }

        if (!TextUtils.isEmpty(recRean)) { // 推荐原因
            itemReasonView.setVisibility(View.VISIBLE);
            itemReasonView.setText(recRean);
        } else if (buyNum > 1) { // 购买次数
            itemReasonView.setVisibility(View.VISIBLE);
            itemReasonView.setText(String.format("买了%s次", buyNum));
        } else {
            itemReasonView.setVisibility(View.GONE);
            itemReasonView.setText("");
        }
    }

    /**
     * Only hides the views and keeps their text; callers set userInfoLayout's visibility
     * themselves.
     */
    private void hideAuthor() {
        userNameView.setVisibility(View.GONE);
        itemReasonView.setVisibility(View.GONE);
        userLogo.setVisibility(View.GONE);
    }

    private void bindTags(List<ShopTagInfoBean> shopTagInfoList, List<ItemPromotionBean> itemPromotionList) {
        // Cleared and hidden first, so recycled rows don't pile up tags and a card without tags
        // shows none.
        tagFlowLayout.removeAllViews();
        shopTagImage.setVisibility(View.GONE);
        tagFlowLayout.setVisibility(View.GONE);

        // icon标签
        if (null != shopTagInfoList && shopTagInfoList.size() > 0) {
            // Only the first shop tag's logo is shown.
            String logo = shopTagInfoList.get(0).logo;

            if (!TextUtils.isEmpty(logo)) {
                WdImageUrl wdImageUrl = WdImageUrl.from(logo);
                int pxHeight = wdImageUrl.getHeightInPath();
                // Width follows the logo's path aspect at a fixed 13dp height. Example: a 52x26
                // logo gives ratio 2, so the width is 26dp in px. A path without a size gives 1.
                float ratioInPath = pxHeight > 0 ? wdImageUrl.getWidthInPath() / (float) pxHeight : 1;

                // The cast requires the shop tag's parent to be a LinearLayout; the params are
                // changed in place.
                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) shopTagImage.getLayoutParams();
                params.width = (int) (ratioInPath * AppUtil.DensityUtil.dip2px(itemView.getContext(), 13));
                params.rightMargin = AppUtil.DensityUtil.dip2px(itemView.getContext(), 3);

                shopTagImage.load(logo);
                shopTagImage.setVisibility(View.VISIBLE);
            }
        }

        // 促销标签
        if (itemPromotionList != null && itemPromotionList.size() > 0) {
            // One styled TextView is added per promotion, in list order.
            for (ItemPromotionBean promotionInfoBean : itemPromotionList) {
                String title = promotionInfoBean.title;

                TextView tv = new TextView(itemView.getContext());
                tv.setText(title);
                tv.setTextColor(itemView.getResources().getColor(R.color.wdb_buyer_tips_red00));
                tv.setTextSize(11);
                tv.setGravity(Gravity.CENTER_VERTICAL);
                tv.setBackgroundResource(R.drawable.wdb_buyer_tips_tag_red_stroke_shape);
                // Negative vertical padding of 1dp pulls the text closer to the stroke border.
                tv.setPadding(AppUtil.DensityUtil.dip2px(itemView.getContext(), 3), -AppUtil.DensityUtil.dip2px(itemView.getContext(), 1),
                        AppUtil.DensityUtil.dip2px(itemView.getContext(), 3), -AppUtil.DensityUtil.dip2px(itemView.getContext(), 1));
                ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
                tagFlowLayout.addView(tv, layoutParams);
            }
            tagFlowLayout.setVisibility(View.VISIBLE);
        }

        // The tag area shows when either part showed and is hidden otherwise, so no empty strip is
        // left.
        if (shopTagImage.getVisibility() == View.VISIBLE || tagFlowLayout.getVisibility() == View.VISIBLE) {
            tagArea.setVisibility(View.VISIBLE);
        } else {
            tagArea.setVisibility(View.GONE);
        }
    }

    /**
     * 设置宽高比，限制在0.88 ~ 1之间
     */
    private void setImageAspectRatio(float ratio) {
        // Example: 1.2 becomes 1, 0.5 becomes 0.88, and 0.95 is kept as is.
        if (ratio > 1f) {
            ratio = 1f;
        } else if (ratio < 0.88f) {
            ratio = 0.88f;
        }
        itemImage.setAspectRatio(ratio);
    }
}
