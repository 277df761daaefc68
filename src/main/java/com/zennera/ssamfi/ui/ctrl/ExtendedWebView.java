/*
 * A web view that shares touch handling with a linked ExtendedViewPager. Over-scrolling past the
 * content edge turns the pager's paging back on, so a swipe reaches the pager only once the page
 * can scroll no further in that direction.
 */
package com.zennera.ssamfi.ui.ctrl;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.webkit.WebView;

public class ExtendedWebView extends WebView {

    public ExtendedWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onOverScrolled(int x, int y, boolean clampX, boolean clampY) {
        if(viewPager != null)
            viewPager.setPagingEnabled(true);
        super.onOverScrolled(x, y, clampX, clampY);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        super.onTouchEvent(event);
        // Every touch start disables paging on the linked pager.
        switch(event.getAction()){
            case MotionEvent.ACTION_DOWN:
                if(this.viewPager != null)
                    this.viewPager.setPagingEnabled(false);
                break;
        }
        // Always claims the event, whatever the superclass returned.
        return true;
    }

    private ExtendedViewPager viewPager = null;
    public void setViewPager(ExtendedViewPager viewPager) {
        this.viewPager = viewPager;
    }
}
