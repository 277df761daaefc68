/*
 * Lays out items in a grid whose column count follows the view's width. The constructor reads
 * android:columnWidth and installs a GridLayoutManager with one span. Each measure pass then
 * divides the measured width by that column width and updates the span count. The nested
 * decoration pads every item by the same fixed amounts.
 */
package com.zennera.ssamfi.ui.ctrl;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public class AutofitRecyclerView extends RecyclerView {

    private GridLayoutManager layoutManager;
    /**
     * In pixels; -1 when the attribute is absent, which keeps the grid at one span.
     */
    private int columnWidth = -1;

    public AutofitRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);

        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        if (attrs != null) {
            int[] attrsArray = {
                    android.R.attr.columnWidth
            };
            TypedArray array = context.obtainStyledAttributes(attrs, attrsArray);
            columnWidth = array.getDimensionPixelSize(0, -1);
            array.recycle();
        }

        layoutManager = new GridLayoutManager(getContext(), 1);
        setLayoutManager(layoutManager);
    }

    @Override
    protected void onMeasure(int widthSpec, int heightSpec) {
        super.onMeasure(widthSpec, heightSpec);
        if (columnWidth > 0) {
            // E.g. 1080 px wide with 300 px columns gives 3 spans; 250 px wide gives 0, which is
            // raised to 1.
            int spanCount = Math.max(1, getMeasuredWidth() / columnWidth);
            layoutManager.setSpanCount(spanCount);
        }
    }

    public static class GridSpacingItemDecoration extends RecyclerView.ItemDecoration {
        protected int left = 0;
        protected int top = 0;
        protected int right = 0;
        protected int bottom = 0;

        /**
         * The arguments are dimension resource IDs, resolved to pixels here; since every item gets
         * the same offsets, neighbouring items end up right plus left apart.
         */
        public GridSpacingItemDecoration(Context proxy, int left, int top, int right, int bottom) {
            this.left = (int) proxy.getResources().getDimensionPixelSize(left);
            this.top = (int) proxy.getResources().getDimensionPixelSize(top);
            this.right = (int) proxy.getResources().getDimensionPixelSize(right);
            this.bottom = (int) proxy.getResources().getDimensionPixelSize(bottom);
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            outRect.set(this.left, this.top, this.right, this.bottom);
        }
    }
}
