/*
 * Span that applies a concrete Typeface object, not a family name. It applies it both when drawing
 * and when measuring, so measured widths match the rendered text.
 */
package com.zennera.ssamfi.helper;

import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.text.style.TypefaceSpan;

public class CustomTypefaceSpan extends TypefaceSpan
{
    private final Typeface typeface;

    public CustomTypefaceSpan(String family, Typeface type)
    {
        super(family);
        typeface = type;
    }

    @Override
    public void updateDrawState(TextPaint ds)
    {
        applyTypeface(ds, typeface);
    }

    @Override
    public void updateMeasureState(TextPaint paint)
    {
        applyTypeface(paint, typeface);
    }

    private static void applyTypeface(Paint paint, Typeface tf)
    {
        Typeface old = paint.getTypeface();
        int oldStyle = old == null ? 0 : old.getStyle();
        // Styles the old paint had but the new typeface lacks are faked: bold through fake-bold
        // text, italic through a -0.25 horizontal skew.
        int fake = oldStyle & ~tf.getStyle();
        if ((fake & Typeface.BOLD) != 0)
            paint.setFakeBoldText(true);

        if ((fake & Typeface.ITALIC) != 0)
            paint.setTextSkewX(-0.25f);
        paint.setTypeface(tf);
    }
}
