/*
 * Adjusts offsets only for ExperienceItemViewHolder items laid out by a
 * StaggeredGridLayoutManager; other items get no offset from this decoration.
 */
package unnamed;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.jalnelix.lib.pulltorefresh.recyclerview.itemDecoration.BaseItemDecoration;

public class StaggeredItemDecoration extends BaseItemDecoration {
    public StaggeredItemDecoration(int space) {
        super(space);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        if (view.getLayoutParams() instanceof StaggeredGridLayoutManager.LayoutParams) {
            int spanIndex = ((StaggeredGridLayoutManager.LayoutParams) view.getLayoutParams()).getSpanIndex();
            // Half of 8dp, with integer division: where 8dp is 22 pixels, each side shifts by 11.
            int extra = AppCommonUtil.DipConverter.dipToPx(view.getContext(), 8) / 2;
            RecyclerView.ViewHolder holder = parent.getChildViewHolder(view);
            if (holder instanceof ExperienceItemViewHolder) {
                // These items pull up by 8dp, except adapter positions 1 and 2, which get an 8dp
                // gap instead.
                outRect.top = -AppCommonUtil.DipConverter.dipToPx(view.getContext(), 8);
                if (holder.getAdapterPosition() == 1 || holder.getAdapterPosition() == 2) {
                    outRect.top = AppCommonUtil.DipConverter.dipToPx(view.getContext(), 8);
                }
                // Column 0 shifts right and column 1 shifts left by half of 8dp each, pulling the
                // two columns toward each other; other span indexes are left alone.
                if (spanIndex == 0) {
                    outRect.left += extra;
                    outRect.right = -extra;
                } else if (spanIndex == 1) {
                    outRect.left = -extra;
                    outRect.right += extra;
                }

            }
        }
    }

}
