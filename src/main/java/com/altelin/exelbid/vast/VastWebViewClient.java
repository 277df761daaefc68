/*
 * Intercepts every navigation in the ad's web view and routes the URL to the settings'
 * click-through handling; returning true stops the WebView from loading it itself.
 */
package com.altelin.exelbid.vast;

import android.webkit.WebView;
import android.webkit.WebViewClient;

class VastWebViewClient extends WebViewClient {
    final VastAdPresenter owner;
    final VastVideoSettings config;

    VastWebViewClient(VastAdPresenter owner,
                      VastVideoSettings config) {
        this.owner = owner;
        this.config = config;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        config.processClickThrough(owner.getContext(), url, owner.vastVideoConfig.getDspCreativeId());
        return true;
    }

}
