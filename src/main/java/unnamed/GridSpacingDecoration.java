/*
 * Gives a two-column staggered grid 8dp outer margins and an 8dp gap between columns. The first
 * headerCount adapter positions keep only the base class offsets.
 */
package unnamed;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.jalnelix.lib.pulltorefresh.recyclerview.itemDecoration.BaseItemDecoration;

public class GridSpacingDecoration extends BaseItemDecoration {

    private int headerCount = 0;
    private int spacing = 0;

    public GridSpacingDecoration(int size) {
        super(size);
    }

    public void setHeaderCount(int headerCount) {
        this.headerCount = headerCount;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);
        int position = parent.getChildAdapterPosition(view);
        if (position < headerCount) {
            return;
        }

        // The pixel size is computed once from the first parent's density and reused after that.
        if (spacing == 0) {
            spacing = AppCommonUtil.DipConverter.dipToPx(parent.getContext(), 8);
        }

        // Needs StaggeredGridLayoutManager params. Even spans get full spacing on the left and
        // half on the right, and odd spans the reverse, so two halves meet in the middle: at 16px,
        // 16|8 and 8|16 leave a 16px gap.
        StaggeredGridLayoutManager.LayoutParams p = (StaggeredGridLayoutManager.LayoutParams) view.getLayoutParams();
        int spanIndex = p.getSpanIndex();
        if (spanIndex % 2 == 0) {
            outRect.left = spacing;
            outRect.right = spacing / 2;
            outRect.top = spacing / 2;
            outRect.bottom = spacing / 2;
        } else {
            outRect.left = spacing / 2;
            outRect.right = spacing;
            outRect.top = spacing / 2;
            outRect.bottom = spacing / 2;
        }
    }
}
