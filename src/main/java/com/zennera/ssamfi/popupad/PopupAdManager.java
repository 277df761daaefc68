/*
 * Builds the popup overlay, creates one ad object for each enabled network in the config and
 * chooses which one to show. Ads are stored in a SparseArray keyed by ad type (4, 13, 14, 17, 18),
 * and each gets its own listener, whose onClose forwards that fixed type to notifyListener, which
 * hands the matching ad to the AdSelectListener. Callers load with loadAds, show with
 * showAd(type), which also resets all other ads and makes the overlay visible, and hide with
 * hideView. pauseAll, resumeAll and destroyAll pass lifecycle calls to every stored ad.
 */
package com.zennera.ssamfi.popupad;

import android.app.Activity;
import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zennera.ssamfi.config.AdPopupConfig.AdNetworkConfigs;
import com.zennera.ssamfi.config.AdPopupConfig.AdNetworkConfigs.NetworkConfig;
import com.zennera.wifi.R;

public class PopupAdManager 
{
	private Activity activity = null;
	private View view = null;

	/**
	 * Holds only ads whose config was non-null and enabled when setupViews ran; a missing key
	 * means that network is turned off.
	 */
	private SparseArray<AdResult> adViews = new SparseArray<AdResult>();
	/**
	 * Set by showAd and cleared by hideView or when the requested ad is not ready.
	 */
	private AdResult selectedAd = null;

	private AdSelectListener listener = null;

	private AdNetworkConfigs adSource = null;

	/**
	 * Only onClose matters in these listeners; load, show, failure and click callbacks are
	 * ignored.
	 */
	private AdListener2 nativeListener = new AdListener2()
	{
		@Override
		public void onLoaded()
		{}

		@Override
		public void onShown()
		{}

		@Override
		public void onClose(boolean _byClick)
		{
			notifyListener(4);
		}

		@Override
		public void onFailed(int _errorCode, String _errorMessage)
		{}

		@Override
		public void onClicked()
		{}
	};

	private AdListener2 adpieListener = new AdListener2()
	{
		@Override
		public void onLoaded()
		{}

		@Override
		public void onShown()
		{}

		@Override
		public void onClose(boolean _byClick)
		{
			notifyListener(13);
		}

		@Override
		public void onFailed(int _errorCode, String _errorMessage)
		{}

		@Override
		public void onClicked()
		{}
	};

	private AdListener2 slot14Listener = new AdListener2()
	{
		@Override
		public void onLoaded()
		{}

		@Override
		public void onShown()
		{}

		@Override
		public void onClose(boolean _byClick)
		{
			notifyListener(14);
		}

		@Override
		public void onFailed(int _errorCode, String _errorMessage)
		{}

		@Override
		public void onClicked()
		{}
	};

	private AdListener2 exelbidListener = new AdListener2()
	{
		@Override
		public void onLoaded()
		{}

		@Override
		public void onShown()
		{}

		@Override
		public void onClose(boolean _byClick)
		{
			notifyListener(17);
		}

		@Override
		public void onFailed(int _errorCode, String _errorMessage)
		{}

		@Override
		public void onClicked()
		{}
	};

	private AdListener2 slot18Listener = new AdListener2()
	{
		@Override
		public void onLoaded()
		{}

		@Override
		public void onShown()
		{}

		@Override
		public void onClose(boolean _byClick)
		{
			notifyListener(18);
		}

		@Override
		public void onFailed(int _errorCode, String _errorMessage)
		{}

		@Override
		public void onClicked()
		{}
	};

	public interface AdSelectListener 
	{
		public void onAdSelected(AdResult ad);
	}

	public PopupAdManager(Activity _activity, AdNetworkConfigs _adSource, AdSelectListener _listener)
	{
		adSource = _adSource;
		activity = _activity;
		listener = _listener;

		setupViews();
	}

	private AdResult findAd(int adType)
	{
		return (adViews != null) ? adViews.get(adType) : null;
	}

