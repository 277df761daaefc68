package com.zennera.ssamfi.popupad;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.zennera.ssamfi.config.AdPopupConfig.AdNetworkConfigs.NetworkConfig;

/**
 * One ad of a network under its ad type: the loaded and clicked state, and the popup view the
 * subclasses inflate (none for interstitials, which the network shows itself).
 */
public class AdResult
{
	protected Activity activity = null;
	protected int adType = -1;
	protected NetworkConfig config = null;
	protected AdListener2 listener = null;
	protected View view = null;

	private boolean loaded = false;
	private boolean clicked = false;

	public AdResult(Activity _activity, int _adType, NetworkConfig _config, AdListener2 _listener)
	{
		activity = _activity;
		adType = _adType;
		config = _config;
		listener = _listener;
	}

	public NetworkConfig getConfig()
	{
		return config;
	}

	public int getAdType()
	{
		return adType;
	}

	public boolean isAdReady()
	{
		return loaded;
	}

	protected void setLoaded(boolean _loaded)
	{
		loaded = _loaded;
	}

	public boolean isClicked()
	{
		return clicked;
	}

	protected void setClicked(boolean _clicked)
	{
		clicked = _clicked;
	}

	/**
	 * True while the popup view is shown.
	 */
	public boolean isVisible()
	{
		return (view != null) && (view.getVisibility() == View.VISIBLE);
	}

	/**
	 * A new request starts a new showing, so the click of the last one is dropped.
	 */
	public void requestAd()
	{
		setClicked(false);
	}

	public int showAd()
	{
		if(view != null)
			view.setVisibility(View.VISIBLE);

		if(listener != null)
			listener.onShown();

		return adType;
	}

	/**
	 * Hides the popup view while another ad of the shared container is shown.
	 */
	public void reset()
	{
		if(view != null)
			view.setVisibility(View.GONE);
	}

	public void pause()
	{}

	public void resume()
	{}

	public void destroyAd()
	{
		setLoaded(false);

		if(view != null && view.getParent() != null)
			((ViewGroup) view.getParent()).removeView(view);
	}
}
