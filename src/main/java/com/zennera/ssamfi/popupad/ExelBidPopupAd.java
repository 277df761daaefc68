/*
 * Shows an ExelBid rectangle banner inside the popup ad container and logs its request, click,
 * failure and show events. The constructor builds and attaches the view with auto-refresh turned
 * off, so a new ad comes only from requestAd, which PopupAdManager.loadAds calls. SDK callbacks
 * set the loaded and clicked flags. The close button and ad clicks both go to the listener's
 * onClose, which PopupAdManager maps to type 17.
 */
package com.zennera.ssamfi.popupad;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.altelin.exelbid.ExelBidAdView;
import com.altelin.exelbid.common.ExelBidError;
import com.altelin.exelbid.common.OnBannerAdListener;
import com.zennera.ssamfi.config.AdPopupConfig.AdNetworkConfigs.NetworkConfig;
import com.zennera.ssamfi.ui.activity.BaseActivity;
import com.zennera.wifi.R;

public class ExelBidPopupAd extends AdResult implements OnBannerAdListener
{

	private ExelBidAdView adView = null;

	public ExelBidPopupAd(Activity _activity, ViewGroup parent, NetworkConfig _config, AdListener2 _listener)
	{
		// 17 is the key this ad is registered under in PopupAdManager.
		super(_activity, 17, _config, _listener);

		LayoutInflater inflater = (LayoutInflater) _activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		view = inflater.inflate(R.layout.popup_ad_onnuri_rectangle, null);

		adView = view.findViewById(R.id.popup_ad_onnuri_rectangle_view);
		adView.setAdUnitId("YOUR_EXELBID_AD_UNIT_ID");
		// With the SDK's automatic refresh off, the shown creative changes only when requestAd
		// runs.
		adView.setAutoreflashDisable();
		adView.setAdListener(this);

		parent.addView(view);

		view.findViewById(R.id.popup_ad_close_button).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				if(listener != null)
					listener.onClose(isVisible());
			}
		});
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
			// A failing loadAd is printed and not thrown, and the request is still logged below.
			adView.loadAd();
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}

		try
		{
			((BaseActivity) activity).logAnalyticsEvent(activity.getString(R.string.ad_popup_onnuri_rect_request), null);
		}
		catch(Exception _e)
		{}
	}

	@Override
	public void onAdClicked()
	{
		// A click also closes the popup through the listener, the same path the close button
		// takes.
		setClicked(true);
		if(listener != null)
			listener.onClose(isVisible());

		try
		{
			((BaseActivity) activity).logAnalyticsEvent(activity.getString(R.string.ad_popup_onnuri_rect_click), null);
		}
		catch(Exception _e)
		{}
	}

	@Override
	public void onAdFailed(ExelBidError exelBidError)
	{
		setLoaded(false);

		// A null error still gives a message, so the listener and the log always get a string.
		String msg = (exelBidError == null) ? "unknown error" : exelBidError.getErrorMessage();

		if(listener != null)
			listener.onFailed(-1, msg);

		try
		{
			Bundle m = new Bundle();
			m.putString("error_msg", msg);

			((BaseActivity) activity).logAnalyticsEvent(activity.getString(R.string.ad_popup_onnuri_rect_fail), m);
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
		// With reload type 1 the ad counts as used once shown, so the next loadAds requests a new
		// one; other types stay ready to be shown again.
		if(config.getReloadType() == 1)
			setLoaded(false);
		setClicked(false);

		try
		{
			((BaseActivity) activity).logAnalyticsEvent(activity.getString(R.string.ad_popup_onnuri_rect_show), null);
		}
		catch(Exception _e)
		{}

		return super.showAd();
	}
}
