// Stands in for the Mezzo (Man-plus) interstitial (Mezzo SDK not available here): shows a placeholder "AD" full-screen dialog.
package com.zennera.ssamfi.popupad;

import android.app.Activity;
import android.graphics.Color;

import com.zennera.ssamfi.config.AdPopupConfig.AdNetworkConfigs.NetworkConfig;

/**
 * showAd loads and then shows, like the Mezzo SDK's interstitial: onShown comes at once, then
 * onLoaded and the ad, or onFailed. The type is returned at once.
 */
public class MezzoInterstitialPopup extends PlaceholderAdResult
{
	/** Set by tests: while true, every load fails. */
	public static boolean failLoads = false;

	/**
	 * The ad type is the network id the ad is shown under (8 Man-plus, 20 rich media); the
	 * section code names the Mezzo ad section to request.
	 */
	public MezzoInterstitialPopup(int _adType, int _sectionCode, Activity _activity, NetworkConfig _config, AdListener2 _listener)
	{
		super(_activity, _adType, _config, _listener);
	}

	@Override
	public int showAd()
	{
		requestAd();
		postLoadAndShow(failLoads, Color.rgb(233, 30, 99));
		return super.showAd();
	}
}
