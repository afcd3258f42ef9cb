// Stand-in for the host app's nine-picture grid adapter: makes the picture views of a grid, and
// the caller fills them and handles their taps.
package com.jalnelix.android.wdb.business.ui.adapter;

import android.content.Context;
import android.widget.ImageView;

import com.qualator.wdimage.imagelib.view.WdImageView;

public abstract class NineImgAdapter<T> {
    public WdImageView getImageView(Context context) {
        WdImageView imageView = new WdImageView(context);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        return imageView;
    }

    public abstract void defineImg(Context context, WdImageView imageView, T data);

    public abstract void ItemClick(Context context, WdImageView imageView, int index, T data);
}
