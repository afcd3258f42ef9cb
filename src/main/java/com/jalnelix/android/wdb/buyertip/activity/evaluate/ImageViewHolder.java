package com.jalnelix.android.wdb.buyertip.activity.evaluate;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.jalnelix.android.wdb.buyertip.R;
import com.jalnelix.imagechooser.imageChooser.bean.FilterImageItem;
import com.qualator.wdimage.imagelib.view.WdImageView;

/**
 * 已选图片的格子。The add tile has its own holder in ImageAdapter, so a click on this holder
 * always means an image.
 */
public class ImageViewHolder extends RecyclerView.ViewHolder {

    private WdImageView imageView;

    public ImageViewHolder(View itemView) {
        super(itemView);
        imageView = itemView.findViewById(R.id.image);
    }

    public void bind(FilterImageItem item) {
        // The filtered local file is the one that is uploaded, so it is the one shown.
        imageView.load("file://" + item.newLocalPath);
    }
}
