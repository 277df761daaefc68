/*
 * A view pager with a paging flag, on by default, that ExtendedWebView switches off and on. While
 * the flag is off the pager never intercepts touches, leaving them to its children.
 */
package com.zennera.ssamfi.ui.ctrl;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

public class ExtendedViewPager extends ViewPager {
    public ExtendedViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected boolean canScroll(View v, boolean checkV, int dx, int x, int y) {
        return pagingEnabled && super.canScroll(v, checkV, dx, x, y);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        try {
            return pagingEnabled && super.onInterceptTouchEvent(event);
        } catch (Exception e) {
            return false;
        }
    }

    private boolean pagingEnabled = true;

    public void setPagingEnabled(boolean enabled) {
        this.pagingEnabled = enabled;
    }
}
