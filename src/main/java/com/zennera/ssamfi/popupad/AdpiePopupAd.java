/*
 * Shows an Adpie banner inside the popup ad container and reports its load, click, failure and
 * show events to analytics. The constructor builds the view, adds it to the parent and, for reload
 * type 0, loads once straight away; later loads come through requestAd. Clicks on the close button
 * or the ad go to the listener's onClose, which PopupAdManager turns into an ad-selected notice
 * for type 13. The SDK's load callbacks set the loaded flag, and the ready checks in requestAd and
 * PopupAdManager read that flag.
 */
package com.zennera.ssamfi.popupad;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.gomfactory.adpie.sdk.AdView;
import com.zennera.ssamfi.config.AdPopupConfig.AdNetworkConfigs.NetworkConfig;
import com.zennera.ssamfi.ui.activity.BaseActivity;
import com.zennera.wifi.R;

public class AdpiePopupAd extends AdResult implements AdView.AdListener
{

	private AdView adView = null;

	public AdpiePopupAd(Activity _activity, ViewGroup parent, NetworkConfig _config, AdListener2 _listener)
	{
		// 13 is the key PopupAdManager stores this ad under, and the key its adpie listener passes
		// to notifyListener.
		super(_activity, 13, _config, _listener);

		LayoutInflater inflater = (LayoutInflater) _activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		// Inflated with no root, so the layout is attached only when it is added to the parent
		// below.
		view = inflater.inflate(R.layout.popup_ad_adpie_banner, null);

		adView = (AdView) view.findViewById(R.id.popup_ad_adpie_banner_view);
		adView.setSlotId("YOUR_ADPIE_SLOT_ID");
		adView.setAdListener(this);

		view.findViewById(R.id.popup_ad_close_button).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				if(listener != null)
					listener.onClose(isVisible());
			}
		});

		parent.addView(view);

		// Reload type 0 loads only here, because PopupAdManager.loadAds skips type-0 ads; other
		// reload types wait for loadAds to call requestAd.
		if(_config.getReloadType() == 0)
		{
			adView.load();

			// The cast sits inside the try, so an activity that is not a BaseActivity just skips
			// logging.
			try
			{
				((BaseActivity) activity).logAnalyticsEvent(_activity.getString(R.string.ad_popup_adpie_banner_request), null);
			}
			catch(Exception _e)
			{}
		}
	}

	@Override
	public void destroyAd()
	{
		super.destroyAd();
		if(adView != null)
			adView.destroy();
	}

	@Override
	public void requestAd()
	{
		super.requestAd();

		try
		{
			// An ad that is already ready is not loaded again, so repeated loadAds passes cause no
			// extra requests.
			if(isAdReady() == false)
			{
				adView.load();
				((BaseActivity) activity).logAnalyticsEvent(activity.getString(R.string.ad_popup_adpie_banner_request), null);
			}
		}
		catch(Exception e)
		{}
	}

	@Override
	public void onAdClicked()
	{
		setClicked(true);
		// A click also closes the popup: onClose leads to PopupAdManager.notifyListener(13) and
		// then to onAdSelected.
		if(listener != null)
			listener.onClose(isVisible());

		try
		{
			((BaseActivity) activity).logAnalyticsEvent(activity.getString(R.string.ad_popup_adpie_banner_click), null);
		}
		catch(Exception _e)
		{}
	}

	@Override
	public void onAdFailedToLoad(int errorCode)
	{
		// Clearing the flag makes isAdReady false, so a later requestAd will load again.
		setLoaded(false);

		if(listener != null)
			listener.onFailed(errorCode, "ad load fail");

		try
		{
			Bundle m = new Bundle();
			m.putInt("error_code", errorCode);

			((BaseActivity) activity).logAnalyticsEvent(activity.getString(R.string.ad_popup_adpie_banner_fail), m);
		}
		catch(Exception _e)
		{}
	}

	@Override
	public void onAdLoaded()
	{
		setLoaded(true);
	}

	@Override
	public int showAd()
	{
		// Resets the clicked flag from any earlier showing before this one is logged.
		setClicked(false);

		try
		{
			((BaseActivity) activity).logAnalyticsEvent(activity.getString(R.string.ad_popup_adpie_banner_show), null);
		}
		catch(Exception _e)
		{}

		return super.showAd();
	}
}
