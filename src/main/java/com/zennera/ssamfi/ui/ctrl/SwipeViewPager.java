/*
 * A view pager whose swiping stays off until setPagingEnabled(true) is called, since the flag
 * starts false. While off it neither intercepts nor handles touches, returning false for both.
 */
package com.zennera.ssamfi.ui.ctrl;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

public class SwipeViewPager extends ViewPager {
    public SwipeViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (this.pagingEnabled) {
            return super.onInterceptTouchEvent(event);
        } else {
            return false;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (this.pagingEnabled) {
            // Returning false while off leaves the touch unconsumed, so it goes back to the
            // parent.
            return super.onTouchEvent(event);
        } else {
            return false;
        }
    }

    private boolean pagingEnabled;

    public void setPagingEnabled(boolean enabled) {
        this.pagingEnabled = enabled;
    }
}
