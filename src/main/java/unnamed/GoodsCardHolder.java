/*
 * Binds one goods card in the item feed: a swipeable picture pager with a page indicator, a
 * blurred background made from the shown picture, the title, promotion and shop tags, and the
 * price line. bindData stores the ItemFeedGoods in goods and then calls bindPictures and
 * bindGoods. Every listener (card click, picture click, page change, pager detach) reads goods
 * when its event fires, not when it was created. Each bind builds a new PicAdapter whose
 * PicViewHolders load one picture per page. The pager's position is written back into
 * goods.pictureIndex on detach and restored on the next bind, so a recycled card reopens on the
 * page the user left.
 */
package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.StyleSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.jalnelix.android.lib.ut.WDUT;
import com.jalnelix.android.wdb.business.tool.NullMap;
import com.jalnelix.android.wdb.business.tool.WDBStatusBarUtils;
import com.jalnelix.android.wdb.business.ui.FlowLayout;
import com.jalnelix.android.wdb.buyertip.R;
import com.jalnelix.android.wdb.buyertip.activity.feed.BuyerTipsItemFeedActivity;
import com.jalnelix.android.wdb.buyertip.bean.base.ItemPromotionBean;
import com.jalnelix.android.wdb.buyertip.bean.base.ShopTagInfoBean;
import com.jalnelix.android.wdb.buyertip.bean.viewmodel.ItemFeedCardType;
import com.jalnelix.android.wdb.buyertip.bean.viewmodel.itemfeed.ItemFeedGoods;
import com.jalnelix.android.wdb.buyertip.widget.CirclePageIndicator;
import com.jalnelix.android.wdb.buyertip.widget.PageRecyclerView;
import com.jalnelix.android.wdb.route.WDBRoute;
import com.qualator.wdimage.imagelib.fetch.FetchImgForCallback;
import com.qualator.wdimage.imagelib.fetch.WdFetcherBuilder;
import com.qualator.wdimage.imagelib.request.callback.WdImageFetchListener;
import com.qualator.wdimage.imagelib.util.ImageBlurUtils;
import com.qualator.wdimage.imagelib.view.WdImageView;
import com.qualator.wdimage.imagelib.widget.WdImageUrl;

import java.util.ArrayList;
import java.util.List;

public class GoodsCardHolder extends FeedCardViewHolder {
    private String coverUrl; // 替换的封皮图

    private PageRecyclerView picturePager;
    private CirclePageIndicator indicator;
    private ImageView topBgImage;
    private TextView titleView;
    private FlowLayout tagFlowLayout;
    private WdImageView shopTagImage;
    private TextView priceView;
    private TextView originPriceView;

    private View tagsLayout;  // 标签View

    /**
     * Assigned only in bindData when the data is an ItemFeedGoods, so every listener below acts on
     * the goods bound most recently.
     */
    private ItemFeedGoods goods;

