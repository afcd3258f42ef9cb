// Stand-in for the maker's image chooser: the shared settings of the chooser. ImageGridActivity
// reads the selection mode and limit; the camera, crop, rectangle and filter settings and the
// loaders concern screens the stand-in does not have and are kept as given.
package com.jalnelix.imagechooser.imageChooser;

import com.jalnelix.imagechooser.imageChooser.loader.PreviewImageLoader;
import com.jalnelix.imagechooser.imageChooser.loader.WdImageLoader;

public class ImagePicker {
    private static final ImagePicker INSTANCE = new ImagePicker();

    private boolean multiMode = true;
    private int selectLimit = 9;
    private boolean showCamera;
    private boolean saveRectangle;
    private boolean crop;
    private boolean needFilter;
    private WdImageLoader imageLoader;
    private PreviewImageLoader preViewImageLoader;

    public static ImagePicker getInstance() {
        return INSTANCE;
    }

    public void setMultiMode(boolean multiMode) {
        this.multiMode = multiMode;
    }

    public boolean isMultiMode() {
        return multiMode;
    }

    public void setSelectLimit(int selectLimit) {
        this.selectLimit = selectLimit;
    }

    public int getSelectLimit() {
        return selectLimit;
    }

    public void setShowCamera(boolean showCamera) {
        this.showCamera = showCamera;
    }

    public void setSaveRectangle(boolean saveRectangle) {
        this.saveRectangle = saveRectangle;
    }

    public void setCrop(boolean crop) {
        this.crop = crop;
    }

    public void setNeedFilter(boolean needFilter) {
        this.needFilter = needFilter;
    }

    public void setImageLoader(WdImageLoader imageLoader) {
        this.imageLoader = imageLoader;
    }

    public void setPreViewImageLoader(PreviewImageLoader preViewImageLoader) {
        this.preViewImageLoader = preViewImageLoader;
    }
}
