// Stands in for the Admixer, Mezzo and Onnuri ad SDKs (not available here): the placeholder "AD" views and dialogs their ads show.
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
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zennera.ssamfi.config.AdPopupConfig.AdNetworkConfigs.NetworkConfig;
import com.zennera.wifi.R;

/**
 * The parts the stand-in ads share: the network's answer posted to the main thread, the popup's
 * "AD" rectangle with a close button, and the full-screen "AD" dialog.
 */
abstract class PlaceholderAdResult extends AdResult
{
	private Handler handler = new Handler(Looper.getMainLooper());

	PlaceholderAdResult(Activity _activity, int _adType, NetworkConfig _config, AdListener2 _listener)
	{
		super(_activity, _adType, _config, _listener);
	}

	/**
	 * Adds the popup view to the parent: clicking the ad or the close button reports onClose.
	 */
	protected void addPopupView(ViewGroup parent, int color)
	{
		LinearLayout layout = new LinearLayout(activity);
		layout.setOrientation(LinearLayout.VERTICAL);

		TextView ad = adLabel(color);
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
		layout.addView(ad, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int) (250 * activity.getResources().getDisplayMetrics().density)));

		Button close = new Button(activity);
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
	}

	/**
	 * Answers a load request on the main thread: loaded and onLoaded, or onFailed when it fails.
	 */
	protected void postLoad(final boolean fail)
	{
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

	/**
	 * Loads and then shows on the main thread: onLoaded and the dialog, or onFailed when the load
	 * fails or the activity is finishing.
	 */
	protected void postLoadAndShow(final boolean fail, final int color)
	{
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
				showDialog(color);
			}
		});
	}

	/** The placeholder's "AD" in white on the ad's colour. */
	private TextView adLabel(int color)
	{
		TextView ad = new TextView(activity);
		ad.setText("AD");
		ad.setTextColor(Color.WHITE);
		ad.setBackgroundColor(color);
		ad.setGravity(Gravity.CENTER);
		return ad;
	}

	/**
	 * Shows the full-screen ad: a click reports onClicked and closes it, closing reports onClose.
	 */
	protected void showDialog(int color)
	{
		final Dialog dialog = new Dialog(activity, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
		TextView ad = adLabel(color);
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
