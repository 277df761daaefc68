package com.altelin.exelbid.vast;

import android.content.Context;
import android.webkit.WebView;

/**
 * Web view of a VAST companion or html resource.
 */
public class VastWebView extends WebView {

    public interface VastWebViewClickListener {
        void onVastWebViewClick();
    }

    public VastWebView(Context context) {
        super(context);
    }
}
