/*
 * Moves a list header at a fraction of the scroll speed and reports the progress. attachHeader
 * wraps the given view in a ClipRelativeLayout 154dp tall, adds it as the list's header and
 * installs a scroll listener. Each scroll turns the header's position into an offset and passes it
 * to onOffsetChanged, which shifts the header, widens its clip and tells the listener.
 * attachHeader must run before onOffsetChanged, which reads the header's height.
 */
package unnamed;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Build;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.TranslateAnimation;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.jalnelix.android.wdb.buyertip.R;
import com.jalnelix.lib.pulltorefresh.recyclerview.ReportRecycleView;
import com.jalnelix.lib.pulltorefresh.recyclerview.WdRecyclerView;

/**
 * parallax header adapter
 */
public class ParallaxHeaderAdapter extends TagAdapter {
    /**
     * The header is shifted down by 0.65 of the scroll offset, so on screen it rises at 0.35 of
     * the scroll speed.
     */
    private float parallaxRatio = 0.65f;

    private ClipRelativeLayout headerView;

    private RecyclerView recyclerView;
    private ParallaxListener listener;

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
        super.onAttachedToRecyclerView(recyclerView);
    }

    @Override
    public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
        super.onDetachedFromRecyclerView(recyclerView);
    }

    public void onOffsetChanged(float offset) {
        Log.e("off", offset + "");
        float value = parallaxRatio * offset;
        // Translation is updated only while the offset is below the header height; past that the
        // header keeps its last shift. Before Honeycomb, a zero-length TranslateAnimation with
        // fill-after stands in for setTranslationY.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB && offset < headerView.getHeight()) {
            headerView.setTranslationY(value);
        } else if (offset < headerView.getHeight()) {
            TranslateAnimation animation = new TranslateAnimation(0, 0, value, value);
            animation.setFillAfter(true);
            animation.setDuration(0);
            headerView.startAnimation(animation);
        }
        // The clip is extended downward by the same shift, so the moved content is not cut off at
        // the header's bottom edge.
        headerView.setClipBottom(Math.round(value));

        if (listener != null) {
            float fraction = 1;
            // The fraction is value / (height × 0.65), which equals offset / height, capped at 1.
            // With a 400px header and an offset of 200 it is 130 / 260 = 0.5. If position 0 has no
            // view holder, the fraction is reported as 1.
            if (recyclerView.findViewHolderForAdapterPosition(0) != null) {
                fraction = Math.min(1, value / (headerView.getHeight() * parallaxRatio));
            }
            listener.onParallax(fraction, offset, headerView);
        }
    }

    public void attachHeader(View topView, final WdRecyclerView listView) {
        this.recyclerView = (RecyclerView) listView.getContentView();
        headerView = new ClipRelativeLayout(topView.getContext(), true);
        headerView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, AppCommonUtil.DipConverter.dipToPx(topView.getContext(), 154.0f)));
        headerView.addView(topView, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
        headerView.setId(R.id.wdb_buyer_tips_tag_head);
        ((ReportRecycleView) listView.getContentView()).addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                if (headerView != null) {
                    View view = ParallaxHeaderAdapter.this.recyclerView.getLayoutManager().getChildAt(0);
                    View head = view.findViewById(R.id.wdb_buyer_tips_tag_head);
                    // When the first child holds the header, the offset is the list's scroll
                    // offset. Otherwise the header is off screen, and its full height is used,
                    // which ends the parallax.
                    int offset = head == headerView ? ParallaxHeaderAdapter.this.recyclerView.computeVerticalScrollOffset() :
                            headerView.getHeight();
                    ParallaxHeaderAdapter.this.onOffsetChanged(offset);
                }
            }
        });

        listView.addHeaderView(headerView);
    }

    public void setParallaxListener(ParallaxListener listener) {
        this.listener = listener;
        // The listener is called at once with zero progress, so it starts from the rest state. It
        // is passed the current headerView, which is null until attachHeader runs.
        this.listener.onParallax(0, 0, headerView);

    }

    /**
     * 监听视差变化
     */
    public interface ParallaxListener {
        void onParallax(float ratio, float offset, View head);
    }

    /**
     * 头部容器，绘制时可向下扩展裁剪区域
     */
    static class ClipRelativeLayout extends RelativeLayout {
        private int clipBottom;
        private boolean clipEnabled;

        public ClipRelativeLayout(Context context, boolean clipEnabled) {
            super(context);
            this.clipEnabled = clipEnabled;
        }

        @Override
        protected void dispatchDraw(Canvas canvas) {
            if (clipEnabled) {
                // Widens the drawing clip to clipBottom pixels below the bottom edge.
                canvas.clipRect(new Rect(getLeft(), getTop(), getRight(), getBottom() + clipBottom));
            }
            super.dispatchDraw(canvas);
        }

        public void setClipBottom(int bottom) {
            this.clipBottom = bottom;
            invalidate();
        }
    }
}
