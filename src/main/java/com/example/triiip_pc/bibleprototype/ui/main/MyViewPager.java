/*
 * A ViewPager whose finger swiping can be switched off with setEnabledSwipe, while page changes
 * through setCurrentItem keep working.
 */
package com.example.triiip_pc.bibleprototype.ui.main;

import android.content.Context;
import androidx.annotation.NonNull;
import androidx.viewpager.widget.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

class MyViewPager extends ViewPager {
    public boolean swipeEnable = true;

    public MyViewPager(@NonNull Context context) {
        super(context);
    }

    public MyViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!swipeEnable) {
            return false;
        }
        return super.onTouchEvent(ev);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {

        // Returning false here lets touches keep going to the current page's own views, so they
        // still get their scrolls and taps.
        if (!swipeEnable) {
            return false;
        }
        return super.onInterceptTouchEvent(ev);
    }

    public void setEnabledSwipe(boolean b) {
        swipeEnable = b;
    }
}
