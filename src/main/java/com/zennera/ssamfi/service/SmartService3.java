/*
 * Runs as a foreground service that keeps an ongoing status notification, id 999, current with
 * usage data and Wi-Fi state. The static helpers start it with an action intent; on Android O and
 * above they use startForegroundService and reject state-changing actions while the
 * ongoing-notification setting is off. onCreate starts a worker thread and registers receivers for
 * screen events and a connection-change broadcast. onStartCommand actions, connection broadcasts
 * and the worker's periodic task all lead to refreshNotification, which builds RemoteViews on a
 * background executor and applies them on the UI thread. notificationBuilder is shared state
 * guarded by stateLock; null means no foreground notification, and paths that find it null stop
 * the service on O and above.
 */
package com.zennera.ssamfi.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.WifiInfo;
import android.os.Build;
import android.os.IBinder;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;

import com.zennera.ssamfi.helper.CommonUtils;
import com.zennera.ssamfi.helper.DelayedRunnable;
import com.zennera.ssamfi.helper.NetworkUtils;
import com.zennera.ssamfi.helper.ScanPolicy;
import com.zennera.ssamfi.helper.WifiUtils;
import com.zennera.ssamfi.user.AppConfig2;
import com.zennera.ssamfi.user.OngoingNotifications;
import com.zennera.ssamfi.user.UsageTracker;
import com.zennera.ssamfi.wifi.WifiConnectionHelper;
import com.zennera.ssamfi.wifi.gson.ConnectionInfo;
import com.zennera.ssamfi.wifi.model.ConnectionState;
import com.zennera.wifi.R;

import java.util.Date;

public class SmartService3 extends SmartServiceBase {

	/**
	 * Only one worker is kept; startWorkerThread interrupts the previous one before replacing it.
	 */
	private Thread workerThread = null;
	/**
	 * Guards notificationBuilder, which is touched from the UI thread, bolts background
	 * continuations and broadcast receivers.
	 */
	private Object stateLock = new Object();

	public static boolean isServiceRunning(Context context) {
		// The check uses the class name as a string, so it must match this class's fully qualified
		// name.
		return CommonUtils.isServiceRunning(context, "com.zennera.ssamfi.service.SmartService3");
	}

