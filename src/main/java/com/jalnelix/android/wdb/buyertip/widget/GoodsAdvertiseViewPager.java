/*
 * Product image banner. It inflates a layout holding a MyAutoPlayViewPager, a circle indicator and
 * a number indicator, fills the pager through PictureAdapter, and starts or stops auto play as the
 * view is attached, detached or hidden. Each image's height-to-width ratio is computed from its
 * label and clamped to 0.8–1.2. The first page's ratio sets the pager height; after a drag starts,
 * onPageScrolled blends the ratios of the two pages in view so the height changes smoothly between
 * them. Tapping an image opens the whole image list at that position.
 */
package com.jalnelix.android.wdb.buyertip.widget;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.jalnelix.android.lib.ut.WDUT;
import com.jalnelix.android.wdb.business.tool.WDBImageRadioUtils;
import com.jalnelix.android.wdb.buyertip.widget.CircleViewPagerIndicator;
import com.jalnelix.android.wdb.buyertip.widget.MyAutoPlayViewPager;
import com.jalnelix.android.wdb.buyertip.R;
import com.jalnelix.android.wdb.route.WDBRoute;
import com.qualator.wdimage.imagelib.view.WdImageView;

import java.util.ArrayList;
import java.util.List;

import unnamed.AppCommonUtil;
import unnamed.FeedStyleHolder.StyleSpec;

/**
 * 广告版位的图片viewpager
 *
 */
public class GoodsAdvertiseViewPager extends LinearLayout implements ViewPager.OnPageChangeListener {
    private MyAutoPlayViewPager viewPager;
    private CircleViewPagerIndicator circleIndicator;
    private GoodsNumberViewPagerIndicator numberIndicator;
    private boolean hasData;

    /**
     * The value is -1 until the first drag and then 0 or 1, set from the first scroll offset of
     * each drag.
     */
    private int scrollDirection = -1;
    /**
     * Set when a drag starts, so the next scroll callback decides the direction.
     */
    private boolean directionPending;
    private boolean dragging;
    /**
     * Bounds for page ratios, applied in PictureAdapter and again in onPageScrolled.
     */
    public static float MAX_SCALE = 1.2f;
    public static float MIN_SCALE = 0.8f;

