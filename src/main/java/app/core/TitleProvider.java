package app.core;

import android.graphics.drawable.Drawable;

/**
 * Title and icon of the offerwall screens: the customizer's title when one is set, else the ribbon label.
 */
public class TitleProvider {

    public String getTitle() {
        if (OfferwallSdk.INSTANCE.getCustomizer() != null) {
            return OfferwallSdk.INSTANCE.getCustomizer().getTitle();
        }
        return OfferwallSdk.INSTANCE.getRibbonLabel();
    }

    public Drawable getIcon() {
        return OfferwallSdk.INSTANCE.getIcon();
    }
}
