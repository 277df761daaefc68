package display.font.res;

import com.zennera.wifi.R;

/**
 * Styleable of the Display* text views: index 0 is the string attribute naming the font file
 * (FontLoader.getFontByName).
 */
public class FontStyleable {
    public static final int[] FONT_VIEW = new int[] { R.attr.fontName };
}
