// Stands in for TNK's AdItem (ad SDK not rebuilt): a load yields a placeholder ad, or fails while tests ask.
package com.tnkfactory.ad;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

public abstract class AdItem {

    /** Set by tests: while true, every load fails with AdError.NO_AD. */
    public static boolean failLoads = false;

    protected final Activity activity;
    protected final String placementId;
    protected final Handler handler = new Handler(Looper.getMainLooper());
    protected AdListener listener;
    private boolean loaded = false;

    protected AdItem(Activity activity, String placementId) {
        this.activity = activity;
        this.placementId = placementId;
    }

    public void setListener(AdListener listener) {
        this.listener = listener;
    }

    public void load() {
        final boolean fail = failLoads;
        handler.post(new Runnable() {
            @Override
            public void run() {
                loaded = !fail;
                if (listener == null)
                    return;
                if (fail)
                    listener.onError(AdItem.this, AdError.NO_AD);
                else
                    listener.onLoad(AdItem.this);
            }
        });
    }

    public boolean isLoaded() {
        return loaded;
    }
}
