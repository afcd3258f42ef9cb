/*
 * An auto-playing, optionally looping ViewPager that can also fade a blurred snapshot over its
 * pages. With recycle on and more than one page, the caller's adapter is wrapped in
 * DelegateAdapter. The wrapper reports loopCount virtual pages and maps each one to position %
 * realCount, while getAdapter still returns the caller's adapter. Message 0 on a weakly
 * referencing handler drives autoPlayNext, which advances one page and requeues itself every
 * autoPlayInterval ms until stopAutoPlay or detach. Page listeners are wrapped so that callers
 * receive real page numbers, and onMeasure can tie height to width through scale.
 */
package com.jalnelix.android.wdb.buyertip.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;

import com.jalnelix.android.wdb.business.tool.FastBlur;
import com.jalnelix.android.wdb.buyertip.widget.ViewPagerIndicator;

import java.lang.ref.WeakReference;

public class FixMyAutoViewPager extends FixInterruptViewPager {

    private PagerAdapter adapter;

    private ViewPagerIndicator indicator;
    private MyOnPageChangeListener pageChangeListener;
    private UtViewPageSpoorListener utListener;

    private OnAutoPlayListener autoPlayListener;
    /**
     * Delay in milliseconds between automatic page advances.
     */
    private long autoPlayInterval = 3500;
    private boolean autoPlaying = false;
    /**
     * Height-to-width ratio. A value of 0 or below leaves height to the other measure rules.
     */
    private float scale = 0;
    /**
     * Number of virtual pages the looping adapter reports.
     */
    private final int loopCount = 2500;

    /**
     * Holds only a weak reference to this view, so a queued message does not keep the pager
     * reachable.
     */
    private MHandler handler = new MHandler(this);

    private boolean needAutoLoad = true;
    private boolean recycle = true;

	// 模糊度,采样比例，模糊半径, 透明度,
    int blurDownSample = 10, blurRadius = 8, blurAlpha = 0;
    /**
     * Virtual page index whose snapshot blurBitmap holds. When the current item differs, the
     * snapshot is rebuilt.
     */
    int blurredPosition = 0;

    Bitmap blurBitmap;
    Rect srcRect, dstRect;
    Paint paint = new Paint();

