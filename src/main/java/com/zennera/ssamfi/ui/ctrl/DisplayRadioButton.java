/*
 * A radio button that, outside the layout editor, reads a font name from the first
 * FontStyleable.FONT_VIEW attribute and applies the typeface FontLoader returns for it.
 */
package com.zennera.ssamfi.ui.ctrl;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatRadioButton;

import com.zennera.ssamfi.user.FontLoader;

import display.font.res.FontStyleable;

public class DisplayRadioButton extends AppCompatRadioButton {
    public DisplayRadioButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        if(!isInEditMode()) {
            applyFont(attrs);
        }
    }

    private void applyFont(AttributeSet attrs)
    {
        // Nothing is read when no attributes were passed.
        if(attrs == null) return;
        TypedArray array = getContext().obtainStyledAttributes(attrs, FontStyleable.FONT_VIEW);

        // An unset name leaves the default typeface; the array is recycled either way.
        final String name = array.getString(0);
        if(name != null) {
            final Typeface font = FontLoader.getFontByName(getContext(), name);
            setTypeface(font);
        }
        array.recycle();
    }
}
