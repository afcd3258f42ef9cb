// Stand-in for the maker's image library (wdimage): the gestures of RegionDecodeZoomableDrawee.
// Pinch zooms about the fingers (1x to 4x), a drag pans the zoomed picture within its bounds, taps
// and double taps go to the listener the caller sets, pinches also to its scale listener.
package com.qualator.wdimage.imagelib.view.zoomable;

import android.graphics.Matrix;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

public class ZoomableGestureHelper {
    private static final float MAX_SCALE = 4f;

    private final View view;
    private final GestureDetector gestureDetector;
    private final ScaleGestureDetector scaleDetector;
    private final Matrix transform = new Matrix();
    private OnScaleListener scaleListener;
    private float scale = 1f;
    private float translateX;
    private float translateY;

    ZoomableGestureHelper(View view) {
        this.view = view;
        gestureDetector = new GestureDetector(view.getContext(), new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                if (scale <= 1f) {
                    return false;
                }
                translateX -= distanceX;
                translateY -= distanceY;
                update();
                return true;
            }
        });
        scaleDetector = new ScaleGestureDetector(view.getContext(), new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScaleBegin(ScaleGestureDetector detector) {
                if (scaleListener != null) {
                    scaleListener.onScaleBegin(detector);
                }
                return true;
            }

            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                float newScale = Math.max(1f, Math.min(MAX_SCALE, scale * detector.getScaleFactor()));
                float factor = newScale / scale;
                translateX = detector.getFocusX() - factor * (detector.getFocusX() - translateX);
                translateY = detector.getFocusY() - factor * (detector.getFocusY() - translateY);
                scale = newScale;
                update();
                if (scaleListener != null) {
                    scaleListener.onScale(detector);
                }
                return true;
            }

            @Override
            public void onScaleEnd(ScaleGestureDetector detector) {
                if (scaleListener != null) {
                    scaleListener.onScaleEnd(detector);
                }
            }
        });
    }

    public void setDoubleTapListener(GestureDetector.OnDoubleTapListener listener) {
        gestureDetector.setOnDoubleTapListener(listener);
    }

    public void setScaleGestureListener(OnScaleListener listener) {
        this.scaleListener = listener;
    }

    boolean onTouchEvent(MotionEvent event) {
        scaleDetector.onTouchEvent(event);
        gestureDetector.onTouchEvent(event);
        if (view.getParent() != null) {
            view.getParent().requestDisallowInterceptTouchEvent(scale > 1f || event.getPointerCount() > 1);
        }
        return true;
    }

    Matrix getTransform() {
        return transform;
    }

    void reset() {
        scale = 1f;
        translateX = 0;
        translateY = 0;
        update();
    }

    /** Keeps the zoomed picture covering the view, then redraws. */
    private void update() {
        translateX = Math.max(view.getWidth() * (1 - scale), Math.min(0, translateX));
        translateY = Math.max(view.getHeight() * (1 - scale), Math.min(0, translateY));
        transform.setScale(scale, scale);
        transform.postTranslate(translateX, translateY);
        view.invalidate();
    }

    public interface OnScaleListener {
        void onScaleBegin(ScaleGestureDetector detector);

        void onScale(ScaleGestureDetector detector);

        void onScaleEnd(ScaleGestureDetector detector);
    }
}
