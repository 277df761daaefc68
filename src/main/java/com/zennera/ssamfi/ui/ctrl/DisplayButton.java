/*
 * A button that sets its typeface from a font name given in its XML attributes, looked up through
 * FontLoader.
 */
package com.zennera.ssamfi.ui.ctrl;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatButton;

import com.zennera.ssamfi.user.FontLoader;

import display.font.res.FontStyleable;

public class DisplayButton extends AppCompatButton {
    public DisplayButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyFont(attrs);
    }

    private void applyFont(AttributeSet attrs)
    {
        // Views built without XML attributes keep the default typeface.
        if(attrs == null) return;
        TypedArray array = getContext().obtainStyledAttributes(attrs, FontStyleable.FONT_VIEW);

        // Index 0 is the only font attribute read; when it is unset the default typeface stays.
        final String name = array.getString(0);
        if(name != null) {
            final Typeface font = FontLoader.getFontByName(getContext(), name);
            setTypeface(font);
        }
        array.recycle();
    }
}
