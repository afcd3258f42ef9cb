// Stand-in for the maker's pull-to-refresh library: item decoration that leaves a gap of the given pixels below each row.
package com.jalnelix.lib.pulltorefresh.recyclerview.itemDecoration;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class BaseItemDecoration extends RecyclerView.ItemDecoration {
    private final int size;

    public BaseItemDecoration(int size) {
        this.size = size;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        outRect.set(0, 0, 0, size);
    }
}
