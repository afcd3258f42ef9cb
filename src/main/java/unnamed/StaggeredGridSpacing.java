/*
 * Sets offsets for items in a StaggeredGridLayoutManager list and leaves views with other layout
 * params untouched. Regular items get half of 8dp on each side and are pulled up by 8dp; in spans
 * 0 and 1 the outer edge is doubled and the inner edge made negative. Full-span items change only
 * when they are ItemFeedTipsViewHolder cells.
 */
package unnamed;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.jalnelix.android.wdb.business.tool.AppUtil;
import com.jalnelix.lib.pulltorefresh.recyclerview.itemDecoration.BaseItemDecoration;

public class StaggeredGridSpacing extends BaseItemDecoration {
    public StaggeredGridSpacing(int spacing) {
        super(spacing);
    }


    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        if (view.getLayoutParams() instanceof StaggeredGridLayoutManager.LayoutParams) {
            StaggeredGridLayoutManager.LayoutParams lp = (StaggeredGridLayoutManager.LayoutParams) view.getLayoutParams();
            int spanIndex = lp.getSpanIndex();

            int sp = AppUtil.DensityUtil.dip2px(view.getContext(), 8) / 2;

            RecyclerView.ViewHolder vh = parent.getChildViewHolder(view);

            if (!lp.isFullSpan()) {
                outRect.left = sp;
                outRect.right = sp;
                outRect.top = -AppUtil.DensityUtil.dip2px(view.getContext(), 8);
                // With 8dp = 16px, sp is 8: span 0 ends with left 16 and right -8, span 1 with
                // left -8 and right 16. Other span indexes keep sp on both sides.
                if (spanIndex == 0) {
                    outRect.left += sp;
                    outRect.right = -sp;
                } else if (spanIndex == 1) {
                    outRect.left = -sp;
                    outRect.right += sp;
                }
            } else {
                if (vh instanceof ItemFeedTipsViewHolder) {
                    outRect.left = AppUtil.DensityUtil.dip2px(view.getContext(), 8);
                    outRect.right = AppUtil.DensityUtil.dip2px(view.getContext(), 8);
                    // Adapter position 2 keeps the incoming top value; other feed tip cells are
                    // shifted up by 10dp.
                    if (vh.getAdapterPosition() != 2) {
                        outRect.top = -AppUtil.DensityUtil.dip2px(view.getContext(), 10);
                    }
                }

            }
        }
    }
}
