/*
 * Builds an evaluation share poster. init inflates a container and keeps its background, content
 * holder and draw region. bindShareBean inflates one card, fills it from a ShareBean, starts the
 * blurred background from the main picture and adds the card to the content holder. setReason and
 * setRecNumTip update two text views that bindShareBean assigns, so it must run first.
 * getPosterFixedView draws the draw region into a bitmap sized by getPosterWidth and
 * getPosterHeight, or returns null while ismQRCodeOK is false.
 */
package com.jalnelix.android.wdb.buyertip.activity.evaluate;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalnelix.android.wdb.business.common.share.AbsShareView;
import com.jalnelix.android.wdb.business.tool.AppUtil;
import com.jalnelix.android.wdb.buyertip.R;
import com.jalnelix.android.wdb.buyertip.widget.StarBarView;
import com.qualator.wdimage.imagelib.fetch.FetchImgForCallback;
import com.qualator.wdimage.imagelib.fetch.WdFetcherBuilder;
import com.qualator.wdimage.imagelib.request.callback.WdImageFetchListener;
import com.qualator.wdimage.imagelib.util.ImageBlurUtils;
import com.qualator.wdimage.imagelib.view.WdImageView;

public class EvaluateShareView extends AbsShareView {

    /**
     * Shows the blurred copy of the main picture, or the placeholder drawable when blurring yields
     * null.
     */
    private ImageView backgroundView;
    /**
     * Receives the card added by bindShareBean; its measured height drives getPosterHeight.
     */
    private FrameLayout contentLayout;
    /**
     * Region drawn into the poster bitmap; its width is the poster width.
     */
    private View drawView;
    /**
     * Both count views stay null until bindShareBean looks them up in the card.
     */
    private TextView feedNumView;
    private TextView buyNumView;
    private String itemId;

    public EvaluateShareView(Context context) {
        super(context);
    }