    /**
     * parent is the list the card sits in; initViews hands it to the pager's interrupt helper
     * before the card click listener is set.
     */
    public GoodsCardHolder(final ViewGroup parent, View itemView) {
        super(itemView);
        initViews(parent);
        // Records the "itemcard_item" event and opens goods detail with product_id and adsk from
        // the current goods; PicViewHolder repeats the same steps for taps on a picture.
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                WDUT.trackClickEvent("itemcard_item");
                NullMap map = new NullMap();
                map.put("product_id",goods.itemId);
                map.put("adsk", goods.adsk);
                WDBRoute.goodsDetail(view.getContext(), map);
                // needFold is set only when the card is hosted by BuyerTipsItemFeedActivity; in
                // any other host the tap just navigates.
                if (view.getContext() instanceof BuyerTipsItemFeedActivity) {
                    ((BuyerTipsItemFeedActivity) view.getContext()).needFold = true;
                }
            }
        });
    }

    private void initViews(ViewGroup parent) {
        topBgImage = itemView.findViewById(R.id.mp_goods_top_bg);
        picturePager = itemView.findViewById(R.id.mp_feed_iv_vp);
        Context context = itemView.getContext();
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) picturePager.getLayoutParams();
        // Places the pager below the status bar plus 45 dp, with the status bar height read from
        // the context at construction time.
        layoutParams.topMargin = WDBStatusBarUtils.getStatusBarHeight(context) + AppCommonUtil.DipConverter.dipToPx(context, 45.0F);

        // The pager's interrupt helper gets a 0.9 slope ratio and the outer list as its target
        // parent.
        picturePager.getRollViewInterruptHelper().setSlopeRatio(0.9f);
        picturePager.getRollViewInterruptHelper().setTargetParent(parent);
        indicator = itemView.findViewById(R.id.mp_circle_indicator);
        titleView = itemView.findViewById(R.id.mp_goods_title);
        tagsLayout = itemView.findViewById(R.id.mp_tags_layout);
        tagFlowLayout = itemView.findViewById(R.id.item_tag_flow_layout);
        shopTagImage = itemView.findViewById(R.id.item_shop_tag);
        priceView = itemView.findViewById(R.id.mp_feed_item_price);
        originPriceView = itemView.findViewById(R.id.mp_feed_item_origin_price);
        picturePager.setPageChangeListener(new PageRecyclerView.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                WDUT.trackClickEvent("picture_slide");
                // Changing page refetches and blurs the selected picture into the top background,
                // reading goods.itemPicList, the same list bindPictures may have changed at index
                // 0.
                loadCoverImage(goods.itemPicList.get(position));
            }
        });
    }

    @Override
    public void bindData(ItemFeedCardType data) {
        // Any other card type is ignored, so the holder keeps whatever it showed before.
        if (data instanceof ItemFeedGoods) {
            this.goods = (ItemFeedGoods) data;
            bindPictures(this.goods.itemPicList);
            bindGoods();
        }
    }

    /**
     * 加载封皮图模糊背景
     */
    private void loadCoverImage(String url) {
        // All three callbacks end in setBlurBackground; failure and cancel pass null so the
        // placeholder path can be taken.
        WdFetcherBuilder.newBuilderWithString(url)
                .setCallBack(new WdImageFetchListener() {
                    @Override
                    public void onFetchSuccess(String url, Bitmap bitmap) {
                        //获取成功 调用 imagelib 中的模糊处理
                        setBlurBackground(bitmap);
                    }

                    @Override
                    public void onFetchFailed(String url) {
                        //获取失败，显示默认背景
                        setBlurBackground(null);
                    }

                    @Override
                    public void onCanceled(String url) {
                        //取消，显示默认背景
                        setBlurBackground(null);
                    }
                })
                .setFetchBehavior(new FetchImgForCallback())
                .build()
                .performFetch();
    }

    private void setBlurBackground(Bitmap image) {
        // Blurs with radius 25; the result replaces the top image, or the placeholder background
        // is used when the blur yields nothing.
        Bitmap blurImage = ImageBlurUtils.rsBlur(itemView.getContext(), image, 25, false);
        if (blurImage == null) {
            topBgImage.setBackgroundResource(R.drawable.wdb_buyer_tips_default_place_holder);
        } else {
            topBgImage.setImageBitmap(blurImage);
        }
    }

    private void bindPictures(List<String> pictures) {
        // For a null or empty list the pager gets no pages and the indicator hides, so nothing of
        // the previous goods stays to show or swipe; the background stays as the previous bind left
        // it.
        if (pictures == null || pictures.size() == 0) {
            picturePager.setAdapter(new PicAdapter());
            indicator.setVisibility(View.GONE);
            return;
        }
        // A non-empty coverUrl replaces the first picture in the list itself, so the pager, the
        // first background and later page changes all use it.
        if (!TextUtils.isEmpty(coverUrl)) {
            pictures.set(0, coverUrl);
        }
        // The background starts from the first picture; later pages reload it through the page
        // listener.
        loadCoverImage(pictures.get(0));
        picturePager.requestDisallowInterceptTouchEvent(true);
        // Scale is set to two thirds before the adapter is attached.
        picturePager.setScale(0.6666667F);
        // A fresh adapter per bind means no page of the previous goods is left in the recycled
        // pager.
        PicAdapter picAdapter = new PicAdapter();
        picturePager.setAdapter(picAdapter);
        picAdapter.setPictures(pictures);
        // The indicator appears only when there are two or more pictures, e.g. a single picture
        // hides it.
        if (pictures.size() == 1) {
            indicator.setVisibility(View.GONE);
        } else {
            indicator.setVisibility(View.VISIBLE);
        }
        picturePager.setIndicator(indicator);
        // Restores the page saved by the detach listener below, so pictureIndex must be a valid
        // position for this list.
        picturePager.setCurrentItem(goods.pictureIndex);
        picturePager.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
            }
            @Override
            public void onViewDetachedFromWindow(View v) {
                // Saves the visible page into the goods object when the pager leaves the window,
                // for the next bind of the same goods.
                goods.pictureIndex = picturePager.getCurrentPosition();
            }
        });
    }

    public void bindGoods() {
        titleView.setText(goods.itemName);
        List<ItemPromotionBean> promotions = goods.itemPromotionList;
        List<ShopTagInfoBean> shopTags = goods.shopTagInfoList;
        // Old promotion tags and the shop logo are cleared first because the views are recycled
        // between goods.
        tagFlowLayout.removeAllViews();
        shopTagImage.setVisibility(View.GONE);
        if (shopTags != null && shopTags.size() > 0) {
            String logo = shopTags.get(0).logo;
            if (!TextUtils.isEmpty(logo)) {
                WdImageUrl imageUrl = WdImageUrl.from(logo);
                int pathHeight = imageUrl.getHeightInPath();
                int pathWidth = imageUrl.getWidthInPath();
                // The ratio comes from the size written in the logo URL's path; 1 when it has none.
                float whRatio = pathHeight > 0 ? ((float) pathWidth) / pathHeight : 1;
                LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) shopTagImage.getLayoutParams();
                // Width follows the logo's aspect ratio over a 15 dp base, e.g. a path size of 60
                // wide by 30 high gives ratio 2 and a width of 30 dp in pixels.
                layoutParams.width = (int) (whRatio * AppCommonUtil.DipConverter.dipToPx(itemView.getContext(), 15.0F));
                shopTagImage.load(logo);
                shopTagImage.setVisibility(View.VISIBLE);
            }
        }
        if (promotions != null && promotions.size() > 0) {
            // Each promotion title becomes an 11 sp red-outlined TextView added in list order, as
            // wide as its text and as tall as the flow layout.
            for (ItemPromotionBean promotion : promotions) {
                String text = promotion.title;
                TextView tagView = new TextView(itemView.getContext());
                tagView.setText(text);
                tagView.setTextColor(itemView.getResources().getColor(R.color.wdb_buyer_tips_red00));
                tagView.setTextSize(11);
                tagView.setGravity(Gravity.CENTER_VERTICAL);
                tagView.setBackgroundResource(R.drawable.wdb_buyer_tips_tag_red_stroke_shape);
                tagView.setPadding(AppCommonUtil.DipConverter.dipToPx(itemView.getContext(), 2.0F), 0, AppCommonUtil.DipConverter.dipToPx(itemView.getContext(), 2.0F), 0);
                tagFlowLayout.addView(tagView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
            }
            tagFlowLayout.setVisibility(View.VISIBLE);
        }
        //当卖点标签和店铺标签都不存在时，隐藏标签区域
        if (tagFlowLayout.getChildCount() == 0 && shopTagImage.getVisibility() == View.GONE) {
            tagFlowLayout.setVisibility(View.GONE);
            tagsLayout.setVisibility(View.GONE);
            // Without a tag row the title may wrap to two lines; with tags it is held to one line.
            titleView.setSingleLine(false);
            titleView.setMaxLines(2);
        } else {
            tagsLayout.setVisibility(View.VISIBLE);
            titleView.setSingleLine(true);
            titleView.setMaxLines(1);
        }

        // 数字格式化
        String originPriceStr = DoubleFormatter.formatDecimal(goods.itemOriginPrice / 100D);
        String itemSalePriceStr = DoubleFormatter.formatDecimal(goods.itemPrice / 100D);
        String preferentialPriceStr = DoubleFormatter.formatDecimal(goods.itemDiscountPrice / 100D);
        if (goods.hasDiscountPrice) {
            priceView.setText(preferentialPriceStr);
            // The struck-through origin price with a ￥ prefix shows only when the discount price
            // differs from it; equal values show the discount price alone.
            if (goods.itemDiscountPrice != goods.itemOriginPrice) {
                originPriceView.setText(String.format("￥%s", originPriceStr));
                originPriceView.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
                originPriceView.setVisibility(View.VISIBLE);
            } else {
                originPriceView.setVisibility(View.GONE);
            }
        } else {
            if (goods.pointItem) {
                SpannableStringBuilder builder = new SpannableStringBuilder();
                // The text is sale price, "+", the point count and the two characters 积分; e.g.
                // price "9.9" and points "100" give length 9, with [0,3) at 20 dp bold and [3,9)
                // at 13 dp normal.
                builder.append(String.format("%s+%s积分", itemSalePriceStr, goods.itemPoint));
                builder.setSpan(new AbsoluteSizeSpan(20, true), 0, itemSalePriceStr.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                builder.setSpan(new StyleSpan(Typeface.BOLD), 0, itemSalePriceStr.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                builder.setSpan(new AbsoluteSizeSpan(13, true), itemSalePriceStr.length(), itemSalePriceStr.length() + 1 + goods.itemPoint.length() + 2, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                builder.setSpan(new StyleSpan(Typeface.NORMAL), itemSalePriceStr.length(), itemSalePriceStr.length() + 1 + goods.itemPoint.length() + 2, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                priceView.setText(builder);
                originPriceView.setVisibility(View.GONE);
            } else {
                // Without a discount or points the price line shows the formatted origin price,
                // and the origin price view is hidden.
                priceView.setText(originPriceStr);
                originPriceView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Holds a copy of the picture URLs; its item count sets how many pages the pager shows.
     */
    public class PicAdapter extends RecyclerView.Adapter {
        public ArrayList<String> pictureList = new ArrayList<>(); // 页面内数据

        /**
         * A null or empty list leaves the previous contents unchanged instead of clearing them.
         */
        public void setPictures(List<String> pictures) {
            if (pictures != null && pictures.size() > 0) {
                pictureList.clear();
                pictureList.addAll(pictures);
            }
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.wdb_buyer_tips_mp_feed_goods_pic_item, parent, false);
            return new PicViewHolder(view);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // Each page is handed its own URL plus the whole list.
            if (holder instanceof PicViewHolder) {
                ((PicViewHolder) holder).bind(pictureList.get(position), pictureList);
            }
        }

        @Override
        public int getItemCount() {
            return pictureList.size();
        }
    }

    public class PicViewHolder extends RecyclerView.ViewHolder {
        private WdImageView contentImage;
        private ArrayList<String> pictureUrls;

        public PicViewHolder(View itemView) {
            super(itemView);
            contentImage = itemView.findViewById(R.id.content_img);

            // Repeats the card's click behaviour so a tap on a picture opens the same goods
            // detail, using the outer holder's current goods.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    WDUT.trackClickEvent("itemcard_item");
                    NullMap map = new NullMap();
                    map.put("product_id",goods.itemId);
                    map.put("adsk", goods.adsk);
                    WDBRoute.goodsDetail(view.getContext(), map);
                    if (view.getContext() instanceof BuyerTipsItemFeedActivity) {
                        ((BuyerTipsItemFeedActivity) view.getContext()).needFold = true;
                    }
                }
            });
        }

        public void bind(String url, List<String> urls) {
            pictureUrls = new ArrayList<>();
            pictureUrls.addAll(urls);
            // URLs without an http or https scheme, such as ones starting with "//", get "https:"
            // prefixed; empty URLs are passed to load unchanged.
            if (!TextUtils.isEmpty(url) && !url.startsWith("http:") && !url.startsWith("https:")) {
                url = "https:" + url;
            }
            // 显示商品大图
            contentImage.load(url);
        }
    }
}
