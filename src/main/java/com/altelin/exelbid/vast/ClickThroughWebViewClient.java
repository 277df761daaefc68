/*
 * Redirects every URL navigation in the web view to the clickable ad's click handling instead of
 * loading it in place.
 */
package com.altelin.exelbid.vast;

import android.content.Context;
import android.webkit.WebView;
import android.webkit.WebViewClient;

class ClickThroughWebViewClient extends WebViewClient {
    final VastAdPresenter owner;
    final VastClickableAd vastAd;
    final Context context;

    ClickThroughWebViewClient(VastAdPresenter owner,
                              VastClickableAd vastAd,
                              Context context) {
        this.owner = owner;
        this.vastAd = vastAd;
        this.context = context;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        vastAd.handleClick(context, 1, url, owner.vastVideoConfig.getDspCreativeId());
        // Returning true tells the WebView the app has handled the URL, so the page itself never
        // navigates.
        return true;
    }
}
