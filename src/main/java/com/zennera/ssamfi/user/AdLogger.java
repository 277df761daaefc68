/*
 * Writes ad events as JSON rows into a local database, but only while the enabled flag is set. The
 * public log methods turn a success flag into click status 1 or 2, with ad type 1 for a shop ad
 * and 2 for a general ad. sendAdLog adds device info and the current time, serializes the entry
 * with Gson, and sendLogJson inserts the string through AdLogDao on the bolts background executor,
 * so callers never wait on the database.
 */
package com.zennera.ssamfi.user;

import android.content.Context;

import com.google.gson.Gson;
import com.zennera.ssamfi.database.AdLogDao;
import com.zennera.ssamfi.net2.gson.AdLog;

import bolts.Continuation;
import bolts.Task;

public class AdLogger
{
	/**
	 * False by default; until it is set, every log call returns before any object or JSON is
	 * built.
	 */
	public static boolean enabled = false;

	protected static void sendAdLog(final Context context, final int adType, final String adShopId, final int adClickStatus)
	{
		if (!enabled)
		{
			return;
		}

		final AdLog log = new AdLog();
		log.adType = adType;
		log.adShopId = adShopId;
		log.adClickStatus = adClickStatus;
		log.appInfo = DeviceUtils.buildAppInfo(context);
		log.createdTime = System.currentTimeMillis();

		Gson gson = new Gson();
		sendLogJson(context, gson.toJson(log));
	}

	protected static void sendLogJson(final Context context, final String json)
	{
		if (json == null || json.isEmpty())
		{
			return;
		}

		// Stores the log in the local database on a background task
		Task.forResult(null).onSuccessTask(new Continuation<Object, Task<Void>>()
		{
			@Override
			public Task<Void> then(final Task<Object> task) throws Exception
			{
				AdLogDao adLogDao = new AdLogDao(context);
				adLogDao.insertLog(json);
				return null;
			}
		}, Task.BACKGROUND_EXECUTOR);
	}

	public static void logGeneralAdEvent(final Context context, final boolean success)
	{
		sendAdLog(context, 2, "", success ? 1 : 2);
	}

	public static void logAdShopEvent(final Context context, final String shopId, final boolean success)
	{
		sendAdLog(context, 1, shopId, success ? 1 : 2);
	}
}
