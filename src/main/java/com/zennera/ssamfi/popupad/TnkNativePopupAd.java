/*
 * Shows a Tnk native ad inside the popup ad container as type 4. The constructor inflates a layout
 * with a container, wires the close button to the listener and sets up a NativeViewBinder that
 * maps the icon, title and description view ids. requestAd makes a new NativeAdItem whose
 * callbacks set the loaded and clicked flags, and showAd attaches the loaded item into the
 * container using the binder. An ad click closes the popup through the listener's onClose, which
 * PopupAdManager maps to type 4.
 */
package com.zennera.ssamfi.popupad;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zennera.ssamfi.config.AdPopupConfig.AdNetworkConfigs.NetworkConfig;
import com.zennera.ssamfi.ui.activity.BaseActivity;
import com.zennera.wifi.R;
import com.tnkfactory.ad.AdError;
import com.tnkfactory.ad.AdItem;
import com.tnkfactory.ad.AdListener;
import com.tnkfactory.ad.NativeAdItem;
import com.tnkfactory.ad.NativeViewBinder;

public class TnkNativePopupAd extends AdResult 
{
	private NativeAdItem nativeAd = null;
	private NativeViewBinder viewBinder = null;
	private ViewGroup container = null;

	public TnkNativePopupAd(Activity _activity, ViewGroup parent, NetworkConfig _config, AdListener2 _listener)
	{
		// 4 is the key this ad is stored under in PopupAdManager.
		super(_activity, 4, _config, _listener);

		LayoutInflater inflater = (LayoutInflater) _activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		view = inflater.inflate(R.layout.popup_ad_tnk_native, null);
		// The native ad is attached into this container, not into the root view.
		container = view.findViewById(R.id.popup_ad_tnk_native_container);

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

		// Binding
		viewBinder = new NativeViewBinder(R.id.native_ad_content);
		viewBinder.iconId(R.id.popup_ad_tnk_native_icon)
				.titleId(R.id.popup_ad_tnk_native_title)
				.textId(R.id.popup_ad_tnk_native_desc)
				.addClickView(R.id.native_ad_content);
	}

	@Override
	public void destroyAd() {
		super.destroyAd();
	}

	@Override
	public void requestAd()
	{
		super.requestAd();

		// A new item is made on each request, replacing the one that showAd would attach.
		nativeAd = new NativeAdItem(activity, "DEFAULT_NATIVE");
		nativeAd.setListener(new AdListener() {
			@Override
			public void onLoad(AdItem adItem)
			{
				setLoaded(true);
			}

			@Override
			public void onShow(AdItem adItem)
			{}

			@Override
			public void onError(AdItem adItem, AdError adError)
			{
				// Failures are only logged; the listener is not told, so PopupAdManager's ready
				// check is the only sign of a failure.
				setLoaded(false);

				try
				{
					Bundle m = new Bundle();
					m.putInt("error_code", adError.getValue());
					m.putString("error_msg", adError.getMessage());

					((BaseActivity)activity).logAnalyticsEvent(activity.getString(R.string.ad_popup_tnk_native_fail), m);
				}
				catch(Exception _e)
				{}
			}

			@Override
			public void onClick(AdItem adItem)
			{
				// A click closes the popup the same way the close button does.
				setClicked(true);
				if(listener != null)
					listener.onClose(isVisible());

				try
				{
					((BaseActivity)activity).logAnalyticsEvent(activity.getString(R.string.ad_popup_tnk_native_click), null);
				}
				catch(Exception _e)
				{}
			}

			@Override
			public void onClose(AdItem adItem, int i)
			{}
		});
		nativeAd.load();

		try
		{
			((BaseActivity)activity).logAnalyticsEvent(activity.getString(R.string.ad_popup_tnk_native_request), null);
		}
		catch(Exception _e)
		{}
	}

	@Override
	public int showAd() 
	{
		// With reload type 1 the ad is used up once shown, so loadAds will request a new one;
		// other types stay ready.
		if(config.getReloadType() == 1)
			setLoaded(false);
		setClicked(false);

		// nativeAd is null until the first requestAd, and in that case nothing is attached.
		if(nativeAd != null)
			nativeAd.attach(container, viewBinder);

		try
		{
			((BaseActivity)activity).logAnalyticsEvent(activity.getString(R.string.ad_popup_tnk_native_show), null);
		}
		catch(Exception _e) {}

		return super.showAd();
	}
}
