package com.zennera.ssamfi.user;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.zennera.ssamfi.api.User;
import com.zennera.ssamfi.helper.NetworkUtils;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

/**
 * User preference
 */
public class UserPrefs {

	/**
	 * Single instance for the process, created lazily by getInstance. It keeps only the
	 * application context, so no Activity is held by it.
	 */
	private static UserPrefs instance = null;

	private Context context = null;
	private SharedPreferences prefs = null;

	private String userId = null;
	/**
	 * Each cached field has its own lock, so reading one value never waits on a write to another.
	 * The static helpers lock on the class instead and go straight to the preferences file.
	 */
	private Object userIdLock = new Object();

	private String guestId = null;
	private Object guestIdLock = new Object();

	private String userEmail = null;
	private Object userEmailLock = new Object();

	private long mobileDataPlan = 0;
	private Object mobileDataPlanLock = new Object();

	private int dataUsageResetDay = 1;
	private Object dataUsageResetDayLock = new Object();

	private String referrer = "";
	private Object referrerLock = new Object();



	/**
	 * Loads the cached values from "ssamfi.user.pref". IDs and email default to null and the
	 * referrer to "".
	 */
	protected UserPrefs(Context context) {

		this.context = context;

		prefs = this.context.getSharedPreferences("ssamfi.user.pref", Context.MODE_PRIVATE);

		userId = prefs.getString("UserId", null);
		userEmail = prefs.getString("UserEmail", null);

		guestId = prefs.getString("GuestId", null);

		mobileDataPlan  = prefs.getLong("MobileDataPlan", 0);
		// A stored plan of 0 counts as unset. The AppConfig2 value is saved only when it is
		// positive, so without it the plan stays 0 and this lookup repeats on the next
		// construction.
		if ( mobileDataPlan == 0 ) {
			long plan = AppConfig2.getMobileDataPlan(this.context);
			if ( plan > 0 ) {
				setMobileDataPlan(plan);
			}
		}

		dataUsageResetDay = prefs.getInt("DataUsageResetDay", 1);
		// Day 1 is both the default and the "unset" marker, so a chosen day 1 looks unset. The
		// config value is consulted only while on a mobile network, and only a day above 1 is
		// saved.
		if ( NetworkUtils.isMobileNetwork(this.context) && dataUsageResetDay == 1 ) {
			int day = AppConfig2.getDataUsageResetDay(this.context);
			if ( day > 1 ) {
				setDataUsageResetDay(day);
			}
		}

		referrer = prefs.getString("Referrer", "");
	}

    /**
     * Static helpers use apply(), which writes to disk in the background. The instance setters use
     * commit(), which writes before returning.
     */
    public static synchronized void setAdId(Context context, String adId) {
        context.getSharedPreferences("ssamfi.user.pref", Context.MODE_PRIVATE).edit().putString("AdId", adId).apply();
    }

    public static void setFirstRunAt(Context context, long firstRunAt) {
		context.getSharedPreferences("ssamfi.user.pref", Context.MODE_PRIVATE).edit().putLong("FirstRunAt", firstRunAt).apply();
	}

	public static synchronized void setInviteCode(Context context, String inviteCode) {
        context.getSharedPreferences("ssamfi.user.pref", Context.MODE_PRIVATE).edit().putString("InviteCode", inviteCode).apply();
    }

    public synchronized static void setExpiredId(Context context, boolean value) {
        context.getSharedPreferences("ssamfi.user.pref", Context.MODE_PRIVATE).edit().putBoolean("IsExpiredId", value).apply();
    }

    public synchronized static void setRewardId(Context context, String rewardId) {
        context.getSharedPreferences("ssamfi.user.pref", Context.MODE_PRIVATE).edit().putString("RewardId", rewardId).apply();
    }

    public synchronized static void setServiceId(Context context, String serviceId) {
        context.getSharedPreferences("ssamfi.user.pref", Context.MODE_PRIVATE).edit().putString("ServiceId", serviceId).apply();
    }

	public synchronized static String getAdId(Context context) {
		return context.getSharedPreferences("ssamfi.user.pref", Context.MODE_PRIVATE).getString("AdId", null);
	}

	public synchronized static boolean isAdIdRefresh(Context context) {
		return context.getSharedPreferences("ssamfi.user.pref", Context.MODE_PRIVATE).getBoolean("AdIdRefresh", false);
	}

