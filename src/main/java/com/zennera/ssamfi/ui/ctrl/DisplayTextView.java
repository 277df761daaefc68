/*
 * A text view that, outside the layout editor, applies the typeface FontLoader returns for a font
 * name set in its XML attributes.
 */
package com.zennera.ssamfi.ui.ctrl;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import com.zennera.ssamfi.user.FontLoader;

import display.font.res.FontStyleable;

public class DisplayTextView extends AppCompatTextView {
    public DisplayTextView(Context context) {
        super(context);

        if(!isInEditMode()) {
            // Passing null makes applyFont return at once, so views built in code keep the default
            // typeface.
            applyFont(null);
        }
    }

    public DisplayTextView(Context context, AttributeSet attrs) {
        super(context, attrs);

        if(!isInEditMode()) {
            applyFont(attrs);
        }
    }

    private void applyFont(AttributeSet attrs)
    {
        if(attrs == null) return;
        TypedArray array = getContext().obtainStyledAttributes(attrs, FontStyleable.FONT_VIEW);

        // Index 0 of FontStyleable.FONT_VIEW holds the name; when it is unset nothing changes.
        final String name = array.getString(0);
        if(name != null) {
            final Typeface font = FontLoader.getFontByName(getContext(), name);
            setTypeface(font);
        }
        array.recycle();
    }
}
