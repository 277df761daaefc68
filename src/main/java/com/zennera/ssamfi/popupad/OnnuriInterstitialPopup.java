// Stands in for the Onnuri interstitial (Onnuri SDK not available here): shows a placeholder "AD" full-screen dialog.
package com.zennera.ssamfi.popupad;

import android.app.Activity;
import android.graphics.Color;

import com.zennera.ssamfi.config.AdPopupConfig.AdNetworkConfigs.NetworkConfig;

/**
 * Loaded by requestAd, shown by showAd once ready. Showing clears the loaded flag.
 */
public class OnnuriInterstitialPopup extends PlaceholderAdResult
{
	/** Set by tests: while true, every load fails. */
	public static boolean failLoads = false;

	public OnnuriInterstitialPopup(Activity _activity, NetworkConfig _config, AdListener2 _listener)
	{
		super(_activity, 16, _config, _listener);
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
		if(isAdReady() == false || activity.isFinishing())
			return -1;

		setLoaded(false);
		setClicked(false);
		showDialog(Color.rgb(139, 195, 74));

		return super.showAd();
	}
}