    public EvaluateShareView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public EvaluateShareView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }


    @Override
    protected void init() {
        // Passing this as root attaches the container to this view and returns this view, so
        // findViewById searches the attached container.
        View evaluateShareContainer = LayoutInflater.from(getContext())
                .inflate(R.layout.wdb_buyer_tips_evaluate_share_view_container, this);

        backgroundView = evaluateShareContainer.findViewById(R.id.share_display_background);
        contentLayout = evaluateShareContainer.findViewById(R.id.content);
        drawView = evaluateShareContainer.findViewById(R.id.draw);
    }

    /**
     * A null bean leaves the view as it is. Each call inflates and adds another card, because
     * contentLayout is not emptied first.
     */
    public void bindShareBean(EvaluateShareActivity.ShareBean shareBean) {
        if (shareBean == null) {
            return;
        }
        View contentView = LayoutInflater.from(getContext()).inflate(R.layout.wdb_buyer_tips_evaluate_share_view, null, false);

        if (TextUtils.isEmpty(shareBean.contentMainPic)) {
            // This fetch only feeds the blurred background; failure or cancel passes null so the
            // placeholder is shown, while the card image loads separately below.
            WdFetcherBuilder.newBuilderWithString(shareBean.itemPic)
                    .setCallBack(new WdImageFetchListener() {
                        @Override
                        public void onFetchSuccess(String uri, Bitmap bitmap) {
                            setBlurBackground(bitmap);
                        }

                        @Override
                        public void onFetchFailed(String uri) {
                            setBlurBackground(null);
                        }

                        @Override
                        public void onCanceled(String uri) {
                            setBlurBackground(null);
                        }
                    })
                    .setFetchBehavior(new FetchImgForCallback())
                    .build().performFetch();

            WdImageView shareImageView = contentView.findViewById(R.id.share_image);
            shareImageView.load(shareBean.itemPic);
        } else {
            if (isHttpUri(Uri.parse(shareBean.contentMainPic))) {
                WdFetcherBuilder.newBuilderWithString(shareBean.contentMainPic)
                        .setCallBack(new WdImageFetchListener() {
                            @Override
                            public void onFetchSuccess(String uri, Bitmap bitmap) {
                                setBlurBackground(bitmap);
                            }

                            @Override
                            public void onFetchFailed(String uri) {
                                setBlurBackground(null);
                            }

                            @Override
                            public void onCanceled(String uri) {
                                setBlurBackground(null);
                            }
                        })
                        .setFetchBehavior(new FetchImgForCallback())
                        .build().performFetch();

                WdImageView shareImageView = contentView.findViewById(R.id.share_image);
                shareImageView.load(shareBean.contentMainPic);
            } else {
                // Decoded synchronously on the calling thread; BitmapFactory returns null when the
                // file cannot be decoded, and that null goes straight to setBlurBackground.
                Bitmap contentBitmap = BitmapFactory.decodeFile(shareBean.contentMainPic);
                setBlurBackground(contentBitmap);

                WdImageView shareImageView = contentView.findViewById(R.id.share_image);
                shareImageView.load("file://" + shareBean.contentMainPic);
            }
        }

        TextView creatorNameView = contentView.findViewById(R.id.share_creator_name);
        creatorNameView.setText(shareBean.creatorName);

        WdImageView creatorPicView = contentView.findViewById(R.id.share_creator_pic);
        creatorPicView.load(shareBean.creatorHead);

        // GONE rather than empty text, so a missing title takes no space in the card.
        if (!TextUtils.isEmpty(shareBean.contentTitle)) {
            TextView titleText = contentView.findViewById(R.id.share_content_title);
            titleText.setText(shareBean.contentTitle);
        } else {
            TextView titleText = contentView.findViewById(R.id.share_content_title);
            titleText.setVisibility(View.GONE);
        }

        // Kept in fields so setReason and setRecNumTip can change them after binding.
        buyNumView = contentView.findViewById(R.id.share_buy_num);
        feedNumView = contentView.findViewById(R.id.share_feed_num);


        // 评分
        StarBarView shareStarBar = contentView.findViewById(R.id.share_star_bar);
        shareStarBar.setStarRating(shareBean.rate);

        TextView contentText = contentView.findViewById(R.id.share_content);
        contentText.setText(shareBean.content);

        TextView itemName = contentView.findViewById(R.id.share_item_name);
        itemName.setText(shareBean.itemTitle);

        WdImageView itemPic = contentView.findViewById(R.id.share_item_pic);
        itemPic.load(shareBean.itemPic);

        TextView itemPrice = contentView.findViewById(R.id.share_item_price);
        // %s inserts the price string after the currency sign escape, e.g. 9.90 becomes that sign
        // followed by 9.90; a null price prints null.
        itemPrice.setText(String.format("\uffe5%s", shareBean.promotionPrice));

        ImageView qrCodeView = contentView.findViewById(R.id.share_item_qrcode);
        Bitmap qrCode = buildQRCode(shareBean.itemUrl, false);
        qrCodeView.setImageBitmap(qrCode);

        itemId = shareBean.itemId;

        // Full width and wrap-content height, so contentLayout grows with the card and
        // getPosterHeight measures it.
        contentLayout.addView(contentView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    /**
     * 给出的Uri是否是网络链接
     *
     * @param uri 图片Uri
     * @return {@code true} 如果给出的Uri是网络链接
     */
    private static boolean isHttpUri(Uri uri) {
        String scheme = getUriScheme(uri);
        return "https".equals(scheme) || "http".equals(scheme);
    }

    private static String getUriScheme(Uri uri) {
        return uri == null ? null : uri.getScheme();
    }

    private void setBlurBackground(Bitmap bitmap) {
        // Blurs with radius 25 and replaces the argument; a null result shows the default
        // placeholder instead.
        bitmap = ImageBlurUtils.rsBlur(getContext(), bitmap, 25.0F, false);
        if (bitmap == null) {
            backgroundView.setImageResource(R.drawable.wdb_buyer_tips_default_place_holder);
        } else {
            backgroundView.setImageBitmap(bitmap);
        }
    }

    public void setReason(String reason) {
        // Null or empty hides the view; bindShareBean must have run so that buyNumView is set.
        if (TextUtils.isEmpty(reason)) {
            buyNumView.setVisibility(GONE);
        } else {
            buyNumView.setText(reason);
            buyNumView.setVisibility(VISIBLE);
        }
    }

    public void setRecNumTip(long recNum) {
        // Zero shows a plain dark prompt with no padding; any other count gets the badge
        // background, white text and 12 px side padding, e.g. 5 shows 还有5条口碑.
        if (recNum == 0) {
            feedNumView.setText("长按识别 查看商品");
            feedNumView.setTextColor(Color.parseColor("#242424"));
            feedNumView.setPadding(0, 0, 0, 0);
        } else {
            feedNumView.setBackgroundResource(R.drawable.wdb_buyer_tips_shape_share_feed_num_bg);
            feedNumView.setText(String.format("还有%s条口碑", recNum));
            feedNumView.setTextColor(Color.WHITE);
            feedNumView.setPadding(12, 0, 12, 0);
        }
    }

    public Bitmap getQRCodeBitmap(String url) {
        return buildQRCode(url, false);
    }

    @Override
    public Bitmap getPosterFixedView() {
        // Returns null until ismQRCodeOK reports the QR code ready.
        if (!ismQRCodeOK()) {
            return null;
        }
        // Needs the views laid out first, since a zero width or height makes Bitmap.createBitmap
        // throw.
        Bitmap bitmap = Bitmap.createBitmap(getPosterWidth(), getPosterHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawView.draw(canvas);
        return bitmap;
    }

    @Override
    public int getPosterWidth() {
        return drawView.getWidth();
    }

    @Override
    public int getPosterHeight() {
        // Adds 70 dp below the content, e.g. at density 3 that is 210 px, so a content height of
        // 1000 px gives 1210.
        return contentLayout.getHeight() + AppUtil.DensityUtil.dip2px(getContext(), 70.0F);
    }

}
