// Stands in for TNK's NativeAdItem (ad SDK not rebuilt): attaches a placeholder "AD" into the binder's views.
package com.tnkfactory.ad;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

public class NativeAdItem extends AdItem {

    public NativeAdItem(Activity activity, String placementId) {
        super(activity, placementId);
    }

    /**
     * Fills the binder's icon, title and text views found in container with the placeholder ad;
     * nothing happens before a load succeeded.
     */
    public void attach(ViewGroup container, NativeViewBinder binder) {
        if (!isLoaded())
            return;
        View icon = container.findViewById(binder.iconId);
        if (icon instanceof ImageView)
            ((ImageView) icon).setImageDrawable(new android.graphics.drawable.ColorDrawable(Color.rgb(255, 87, 34)));
        View title = container.findViewById(binder.titleId);
        if (title instanceof TextView)
            ((TextView) title).setText("AD");
        View text = container.findViewById(binder.textId);
        if (text instanceof TextView)
            ((TextView) text).setText("TNK placeholder ad");
        for (int id : binder.clickViewIds) {
            View v = container.findViewById(id);
            if (v != null) {
                v.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (listener != null)
                            listener.onClick(NativeAdItem.this);
                    }
                });
            }
        }
        if (listener != null)
            listener.onShow(this);
    }
}
