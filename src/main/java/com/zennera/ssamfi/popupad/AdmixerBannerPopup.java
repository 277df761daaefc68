// Stands in for the Admixer banner popup (Admixer SDK not available here): shows a placeholder "AD" rectangle.
package com.zennera.ssamfi.popupad;

import android.app.Activity;
import android.graphics.Color;
import android.view.ViewGroup;

import com.zennera.ssamfi.config.AdPopupConfig.AdNetworkConfigs.NetworkConfig;

/**
 * The Admixer banner loads itself when built (PopupAdManager.loadAds skips type 14) and stays
 * ready after being shown.
 */
public class AdmixerBannerPopup extends PlaceholderAdResult
{
	/** Set by tests: while true, every load fails. */
	public static boolean failLoads = false;

	public AdmixerBannerPopup(Activity _activity, ViewGroup parent, NetworkConfig _config, AdListener2 _listener)
	{
		super(_activity, 14, _config, _listener);

		addPopupView(parent, Color.rgb(0, 150, 136));

		requestAd();
	}

	@Override
	public void requestAd()
	{
		super.requestAd();
		postLoad(failLoads);
	}

	@Override
	public int showAd()
	{
		setClicked(false);
		return super.showAd();
	}
}
