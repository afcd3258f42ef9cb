/*
 * Wraps another Drawable.Callback so an AnimationDrawable can report when it reaches its final
 * frame. The constructor stores that frame. Every invalidate, schedule and unschedule request is
 * passed on to the wrapped callback when there is one. invalidateDrawable also checks which frame
 * is now current.
 */
package unnamed;

import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;

/**
 * 动画播放到最后一帧时的回调
 */
public abstract class AnimationEndCallback implements Drawable.Callback {

    private Drawable lastFrame;
    private Drawable.Callback callback;
    private boolean notified = false;

    public AnimationEndCallback(AnimationDrawable animation, Drawable.Callback callback) {
        this.lastFrame = animation.getFrame(animation.getNumberOfFrames() - 1);
        this.callback = callback;
    }

    @Override
    public void invalidateDrawable(Drawable who) {
        if (this.callback != null) {
            this.callback.invalidateDrawable(who);
        }
        // Fires onLastFrame at most once per instance, since notified is never reset. The frame is
        // matched by equals against who.getCurrent().
        if (!this.notified && lastFrame != null && lastFrame.equals(who.getCurrent())) {
            this.notified = true;
            onLastFrame();
        }
    }

    @Override
    public void scheduleDrawable(Drawable who, Runnable what, long when) {
        if (this.callback != null) {
            this.callback.scheduleDrawable(who, what, when);
        }
    }

    @Override
    public void unscheduleDrawable(Drawable who, Runnable what) {
        if (this.callback != null) {
            this.callback.unscheduleDrawable(who, what);
        }
    }

    public abstract void onLastFrame();
}
