// Stands in for the Admixer banner popup (Admixer SDK not available here): shows a placeholder "AD" rectangle.
package com.zennera.ssamfi.popupad;

import android.app.Activity;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zennera.ssamfi.config.AdPopupConfig.AdNetworkConfigs.NetworkConfig;
import com.zennera.wifi.R;

/**
 * The Admixer banner loads itself when built (PopupAdManager.loadAds skips type 14) and stays
 * ready after being shown.
 */
public class AdmixerBannerPopup extends AdResult
{
	/** Set by tests: while true, every load fails. */
	public static boolean failLoads = false;

	private Handler handler = new Handler(Looper.getMainLooper());

	public AdmixerBannerPopup(Activity _activity, ViewGroup parent, NetworkConfig _config, AdListener2 _listener)
	{
		super(_activity, 14, _config, _listener);

		LinearLayout layout = new LinearLayout(_activity);
		layout.setOrientation(LinearLayout.VERTICAL);

		TextView ad = new TextView(_activity);
		ad.setText("AD");
		ad.setTextColor(Color.WHITE);
		ad.setBackgroundColor(Color.rgb(0, 150, 136));
		ad.setGravity(Gravity.CENTER);
		ad.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				setClicked(true);
				if(listener != null)
					listener.onClose(isVisible());
			}
		});
		layout.addView(ad, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int) (250 * _activity.getResources().getDisplayMetrics().density)));

		Button close = new Button(_activity);
		close.setText(R.string.close);
		close.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				if(listener != null)
					listener.onClose(isVisible());
			}
		});
		layout.addView(close);

		view = layout;
		parent.addView(view);

		requestAd();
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
		setClicked(false);
		return super.showAd();
	}

	@Override
	public void destroyAd()
	{
		super.destroyAd();
		handler.removeCallbacksAndMessages(null);
	}
}
