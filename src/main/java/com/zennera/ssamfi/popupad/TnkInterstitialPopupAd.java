/*
 * Wraps a Tnk interstitial as a popup ad of type 3 with no view of its own. Each requestAd creates
 * a new InterstitialAdItem, registers callbacks that update the loaded and clicked flags, notify
 * the listener and log errors and clicks, and then loads it. isAdReady needs both the base check
 * and the SDK's loaded state. showAd clears the loaded flag and displays the interstitial through
 * the SDK.
 */
package com.zennera.ssamfi.popupad;

import android.app.Activity;
import android.os.Bundle;

import com.zennera.ssamfi.config.AdPopupConfig.AdNetworkConfigs.NetworkConfig;
import com.zennera.ssamfi.ui.activity.BaseActivity;
import com.zennera.wifi.R;
import com.tnkfactory.ad.AdError;
import com.tnkfactory.ad.AdItem;
import com.tnkfactory.ad.AdListener;
import com.tnkfactory.ad.InterstitialAdItem;

public class TnkInterstitialPopupAd extends AdResult
{
	private  InterstitialAdItem interstitialAd = null;

	public TnkInterstitialPopupAd(Activity _activity, NetworkConfig _config, AdListener2 _listener)
	{
		// 3 is this ad's type; it is returned from showAd.
		super(_activity, 3, _config, _listener);
	}

	@Override
	public void destroyAd()
	{
		super.destroyAd();
		// The reference is dropped, so isAdReady stays false until requestAd creates a new item.
		if(interstitialAd != null)
			interstitialAd = null;
	}

	@Override
	public boolean isAdReady()
	{
		// Ready only when the base check passes, a request has created an item and the SDK reports
		// it as loaded.
		return super.isAdReady() && (interstitialAd != null) && interstitialAd.isLoaded();
	}

	@Override
	public void requestAd()
	{
		super.requestAd();

		// Each call replaces the previous item, so readiness always refers to the newest request.
		interstitialAd = new InterstitialAdItem(activity, "DEFAULT_INTERSTITIAL");
		interstitialAd.setListener(new AdListener() {
			@Override
			public void onLoad(AdItem adItem) {
				setLoaded(true);

				if(listener != null)
					listener.onLoaded();
			}

			@Override
			public void onShow(AdItem adItem) {

			}

			@Override
			public void onError(AdItem adItem, AdError adError) {
				setLoaded(false);

				// Failures go to the listener with the SDK's numeric code and message, and the
				// same values are logged.
				if(listener != null)
					listener.onFailed(adError.getValue(), adError.getMessage());

				try
				{
					Bundle m = new Bundle();
					m.putInt("error_code", adError.getValue());
					m.putString("error_msg", adError.getMessage());

					((BaseActivity)activity).logAnalyticsEvent(activity.getString(R.string.ad_popup_tnk_inter_fail), m);
				}
				catch(Exception _e) {}
			}

			@Override
			public void onClick(AdItem adItem) {
				setClicked(true);

				if(listener != null)
					listener.onClicked();

				try
				{
					((BaseActivity)activity).logAnalyticsEvent(activity.getString(R.string.ad_popup_tnk_inter_click), null);
				}
				catch(Exception _e) {}
			}

			@Override
			public void onClose(AdItem adItem, int i) {
				// The interstitial's own close is reported with the current visibility.
				if(listener != null)
					listener.onClose(isVisible());
			}
		});

		interstitialAd.load();

		try
		{
			((BaseActivity)activity).logAnalyticsEvent(activity.getString(R.string.ad_popup_tnk_inter_request), null);
		}
		catch(Exception _e) {}
	}

	@Override
	public int showAd()
	{
		// Clearing the flag before showing makes isAdReady false, so each interstitial is shown at
		// most once per request.
		setLoaded(false);
		setClicked(false);

		if(interstitialAd != null)
			interstitialAd.show();

		try
		{
			((BaseActivity)activity).logAnalyticsEvent(activity.getString(R.string.ad_popup_tnk_inter_show), null);
		}
		catch(Exception _e) {}

		// Returns the type directly without calling the base showAd.
		return adType;
	}
}
