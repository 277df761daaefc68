// Stands in for the Onnuri native popup (Onnuri SDK not available here): shows a placeholder "AD" rectangle.
package com.zennera.ssamfi.popupad;

import android.app.Activity;
import android.graphics.Color;
import android.view.ViewGroup;

import com.zennera.ssamfi.config.AdPopupConfig.AdNetworkConfigs.NetworkConfig;

/**
 * Loaded by PopupAdManager.loadAds. Reload type 1 clears the loaded flag on show, so the next
 * round requests a fresh ad.
 */
public class OnnuriNativePopup extends PlaceholderAdResult
{
	/** Set by tests: while true, every load fails. */
	public static boolean failLoads = false;

	public OnnuriNativePopup(Activity _activity, ViewGroup parent, NetworkConfig _config, AdListener2 _listener)
	{
		super(_activity, 18, _config, _listener);

		addPopupView(parent, Color.rgb(76, 175, 80));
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
		if(config.getReloadType() == 1)
			setLoaded(false);
		setClicked(false);
		return super.showAd();
	}
}