	public static long getFirstRunAt(Context context) {
		return context.getSharedPreferences("ssamfi.user.pref", Context.MODE_PRIVATE).getLong("FirstRunAt", 0);
	}

	/**
     * Task 구글광고아이디 받기
     */
	public static bolts.Task<String> fetchAdvertisingId(final Context context) {
		return bolts.Task.forResult(null).onSuccessTask(new bolts.Continuation<Object, bolts.Task<String>>() {
			@Override
			public bolts.Task<String> then(bolts.Task<Object> task) throws Exception {
				// getAdvertisingIdInfo blocks and must not run on the main thread. Only the ID
				// string is passed on.
				AdvertisingIdClient.Info info = AdvertisingIdClient.getAdvertisingIdInfo(context);
				String adId = info.getId();
				return bolts.Task.forResult(adId);
			}
		}, bolts.Task.BACKGROUND_EXECUTOR);
	}

	/**
	 * The application context is taken from the first caller. Later callers get the same instance
	 * whatever context they pass.
	 */
	public static UserPrefs getInstance(Context context) {
		if ( instance == null ) {
			instance = new UserPrefs(context.getApplicationContext());
		}
		return instance;
	}

	public static synchronized String getInviteCode(Context context) {
        return context.getSharedPreferences("ssamfi.user.pref", Context.MODE_PRIVATE).getString("InviteCode", null);
    }

	public synchronized static boolean isExpiredId(Context context) {
		return context.getSharedPreferences("ssamfi.user.pref", Context.MODE_PRIVATE).getBoolean("IsExpiredId", false);
	}

	/**
	 * User parameters 맵셋 리턴
	 */
	public static synchronized Map<String, Object> buildParams(Context context) {

        // Starts from the device stats map, or an empty map if that returns null. The ad ID and
        // FCM token are added only while their refresh flags are set. Pass the sent map to
        // clearRefreshFlags afterwards.
        Map<String, Object> parameters = DeviceUtils.buildStatsMap(context);
		if ( parameters == null ) {
			parameters = new HashMap<String, Object>();
		}

		parameters.put(User.dataPaymentPlanKey, UserPrefs.getInstance(context).getMobileDataPlan());
		parameters.put(User.dataResetDayKey, UserPrefs.getInstance(context).getDataUsageResetDay());
		parameters.put(User.serviceOperatorIdxKey, UserPrefs.getInstance(context).getNetworkType());
		parameters.put(User.serviceOperatorKey, UserPrefs.getInstance(context).getNetworkName());
		parameters.put(User.referrerKey, UserPrefs.getInstance(context).getReferrer());
		parameters.put(User.storeKey, String.valueOf(0));
		parameters.put(User.versionKey, String.valueOf(DeviceUtils.getVersionCode(context)));

		if ( UserPrefs.isAdIdRefresh(context) ) {

			String adId = UserPrefs.getAdId(context);
			// A missing or empty ad ID leaves its flag set, so it is tried again on the next
			// build.
			if ( adId != null && !adId.isEmpty() ) {
				parameters.put(User.googleAdIdKey, adId);
			}
		}

        if ( DeviceUtils.isFcmTokenRefresh(context) ) {

            String fcmToken = DeviceUtils.getFcmToken(context);
            if ( fcmToken != null && !fcmToken.isEmpty() ) {
                parameters.put("fcm_token", fcmToken);
            } else {
				// An empty token clears its flag, so it is not looked for again until the flag is
				// set once more.
				DeviceUtils.setFcmTokenRefresh(context, false);
			}
        }

		return parameters;
	}

	public synchronized static String getRewardId(Context context) {

		return context.getSharedPreferences("ssamfi.user.pref", Context.MODE_PRIVATE).getString("RewardId", null);
	}

	public synchronized static String getServiceId(Context context) {

		return context.getSharedPreferences("ssamfi.user.pref", Context.MODE_PRIVATE).getString("ServiceId", null);
	}

	public synchronized static boolean hasRewardId(Context context) {
		String rewardId = getRewardId(context);
		return rewardId != null && !rewardId.isEmpty();
	}

	public synchronized static boolean hasServiceId(Context context) {
		String serviceId = getServiceId(context);
		return serviceId != null && !serviceId.isEmpty();
	}

