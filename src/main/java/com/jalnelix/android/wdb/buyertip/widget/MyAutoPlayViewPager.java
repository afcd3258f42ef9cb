/*
 * Extends a touch-interruptible pager with endless looping, timed auto-advance, aspect-ratio
 * sizing and a blurred overlay. When looping is on and there is more than one page, setAdapter
 * wraps the caller's adapter in LoopPagerAdapter, which presents 2500 virtual pages mapped onto
 * real ones by modulo, while getAdapter still returns the caller's adapter. PageChangeForwarder
 * maps virtual positions back to real ones before handing them to the registered listener.
 * Auto-play is a chain of delayed handler messages: startAutoPlay queues the first, each message
 * calls scrollToNext, which moves one page and queues the next, and stopAutoPlay or the
 * action-down hook removes it. setBitmapAlpha captures the current page and blurs it, and
 * dispatchDraw paints the result over the children at the chosen alpha.
 */
package com.jalnelix.android.wdb.buyertip.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Message;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import com.fenvolin.qualator.buyer.R;
import com.jalnelix.android.wdb.business.tool.FastBlur;

/**
 * ViewPager that can loop its pages and switch them automatically.
 */
public class MyAutoPlayViewPager extends InterruptViewPager {
    /**
     * The caller's own adapter, not the looping wrapper; getAdapter returns it, so counts read
     * through getAdapter are real page counts.
     */
    private PagerAdapter adapter;
    /**
     * Delay between automatic page steps, in milliseconds as passed to sendMessageDelayed.
     */
    private long autoPlayInterval = 3500;
    /**
     * Set by startAutoPlay and cleared by stopAutoPlay, so repeated start calls queue only one
     * chain; scheduleNext does not touch it.
     */
    private boolean isScheduled = false;
    private PageIndicator indicator;

    /**
     * Wrapper made by setOnPageChangeListener; it reads this pager's adapter and recycleEnabled on
     * every callback to reduce positions.
     */
    private PageChangeForwarder pageChangeListener;
    private UtPageSpoorListener utListener;
    /**
     * Height as a fraction of width, read from the parent_scare attribute; 0 or less leaves height
     * to the other measuring rules.
     */
    private float scale = 0;
    /**
     * Virtual page count reported by LoopPagerAdapter while looping.
     */
    private final int loopCount = 2500;
    private AutoPlayHandler handler = new AutoPlayHandler(this);
    private boolean autoLoad = true;
    /**
     * Read when setAdapter runs, so setRecycle only affects adapters set after it;
     * PageChangeForwarder also reads it on each callback.
     */
    private boolean recycleEnabled = true;

