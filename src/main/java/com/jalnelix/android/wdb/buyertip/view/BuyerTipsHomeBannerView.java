/*
 * A horizontal strip of banner cards inside a scroll view. setData hides the strip for null or
 * fewer than two entries; otherwise it rebuilds it. Each card gets a width from dip2px of 287 and
 * margins that depend on whether it is first, last or in between. Neighbouring cards get negative
 * margins, so each pair overlaps by twice dip2px of 3, while the outer ends keep a positive gap.
 */
package com.jalnelix.android.wdb.buyertip.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.jalnelix.android.wdb.business.tool.AppUtil;
import com.jalnelix.android.wdb.business.ui.MyHorizontalScrollView;
import com.jalnelix.android.wdb.buyertip.R;
import com.jalnelix.android.wdb.buyertip.bean.base.BuyerTipsHomeBannerBean;

import java.util.List;

/**
 * title: 首页banner视图
 */
public class BuyerTipsHomeBannerView extends FrameLayout {

    private MyHorizontalScrollView scrollView;
    private LinearLayout bannerContainer;

    public BuyerTipsHomeBannerView(Context context) {
        super(context);
        initViews();
    }

    public BuyerTipsHomeBannerView(Context context,
            AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public BuyerTipsHomeBannerView(Context context,
            AttributeSet attrs,
            int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    private void initViews() {
        inflate(getContext(), R.layout.wdb_buyer_tips_home_banner_layout, this);
        scrollView = findViewById(R.id.banner_scroll_view);
        bannerContainer = findViewById(R.id.banner_scroll_layout);
        scrollView.setOverScrollMode(OVER_SCROLL_NEVER);
    }


    public void setData(List<BuyerTipsHomeBannerBean> entities) {
        if (entities == null || entities.size() < 2) {
            // Returns before removeAllViews, so cards from an earlier call stay in the container
            // while it is hidden.
            setVisibility(GONE);
            return;
        }
        bannerContainer.removeAllViews();
        setVisibility(VISIBLE);
        for (int i = 0; i < entities.size(); i++) {
            int position;
            // Slots follow list indexes, nulls included. With three entries the first is HEAD, the
            // second NORMAL and the third TAIL; with exactly two there is no NORMAL card. A null
            // first entry leaves the second card with NORMAL margins.
            if (i == 0) {
                position = Position.HEAD;
            } else if (i == entities.size() - 1) {
                position = Position.TAIL;
            } else {
                position = Position.NORMAL;
            }
            BuyerTipsBannerItemView bannerView = createItemView(entities.get(i), i);
            // A null entry gets no card.
            if (bannerView == null) {
                continue;
            }
            LinearLayout.LayoutParams params = createItemParams(position);
            bannerContainer.addView(bannerView, params);
        }
    }

    private LinearLayout.LayoutParams createItemParams(int position) {
        int width = AppUtil.DensityUtil.dip2px(getContext(), 287);
        // Cards fill the container's height; only the width is fixed.
        int height = LayoutParams.MATCH_PARENT;
        LinearLayout.LayoutParams params =    new LinearLayout.LayoutParams(width, height);
        switch (position) {
            case Position.HEAD:
                params.leftMargin = AppUtil.DensityUtil.dip2px(getContext(), 5);
                params.rightMargin = -AppUtil.DensityUtil.dip2px(getContext(), 3);
                break;
            case Position.NORMAL:
                params.leftMargin = -AppUtil.DensityUtil.dip2px(getContext(), 3);
                params.rightMargin = -AppUtil.DensityUtil.dip2px(getContext(), 3);
                break;
            case Position.TAIL:
                params.leftMargin = -AppUtil.DensityUtil.dip2px(getContext(), 3);
                params.rightMargin = AppUtil.DensityUtil.dip2px(getContext(), 5);
                break;
        }
        return params;
    }

    /**
     * Used only as a holder for the int constants that stand for the three slots.
     */
    private @interface Position {

        int HEAD = 0x101;
        int NORMAL = 0x102;
        int TAIL = 0x103;
    }

    private BuyerTipsBannerItemView createItemView(BuyerTipsHomeBannerBean entity, int index) {
        BuyerTipsBannerItemView itemView = new BuyerTipsBannerItemView(getContext());
        if (entity == null) {
            return null;
        }
        // The index passed on is the list index, so it still counts skipped null entries.
        itemView.bindBanner(entity, index);
        return itemView;
    }
}
