// Stands in for the Onnuri interstitial (Onnuri SDK not available here): shows a placeholder "AD" full-screen dialog.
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
 * Loaded by requestAd, shown by showAd once ready. Showing clears the loaded flag.
 */
public class OnnuriInterstitialPopup extends AdResult
{
	/** Set by tests: while true, every load fails. */
	public static boolean failLoads = false;

	private Handler handler = new Handler(Looper.getMainLooper());

	public OnnuriInterstitialPopup(Activity _activity, NetworkConfig _config, AdListener2 _listener)
	{
		super(_activity, 16, _config, _listener);
	}

	@Override
	public void requestAd()
	{
		super.requestAd();

		final boolean fail = failLoads;
		handler.post(new Runnable()
		{
			@Override
			public void run()
			{
				setLoaded(!fail);
				if(listener == null)
					return;
				if(fail)
					listener.onFailed(-1, "no ad");
				else
					listener.onLoaded();
			}
		});
	}

	@Override
	public int showAd()
	{
		if(isAdReady() == false || activity.isFinishing())
			return -1;

		setLoaded(false);
		setClicked(false);

		final Dialog dialog = new Dialog(activity, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
		TextView ad = new TextView(activity);
		ad.setText("AD");
		ad.setTextColor(Color.WHITE);
		ad.setBackgroundColor(Color.rgb(139, 195, 74));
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

		return super.showAd();
	}

	@Override
	public void destroyAd()
	{
		super.destroyAd();
		handler.removeCallbacksAndMessages(null);
	}
}