	/**
	 * A flag is cleared only if its value is in the given map, so a value added after the map was
	 * built stays pending. A null map does nothing, and exceptions are ignored.
	 */
	public synchronized static void clearRefreshFlags(Context context, Map<String, Object> parameters) {
		try {
			if ( parameters == null ) {
				return;
			}

			if ( parameters.get(User.googleAdIdKey) != null ) {
				UserPrefs.setAdIdRefresh(context, false);
			}

			if ( parameters.get("fcm_token") != null ) {
				DeviceUtils.setFcmTokenRefresh(context, false);
			}

		} catch ( Exception ignore ) {}
	}

	public synchronized static void setAdIdRefresh(Context context, boolean adIdRefresh) {
		context.getSharedPreferences("ssamfi.user.pref", Context.MODE_PRIVATE).edit().putBoolean("AdIdRefresh", adIdRefresh).apply();
	}

	/**
	 * The value is written and committed under its own lock. The last-update time in milliseconds
	 * is stamped after the lock is released.
	 */
	public void setDataUsageResetDay(int dataUsageResetDay) {

		synchronized (dataUsageResetDayLock) {
			this.dataUsageResetDay = dataUsageResetDay;

			SharedPreferences.Editor editor = prefs.edit();
			editor.putInt("DataUsageResetDay", this.dataUsageResetDay);
			editor.commit();
		}

		SyncPrefs.setLastUserUpdatedAt(context, Calendar.getInstance().getTimeInMillis());
	}

	public void setGuestId(String guestId) {

		synchronized (guestIdLock) {
			this.guestId = guestId;

			SharedPreferences.Editor editor = prefs.edit();
			editor.putString("GuestId", this.guestId);
			editor.commit();
		}
	}

	public void setMobileDataPlan(long mobileDataPlan) {

		synchronized (mobileDataPlanLock) {
			this.mobileDataPlan = mobileDataPlan;

			SharedPreferences.Editor editor = prefs.edit();
			editor.putLong("MobileDataPlan", this.mobileDataPlan);
			editor.commit();
		}

		SyncPrefs.setLastUserUpdatedAt(context, Calendar.getInstance().getTimeInMillis());
	}

	public int getDataUsageResetDay() {

		synchronized (dataUsageResetDayLock) {
			return this.dataUsageResetDay;
		}
	}

	public String getGuestId() {

		synchronized (guestIdLock) {
			return this.guestId;
		}
	}

	public String getUserEmail() {
		
		synchronized (userEmailLock) {
			return this.userEmail;
		}
	}

	public String getUserId() {
		
		synchronized (userIdLock) {
			return this.userId;
		}
	}

	public long getMobileDataPlan() {
		
		synchronized (mobileDataPlanLock) {
			return this.mobileDataPlan;
		}
	}

	public String getNetworkName() {

		return NetworkUtils.getNetworkName(this.context);
	}

	/**
	 * Returns 0 when offline, 1 for mobile, 2 for wifi and -1 otherwise. Offline is checked first.
	 * These codes match WifiRecord.setNetworkType.
	 */
	public int getNetworkType() {

		int type = -1;

		if ( NetworkUtils.isOffline(context) ) {
			type = 0;
		} else if ( NetworkUtils.isMobileNetwork(context) ) {
			type = 1;
		} else if ( NetworkUtils.isWifiNetwork(context) ) {
			type = 2;
		}

		return type;
	}

	public String getReferrer() {
		
		synchronized (referrerLock) {
			return this.referrer;
		}
	}

	/**
	 * A guest ID wins when both IDs exist. Returns null when neither exists.
	 */
	public String getActiveId() {

		String id = null;

		if ( hasGuestId() ) {
			id = getGuestId();
		} else if ( hasUserId() ) {
			id = getUserId();
		}

		return id;
	}

	public boolean hasGuestId() {

		String id = getGuestId();
		return id != null && !id.isEmpty();
	}

	/**
	 * Needs a user or guest ID, and the IsExpiredId flag must be false.
	 */
	public boolean canUseService() {

		boolean canUse = false;

		do {

			if ( !hasUserId() && !hasGuestId() ) {
				break;
			}

            if ( isExpiredId(context) ) {
                break;
            }

			canUse = true;

		} while ( false );

		return canUse;
	}

	/**
	 * A user ID counts only together with a non-empty email.
	 */
	public boolean hasUserId() {

		String id = getUserId();
		String email = getUserEmail();

		return id != null && !"".equals(id) && email != null && !"".equals(email);
	}
}
