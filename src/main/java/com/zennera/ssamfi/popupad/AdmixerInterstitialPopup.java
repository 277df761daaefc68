// Stands in for the Admixer interstitial (Admixer SDK not available here): shows a placeholder "AD" full-screen dialog.
package com.zennera.ssamfi.popupad;

import android.app.Activity;
import android.graphics.Color;

import com.zennera.ssamfi.config.AdPopupConfig.AdNetworkConfigs.NetworkConfig;

/**
 * showAd loads and then shows, like the Admixer SDK's interstitial: onShown comes at once, then
 * onLoaded and the ad, or onFailed. The type is returned at once.
 */
public class AdmixerInterstitialPopup extends PlaceholderAdResult
{
	/** Set by tests: while true, every load fails. */
	public static boolean failLoads = false;

	public AdmixerInterstitialPopup(Activity _activity, NetworkConfig _config, AdListener2 _listener)
	{
		super(_activity, 15, _config, _listener);
	}

	@Override
	public int showAd()
	{
		requestAd();
		postLoadAndShow(failLoads, Color.rgb(103, 58, 183));
		return super.showAd();
	}
}
