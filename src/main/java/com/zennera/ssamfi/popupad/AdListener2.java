package com.zennera.ssamfi.popupad;

/**
 * Events of one ad. The wrappers call onLoaded, onShown, onClicked, onClose and onFailed; those
 * pass on to the onAd… names and onClosed, so a listener overrides whichever set it uses.
 */
public abstract class AdListener2
{
	public void onLoaded()
	{}

	public void onShown()
	{
		onAdShown();
	}

	public void onAdShown()
	{}

	public void onClicked()
	{}

	public void onClose(boolean _byClick)
	{
		onAdClosed(_byClick);
		onClosed();
	}

	public void onAdClosed(boolean _byClick)
	{}

	public void onClosed()
	{}

	public void onFailed(int _errorCode, String _errorMessage)
	{
		onAdFailed(_errorCode, _errorMessage);
	}

	public void onAdFailed(int _errorCode, String _errorMessage)
	{}

	public void onCompleted(boolean _rewarded)
	{}
}
