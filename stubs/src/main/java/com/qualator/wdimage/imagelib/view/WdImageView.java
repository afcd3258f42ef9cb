// Stand-in for the maker's image library (wdimage): an ImageView that loads local files, file /
// content / android.resource / res / asset URIs and resource ids for real (decoded sampled down to
// the view or screen size). A URL it cannot fetch (http/https: no network here) or an empty one
// shows a plain placeholder colour. Also keeps a width/height aspect ratio and rounds corners.
package com.qualator.wdimage.imagelib.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatImageView;

import com.qualator.wdimage.imagelib.fetch.WdFetcherBuilder;
import com.qualator.wdimage.imagelib.util.ImageSources;

public class WdImageView extends AppCompatImageView {
    private static final int PLACEHOLDER_COLOR = 0xFFEEEEEE;

    /** Width over height; 0 keeps the measured size. */
    private float aspectRatio;
    /** Corner radii in px (x, y per corner, clockwise from top left), or null for square corners. */
    private float[] cornerRadii;
    private final Path clipPath = new Path();

    public WdImageView(Context context) {
        super(context);
    }

    public WdImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public WdImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void load(String url) {
        int resId = ImageSources.resourceId(url);
        if (resId != 0) {
            setImageResource(resId);
            return;
        }
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        Bitmap bitmap = ImageSources.decode(getContext(), url,
                getWidth() > 0 ? getWidth() : metrics.widthPixels, getHeight() > 0 ? getHeight() : metrics.heightPixels);
        setImageDrawable(bitmap != null ? new BitmapDrawable(getResources(), bitmap) : new ColorDrawable(PLACEHOLDER_COLOR));
    }

    public void load(Uri uri) {
        load(uri == null ? null : uri.toString());
    }

    public void load(int resId) {
        setImageResource(resId);
    }

    /** Loads the builder's URL; with a FetchImgForAnimateCall an animated local picture plays. */
    public void load(WdFetcherBuilder builder) {
        Drawable animated = builder.getAnimateBehavior() == null ? null : ImageSources.decodeAnimated(getContext(), builder.getUrl());
        if (animated == null) {
            load(builder.getUrl());
            return;
        }
        setImageDrawable(animated);
        builder.getAnimateBehavior().play(animated, builder.getAnimationLoopCount());
    }

    public void clear() {
        setImageDrawable(null);
    }

    public void setAspectRatio(float ratio) {
        aspectRatio = ratio;
        requestLayout();
    }

    public void setCornersRadius(float topLeft, float topRight, float bottomRight, float bottomLeft) {
        cornerRadii = new float[]{topLeft, topLeft, topRight, topRight, bottomRight, bottomRight, bottomLeft, bottomLeft};
        invalidate();
    }

    /**
     * Big pictures are always decoded sampled down to the view's size here, which is what region
     * decoding saves memory for, so no mode needs switching.
     */
    public void setUseRegionDecode(int mode) {
    }

    /** Like the library: a height that is wrap_content or 0 follows the width, else such a width follows the height. */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        ViewGroup.LayoutParams params = getLayoutParams();
        if (aspectRatio <= 0 || params == null) {
            return;
        }
        if (params.height == 0 || params.height == ViewGroup.LayoutParams.WRAP_CONTENT) {
            setMeasuredDimension(getMeasuredWidth(), Math.round(getMeasuredWidth() / aspectRatio));
        } else if (params.width == 0 || params.width == ViewGroup.LayoutParams.WRAP_CONTENT) {
            setMeasuredDimension(Math.round(getMeasuredHeight() * aspectRatio), getMeasuredHeight());
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (cornerRadii == null) {
            super.onDraw(canvas);
            return;
        }
        clipPath.reset();
        clipPath.addRoundRect(0, 0, getWidth(), getHeight(), cornerRadii, Path.Direction.CW);
        int saved = canvas.save();
        canvas.clipPath(clipPath);
        super.onDraw(canvas);
        canvas.restoreToCount(saved);
    }
}