	/**
	 * Throws for a null intent or an empty action, then points the intent at this service so
	 * callers can pass a bare action intent.
	 */
	public static void startSmartService(Context context, Intent is) throws Exception {
		if (is == null) throw new IllegalArgumentException("is parameter must not be null.");

		String action = is.getAction();
		if (action == null || action.isEmpty()) {
			throw new IllegalArgumentException("is action must not be null.");
		}

		is.setClass(context, SmartService3.class);

		try {
			// Wi-Fi is switched on before the service starts; failures are ignored so the service
			// still starts.
			if (action.equals("com.zennera.ssamfi.config.action.SMART_WIFI_ON")) {
				if (!NetworkUtils.isWifiEnabled(context)) {
					WifiUtils.setWifiEnabled(context, true);
				}
			}
		}
		catch(Exception ignored) {}

		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
			// These actions only refresh the notification when the setting is on. Without this
			// check the service would be started in the foreground without ever calling
			// startForeground, which the platform does not allow. OGN_ON and OGN_OFF are not
			// listed here because they start or remove the notification themselves.
			if (action.equals("com.zennera.ssamfi.action.SMART_SERVICE_START") || action.equals("com.zennera.ssamfi.config.action.OGN_TYPE_CHANGE") || action.equals("com.zennera.ssamfi.MOBILE_DATA_MANUAL_INSERTED_ACTION") || action.equals("com.zennera.ssamfi.config.action.SMART_WIFI_ON") || action.equals("com.zennera.ssamfi.config.action.SMART_WIFI_OFF") || action.equals("com.zennera.ssamfi.action.OGN_UPDATE")) {
				if (!AppConfig2.getOngoingNotificationState(context)) {
					throw new IllegalStateException("ogn disabled.");
				}
			}
			context.startForegroundService(is);
			return;
		}
		// Below O a plain start is used, and the setting is not checked.
		context.startService(is);
	}

	public static void startSmartServiceAction(Context context, String action) throws Exception {
		if (action == null || action.isEmpty()) {
			throw new IllegalArgumentException("is parameter must not be null.");
		}

		Intent is = new Intent(action);
		startSmartService(context, is);
	}

	/**
	 * Null while no foreground notification is shown. It is set by startForegroundNotification and
	 * cleared by stopForegroundNotification.
	 */
	private NotificationCompat.Builder notificationBuilder = null;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();

		// Seeds ScanPolicy with the current screen state, because the screen receiver only reports
		// later changes.
		if (ScanPolicy.isScreenOn(this)) {
			ScanPolicy.onScreenOn();
		}
		else {
			ScanPolicy.onScreenOff();
		}

		try {
			startWorkerThread();
		}
		catch(Exception ignored) {}

		// Both register methods return early when already registered, so repeated calls add no
		// duplicate receivers.
		registerWifiReceiver();
		registerScreenReceiver();
	}

	@Override
	public void onDestroy() {
		// Teardown stops the worker and receivers before removing the notification; the base
		// onDestroy then removes pending handler tasks.
		stopWorkerThread();

		unregisterWifiReceiver();
		unregisterScreenReceiver();

		stopForegroundNotification();

		super.onDestroy();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null) {
			String action = intent.getAction();
			if (action != null) {
				switch (action) {
					case "com.zennera.ssamfi.action.SMART_SERVICE_START":
						// START shows the notification only when the setting is on, whereas OGN_ON
						// below starts it unconditionally.
						if (AppConfig2.getOngoingNotificationState(this)) {
							startNotification();
						}
						break;
					case "com.zennera.ssamfi.action.OGN_UPDATE":
					case "com.zennera.ssamfi.config.action.SMART_WIFI_ON":
					case "com.zennera.ssamfi.config.action.SMART_WIFI_OFF":
					case "com.zennera.ssamfi.MOBILE_DATA_MANUAL_INSERTED_ACTION":
					case "com.zennera.ssamfi.config.action.OGN_TYPE_CHANGE":
						if (AppConfig2.getOngoingNotificationState(this)) {
							refreshNotification();
						}
						break;
					case "com.zennera.ssamfi.config.action.OGN_ON":
						startNotification();
						break;
					case "com.zennera.ssamfi.config.action.OGN_OFF":
						// After the notification is removed, O and above stop the service, since
						// it may not keep running there without a foreground notification.
						stopForegroundNotification();
						if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
							stopSelf();
						}
						break;
				}
			}
		}
		return super.onStartCommand(intent, flags, startId);
	}

	protected void updateWifiInfo() {
		bolts.Task.forResult(getApplicationContext()).onSuccessTask(new bolts.Continuation<Context, bolts.Task<Void>>() {
			@Override
			public bolts.Task<Void> then(bolts.Task<Context> task) throws Exception {
				Context context = task.getResult();
				if (NetworkUtils.isWifiEnabled(context)) {
					if (NetworkUtils.isWifiConnected(context)) {
						WifiInfo wifi = WifiUtils.getConnectionInfo(context);
						// A network id of -1 means the device is not associated with any network,
						// so no RSSI is recorded.
						if (wifi != null && wifi.getSSID() != null && wifi.getNetworkId() != -1) {
							ConnectionInfo connection = com.zennera.ssamfi.wifi.WifiConnectionHelper.loadConnectionInfo(context);
							if (connection != null) {
								if (connection.getStatus() == ConnectionState.Connected) {
									int rssi = wifi.getRssi();

									// store the new rssi only when its level changed
									if (WifiUtils.getSignalLevel(rssi) != WifiUtils.getSignalLevel(connection.getRssi())) {
										WifiConnectionHelper.updateRssi(context, connection, rssi);
									}
								}
							}
						}
					}
				}
				return null;
			}
		}, bolts.Task.BACKGROUND_EXECUTOR);
	}

	protected void setNotificationPriority(boolean lowPriority) {
		// With no builder there is no notification to reprioritise; on O and above the service
		// stops instead.
		if (notificationBuilder == null) {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
				stopSelf();
			}
			return;
		}

		synchronized (stateLock) {
			// lowPriority true gives PRIORITY_MIN and false gives PRIORITY_MAX. The rebuilt
			// notification is reposted under id 999, so it replaces the foreground one.
			notificationBuilder.setPriority(lowPriority ? NotificationCompat.PRIORITY_MIN : NotificationCompat.PRIORITY_MAX);
			Notification notification = notificationBuilder.build();
			NotificationManager notificationManager = (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);
			notificationManager.notify(999, notification);
		}
	}

	protected void refreshNotification() {
		synchronized (stateLock) {
			// The foreground notification is created lazily when the setting is on. If that fails
			// or the setting is off, the builder stays null and the refresh is abandoned.
			if (notificationBuilder == null) {
				if (AppConfig2.getOngoingNotificationState(this)) {
					try {
						startForegroundNotification();
					}
					catch(Exception ignored) {}
				}

				if (notificationBuilder == null) {
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
						stopSelf();
					}
					return;
				}
			}
		}

		// The view is built off the main thread because it reads preferences and usage data; the
		// second continuation applies it on the UI thread.
		bolts.Task.forResult(getApplicationContext()).onSuccessTask(new bolts.Continuation<Context, bolts.Task<RemoteViews>>() {
			@Override
			public bolts.Task<RemoteViews> then(bolts.Task<Context> task) throws Exception {
				Context context = task.getResult();

				long time = new Date().getTime();
				RemoteViews view = null;
				long mobileNoticeAt = UsageTracker.getMobileNoticeAt(context);
				// Example: with a notice at 100,000 ms and now at 125,000 ms, the difference is
				// 25,000, which is below 30,000, so the warning view shows; at 131,000 ms the
				// normal view returns.
				if (time - mobileNoticeAt < 30_000l) {
					// show the data usage warning shortly after a mobile data notice
					String usageLimit = context.getString(R.string.push_data_usage_message, CommonUtils.formatFileSize(AppConfig2.getDataUsageLimit(context)));
					view = OngoingNotifications.createSimpleView(context, usageLimit);
				} else {
					UsageTracker usageTracker = getSsamfiApplication().getBackgroundSession();

					// The flag starts true, so if reading the connection state throws, the review
					// view is chosen.
					boolean hasConnection = true;
					try {
						hasConnection = getSsamfiApplication().getConnectionState().isLegacyVersion();
					}
					catch(Exception ignored) {}
					if (hasConnection) {
						view = OngoingNotifications.createReviewView(context, usageTracker != null ? usageTracker.getDailyRecord() : null);
					} else {
						view = OngoingNotifications.createOngoingView(context, usageTracker != null ? usageTracker.getDailyRecord() : null);
					}
				}

				return bolts.Task.forResult(view);
			}
		}, bolts.Task.BACKGROUND_EXECUTOR).continueWith(new bolts.Continuation<RemoteViews, Object>() {

			@Override
			public Object then(bolts.Task<RemoteViews> task) throws Exception {
				// A faulted task or a null view leaves the current notification unchanged.
				if (!task.isFaulted()) {
					RemoteViews view = task.getResult();
					if (view != null) {
						synchronized (stateLock) {
							// stopForegroundNotification may have cleared the builder while the
							// view was being built; returning here avoids reposting a removed
							// notification.
							if (notificationBuilder == null) {
								return null;
							}
							notificationBuilder.setContent(view);
							try {
								Notification notification = notificationBuilder.build();
								NotificationManager notificationManager = (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);
								notificationManager.notify(999, notification);
							}
							catch(Exception ignored) {}
						}
					}
				}
				return null;
			}
		}, bolts.Task.UI_THREAD_EXECUTOR);
	}

	/**
	 * stopForeground(true) also removes the notification. Because it only runs when a builder
	 * exists, repeated calls do nothing.
	 */
	protected void stopForegroundNotification() {
		synchronized (stateLock) {
			if (notificationBuilder != null) {
				notificationBuilder = null;
				stopForeground(true);
			}
		}
	}

	/**
	 * This method does not lock; its callers refreshNotification and startNotification already
	 * hold stateLock.
	 */
	protected void startForegroundNotification() {
		NotificationCompat.Builder builder = OngoingNotifications.buildNotification(this).builder;

		notificationBuilder = builder;
		notificationBuilder.setSmallIcon(R.drawable.push_small_icon);
		notificationBuilder.setAutoCancel(false);
		notificationBuilder.setOngoing(true);
		// Priority and visibility are set only below O, because on O and above the notification
		// channel governs them.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
			notificationBuilder.setPriority(NotificationCompat.PRIORITY_MAX);
			notificationBuilder.setVisibility(Notification.VISIBILITY_PUBLIC);
		}
		notificationBuilder.setTicker(OngoingNotifications.appName);

		try {
			Notification notification = notificationBuilder.build();

			// This uses the same id 999 as the notify calls, so later updates replace this
			// notification.
			startForeground(999, notification);
		}
		catch(Exception ignored) {}
	}

	protected void startNotification() {
		synchronized (stateLock) {
			// Returns early when a notification is already active, so repeated OGN_ON or START
			// actions do not call startForeground again.
			if (notificationBuilder != null) {
				return;
			}
			try {
				startForegroundNotification();
				// refreshNotification re-enters stateLock on the same thread, which Java monitors
				// permit.
				refreshNotification();
			}
			catch(Exception ignored) {}
		}
	}

	/**
	 * Restarts the worker. Its callback posts through postDelayedTask, so onDestroy can remove the
	 * pending post. The task updates usage on a background executor, restarting the day first when
	 * one is due, then refreshes the notification on the UI thread.
	 */
	protected void startWorkerThread() {
		stopWorkerThread();

		final DelayedRunnable delayedRunnable = new DelayedRunnable(5000);
		delayedRunnable.setCallback(new DelayedRunnable.DelayedCallback() {
			@Override
			public void onDelayed() {
				postDelayedTask(new Runnable() {
					public void run() {
						try {
							bolts.Task.forResult(null).onSuccessTask(new bolts.Continuation<Object, bolts.Task<Void>>() {

								@Override
								public bolts.Task<Void> then(bolts.Task<Object> task) throws Exception {
									UsageTracker usageTracker = getSsamfiApplication().getBackgroundSession();
									if (usageTracker != null) {
										if (usageTracker.isDailyResetDue()) {
											usageTracker.restartDay();
										}
										usageTracker.updateUsage(false);
									}
									return null;
								}
							}, bolts.Task.BACKGROUND_EXECUTOR).onSuccessTask(new bolts.Continuation<Void, bolts.Task<Void>>() {

								@Override
								public bolts.Task<Void> then(bolts.Task<Void> task) throws Exception {
									refreshNotification();
									return null;
								}
							}, bolts.Task.UI_THREAD_EXECUTOR);

							// The Wi-Fi RSSI update runs on its own background task, independent
							// of the usage chain above.
							updateWifiInfo();
						}
						catch(Exception ignored) {}
					}
				}, 10L);

			}
		});

		// A new thread is created on each restart; the old one is only interrupted, not joined.
		this.workerThread = new Thread(delayedRunnable);
		this.workerThread.start();
	}

	private SmartService3.ScreenStateReceiver screenReceiver = null;

	private SmartService3.ConnectionChangeReceiver wifiReceiver = null;

	/**
	 * Refreshes on any broadcast with a non-null action; the filter registers only the connection
	 * state-changed action.
	 */
	private class ConnectionChangeReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent == null) {
				return;
			}

			String action = intent.getAction();
			if (action == null) {
				return;
			}

			refreshNotification();
		}
	}

	private class ScreenStateReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			try {
				String action = intent.getAction();
				// A null action makes the switch throw, which the outer catch absorbs.
				switch (action) {
					case "android.intent.action.SCREEN_ON":
						ScanPolicy.onScreenOn();

						// Priority is only adjusted while the ongoing notification is on and
						// hidden from the lock screen.
						if (AppConfig2.getOngoingNotificationState(context) && !AppConfig2.getOngoingNotificationLockScreenVisibility(context)) {
							try {
								if (ScanPolicy.isEnabled(context)) {
									boolean needsRestart = ScanPolicy.shouldMinimize(context);
									setNotificationPriority(needsRestart);
								}
							}
							catch (ScanPolicy.ScreenStateException ex) {
								ex.printStackTrace();
							}
						}
						// On O and above the worker restarts only while the notification is on;
						// below O it always restarts.
						if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
							if (AppConfig2.getOngoingNotificationState(context)) startWorkerThread();
						}
						else {
							startWorkerThread();
						}
						break;
					case "android.intent.action.SCREEN_OFF":
						// The worker stays stopped while the screen is off and is restarted by
						// SCREEN_ON.
						stopWorkerThread();

						if (AppConfig2.getOngoingNotificationState(context) && !AppConfig2.getOngoingNotificationLockScreenVisibility(context)) {
							try {
								boolean activityRequested = ScanPolicy.shouldMinimize(context);
								boolean enabled = ScanPolicy.isEnabled(context);
								boolean screenOn = ScanPolicy.isScreenOn(context);

								// && binds tighter than ||, so this reads activityRequested ||
								// (enabled && !screenOn).
								if (activityRequested || enabled && !screenOn) {
									setNotificationPriority(true);
								}
							}
							catch (ScanPolicy.ScreenStateException ex) {
								ex.printStackTrace();
							}
						}
						// ScanPolicy learns of the screen-off only after the checks above have
						// run.
						ScanPolicy.onScreenOff();
						break;
					case "android.intent.action.USER_PRESENT":
						ScanPolicy.onUserPresent();

						// Back at an unlocked screen, the priority returns to maximum unless
						// ScanPolicy asks to minimise.
						if (!AppConfig2.getOngoingNotificationLockScreenVisibility(context)) {
							if (!ScanPolicy.shouldMinimize(context)) {
								setNotificationPriority(false);
							} else {
								ScanPolicy.shouldMinimize(context);
							}
						}
						break;
				}
			}
			catch(Exception ignored) {}
		}

	}

	protected void registerScreenReceiver() {
		if (screenReceiver != null) return;

		screenReceiver = new SmartService3.ScreenStateReceiver();

		IntentFilter filter = new IntentFilter();
		filter.addAction(Intent.ACTION_SCREEN_OFF);
		filter.addAction(Intent.ACTION_SCREEN_ON);
		filter.addAction(Intent.ACTION_USER_PRESENT);
		registerReceiver(screenReceiver, filter);
	}

	protected void unregisterScreenReceiver() {
		if (screenReceiver == null) return;

		unregisterReceiver(screenReceiver);
		screenReceiver = null;
	}

	protected void registerWifiReceiver() {
		if (wifiReceiver != null) return;

		wifiReceiver = new SmartService3.ConnectionChangeReceiver();

		IntentFilter filter = new IntentFilter();
		filter.addAction("com.zennera.wifi.connection.STATE_CHANGED");

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			// RECEIVER_NOT_EXPORTED keeps the app-specific connection broadcast from being
			// delivered by other apps.
			registerReceiver(wifiReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(wifiReceiver, filter);
		}
	}

	protected void unregisterWifiReceiver() {
		if (wifiReceiver == null) return;

		unregisterReceiver(wifiReceiver);
		wifiReceiver = null;
	}

	protected void stopWorkerThread() {
		// Interrupts without waiting for the thread to end; the field is cleared even if interrupt
		// throws.
		if (workerThread == null) return;

		try {
			workerThread.interrupt();
		}
		catch (Exception ignored) {}

		workerThread = null;
	}
}
