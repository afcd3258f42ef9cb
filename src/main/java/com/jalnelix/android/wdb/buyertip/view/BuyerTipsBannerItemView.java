/*
 * One banner card: an image that, once bound, loads the banner picture and, on tap, reports a
 * click event and opens the banner's URL. Its corners are rounded by an outline clip, available
 * from Lollipop on; older devices show square corners.
 */
package com.jalnelix.android.wdb.buyertip.view;

import android.content.Context;
import android.graphics.Outline;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewOutlineProvider;
import android.widget.FrameLayout;

import com.fenvolin.nav.Nav;
import com.jalnelix.android.lib.ut.WDUT;
import com.jalnelix.android.wdb.business.tool.AppUtil;
import com.jalnelix.android.wdb.business.tool.NullMap;
import com.jalnelix.android.wdb.buyertip.R;
import com.jalnelix.android.wdb.buyertip.bean.base.BuyerTipsHomeBannerBean;
import com.qualator.wdimage.imagelib.view.WdImageView;

/**
 * title: banner单项视图
 */
public class BuyerTipsBannerItemView extends FrameLayout {

    private WdImageView bannerImage;

    public BuyerTipsBannerItemView(Context context) {
        super(context);
        initViews();
    }

    public BuyerTipsBannerItemView(Context context,
            AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    private void initViews() {
        inflate(getContext(), R.layout.wdb_buyer_tips_home_banner_item, this);
        bannerImage = findViewById(R.id.iv_banner_view);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            bannerImage.setOutlineProvider(new ViewOutlineProvider() {
                @Override
                public void getOutline(View view, Outline outline) {
                    // The outline is computed from the view's current size whenever it is
                    // requested, so the dip2px(3) radius follows resizes.
                    int radius = AppUtil.DensityUtil.dip2px(view.getContext(), 3);
                    outline.setRoundRect(0, 0, view.getWidth(), view.getHeight(), radius);
                }
            });
            bannerImage.setClipToOutline(true);
        }
    }

    public void bindBanner(final BuyerTipsHomeBannerBean banner, final int position) {
        // A null banner leaves any earlier image and click listener in place.
        if (banner == null) {
            return;
        }
        bannerImage.load(banner.bannerPic);
        bannerImage.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                NullMap map = new NullMap();
                map.put("url", banner.bannerUrl);
                // Position is reported as a string: the index the banner had in the caller's list.
                map.put("levelIndex", String.valueOf(position));
                WDUT.commitClickEvent("experience_banner", map);
                Nav.from(v.getContext()).toUri(banner.bannerUrl);
            }
        });
    }
}
