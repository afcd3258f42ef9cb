/*
 * Backs the review's image grid. images holds the chosen items in order, and the add tile sits at
 * position images.size() while fewer than MAX_COUNT are held. getImages returns the list itself,
 * so callers read the current order after drags. A tap on the add tile goes straight to the
 * hosting EvaluateActivity.
 */
package com.jalnelix.android.wdb.buyertip.activity.evaluate;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.jalnelix.android.wdb.buyertip.R;
import com.jalnelix.imagechooser.imageChooser.bean.FilterImageItem;

import java.util.ArrayList;
import java.util.List;

/**
 * 配图列表：已选图片后跟一个添加图片的格子。The add tile is shown while fewer than 9 images are
 * chosen and always stays last.
 */
public class ImageAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final int MAX_COUNT = 9;
    private static final int TYPE_IMAGE = 0;
    private static final int TYPE_ADD = 1;

    private List<FilterImageItem> images = new ArrayList<>();

    public List<FilterImageItem> getImages() {
        return images;
    }

    public int getImageCount() {
        return images.size();
    }

    /**
     * @return the position of the add tile, or -1 when 9 images leave no room for it
     */
    public int getAddItemPosition() {
        // With 3 images the add tile sits at position 3; with 9 there is no tile, and -1 matches
        // no adapter position.
        return images.size() < MAX_COUNT ? images.size() : -1;
    }

    public void addImages(List<FilterImageItem> list) {
        images.addAll(list);
        // A full rebind follows each change, since the add tile may appear or vanish as the count
        // changes.
        notifyDataSetChanged();
    }

    public void setImages(List<FilterImageItem> list) {
        images.clear();
        images.addAll(list);
        notifyDataSetChanged();
    }

    public void removeImage(int position) {
        images.remove(position);
        notifyDataSetChanged();
    }

    /**
     * 拖动排序：the image at from is taken out and put back at to.
     */
    public void moveImage(int from, int to) {
        // Removing first shifts later items down, so to indexes the list without the moved item;
        // from 0 to 2 in [a,b,c] gives [b,c,a].
        images.add(to, images.remove(from));
        notifyItemMoved(from, to);
    }

    @Override
    public int getItemViewType(int position) {
        // Only the last position can be the add tile, and only while there is room.
        return position == getAddItemPosition() ? TYPE_ADD : TYPE_IMAGE;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        if (viewType == TYPE_ADD) {
            View addView = inflater.inflate(R.layout.wdb_buyer_tips_evaluate_add_image_item, parent, false);
            // The click handler casts the view's context to EvaluateActivity, so this adapter
            // works only inside that activity.
            addView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((EvaluateActivity) v.getContext()).openImageChooser(v, 0);
                }
            });
            return new AddViewHolder(addView);
        }
        return new ImageViewHolder(inflater.inflate(R.layout.wdb_buyer_tips_evaluate_image_item, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The add tile binds nothing; its click listener was set once when it was created.
        if (holder instanceof ImageViewHolder) {
            ((ImageViewHolder) holder).bind(images.get(position));
        }
    }

    @Override
    public int getItemCount() {
        return getAddItemPosition() == -1 ? images.size() : images.size() + 1;
    }

    static class AddViewHolder extends RecyclerView.ViewHolder {
        AddViewHolder(View itemView) {
            super(itemView);
        }
    }
}
