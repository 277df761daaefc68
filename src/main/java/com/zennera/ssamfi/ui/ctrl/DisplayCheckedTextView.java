/*
 * A checked text view that, outside the layout editor, takes its typeface from a font-name XML
 * attribute via FontLoader. It reports its suggested minimum width from its compound padding, or
 * on older platforms from the recorded check-mark drawable.
 */
package com.zennera.ssamfi.ui.ctrl;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatCheckedTextView;

import com.zennera.ssamfi.user.FontLoader;

import display.font.res.FontStyleable;

public class DisplayCheckedTextView extends AppCompatCheckedTextView {
    public DisplayCheckedTextView(Context context, AttributeSet attrs) {
        super(context, attrs);

        if(!isInEditMode()) {
            applyFont(attrs);
        }
    }

    private void applyFont(AttributeSet attrs)
    {
        if(attrs == null) return;
        TypedArray array = getContext().obtainStyledAttributes(attrs, FontStyleable.FONT_VIEW);

        final String name = array.getString(0);
        if(name != null) {
            final Typeface font = FontLoader.getFontByName(getContext(), name);
            setTypeface(font);
        }
        array.recycle();
    }

    @Override
    protected int getSuggestedMinimumWidth() {
        int w;
        // From API 17 the width is the left plus right compound padding; below that it is the
        // check mark's intrinsic width, or 0 when none was recorded.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1){
            w = getCompoundPaddingLeft() + getCompoundPaddingRight();
        } else{
            w = checkMarkDrawable == null ? 0 : checkMarkDrawable.getIntrinsicWidth();
        }
        return w;
    }

    /**
     * Set only through the Drawable overload below, which also forwards the drawable to the
     * superclass.
     */
    private Drawable checkMarkDrawable;

    @Override
    public void setCheckMarkDrawable(Drawable d) {
        checkMarkDrawable = d;
        super.setCheckMarkDrawable(d);
    }
}
