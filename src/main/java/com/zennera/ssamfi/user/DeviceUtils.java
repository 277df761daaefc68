/*
 * Collects device and app identity for logs and stats, and keeps small settings in the
 * "ssamfi.app.pref" shared preferences file. getOrCreateUuid creates a device UUID once, from
 * ANDROID_ID or at random, and stores it; buildStatsMap and buildAppInfo then read it along with
 * the version, model and notification states. registerFcmToken stores a changed Firebase token and
 * raises a refresh flag. isRooted tries to run su and falls back to checking a list of file paths.
 * The remaining getters and setters read and write single preference keys.
 */
package com.zennera.ssamfi.user;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.Settings;

import androidx.core.app.NotificationManagerCompat;

import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;
import com.zennera.ssamfi.helper.CommonUtils;
import com.zennera.ssamfi.helper.PushIdHelper;
import com.zennera.ssamfi.net2.gson.AppInfo;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.nio.charset.StandardCharsets;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class DeviceUtils
{
	/**
	 * Appending an empty string turns the File into its path text, which each entry in
	 * suBinaryPaths starts with.
	 */
	private static final String externalStorageDir = Environment.getExternalStorageDirectory() + "";

	private static String[] suBinaryPaths = new String[]{externalStorageDir + "/system/bin/su", externalStorageDir + "/system/xbin/su", externalStorageDir + "/system/app/SuperUser.apk", externalStorageDir + "/data/data/com.noshufou.android.su",};

	public static void registerFcmToken(final Context context)
	{
		// The listener is added for success only. A failed token request stores nothing and leaves
		// the refresh flag untouched.
		FirebaseInstanceId.getInstance().getInstanceId().addOnSuccessListener(new OnSuccessListener<InstanceIdResult>()
		{
			@Override
			public void onSuccess(final InstanceIdResult instanceIdResult)
			{
				try
				{
					final String newToken = instanceIdResult.getToken();
					final String currentToken = getFcmToken(context);

					if (newToken == null || newToken.isEmpty())
					{
						return;
					}

					// An unchanged token leaves both preferences as they are, so the refresh flag
					// is raised only when the token really changes.
					if (currentToken != null && currentToken.equals(newToken))
					{
						return;
					}

					setFcmToken(context, newToken);

					// Marks the new token for resending; isFcmTokenRefresh reads the flag back
					// until setFcmTokenRefresh clears it.
					setFcmTokenRefresh(context, true);
				}
				catch (Exception e)
				{
				}
			}
		});
	}

	public static String md5WithTimestamp(String s) throws Exception
	{
		// The current milliseconds are appended before hashing, so two calls give the same digest
		// only within the same millisecond.
		return PushIdHelper.hash(s + String.valueOf(System.currentTimeMillis()), "MD5");
	}

	public static String poiKey(Context context) throws Exception
	{
		// The key is not stable: it changes with every call, just as in wifiKey.
		return md5WithTimestamp("POI");
	}

	public static String wifiKey(Context context) throws Exception
	{
		return md5WithTimestamp("WiFi");
	}

	protected static boolean hasSuBinary()
	{
		// Returns on the first path that exists as a regular file. Directories and missing paths
		// do not count.
		for (String path : suBinaryPaths)
		{
			if (new File(path).isFile())
			{
				return true;
			}
		}
		return false;
	}

	public static Map<String, Object> buildStatsMap(final Context context)
	{
		Map<String, Object> map = new HashMap<>();
		map.put("app_name", context.getPackageName());
		// This holds the numeric version code, which is -1 when the package lookup fails, while
		// buildAppInfo sends the version name instead.
		map.put("app_version", getVersionCode(context));
		map.put("device_model", Build.MODEL);
		map.put("os_version", Build.VERSION.RELEASE);

		try
		{
			Bundle uuidBundle = getOrCreateUuid(context);
			String uuid = uuidBundle.getString("UUID", "");
			int uuidType = uuidBundle.getInt("UUIDType", 0);

			// getOrCreateUuid puts both keys into each bundle it returns, so uuid and uuid_type
			// are added together or not at all. If it throws, both keys are missing.
			if (!uuidBundle.isEmpty())
			{
				map.put("uuid", uuid);
				map.put("uuid_type", uuidType);
			}
		}
		catch (Exception e)
		{
		}

		try
		{
			// One try covers all three status keys, so an exception from an earlier call also
			// leaves out the later keys.
			map.put("ogn_status", AppConfig2.getOngoingNotificationState(context) ? 1 : 0);
			map.put("app_noti_status", NotificationManagerCompat.from(context).areNotificationsEnabled() ? 1 : 0);
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
			{
				// Notification channels exist only from Android O, so older devices send no
				// ogn_noti_status.
				map.put("ogn_noti_status", PushNotifier.getChannel(context, "noti.channel.widget").getImportance());
			}
		}
		catch (Exception e)
		{
		}

		return map;
	}

	public static AppInfo buildAppInfo(Context context)
	{
		AppInfo appInfo = new AppInfo();

		try
		{
			// Same UUID handling as buildStatsMap. A failure leaves uuid and uuidType at the
			// defaults of AppInfo.
			Bundle uuidBundle = getOrCreateUuid(context);
			String uuid = uuidBundle.getString("UUID", "");
			int uuidType = uuidBundle.getInt("UUIDType", 0);

			if (!uuidBundle.isEmpty())
			{
				appInfo.uuid = uuid;
				appInfo.uuidType = uuidType;
			}
		}
		catch (Exception e)
		{
		}

		appInfo.googleAdId = UserPrefs.getAdId(context);
		appInfo.appName = context.getPackageName();
		appInfo.appVersion = CommonUtils.getAppVersionName(context);
		appInfo.sdkVersion = "1.0.1";
		appInfo.deviceModel = Build.MODEL;
		appInfo.osVersion = Build.VERSION.RELEASE;

		try
		{
			appInfo.ognStatus = AppConfig2.getOngoingNotificationState(context) ? 1 : 0;
			appInfo.appNotiStatus = NotificationManagerCompat.from(context).areNotificationsEnabled() ? 1 : 0;
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
			{
				appInfo.ognNotiStatus = PushNotifier.getChannel(context, "noti.channel.widget").getImportance();
			}
		}
		catch (Exception e)
		{
		}

		return appInfo;
	}

	public static int getSavedAppVersion(final Context context)
	{
		SharedPreferences prefs = context.getSharedPreferences("ssamfi.app.pref", Context.MODE_PRIVATE);
		// Defaults to 1 until setAppVersion has stored a value.
		return prefs.getInt("AppVersion", 1);
	}

	public static int getVersionCode(final Context context)
	{
		int versionCode = -1;
		try
		{
			PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P)
			{
				// The long version code is cast to int, so its upper 32 bits are dropped.
				versionCode = (int) pInfo.getLongVersionCode();
			}
			else
			{
				versionCode = pInfo.versionCode;
			}
		}
		catch (PackageManager.NameNotFoundException e)
		{
			e.printStackTrace();
		}

		return versionCode;
	}

	public static Bundle getOrCreateUuid(final Context context) throws Exception
	{
		Bundle bundle = new Bundle();

		String uuid = null;
		int uuidType = 0;

		String deviceId = null;

		// A UUID that is already stored is returned as it is, together with its stored type, so
		// the identifier stays the same across calls.
		uuid = context.getSharedPreferences("ssamfi.app.pref", Context.MODE_PRIVATE).getString("UUID", null);
		uuidType = context.getSharedPreferences("ssamfi.app.pref", Context.MODE_PRIVATE).getInt("UUIDType", 0);

		if (uuid != null)
		{
			bundle.putString("UUID", uuid);
			bundle.putInt("UUIDType", uuidType);
			return bundle;
		}

		// A null ANDROID_ID makes getBytes throw, and that error reaches the caller wrapped in an
		// Exception.
		deviceId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		UUID uid;
		int type;
		try
		{
			// A widely shared ANDROID_ID value, so a random UUID is used instead
			String knownID = "9774d56d682e549c";
			if (!knownID.equals(deviceId))
			{
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
				{
					// nameUUIDFromBytes builds a name-based UUID, so the same ANDROID_ID always
					// gives the same UUID (type 1). The random fallback is type 3. Both branches
					// encode the ID as UTF-8 in the same way.
					uid = UUID.nameUUIDFromBytes(deviceId.getBytes(StandardCharsets.UTF_8.name()));
				}
				else
				{
					uid = UUID.nameUUIDFromBytes(deviceId.getBytes("UTF-8"));
				}
				type = 1;
			}
			else
			{
				uid = UUID.randomUUID();
				type = 3;
			}
		}
		catch (UnsupportedEncodingException e)
		{
			throw new RuntimeException(e);
		}
		catch (Exception e)
		{
			throw new Exception(e);
		}

		bundle.putString("UUID", uid.toString());
		bundle.putInt("UUIDType", type);

		// The two values are written in separate apply calls. apply writes to disk asynchronously,
		// but the values can be read back at once.
		context.getSharedPreferences("ssamfi.app.pref", Context.MODE_PRIVATE).edit().putString("UUID", uid.toString()).apply();
		context.getSharedPreferences("ssamfi.app.pref", Context.MODE_PRIVATE).edit().putInt("UUIDType", type).apply();

		return bundle;
	}

	public static String getFcmToken(final Context context)
	{
		return context.getSharedPreferences("ssamfi.app.pref", Context.MODE_PRIVATE).getString("FcmToken", null);
	}

	public static boolean isFcmTokenRefresh(final Context context)
	{
		return context.getSharedPreferences("ssamfi.app.pref", Context.MODE_PRIVATE).getBoolean("FcmTokenRefresh", false);
	}

	public static long getFreeFiPopupDate(final Context context)
	{
		return context.getSharedPreferences("ssamfi.app.pref", Context.MODE_PRIVATE).getLong("FreeFiSharePopupIgnoredTodayDate", 0);
	}

	public static boolean isReferrerChecked(final Context context)
	{
		return context.getSharedPreferences("ssamfi.app.pref", Context.MODE_PRIVATE).getBoolean("ReferrerChecked", false);
	}

	public static boolean isFreeFiPopupToday(final Context context)
	{
		Calendar savedCal = Calendar.getInstance();
		Calendar currentCal = Calendar.getInstance();
		// With no saved date the epoch is used, so the result is true only when the stored time
		// falls on the same year and day of the year as now, in the default time zone.
		savedCal.setTimeInMillis(getFreeFiPopupDate(context));

		return savedCal.get(Calendar.YEAR) == currentCal.get(Calendar.YEAR) && savedCal.get(Calendar.DAY_OF_YEAR) == currentCal.get(Calendar.DAY_OF_YEAR);
	}

	public static boolean isRooted()
	{
		try
		{
			// If starting su succeeds at all, the device counts as rooted. The process that is
			// started is not waited on.
			Runtime.getRuntime().exec("su");
		}
		catch (IOException e)
		{
			// Only an IOException from exec leads to the file-path check.
			return hasSuBinary();
		}

		return true;
	}

	@Deprecated
	public static void trackEventByResId(final Context context, int catId, int actId, int labId) throws Exception
	{
		// Each id must point to a string resource, or getString throws to the caller.
		String cat = context.getString(catId);
		String act = context.getString(actId);
		String lab = context.getString(labId);

		sendTrackingBroadcast(context, cat, act, lab);
	}

	@Deprecated
	public static void sendTrackingBroadcast(final Context context, String cat, String act, String lab) throws Exception
	{
		// An implicit broadcast carrying category, action and label extras; the method does
		// nothing else.
		Intent intent = new Intent("com.zennera.ssamfi.SMART_SERVICE_TRACKING_ACTION");
		intent.putExtra("category", cat);
		intent.putExtra("action", act);
		intent.putExtra("label", lab);
		context.sendBroadcast(intent);
	}

	public static void setAppVersion(final Context context, int version)
	{
		// Read back by getSavedAppVersion.
		context.getSharedPreferences("ssamfi.app.pref", Context.MODE_PRIVATE).edit().putInt("AppVersion", version).apply();
	}

	public static void setFcmToken(final Context context, String fcmToken)
	{
		context.getSharedPreferences("ssamfi.app.pref", Context.MODE_PRIVATE).edit().putString("FcmToken", fcmToken).apply();
	}

	public static void setFcmTokenRefresh(final Context context, boolean fcmTokenRefresh)
	{
		context.getSharedPreferences("ssamfi.app.pref", Context.MODE_PRIVATE).edit().putBoolean("FcmTokenRefresh", fcmTokenRefresh).apply();
	}

	public static void setFreeFiPopupDate(final Context context, long time)
	{
		// Read back by getFreeFiPopupDate and compared by calendar day in isFreeFiPopupToday.
		context.getSharedPreferences("ssamfi.app.pref", Context.MODE_PRIVATE).edit().putLong("FreeFiSharePopupIgnoredTodayDate", time).apply();
	}

	public static void setPointManualUrl(final Context context, String url)
	{
		context.getSharedPreferences("ssamfi.app.pref", Context.MODE_PRIVATE).edit().putString("PointManualUrl", url).apply();
	}

	public static void setReferrerChecked(final Context context, boolean checked)
	{
		// Read back by isReferrerChecked, which returns false until this has been called.
		context.getSharedPreferences("ssamfi.app.pref", Context.MODE_PRIVATE).edit().putBoolean("ReferrerChecked", checked).apply();
	}

	public static void setStampCouponLicenceId(final Context context, String licenceId)
	{
		context.getSharedPreferences("ssamfi.app.pref", Context.MODE_PRIVATE).edit().putString("StampCouponDetailLicenceId", licenceId).apply();
	}
}