    public FixMyAutoViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);

        // ViewGroups default to not drawing themselves. Clearing the flag makes the full draw pass
        // run for this view.
        setWillNotDraw(false);
    }

    public void setIndicator(ViewPagerIndicator indicator) {
        this.indicator = indicator;
        if (this.indicator != null) {
            // The indicator becomes the page listener, wrapped so it gets real page numbers. It is
            // then pointed back at this pager.
            this.setOnPageChangeListener(this.indicator);
            indicator.setViewPager(this);
            indicator.requestLayout();
        }
    }

    @Override
    public void setOnPageChangeListener(OnPageChangeListener listener) {
        if (listener == null) {
            return;
        }
        // A null listener is ignored and any previous wrapper is kept. A new listener replaces the
        // old one rather than being added beside it.
        pageChangeListener = new MyOnPageChangeListener(listener);
        super.setOnPageChangeListener(pageChangeListener);
    }

    @Override
    public void setAdapter(PagerAdapter adapter) {
        // The pager goes back to page 0 before the new adapter is installed.
        if (adapter != null && adapter.getCount() != 0) {
            setCurrentItem(0, false);
        }

        // Looping needs at least two real pages. With one page, or with recycle off, the adapter
        // is used directly.
        if (recycle && adapter != null && adapter.getCount() > 1) {
            super.setAdapter(adapter == null ? null : new DelegateAdapter(adapter));
        } else {
            super.setAdapter(adapter);
        }
        if (indicator != null) {
            indicator.requestLayout();
        }
        // The adapter is stored unwrapped, so getAdapter and the listener wrapper see the real
        // count rather than loopCount.
        this.adapter = adapter;
    }

    public void setNeedAutoLoad(boolean needAutoLoad) {
        this.needAutoLoad = needAutoLoad;
    }

    public void setRecycle(boolean recycle) {
        this.recycle = recycle;
    }

    public UtViewPageSpoorListener getUtViewPageSpoorListener() {
        return utListener;
    }

    public void setUtViewPageSpoorListener(UtViewPageSpoorListener utViewPageSpoorListener) {
        this.utListener = utViewPageSpoorListener;
    }

    public MyOnPageChangeListener getPageChangeListener() {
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
        this.setCurrentItem(item, true);
    }

    @Override
    public void setCurrentItem(int item, boolean smoothScroll) {
        super.setCurrentItem(item, smoothScroll);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        // With a positive scale and a bounded width, height is set to width times scale, rounded.
        // For example, width 1080 and scale 1.2 give (int)(1296 + 0.5) = 1296.
        if (this.scale > 0 && (widthMode == MeasureSpec.EXACTLY || widthMode == MeasureSpec
                .AT_MOST)) {
            super.onMeasure(widthMeasureSpec,
                    MeasureSpec.makeMeasureSpec((int) (MeasureSpec.getSize
                            (widthMeasureSpec) * scale + 0.5f), MeasureSpec
                            .EXACTLY));
            return;
        }
        // Without a scale, a height spec that is not exact becomes exactly the width, which gives
        // a square. An exact height passes through unchanged.
        if (heightMode != MeasureSpec.EXACTLY) {
            super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(MeasureSpec
                    .getSize(widthMeasureSpec), MeasureSpec.EXACTLY));
            return;
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    public void setScale(float ratio) {
        // Layout is requested only when the ratio changes, so repeated calls with the same value
        // do nothing.
        if (this.scale != ratio) {
            this.scale = ratio;
            requestLayout();
        }
    }

    public void stopAutoPlay() {
        // When auto-load is off and no message is queued this returns early; auto-load may be
        // switched off while a message is queued.
        if (!needAutoLoad && !handler.hasMessages(0)) {
            return;
        }
        // Removing message 0 cancels the pending advance.
        handler.removeMessages(0);
        autoPlaying = false;
    }

    public void autoPlayNext() {
        // An adapter must be set before this is called. The count check uses the real count, but
        // next comes from the virtual index: current 5 becomes 6. The method reschedules itself
        // after each advance.
        if (getAdapter().getCount() > 1) {
            int next = getCurrentItem() + 1;
            setCurrentItem(next, true);
            scheduleAutoPlay();
            if (autoPlayListener != null) {
                autoPlayListener.onAutoPlay(next);
            }
        }
    }

    private void scheduleAutoPlay() {
        // Clearing first keeps at most one advance queued, so repeated calls do not speed up
        // playback.
        handler.removeMessages(0);
        Message message = handler.obtainMessage(0);
        handler.sendMessageDelayed(message, autoPlayInterval);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Cancels the pending advance once the pager leaves its window.
        stopAutoPlay();
    }

    public void setOnAutoPlayListener(OnAutoPlayListener autoPlayListener) {
        this.autoPlayListener = autoPlayListener;
    }

    /**
     * Created on the thread that constructs the pager, using that thread's Looper. Each message
     * makes the pager, if it is still reachable, advance one page.
     */
    static class MHandler extends Handler {
        WeakReference<FixMyAutoViewPager> classInstance;

        public MHandler(FixMyAutoViewPager instance) {
            classInstance = new WeakReference<>(instance);
        }

        public FixMyAutoViewPager getClassInstance() {
            return classInstance.get();
        }

        @Override
        public void handleMessage(Message msg) {
            FixMyAutoViewPager instance = getClassInstance();
            // If the pager has been collected, the message is dropped and playback ends.
            if (instance != null) {
                instance.autoPlayNext();
            }
        }
    }

    /**
     * Presents loopCount virtual pages over the real adapter, reducing every position modulo the
     * real count. For example, virtual 7 with 3 real pages shows page 1.
     */
    class DelegateAdapter extends PagerAdapter {

        private PagerAdapter internalAdapter;

        public DelegateAdapter(PagerAdapter pagerAdapter) {
            internalAdapter = pagerAdapter;
        }

        @Override
        public void finishUpdate(ViewGroup container) {
            // On reaching the last virtual position, jump without animation to the position in
            // the second round that shows the same real page, (loopCount - 1) % itemCount.
            if (getCurrentItem() == loopCount - 1) {
                // Worked example with 3 pages: the last virtual index, 2499, shows 2499 % 3 = 0.
                // The jump therefore lands on 3 + 0 = 3, which also shows page 0.
                int itemCount = internalAdapter.getCount();
                setCurrentItem(itemCount + (loopCount - 1) % itemCount, false);
            }
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Several virtual positions share one real position. With 2 pages, virtual 4 and 6
            // both map to 0.
            int realPosition = position % internalAdapter.getCount();
            return internalAdapter.instantiateItem(container, realPosition);
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            int realPosition = position % internalAdapter.getCount();
            // The same mapping is used here, so the real adapter removes the item it created for
            // that real position.
            internalAdapter.destroyItem(container, realPosition, object);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return internalAdapter.isViewFromObject(view, object);
        }

        @Override
        public int getCount() {
            // This count is fixed whatever the real count is. The wrapper is only installed when
            // the real count is above one.
            return loopCount;
        }
    }

    /**
     * Forwards each callback to the wrapped listener. When recycle is on, it converts virtual
     * positions to real ones, and it reports every selected page to utListener.
     */
    public class MyOnPageChangeListener implements OnPageChangeListener {
        private OnPageChangeListener listener;

        public MyOnPageChangeListener(OnPageChangeListener listener) {
            this.listener = listener;
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            if (this.listener != null) {
                this.listener.onPageScrollStateChanged(state);
            }
        }

        // 循环模式下把位置映射回真实的页码
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            if (adapter == null || listener == null) {
                return;
            }
            if (recycle) {
                // For example, virtual 7 with 3 real pages gives 1.
                int realPosition = position % adapter.getCount();
                if (realPosition == adapter.getCount() + 1) {
                    listener.onPageScrolled(0, positionOffset, positionOffsetPixels);
                } else {
                    listener.onPageScrolled(realPosition, positionOffset, positionOffsetPixels);
                }
            } else {
                listener.onPageScrolled(position, positionOffset, positionOffsetPixels);
            }
        }

        @Override
        public void onPageSelected(int position) {
            // Nothing is reported when the adapter is missing or empty.
            if (adapter == null || adapter.getCount() == 0) {
                return;
            }
            if (this.listener != null) {
                // The mapping happens only inside this branch. When no listener is set, utListener
                // receives the unmapped virtual position.
                if (recycle) {
                    position = position % adapter.getCount();
                }
                this.listener.onPageSelected(position);
                Log.i("UtPageListener", "onPageSelected:" + position);
            }
            if (null != utListener) {
                utListener.commitPage(position);
            }
        }
    }


    public interface OnAutoPlayListener {
        void onAutoPlay(int position);
    }

    public interface UtViewPageSpoorListener {
        void commitPage(int pageNumber);
    }

    /**
     * draw 是绘制主view的，dispatchDraw 是绘制主view 子view的
     * onDraw->dispatchDraw
     */
    @Override
    protected void dispatchDraw(Canvas canvas) {
        // Children are drawn first, and the blurred snapshot is drawn over them, stretched from
        // the small bitmap to dstRect. Alpha is blurAlpha percent scaled to 0–255: 40 gives 40 *
        // 255 / 100 = 102.
        super.dispatchDraw(canvas);
        if (blurAlpha > 0 && blurBitmap != null) {
            paint.setAlpha(blurAlpha * 255 / 100); //透明度100级别
            canvas.drawBitmap(blurBitmap, srcRect, dstRect, paint);
        }
    }

    public void setBitmapAlpha(int currentNum) {
        blurAlpha = currentNum;
        getCurrentItem();
        // The snapshot is rebuilt only on first use or after the current item changes. Otherwise
        // only the alpha changes and the view redraws.
        if (blurBitmap == null || blurredPosition != getCurrentItem()) {
            blurredPosition = getCurrentItem();
            setDrawingCacheEnabled(true);
            buildDrawingCache(true);
            Bitmap drawingCache = getDrawingCache();
            // The snapshot is scaled down by blurDownSample before blurring, using integer
            // division. For example, 1080x1296 becomes 108x129.
            Bitmap smallBitmap = Bitmap.createScaledBitmap(drawingCache, drawingCache.getWidth() / blurDownSample, drawingCache.getHeight() / blurDownSample, false);
            blurBitmap = FastBlur.blur(smallBitmap, blurRadius, true);
            srcRect = new Rect(0, 0, blurBitmap.getWidth(), blurBitmap.getHeight());
            // Pages sit side by side at index times width, so the overlay is placed over the
            // current virtual page. Page 2 at width 1080 covers x 2160 to 3240.
            dstRect = new Rect(getMeasuredWidth() * blurredPosition, 0, getMeasuredWidth() * (blurredPosition + 1), getMeasuredHeight());
            setDrawingCacheEnabled(false);
        }
        invalidate();
    }


}
