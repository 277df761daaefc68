// Stands in for the Mezzo (Man-plus) interstitial (Mezzo SDK not available here): shows a placeholder "AD" full-screen dialog.
package com.zennera.ssamfi.popupad;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zennera.ssamfi.config.AdPopupConfig.AdNetworkConfigs.NetworkConfig;

/**
 * showAd loads and then shows, like the Mezzo SDK's interstitial: onShown comes at once, then
 * onLoaded and the ad, or onFailed. The type is returned at once.
 */
public class MezzoInterstitialPopup extends AdResult
{
	/** Set by tests: while true, every load fails. */
	public static boolean failLoads = false;

	private Handler handler = new Handler(Looper.getMainLooper());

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

		final boolean fail = failLoads;
		handler.post(new Runnable()
		{
			@Override
			public void run()
			{
				if(fail || activity.isFinishing())
				{
					if(listener != null)
						listener.onFailed(-1, "no ad");
					return;
				}
				if(listener != null)
					listener.onLoaded();
				showDialog();
			}
		});

		return super.showAd();
	}

	private void showDialog()
	{
		final Dialog dialog = new Dialog(activity, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
		TextView ad = new TextView(activity);
		ad.setText("AD");
		ad.setTextColor(Color.WHITE);
		ad.setBackgroundColor(Color.rgb(233, 30, 99));
		ad.setGravity(Gravity.CENTER);
		ad.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				setClicked(true);
				if(listener != null)
					listener.onClicked();
				dialog.dismiss();
			}
		});
		dialog.setContentView(ad, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener()
		{
			@Override
			public void onDismiss(DialogInterface d)
			{
				if(listener != null)
					listener.onClose(isClicked());
			}
		});
		dialog.show();
	}

	@Override
	public void destroyAd()
	{
		super.destroyAd();
		handler.removeCallbacksAndMessages(null);
	}
}
