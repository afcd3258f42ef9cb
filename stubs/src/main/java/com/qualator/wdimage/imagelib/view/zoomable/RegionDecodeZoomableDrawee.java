// Stand-in for the maker's image library (wdimage): the zoomable picture of the image preview, a
// Fresco GenericDraweeView (its hierarchy does the scaling and focus crop) that shows local
// sources decoded sampled down to the view or screen size, and its placeholder for a URL it cannot
// fetch (no network here). Pinch and drag zoom it through ZoomableGestureHelper.
package com.qualator.wdimage.imagelib.view.zoomable;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;

import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.view.GenericDraweeView;
import com.qualator.wdimage.imagelib.util.ImageSources;

import java.io.FileNotFoundException;

public class RegionDecodeZoomableDrawee extends GenericDraweeView {
    private static final int PLACEHOLDER_COLOR = 0xFFEEEEEE;

    private final ZoomableGestureHelper zoomableGestureHelper = new ZoomableGestureHelper(this);

    public RegionDecodeZoomableDrawee(Context context) {
        super(context);
        init();
    }

    public RegionDecodeZoomableDrawee(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public RegionDecodeZoomableDrawee(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        // a fresh page fits the whole picture, as setFocusCrop(false) does
        setFocusCrop(false);
        if (!getHierarchy().hasPlaceholderImage()) {
            getHierarchy().setPlaceholderImage(new ColorDrawable(PLACEHOLDER_COLOR));
        }
    }

    public ZoomableGestureHelper getZoomableGestureHelper() {
        return zoomableGestureHelper;
    }

    /** true crops around the hierarchy's focus point; false fits the whole picture in the view. */
    public void setFocusCrop(boolean focusCrop) {
        getHierarchy().setActualImageScaleType(focusCrop ? ScalingUtils.ScaleType.FOCUS_CROP : ScalingUtils.ScaleType.FIT_CENTER);
    }

    public void showPhoto(Uri uri) {
        zoomableGestureHelper.reset();
        getHierarchy().reset();
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        Bitmap bitmap = ImageSources.decode(getContext(), uri == null ? null : uri.toString(),
                getWidth() > 0 ? getWidth() : metrics.widthPixels, getHeight() > 0 ? getHeight() : metrics.heightPixels);
        if (bitmap != null) {
            getHierarchy().setImage(new BitmapDrawable(getResources(), bitmap), 1f, true);
        } else {
            getHierarchy().setFailure(new FileNotFoundException(String.valueOf(uri)));
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return zoomableGestureHelper.onTouchEvent(event);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int saved = canvas.save();
        canvas.concat(zoomableGestureHelper.getTransform());
        super.onDraw(canvas);
        canvas.restoreToCount(saved);
    }
}
