/*
 * An edit text that, outside the layout editor, applies a named font from its XML attributes
 * through FontLoader. It also lets a listener take over the back key before an input method
 * handles it.
 */
package com.zennera.ssamfi.ui.ctrl;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.KeyEvent;

import androidx.appcompat.widget.AppCompatEditText;

import com.zennera.ssamfi.user.FontLoader;

import display.font.res.FontStyleable;

public class DisplayEditText extends AppCompatEditText {

    public DisplayEditText(Context context, AttributeSet attrs) {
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

    public interface OnActionListener
    {
        boolean onAction(DisplayEditText v);
    }

    private DisplayEditText.OnActionListener actionListener = null;

    @Override
    public boolean onKeyPreIme(int keyCode, KeyEvent event) {
        // Only the release of back is routed; its press still goes to the superclass, and with no
        // listener set the behaviour is unchanged.
        if(event.getAction() == KeyEvent.ACTION_UP &&
                keyCode == KeyEvent.KEYCODE_BACK &&
                this.actionListener != null) {
            // The listener's return value decides whether the event counts as handled.
            return this.actionListener.onAction(this);
        }
        return super.onKeyPreIme(keyCode, event);
    }

    public void setOnActionListener(DisplayEditText.OnActionListener listener) {
        this.actionListener = listener;
    }
}
