package com.zennera.ssamfi.popupad;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.zennera.ssamfi.config.AdPopupConfig;
import com.zennera.ssamfi.config.AdPopupConfig.AdNetworkConfigs;
import com.zennera.ssamfi.config.AdPopupConfig.AdNetworkConfigs.NetworkConfig;
import com.zennera.ssamfi.ui.activity.BaseActivity;

import java.util.Random;

/**
 * Picks the popup ad network by the configured rates, keeps the last popup shown and reports how
 * each showing ended.
 */
public class PopupAdHelper
{
	private static final String PREFS_NAME = "ssamfi.app.pref";
	private static final String KEY_LAST_POPUP_AD = "LastPopupAd";
	private static final String KEY_LAST_POPUP_AD_AT = "LastPopupAdAt";
	private static final String KEY_LAST_POPUP_AD_TIME_ZONE = "LastPopupAdTimeZone";

	private static Random random = new Random();

	/**
	 * The popup fill rate (popup_ad_fillrate, 0-100) is the chance that a cycle shows a popup.
	 */
	public static boolean shouldShowPopup(AdPopupConfig configs)
	{
		return random.nextInt(100) < configs.getFillRate();
	}

	/**
	 * Each enabled network takes its rate out of 100 (or out of the rates' sum when that is
	 * larger). Returns the network id, or -1 when the draw falls past every rate.
	 */
	public static int selectAdNetwork(AdPopupConfig configs)
	{
		AdNetworkConfigs networks = configs.getAdNetworkConfigs();
		if(networks == null)
			return -1;

		int[] ids = { 3, 4, 8, 13, 14, 15, 16, 17, 18, 20 };
		NetworkConfig[] confs = { networks.getTnkInter(), networks.getTnkNative(), networks.getMplusInter(), networks.getAdpieBanner(), networks.getAdmixerBanner(),
				networks.getAdmixerInter(), networks.getOnnuriInter(), networks.getOnnuriBanner(), networks.getOnnuriNative(), networks.getMezzoRichInter() };

		float total = 0;
		for(NetworkConfig conf : confs)
		{
			if(conf != null && conf.isEnabled())
				total += conf.getRate();
		}

		float point = random.nextFloat() * Math.max(100f, total);
		for(int i = 0; i < confs.length; i++)
		{
			if(confs[i] == null || confs[i].isEnabled() == false)
				continue;

			point -= confs[i].getRate();
			if(point < 0)
				return ids[i];
		}

		return -1;
	}

	public static void setLastPopupAd(Context context, int adSlot)
	{
		getPrefs(context).edit().putInt(KEY_LAST_POPUP_AD, adSlot).apply();
	}

	public static void setLastPopupAdAt(Context context, long time)
	{
		getPrefs(context).edit().putLong(KEY_LAST_POPUP_AD_AT, time).apply();
	}

	public static void setLastPopupAdTimeZone(Context context, String timeZone)
	{
		getPrefs(context).edit().putString(KEY_LAST_POPUP_AD_TIME_ZONE, timeZone).apply();
	}

	/**
	 * Sends the showing's log as an analytics event of the screen it ended on.
	 */
	public static void reportPopupAdResult(Context context, PopupAdLog log)
	{
		if(log == null || (context instanceof BaseActivity) == false)
			return;

		Bundle m = new Bundle();
		m.putInt("cycle_index", log.cycleIndex);
		m.putInt("network_id", log.networkId);
		m.putInt("ad_slot", log.adSlot);
		m.putLong("clicked_at", log.clickedAt);
		m.putLong("started_at", log.startedAt);
		m.putBoolean("success", log.success);
		m.putBoolean("rewarded", log.rewarded);

		((BaseActivity) context).logAnalyticsEvent("popup_ad_result", m);
	}

	private static SharedPreferences getPrefs(Context context)
	{
		return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
	}
}
