/*
 * Adds a 10dp left offset to the first adapter item and a 10dp right offset to the last, and no
 * offset to any other item.
 */
package unnamed;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.jalnelix.android.wdb.business.tool.AppUtil;

/**
 *   两端加固定间距
 */

public class EdgeSpacingDecoration extends RecyclerView.ItemDecoration {


    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildViewHolder(view).getAdapterPosition();
        int count =  parent.getAdapter().getItemCount();

        // With a single item, position 0 is also the last, but only this first branch runs, so
        // that item gets the left offset alone.
        if(position == 0) {
            outRect.left = AppUtil.DensityUtil.dip2px(parent.getContext(), 10);
        } else if(position == count - 1) {
            outRect.right = AppUtil.DensityUtil.dip2px(parent.getContext(), 10);
        }
    }
}
