/*
 * Callback giving a scroll offset with a top, middle or bottom status.
 */
package com.jalnelix.android.wdb.buyertip.activity;

public interface ParallaxScrollListener {
    enum ParallaxStatus {
        top, middle, bottom
    }

    void onParallaxScroll(int offset, ParallaxStatus status);
}
