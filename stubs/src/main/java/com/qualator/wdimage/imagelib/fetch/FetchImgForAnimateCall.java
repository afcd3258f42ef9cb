// Stand-in for the maker's image library (wdimage): the fetch behaviour for animated pictures
// (GIF, WebP) shown by WdImageView: plays them the builder's number of loops and reports when
// they stop. Still pictures and URLs that cannot be fetched never animate, so they never stop.
package com.qualator.wdimage.imagelib.fetch;

import android.graphics.drawable.Animatable;
import android.graphics.drawable.Animatable2;
import android.graphics.drawable.AnimatedImageDrawable;
import android.graphics.drawable.Drawable;

public class FetchImgForAnimateCall {
    private final BaseAnimationCall call;

    public FetchImgForAnimateCall(BaseAnimationCall call) {
        this.call = call;
    }

    /** Starts an animated drawable; loopCount > 0 limits the loops. */
    public void play(Drawable drawable, int loopCount) {
        if (!(drawable instanceof Animatable2)) {
            return;
        }
        if (drawable instanceof AnimatedImageDrawable && loopCount > 0) {
            ((AnimatedImageDrawable) drawable).setRepeatCount(loopCount - 1);
        }
        ((Animatable2) drawable).registerAnimationCallback(new Animatable2.AnimationCallback() {
            @Override
            public void onAnimationEnd(Drawable d) {
                if (call != null) {
                    call.onAnimationStop((Animatable) d);
                }
            }
        });
        ((Animatable2) drawable).start();
    }

    public static class BaseAnimationCall {
        public void onAnimationStop(Animatable animatable) {
        }
    }
}