	private void setupViews()
	{
		LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflated with no root and hidden right away, so the overlay starts invisible until
		// showAd makes it visible.
		view = inflater.inflate(R.layout.popup_ad_view, null);
		hideView();
		// An empty click listener still makes the overlay clickable, so taps on its background are
		// taken by the overlay and do not reach the views beneath it.
		view.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{}
		});

		// containers for 'popup' type views
		ViewGroup iadContainer = (ViewGroup) view.findViewById(R.id.popup_ad_container);

		NetworkConfig tnkNativeConf = adSource.getTnkNative();
		adSource.getIgawBanner();
		adSource.getIgawNative();
		NetworkConfig adpieBannerConf = adSource.getAdpieBanner();
		NetworkConfig slot14Conf = adSource.getAdmixerBanner();
		NetworkConfig exelbidConf = adSource.getOnnuriBanner();
		NetworkConfig slot18Conf = adSource.getOnnuriNative();

		// The ads are appended in rising key order, which matches SparseArray.append's sorted
		// keys.
		if(tnkNativeConf != null && tnkNativeConf.isEnabled() == true)
		{
			adViews.append(4, new TnkNativePopupAd(activity, iadContainer, tnkNativeConf, nativeListener));
		}

		if(adpieBannerConf != null && adpieBannerConf.isEnabled() == true)
		{
			adViews.append(13, new AdpiePopupAd(activity, iadContainer, adpieBannerConf, adpieListener));
		}

		if(slot14Conf != null && slot14Conf.isEnabled() == true)
		{
			adViews.append(14, new AdmixerBannerPopup(activity, iadContainer, slot14Conf, slot14Listener));
		}

		if(exelbidConf != null && exelbidConf.isEnabled() == true)
		{
			adViews.append(17, new ExelBidPopupAd(activity, iadContainer, exelbidConf, exelbidListener));
		}

		if(slot18Conf != null && slot18Conf.isEnabled() == true)
		{
			adViews.append(18, new OnnuriNativePopup(activity, iadContainer, slot18Conf, slot18Listener));
		}
	}

	public void destroyAll()
	{
		AdResult ad;
		int adtype;
		int size = adViews.size();
		// Iterates by index with keyAt, so each stored ad is destroyed exactly once.
		for(int i = 0; i < size; i++)
		{
			adtype = adViews.keyAt(i);

			ad = adViews.get(adtype);
			if(ad != null)
				ad.destroyAd();
		}
	}

	public View getView()
	{
		return view;
	}

	/**
	 * Clears the selection and hides the overlay but does not touch the ad objects themselves.
	 */
	public void hideView()
	{
		try
		{
			if(selectedAd != null)
				selectedAd = null;
		}
		catch(Exception _e) {}

		if(view != null)
			view.setVisibility(View.INVISIBLE);
	}

	public boolean isAdReady(int adType)
	{
		AdResult ad = findAd(adType);
		return (ad != null) && ad.isAdReady();
	}

	public boolean hasAd(int adType)
	{
		return findAd(adType) != null;
	}

	/**
	 * view is set in the constructor, so this is valid as soon as the manager exists.
	 */
	public boolean isVisible()
	{
		return view.getVisibility() == View.VISIBLE;
	}

	public void loadAds()
	{
		try
		{
			int size = adViews.size();
			int adtype;
			AdResult ad;
			for(int i = 0; i < size; i++)
			{
				adtype = adViews.keyAt(i);
				// Type 14 is never loaded from here.
				if(adtype == 14)
					continue;

				ad = adViews.get(adtype);
				// Reload type 0 ads load once in their own constructor and are skipped here.
				if(ad.getConfig().getReloadType() == 0)
					continue;

				if(ad.isAdReady() == false)
					ad.requestAd();
			}
		}
		catch(Exception _e)
		{
			// Any exception ends the loop, so ads after the failing one are not requested on this
			// pass.
			_e.printStackTrace();
		}
	}

	protected void notifyListener(int adType)
	{
		// An unknown or disabled type finds no ad and is ignored.
		AdResult ad = findAd(adType);
		if(ad != null)
		{
			if(listener != null)
			{
				listener.onAdSelected(ad);
			}
		}
	}

	public void resumeAll()
	{
		AdResult ad;
		int adtype;
		int size = adViews.size();
		for(int i = 0; i < size; i++)
		{
			adtype = adViews.keyAt(i);

			ad = adViews.get(adtype);
			if(ad != null)
			{
				ad.resume();
			}
		}
	}

	public void pauseAll()
	{
		AdResult ad;
		int adtype;
		int size = adViews.size();
		for(int i = 0; i < size; i++)
		{
			adtype = adViews.keyAt(i);

			ad = adViews.get(adtype);
			if(ad != null)
			{
				ad.pause();
			}
		}
	}

	public int showAd(int adType)
	{
		// For example, showAd(13) with a loaded Adpie ad shows it, resets the other ads, shows the
		// overlay and returns 13; if it is not ready, selectedAd becomes null and -1 is returned
		// with no change to visibility.
		selectedAd = findAd(adType);
		if((selectedAd == null) || (selectedAd.isAdReady() == false))
			selectedAd = null;
		if(selectedAd != null)
		{
			selectedAd.showAd();

			int adtype;
			AdResult ad;
			int size = adViews.size();
			for(int i = 0; i < size; i++)
			{
				adtype = adViews.keyAt(i);
				ad = adViews.get(adtype);

				// Ads are compared by type, so every ad except the one shown gets reset.
				if(ad.getAdType() != selectedAd.getAdType())
					ad.reset();
			}

			makeVisible();
		}

		return (selectedAd == null) ? -1 : selectedAd.getAdType();
	}

	public void makeVisible()
	{
		if(view != null)
			view.setVisibility(View.VISIBLE);
	}
}
