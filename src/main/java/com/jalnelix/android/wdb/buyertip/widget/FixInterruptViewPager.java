/*
 * A ViewPager that passes every dispatched touch event to a FixRollViewInterruptHelper built in
 * the constructor, and that can force a restored page position to a chosen initial index. The
 * helper sees each event before ViewPager's own dispatch runs onInterceptTouchEvent and
 * onTouchEvent. This lets it change the parent's interception for the gesture first. Each touch
 * stage is also printed to standard output.
 */
package com.jalnelix.android.wdb.buyertip.widget;

import android.content.Context;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

import java.lang.reflect.Field;

public class FixInterruptViewPager extends ViewPager {

    private int initPageIndex = -1;
    private FixRollViewInterruptHelper rollViewInterruptHelper;

    public FixInterruptViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);

        rollViewInterruptHelper = new FixRollViewInterruptHelper(this, context);
    }

    @Override
    public void onRestoreInstanceState(Parcelable state) {
        // This runs only when an initial index was set (-1 means none) and the state is
        // ViewPager's own type. The saved position field is private, so reflection rewrites it
        // before super reads it. Any reflection failure is printed, and the state is then restored
        // unchanged.
        if (initPageIndex != -1 && state instanceof ViewPager.SavedState) {
            ViewPager.SavedState stateSave = (ViewPager.SavedState) state;
            try {
                Field field = ViewPager.SavedState.class.getDeclaredField("position");
                field.setAccessible(true);
                int position = field.getInt(stateSave);
                if (position != initPageIndex) {
                    field.set(stateSave, initPageIndex);
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        super.onRestoreInstanceState(state);
    }

    public FixRollViewInterruptHelper getRollViewInterruptHelper() {
        return rollViewInterruptHelper;
    }

    public int getInitPageIndex() {
        return initPageIndex;
    }

    public void setInitPageIndex(int initPageIndex) {
        this.initPageIndex = initPageIndex;
    }


    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        System.out.println("dispatch: " + ev);



        // The helper's return value is ignored. It runs before super, so it can block a parent's
        // interception for this event.
        rollViewInterruptHelper.handleTouchEvent(ev);

        return super.dispatchTouchEvent(ev);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        System.out.println("intercept touch: " + ev);

        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        System.out.println("touch: " + event);

        return super.onTouchEvent(event);
    }
}
