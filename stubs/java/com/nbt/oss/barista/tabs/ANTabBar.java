// Stands in for the barista tab bar's ANTabBar (com.nbt.oss.barista, not served here): a row of tab labels that selects and follows a ViewPager.
package com.nbt.oss.barista.tabs;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import java.util.ArrayList;
import java.util.List;

public class ANTabBar extends HorizontalScrollView {

    public interface OnTabSelectedListener {
        void onTabSelected(ANTabBarItem tab);

        void onTabReselected(ANTabBarItem tab);

        void onTabUnselected(ANTabBarItem tab);
    }

    /** Horizontal margin of each tab, in dp. */
    public int MIN_HORITONTAL_MARGIN = 10;

    private final LinearLayout strip;
    private final List<ANTabBarItem> items = new ArrayList<>();
    private ANTabBarItem selectedItem;
    private OnTabSelectedListener listener;
    private int showType = 0;
    private boolean selectedBold = false;

    public ANTabBar(Context context) {
        this(context, null);
    }

    public ANTabBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setHorizontalScrollBarEnabled(false);
        strip = new LinearLayout(context);
        strip.setOrientation(LinearLayout.HORIZONTAL);
        addView(strip, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
    }

    /**
     * 0 lets the tabs scroll at their own width; 1 spreads them over the bar's width.
     */
    public void setShowType(int type) {
        showType = type;
        setFillViewport(type == 1);
        for (int i = 0; i < strip.getChildCount(); i++)
            strip.getChildAt(i).setLayoutParams(tabParams());
    }

    public void setSelectedBold(boolean bold) {
        selectedBold = bold;
        updateTabs();
    }

    public void setOnTabSelectedListener(OnTabSelectedListener l) {
        listener = l;
    }

    public void addItem(final ANTabBarItem item) {
        items.add(item);
        TextView tab = new TextView(getContext());
        tab.setText(item.getName());
        tab.setGravity(Gravity.CENTER);
        tab.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        tab.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                setSelectedItem(item);
            }
        });
        strip.addView(tab, tabParams());
        updateTabs();
    }

    public ANTabBarItem getItem(int position) {
        if (position < 0 || position >= items.size())
            return null;
        return items.get(position);
    }

    public int getPosition(ANTabBarItem item) {
        return items.indexOf(item);
    }

    public ANTabBarItem getSelectedItem() {
        return selectedItem;
    }

    public void setSelectedItem(ANTabBarItem item) {
        if (item == selectedItem) {
            if (listener != null && item != null)
                listener.onTabReselected(item);
            return;
        }
        ANTabBarItem old = selectedItem;
        selectedItem = item;
        updateTabs();
        if (listener != null) {
            listener.onTabUnselected(old);
            if (item != null)
                listener.onTabSelected(item);
        }
    }

    /** The selection follows the pager's page. */
    public void setupWithViewPager(ViewPager pager) {
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                ANTabBarItem item = getItem(position);
                if (item != null)
                    setSelectedItem(item);
            }
        });
    }

    private LinearLayout.LayoutParams tabParams() {
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                showType == 1 ? 0 : LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.MATCH_PARENT, showType == 1 ? 1f : 0f);
        int margin = (int) (MIN_HORITONTAL_MARGIN * getResources().getDisplayMetrics().density);
        lp.leftMargin = margin;
        lp.rightMargin = margin;
        return lp;
    }

    private void updateTabs() {
        for (int i = 0; i < strip.getChildCount(); i++) {
            TextView tab = (TextView) strip.getChildAt(i);
            boolean selected = items.get(i) == selectedItem;
            tab.setSelected(selected);
            tab.setAlpha(selected ? 1f : 0.6f);
            tab.setTypeface(null, selected && selectedBold ? Typeface.BOLD : Typeface.NORMAL);
        }
    }
}