    public GoodsAdvertiseViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.wdb_buyer_tips_img_viewpager, this, true);
        viewPager = findViewById(R.id.viewpager);
        circleIndicator = findViewById(R.id.indicator);
        numberIndicator = findViewById(R.id.indicator_num);
        viewPager.requestDisallowInterceptTouchEvent(true);
        // The banner stays hidden until an adapter with items arrives.
        setHasData(false);
        viewPager.addOnPageChangeListener(this);
    }

    public void setHasData(boolean hasData) {
        this.hasData = hasData;
        // Only the pager and the circle indicator are toggled. The number indicator keeps its
        // layout visibility.
        if (this.hasData) {
            viewPager.setVisibility(View.VISIBLE);
            circleIndicator.setVisibility(View.VISIBLE);

        } else {
            viewPager.setVisibility(View.GONE);
            circleIndicator.setVisibility(View.GONE);
        }
    }

    public void setCircleViewPagerLayout(int alignType) {
        // One params object is shared by both indicators. alignType 1 means bottom-left and 3
        // means bottom-centre; any other value leaves both layouts unchanged. Margins are in raw
        // pixels.
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewPager.LayoutParams.WRAP_CONTENT, ViewPager.LayoutParams.WRAP_CONTENT);
        switch (alignType) {
            //左下
            case 0x00000001:
                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                layoutParams.setMargins(25, 0, 0, 10);
                circleIndicator.setLayoutParams(layoutParams);
                numberIndicator.setLayoutParams(layoutParams);
                break;
            //居中靠底
            case 0x00000003:
                layoutParams.setMargins(0, 0, 0, 10);
                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
                circleIndicator.setLayoutParams(layoutParams);
                numberIndicator.setLayoutParams(layoutParams);
                break;
        }
    }

    public void setScale(float scale) {
        viewPager.setScale(scale);
    }

    public void setPagerAdapter(PictureAdapter adapter) {
        viewPager.setAdapter(adapter);
        viewPager.setIndicator(circleIndicator);
        if (adapter != null && adapter.getCount() > 0) {
            setHasData(true);
        } else {
            setHasData(false);
        }
    }

    public void startAutoPlay() {
        viewPager.startAutoPlay();
    }

    public void setAutoPlay(boolean autoplay) {
        viewPager.setNeedAutoLoad(autoplay);
    }

    public void setRecyclePlay(boolean autoRecycle) {
        viewPager.setRecycle(autoRecycle);
    }

    public void stopAutoPlay() {
        viewPager.stopAutoPlay();
    }

    /**
     * Casts the pager's adapter, so any adapter set on it must be a PictureAdapter. Returns null
     * when there is none.
     */
    public List<StyleSpec> getData(){
        PagerAdapter adapter = viewPager.getAdapter();
        if(adapter!=null){
            return ((PictureAdapter)adapter).getItems();
        }else{
            return null;
        }
    }

    /**
     * Creates one image view per item. It also clamps and stores each item's ratio when that page
     * is built, and onPageScrolled later reads it back.
     */
    public static class PictureAdapter extends PagerAdapter {
        private GoodsAdvertiseViewPager owner;
        private Context context;
        private List<StyleSpec> items;
        /**
         * Makes sure the first page sets the pager height only once per adapter instance.
         */
        private boolean scaleApplied;

        public PictureAdapter(Context context, GoodsAdvertiseViewPager owner, List<StyleSpec> items) {
            this.context = context;
            this.owner = owner;
            this.items = items;
        }

        @Override
        public int getCount() {
            return items.size();
        }

        public List<StyleSpec> getItems(){
            return items;
        }

        @Override
        public boolean isViewFromObject(View view, Object o) {
            return view == o;
        }

        @Override
        public Object instantiateItem(ViewGroup container, final int position) {
            // An out-of-range position yields null, and nothing is added.
            if (position < items.size()) {
                final StyleSpec spec = items.get(position);
                final WdImageView viewPagerPicture = new WdImageView(context);
                 final int screenWidth = AppCommonUtil.getScreenWidth(AppCommonUtil.getAppContext());
                viewPagerPicture.load(Uri.parse(AppCommonUtil.appendImageSuffix(spec.label)));
                viewPagerPicture.setUseRegionDecode(2);
                // The item's ratio is overwritten in place, so 1.5 becomes 1.2 and 0.6 becomes
                // 0.8.
                spec.ratio = WDBImageRadioUtils.getImageRatio(spec.label, 1.0f);
                if (spec.ratio > MAX_SCALE) {
                    spec.ratio = MAX_SCALE;
                }
                if(spec.ratio < MIN_SCALE){
                    spec.ratio = MIN_SCALE;
                }
                // The height sent on click follows the refreshed ratio sent with it.
                final int viewPagerPictureHeight = Math.round(screenWidth * spec.ratio);

                if (position == 0 && !scaleApplied) {
                    owner.setScale(spec.ratio);
                    scaleApplied = true;
                }

                viewPagerPicture.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        WDUT.trackClickEvent("item_picture");
                        // The label list is built at click time, so it reflects the current
                        // contents of items.
                        ArrayList<String> listurl = new ArrayList<>();
                        for (StyleSpec spec : items) {
                            listurl.add(spec.label);
                        }
                        Bundle args = new Bundle();
                        args.putStringArrayList("listUrl", listurl);
                        // position is the item index captured when this page was built.
                        args.putInt("position", position);
                        args.putFloat("ratio", spec.ratio);
                        args.putInt("width", screenWidth);
                        args.putInt("height", viewPagerPictureHeight);
                        WDBRoute.commentImage(context, args);
                    }
                });
                container.addView(viewPagerPicture);
                return viewPagerPicture;
            }
            return null;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Removes the view returned by instantiateItem; isViewFromObject expects the item
            // object to be that view.
            container.removeView((View) object);
        }
    }


    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Auto play follows the window. Attach, the end of a temporary detach, and visibility
        // VISIBLE start it; detach, temporary detach, INVISIBLE and GONE stop it.
        startAutoPlay();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        stopAutoPlay();
    }

    @Override
    public void onStartTemporaryDetach() {
        super.onStartTemporaryDetach();
        stopAutoPlay();
    }

    @Override
    public void onFinishTemporaryDetach() {
        super.onFinishTemporaryDetach();
        startAutoPlay();
    }

    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);
        switch (visibility) {
            case View.VISIBLE:
                startAutoPlay();
                break;
            case View.INVISIBLE:
            case View.GONE:
                stopAutoPlay();
                break;
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        float ratioTo;
        float ratioFrom;

        // The direction is set once per drag from the first offset: below 0.5 gives 0, otherwise
        // 1.
        if (directionPending) {
            if (0.5f > positionOffset) {
                scrollDirection = 0;
            } else {
                scrollDirection = 1;
            }
            directionPending = false;
        }

        int cur;
        int top;
        float fraction = positionOffset;

        // Both direction branches work out to ratio[position] + (ratio[position + 1] -
        // ratio[position]) * offset. For example, position 0, offset 0.25 and ratios 1.0 and 1.2
        // give 1.05. Before any drag, the -1 case keeps page 0's ratio.
        switch (scrollDirection) {
            case -1:
                cur = 0;
                top = 0;
                fraction = 0;
                break;
            case 0:     // 向左滑动
                top = position;
                cur = position + 1;
                break;
            default:    // 向右滑动
                top = position + 1;
                cur = position;
                fraction = 1 - fraction;
                break;
        }

        int posSize = getData().size();

        // Indices are clamped to the item list, so position 7 with 5 items uses item 4.
        if (cur < 0) {
            cur = 0;
        }
        if (cur >= posSize) {
            cur = posSize - 1;
        }
        if (top < 0) {
            top = 0;
        }
        if (top >= posSize) {
            top = posSize - 1;
        }

        ratioTo = ((PictureAdapter) viewPager.getAdapter()).getItems().get(top).ratio;
        ratioFrom = ((PictureAdapter) viewPager.getAdapter()).getItems().get(cur).ratio;
        // Only the upper bound is applied again here.
        if (ratioTo > GoodsAdvertiseViewPager.MAX_SCALE) {
            ratioTo = GoodsAdvertiseViewPager.MAX_SCALE;
        }
        if (ratioFrom > GoodsAdvertiseViewPager.MAX_SCALE) {
            ratioFrom = GoodsAdvertiseViewPager.MAX_SCALE;
        }

        float scale = ratioTo + (ratioFrom - ratioTo) * fraction;
        viewPager.setScale(scale);
    }

    @Override
    public void onPageSelected(int position) {
        WDUT.commitClickEvent("item_picture_slide");
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        // The start of a drag arms direction detection once. Any other state, including settling
        // after release, clears dragging so the next drag arms it again.
        if (!dragging && ViewPager.SCROLL_STATE_DRAGGING == state) {
            dragging = true;
            directionPending = true;
        } else {
            dragging = false;
        }
    }

    /**
     * 设置模糊的百分比
     */
    public void setBlur(int currentNum){
        // Values outside 0–100 are ignored, not clamped.
        if (currentNum>=0&&currentNum<=100){
            viewPager.setBitmapAlpha(currentNum);
        }
    }
}
