/*
 * Connects ItemTouchHelper to ImageAdapter. Each drag step calls moveImage with the two current
 * adapter positions, and with END the add tile is refused both as a drag source and as a drop
 * target. Drag flags allow all four directions, matching a grid layout.
 */
package com.jalnelix.android.wdb.buyertip.activity.evaluate;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

/**
 * 配图拖动排序。Drags move images in the adapter; the tile named by DRAG_UNABLE_POSITION (the add
 * tile at the end) can neither be dragged nor be dropped on. Swiping is off.
 */
public class RecItemTouchHelperCallback extends ItemTouchHelper.Callback {

    /**
     * END is the only value; a null unablePosition leaves every tile draggable, including the add
     * tile.
     */
    public enum DRAG_UNABLE_POSITION {
        END
    }

    private ImageAdapter adapter;
    private boolean longPressDragEnabled;
    private DRAG_UNABLE_POSITION unablePosition;

    /**
     * @param longPressDragEnabled false when the caller starts drags itself with startDrag
     */
    public RecItemTouchHelperCallback(ImageAdapter adapter, boolean longPressDragEnabled, DRAG_UNABLE_POSITION unablePosition) {
        this.adapter = adapter;
        this.longPressDragEnabled = longPressDragEnabled;
        this.unablePosition = unablePosition;
    }

    private boolean isDragUnable(int position) {
        // With 9 images getAddItemPosition is -1, which matches no image's position, so the images
        // stay draggable.
        return unablePosition == DRAG_UNABLE_POSITION.END && position == adapter.getAddItemPosition();
    }

    @Override
    public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        if (isDragUnable(viewHolder.getAdapterPosition())) {
            return makeMovementFlags(0, 0);
        }
        int dragFlags = ItemTouchHelper.UP | ItemTouchHelper.DOWN | ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT;
        return makeMovementFlags(dragFlags, 0);
    }

    @Override
    public boolean canDropOver(RecyclerView recyclerView, RecyclerView.ViewHolder current, RecyclerView.ViewHolder target) {
        return !isDragUnable(target.getAdapterPosition());
    }

    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
        // Returning true tells ItemTouchHelper the move was applied, so the drag continues from
        // the new position.
        adapter.moveImage(viewHolder.getAdapterPosition(), target.getAdapterPosition());
        return true;
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
    }

    @Override
    public boolean isLongPressDragEnabled() {
        return longPressDragEnabled;
    }

    @Override
    public boolean isItemViewSwipeEnabled() {
        return false;
    }
}
