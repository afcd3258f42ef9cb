/*
 * ViewPager that passes every touch event to a RollViewInterruptHelper before normal dispatch. It
 * forwards the helper's down and up hooks to protected methods that subclasses can override. It
 * can also force the page restored from saved state to a preset index by rewriting the SavedState
 * position field through reflection.
 */
package com.jalnelix.android.wdb.buyertip.widget;

import android.content.Context;
import android.os.Parcelable;
import androidx.viewpager.widget.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.jalnelix.lib.pulltorefresh.util.RollViewInterruptHelper;

import java.lang.reflect.Field;

/**
 * viewpager 的拦截适配
 */
public class InterruptViewPager extends ViewPager implements RollViewInterruptHelper.RollHookEventListener {

    private RollViewInterruptHelper rollInterruptHelper;
    // 恢复状态时强制使用的页码，-1 表示不干预
    private int initPageIndex = -1;


    public InterruptViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The helper gets this view and this listener, so its down and up hooks call back into
        // this class.
        rollInterruptHelper = new RollViewInterruptHelper(this, context);
        rollInterruptHelper.setRollHookEventListener(this);
    }


    @Override
    public void onRestoreInstanceState(Parcelable state) {
        // Applies only after setInitPageIndex. It overwrites the saved position before the
        // superclass restores it, so the pager reopens on that page.
        if (initPageIndex != -1 && state instanceof SavedState) {
            SavedState ss = (SavedState) state;
            try {
                // Reflection reaches the private position field; if lookup or writing throws, the
                // trace is printed and the state is restored with its original position.
                Field field = SavedState.class.getDeclaredField("position");
                field.setAccessible(true);
                int index = field.getInt(ss);
                if (index != initPageIndex) {
                    field.set(ss, initPageIndex);
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        super.onRestoreInstanceState(state);
    }

    @Override
    public void hookActionDown(MotionEvent e) {
        onHookActionDown();
    }

    @Override
    public void hookActionUp(MotionEvent e) {
        onHookActionUp();
    }

    protected void onHookActionDown() {
    }

    protected void onHookActionUp() {
    }


    public int getInitPageIndex() {
        return initPageIndex;
    }

    public void setInitPageIndex(int initPageIndex) {
        this.initPageIndex = initPageIndex;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // The helper's return value is ignored, and the event always continues to ViewPager's own
        // dispatch.
        rollInterruptHelper.isHandledEvent(ev);
        return super.dispatchTouchEvent(ev);
    }


}
