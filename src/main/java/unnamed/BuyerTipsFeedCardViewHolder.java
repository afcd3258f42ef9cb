/*
 * Binds one buyer-tip card to a list row: author avatar and name, a reason line, an optional
 * title, the description and a nine-image grid. The constructor looks up the child views once and
 * attaches the author-area click listener. bindData then fills those views from a card bean and
 * stores its author, which that listener reads when tapped. Most branches write empty text or hide
 * the view, so a recycled row does not keep the previous card's data. Tapping a grid image opens a
 * viewer over all the card's pictures, starting at the tapped index.
 */
package unnamed;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.jalnelix.android.wdb.business.ui.adapter.NineImgAdapter;
import com.jalnelix.android.wdb.buyertip.R;
import com.jalnelix.android.wdb.buyertip.bean.base.AuthorInfo;
import com.jalnelix.android.wdb.buyertip.bean.base.BuyerTipsFeedCardBean;
import com.jalnelix.android.wdb.buyertip.view.NineImageView;
import com.jalnelix.android.wdb.buyertip.view.ShrinkTextView;
import com.jalnelix.android.wdb.route.WDBRoute;
import com.jalnelix.lib.pulltorefresh.recyclerview.viewmodel.BaseViewHolder;
import com.qualator.wdimage.imagelib.view.WdImageView;

import java.util.ArrayList;
import java.util.List;

public class BuyerTipsFeedCardViewHolder extends BaseViewHolder {

    private ShrinkTextView contentView;
    private NineImageView imageGrid;
    private TextView nameView;
    private TextView recDescView;
    private TextView titleView;
    private WdImageView headerImage;
    /**
     * Written on every non-null bind, including null when the card has no creator, and read only
     * by the author-area click listener.
     */
    private AuthorInfo author;

    public BuyerTipsFeedCardViewHolder(View view) {
        super(view);
        initViews();
        setListeners();
    }

    private void initViews() {
        headerImage = this.itemView.findViewById(R.id.user_header);
        nameView = this.itemView.findViewById(R.id.user_name);
        recDescView = this.itemView.findViewById(R.id.user_rec_desc);
        titleView = this.itemView.findViewById(R.id.content_title);
        contentView = this.itemView.findViewById(R.id.content_expand);
        imageGrid = this.itemView.findViewById(R.id.img_nine_grid);
    }

    private void setListeners() {
        this.itemView.findViewById(R.id.user_info_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reads the author at click time, so the tap opens the author of the card bound
                // last. Without an author or user id the tap does nothing.
                if (author != null && !TextUtils.isEmpty(author.userId)) {
                    BuyerActionHelper.openSellerProfile(v.getContext(), author.userId);
                }
            }
        });

    }

    public void bindData(BuyerTipsFeedCardBean buyerTipsFeedCardBean) {
        if (buyerTipsFeedCardBean == null) {
            // A null bean changes nothing, so the row keeps whatever the previous bind showed.
            return;
        }

        //头像用户名
        author = buyerTipsFeedCardBean.creator;
        if (buyerTipsFeedCardBean.creator != null) {
            headerImage.load(buyerTipsFeedCardBean.creator.headUrl);
            nameView.setText(buyerTipsFeedCardBean.creator.nickName);
        } else {
            // Loading an empty URL replaces a recycled avatar instead of leaving the old one
            // visible.
            headerImage.load("");
            nameView.setText("");
        }

        //购物或推荐原因
        if (!TextUtils.isEmpty(buyerTipsFeedCardBean.recRean) && !TextUtils.isEmpty(buyerTipsFeedCardBean.recRean.trim())) {
            recDescView.setText(buyerTipsFeedCardBean.recRean.trim());
            recDescView.setVisibility(View.VISIBLE);
        } else {
            // Item purchases win over shop purchases, and a count of 1 or less is not shown.
            // Example: buyItemNum 3 and buyNum 5 show the item count of 3; buyItemNum 1 and buyNum
            // 5 show the shop count of 5; both at 1 hide the line.
            if (buyerTipsFeedCardBean.buyItemNum >= 2) {
                recDescView.setText(String.format("买过这件商品%s次", buyerTipsFeedCardBean.buyItemNum));
                recDescView.setVisibility(View.VISIBLE);
            } else if (buyerTipsFeedCardBean.buyNum >= 2) {
                recDescView.setText(String.format("在这家店买过%s次", buyerTipsFeedCardBean.buyNum));
                recDescView.setVisibility(View.VISIBLE);
            } else {
                recDescView.setText("");
                recDescView.setVisibility(View.GONE);
            }
        }

        //内容：标题
        if (!TextUtils.isEmpty(buyerTipsFeedCardBean.title)) {
            titleView.setVisibility(View.VISIBLE);
            titleView.setText(buyerTipsFeedCardBean.title);
        } else {
            titleView.setVisibility(View.GONE);
        }


        //内容：内容
        contentView.setText(buyerTipsFeedCardBean.description);

        //内容：图片
        if (buyerTipsFeedCardBean.type == 2) {
            imageGrid.setVisibility(View.GONE);
        } else {
            if (buyerTipsFeedCardBean.pics != null && buyerTipsFeedCardBean.pics.size() != 0) {
                imageGrid.setVisibility(View.VISIBLE);
                // Captured by the adapter below; the viewer copies it into a fresh ArrayList at
                // click time, because the Bundle needs an ArrayList.
                final List<String> pics = buyerTipsFeedCardBean.pics;
                // A new adapter is built on each bind, so its click handler always points at this
                // card's pictures.
                NineImgAdapter<String> imageAdapter = new NineImgAdapter<String>() {
                    @Override
                    public void defineImg(Context context, WdImageView imageView, String imgData) {
                        loadImage(context, imageView, imgData);
                    }

                    @Override
                    public void ItemClick(Context context, WdImageView imageView, int index, String imgData) {
                        openImageViewer(context, imageView, index, imgData);
                    }

                    public void loadImage(final Context context, final WdImageView imageView, String url) {
                        imageView.load(url);
                    }

                    public void openImageViewer(Context context, WdImageView imageView, int index, String model) {
                        ArrayList<String> pathList = new ArrayList<String>();
                        pathList.addAll(pics);

                        Bundle bundle = new Bundle();
                        // The viewer is routed with the whole picture list under "listUrl" and the
                        // tapped index under "position".
                        bundle.putStringArrayList("listUrl", pathList);
                        bundle.putInt("position", index);
                        WDBRoute.commentImage(context, bundle);
                    }


                };
                // The adapter is set before the data so the grid can draw and handle clicks for
                // the new pictures.
                imageGrid.setAdapter(imageAdapter);
                imageGrid.setImgData(pics);
            } else {
                imageGrid.setVisibility(View.GONE);
            }
        }
    }
}