    public MyAutoPlayViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        if(attrs != null){
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.MyAutoPlayViewPager);
            scale = a.getFloat(R.styleable.MyAutoPlayViewPager_parent_scare, 0);
            a.recycle();
        }
        setWillNotDraw(false);
    }

    public void setIndicator(PageIndicator indicator) {
        this.indicator = indicator;
        if (this.indicator != null) {
            // The indicator must also implement ViewPager.OnPageChangeListener or this cast
            // throws; it is wrapped so it sees real page indexes. An indicator such as
            // NumberViewPagerIndicator reads the page count in setViewPager, so set the adapter
            // before the indicator.
            setOnPageChangeListener((ViewPager.OnPageChangeListener) indicator);
            this.indicator.setViewPager(this);
            this.indicator.requestLayout();
        }
    }

    @Override
    public void setOnPageChangeListener (OnPageChangeListener listener) {
        // A null listener is ignored and leaves any earlier wrapper in place.
        if (listener != null) {
            pageChangeListener = new PageChangeForwarder(listener);
            super.setOnPageChangeListener(pageChangeListener);
        }
    }

    @Override
    public void setAdapter(PagerAdapter adapter) {
        if(adapter != null && adapter.getCount() != 0){
            setCurrentItem(0, false);
        }
        // Looping applies only with recycling on and more than one page; with one page or none the
        // adapter is installed directly, and either way the field keeps the caller's adapter.
        if (recycleEnabled && adapter != null && adapter.getCount() > 1) {
            super.setAdapter(adapter == null ? null : new LoopPagerAdapter(adapter));
        } else {
            super.setAdapter(adapter);
        }
        if (indicator != null) {
            indicator.requestLayout();
        }
        this.adapter = adapter;
    }

    public void setNeedAutoLoad(boolean needAutoLoad) {
        this.autoLoad = needAutoLoad;
    }

    public void setRecycle(boolean recycle) {
        this.recycleEnabled = recycle;
    }

    public UtPageSpoorListener getUtViewPageSpoorListener() {
        return utListener;
    }

    public void setUtViewPageSpoorListener(UtPageSpoorListener utlistener) {
        this.utListener = utlistener;
    }

    public PageChangeForwarder getPageChangeListener() {
        return pageChangeListener;
    }

    @Override
    public PagerAdapter getAdapter() {
        return this.adapter;
    }

    @Override
    public int getCurrentItem() {
        return super.getCurrentItem();
    }

    public void setCurrentItem(int item) {
        setCurrentItem(item, true);
    }

    @Override
    public void setCurrentItem(int item, boolean smoothScroll) {
        super.setCurrentItem(item, smoothScroll);
    }

    @Override
    protected void onHookActionDown(){
        super.onHookActionDown();
        // Removing the queued step on the action-down hook keeps auto-play from moving the page
        // during a drag; onHookActionUp restarts it, so the next step comes a full interval after
        // release.
        stopAutoPlay();
    }

    @Override
    protected void onHookActionUp(){
        super.onHookActionUp();
        startAutoPlay();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);

        // With a positive scale and a bounded width, height becomes width times scale rounded,
        // e.g. 1080 at 0.5 gives 540; otherwise an inexact height is made equal to the width,
        // giving a square; an exact height is kept.
        if(this.scale > 0 && (widthMode == MeasureSpec.EXACTLY || widthMode == MeasureSpec.AT_MOST)){
            super.onMeasure(widthMeasureSpec,
                    MeasureSpec.makeMeasureSpec((int)(MeasureSpec.getSize(widthMeasureSpec) * scale + 0.5f), MeasureSpec.EXACTLY));
        }else if(heightMode != MeasureSpec.EXACTLY){
            super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(MeasureSpec.getSize(widthMeasureSpec), MeasureSpec.EXACTLY));
        }else{
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    public void setScale(float s){
        // Relayout is requested only when the ratio actually changes.
        if(this.scale != s){
            this.scale = s;
            requestLayout();
        }
    }

    public void startAutoPlay() {
        // Needs autoLoad and more than one real page; the first step comes one full interval after
        // the call.
        if (!autoLoad || isScheduled) {
            return;
        }
        PagerAdapter adapt = getAdapter();
        if (adapt != null && getAdapter().getCount() > 1) {
            Message msg = handler.obtainMessage(0);
            handler.sendMessageDelayed(msg, autoPlayInterval);
            isScheduled = true;
        }
    }

    public void stopAutoPlay() {
        // With autoLoad off and no step queued there is nothing to remove; autoLoad may be
        // switched off while a step is queued.
        if (!autoLoad && !handler.hasMessages(0)) {
            return;
        }
        // Clears isScheduled as well, so a later startAutoPlay can queue a new chain.
        handler.removeMessages(0);
        isScheduled = false;
    }

    /**
     * Runs for each queued step. With looping on, currentItem + 1 is a virtual page, so the real
     * page wraps, e.g. virtual 5 over 3 real pages shows page 2; with one real page no further
     * step is queued.
     */
    public void scrollToNext() {
        if (getAdapter().getCount() > 1) {
            int currentItem = getCurrentItem();
            setCurrentItem(currentItem + 1, true);
            scheduleNext();
        }
    }

    private void scheduleNext() {
        // Removing any pending step first leaves at most one step queued after this call.
        handler.removeMessages(0);
        Message msg = handler.obtainMessage(0);
        handler.sendMessageDelayed(msg, autoPlayInterval);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Ends the auto-play chain so no step fires once the view has left the window.
        stopAutoPlay();
    }

    Paint paint;
    Rect srcRect,dstRect;

    /**
     * The capture is shrunk by this factor before blurring, e.g. a 1080x540 page becomes 108x54,
     * and drawBitmap stretches it back to dstRect.
     */
    int blurDownsample = 10;
    int blurRadius = 8;
    Bitmap blurredBitmap;
    /**
     * Treated as a percentage by applyAlpha; 0 hides the overlay.
     */
    int bitmapAlpha = 0;
    /**
     * Page index whose capture produced blurredBitmap; a different current item triggers a new
     * capture.
     */
    int lastPosition = 0;

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // Children are drawn first so the blur lies over the pages; a new alpha-adjusted copy is
        // built on each draw.
        super.dispatchDraw(canvas);
        if (bitmapAlpha > 0 && blurredBitmap != null) {
            canvas.drawBitmap(applyAlpha(blurredBitmap, bitmapAlpha), srcRect, dstRect, paint);
        }
    }

    public void setBitmapAlpha(int bitmapAlpha) {
        this.bitmapAlpha = bitmapAlpha;
        getCurrentItem();
        // Capture, scaling and blur run only on the first call or after the current item changes;
        // otherwise only the alpha changes and the view redraws.
        if(blurredBitmap == null || lastPosition != getCurrentItem()){
            lastPosition = getCurrentItem();
            setDrawingCacheEnabled(true);
            buildDrawingCache(true);
            // The drawing cache holds this pager's current rendering; caching is switched off
            // again once the blur is made.
            Bitmap bitmap = getDrawingCache();
            int mWidth = bitmap.getWidth() / blurDownsample;
            int mHeight = bitmap.getHeight() / blurDownsample;
            Bitmap scaledBitmap = Bitmap.createScaledBitmap(bitmap, mWidth,
                    mHeight, false);
            blurredBitmap = FastBlur.blur(scaledBitmap, blurRadius,
                    true);
            srcRect = new Rect(0, 0, blurredBitmap.getWidth(), blurredBitmap.getHeight());
            // Places the overlay on the current page in the pager's scrolled content space, one
            // measured width per page: with width 1080 and page 2 it spans x from 2160 to 3240.
            dstRect = new Rect(getMeasuredWidth() * lastPosition, 0, getMeasuredWidth() * (lastPosition + 1), getMeasuredHeight());

            setDrawingCacheEnabled(false);
        }
        invalidate();

    }


    /**
     * Returns a new ARGB_8888 bitmap in which every pixel's alpha is replaced by one value scaled
     * from a percentage: 50 gives 50 * 255 / 100 = 127 by integer division; color channels are
     * kept.
     */
    public static Bitmap applyAlpha(Bitmap source, int alphaPercent) {
        int[] pixels = new int[source.getWidth() * source.getHeight()];
        source.getPixels(pixels, 0, source.getWidth(), 0, 0, source.getWidth(), source.getHeight());
        int alpha = alphaPercent * 255 / 100;
        for (int i = 0; i < pixels.length; i++) {
            // Masks off the old alpha byte and ORs the new one into the top 8 bits.
            pixels[i] = pixels[i] & 0x00ffffff | (alpha << 24);
        }
        return Bitmap.createBitmap(pixels, source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
    }
    /**
     * Turns virtual positions from the looping adapter into real page indexes before calling the
     * delegate; scroll and selection callbacks are dropped while no adapter is set.
     */
    public class PageChangeForwarder implements ViewPager.OnPageChangeListener {
        private ViewPager.OnPageChangeListener delegate;

        public PageChangeForwarder(ViewPager.OnPageChangeListener delegate) {
            this.delegate = delegate;
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            if(delegate != null){
                delegate.onPageScrollStateChanged(state);
            }
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            if (adapter == null || delegate == null) {
                return;
            }
            if(recycleEnabled){
                // Reduces the virtual position modulo the real page count, e.g. virtual 7 with 3
                // pages reports page 1.
                int actuallyPosition = position % adapter.getCount();
                if (actuallyPosition == adapter.getCount() + 1) {
                    delegate.onPageScrolled(0, positionOffset, positionOffsetPixels);
                } else {
                    delegate.onPageScrolled(actuallyPosition, positionOffset, positionOffsetPixels);
                }
            }else{
                delegate.onPageScrolled(position, positionOffset, positionOffsetPixels);
            }

        }

        @Override
        public void onPageSelected(int position) {
            if(adapter != null && adapter.getCount() != 0) {
                if (delegate != null) {
                    if(recycleEnabled) {
                        // The reduction happens only inside this branch, so utListener gets the
                        // reduced value only when a delegate is set.
                        position = position % adapter.getCount();
                    }

                    delegate.onPageSelected(position);
                    Log.i("UtPageListener", "onPageSelected:" + position);
                }
                if(utListener != null){
                    utListener.onPageSpoor(position);
                }
            }
        }
    }

    /**
     * Reports loopCount pages and creates or destroys each virtual page through the wrapped
     * adapter at position modulo the real count.
     */
    private class LoopPagerAdapter extends PagerAdapter {
        private PagerAdapter wrapped;

        public LoopPagerAdapter(PagerAdapter wrapped) {
            this.wrapped = wrapped;
        }

        @Override
        public int getCount() {
            return loopCount;
        }

        @Override
        public void finishUpdate(ViewGroup container) {
            // On reaching the last virtual page, jump without animation to the virtual page in
            // the second round that shows the same real page. With 3 pages, 2499 jumps to 3; with
            // 4, to 4 + 3 = 7.
            if (getCurrentItem() == loopCount -1) {
                int actuallyStartPos = wrapped.getCount() + (loopCount - 1) % wrapped.getCount();
                setCurrentItem(actuallyStartPos, false);
            }
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // With 4 real pages, virtual 9 becomes real page 1.
            position = position % wrapped.getCount();
            return wrapped.instantiateItem(container, position);
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            position = position % wrapped.getCount();
            wrapped.destroyItem(container, position, object);
        }

        @Override
        public boolean isViewFromObject(View view, Object o) {
            return wrapped.isViewFromObject(view, o);
        }

    }

    /**
     * Holds the pager weakly; when get() yields null the step is dropped, and since scrollToNext
     * is what queues the next step, the chain ends there.
     */
    private static class AutoPlayHandler extends WeakHandler<MyAutoPlayViewPager>{

        public AutoPlayHandler(MyAutoPlayViewPager owner) {
            super(owner);
        }

        @Override
        public void handleMessage(Message msg) {
            MyAutoPlayViewPager viewpager = get();
            if (viewpager != null) {
                viewpager.scrollToNext();
            }
        }
    }

    /**
     * Receives each selected position from PageChangeForwarder.onPageSelected.
     */
    public interface UtPageSpoorListener {
        void onPageSpoor(int position);
    }
}
