/*
 * Static controller that configures, starts and stops Wi-Fi-based POI sessions and relays their
 * results. init must come first: it keeps the context, stores clamped scan and event intervals in
 * the "zennera.poi.pref" preferences, clears the listener, starts a WifiScanThread and registers
 * PoiEventReceiver. startSession runs a first scan and marks the session started. Later scans are
 * driven by alarms and broadcasts routed through handleBroadcast, which triggers scans, passes
 * scan results to the thread and reports timeouts. dispatchResult delivers every PoiResult to the
 * listener on the UI thread under lock.
 */
package com.zennera.ssamfi.poi;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.os.Build;

import com.zennera.ssamfi.helper.CommonUtils;
import com.zennera.ssamfi.helper.Logger;
import com.zennera.ssamfi.helper.NetworkUtils;
import com.zennera.ssamfi.poi.gson.PoiInfo;
import com.zennera.ssamfi.user.AppException;

/**
 * POI 세션
 */
public class PoiSession {
  public static final String TAG = "e";

  /**
   * Application Context
   */
  private static Context appContext = null;

  /**
   * POI 결과 리스너
   */
  private static PoiResultCallback listener = null;

  /**
   * Guards listener so that setListener, init and delivery in dispatchResult do not interleave.
   */
  private static Object lock = new Object();

  /**
   * WiFi 스캔 결과 처리 스레드
   */
  private static WifiScanThread timerThread;

  /**
   * WiFi 이벤트 인터벌 시간
   */
  protected static long getEventIntervalTime(Context context) {
    // Default 0 lets every event through.
    return context.getSharedPreferences("zennera.poi.pref", Context.MODE_PRIVATE).getLong("EventIntervalTime", 0);
  }

  /**
   * POI 마지막 정보
   */
  public static PoiInfo getLastPoiInfo() {
    // Returns null, rather than throwing, before init.
    try {
      if (isInitialized()) {
        return PoiLocationUpdater.loadLastPoiInfo(appContext);
      }

      throw new IllegalStateException("please PoiSession init first");
    } catch (Exception ex) {
    }

    return null;
  }

  /**
   * WiFi 스캔 인터벌 시간
   */
  protected static long getScanIntervalTime(Context context) {
    // Default matches the 180,000 ms (3 minute) minimum enforced by init.
    return context.getSharedPreferences("zennera.poi.pref", Context.MODE_PRIVATE).getLong("ScanIntervalTime", 180000L);
  }

  /**
   * WiFi 스캔 timeout PendingIntent
   */
  protected static PendingIntent getScanTimeoutIntent(Context context) {
    Intent intent = new Intent("com.zennera.poi.action.WIFI_SCAN_TIMEOUT");
    // Request code 4098 keeps this alarm apart from the scan alarm's 4096; FLAG_CANCEL_CURRENT
    // replaces any earlier intent with this code.
    return PendingIntent.getBroadcast(context, 4098, intent, PendingIntent.FLAG_CANCEL_CURRENT);
  }

  /**
   * POI 세션 상태
   */
  protected static int getSessionStatus(Context context) {
    // 1 means started; 0 is the default and is written by stopSession.
    return context.getSharedPreferences("zennera.poi.pref", Context.MODE_PRIVATE).getInt("SessionStatus", 0);
  }

  /**
   * POI 초기화
   *
   * @param context
   * @param scanInterval  WiFi 스캔 간격 (초)
   * @param eventInterval 이벤트 발생 간격 (초)
   */
  public static void init(Context context, long scanInterval, long eventInterval) {
    if (context == null) {
      throw new IllegalArgumentException("'Context' must not be null.");
    }

    appContext = context;

    // 초 단위를 밀리초로 변환
    scanInterval = scanInterval * 1000L;
    // Example: scanInterval 60 becomes 60,000 ms and is then raised to 180,000; eventInterval -5
    // becomes -5,000 and then 0.
    eventInterval = eventInterval * 1000L;

    // 이벤트 발생 간격 (초), 0인경우 조건없이 무조건 발생
    if (eventInterval < 0) {
      eventInterval = 0;
    }

    // Session 시작되고 WiFi 스캔 간격
    if (scanInterval < 180000L) {
      scanInterval = 180000L;
    }

    // Session 시작되고 WiFi 스캔 간격
    setScanIntervalTime(appContext, scanInterval);
    // 이벤트 발생 간격
    setEventIntervalTime(appContext, eventInterval);

    synchronized (lock) {
      // Any earlier listener is dropped, so setListener must be called after init.
      listener = null;
    }

    // Each init creates and starts a new thread.
    timerThread = new WifiScanThread(appContext, "zennera.event.poi");
    timerThread.start();

    // WiFi 스캔 이벤트 리시버 등록
    PoiEventReceiver.register(appContext);

    // When the stored status says started, as after a process restart, only the next scan alarm is
    // scheduled and no immediate scan is run.
    if (PoiSession.isSessionStarted(appContext)) {
      if (Logger.DEBUG) {
        Logger.log(TAG, "init, already session started");
      }

      scheduleWifiScan(appContext);
    }
  }

  /**
   * POI 초기화된 상태인지 여부
   */
  protected static synchronized boolean isInitialized() {
    return (appContext != null);
  }

  /**
   * POI 세션 시작 상태 여부
   */
  public static boolean isSessionStarted(Context context) {
    return (getSessionStatus(context) == 1);
  }

  protected static void handleBroadcast(Intent intent) {
    if (intent != null) {
      try {
        String action = intent.getAction();
        if (action == null || action.isEmpty()) {
          return;
        }

        if (action.equals("com.zennera.poi.action.WIFI_SCAN_TIMEOUT")) {
          // A timeout is reported only while an update request is pending, as an error of type 2,
          // and the flag is then cleared.
          boolean requestUpdate = PoiLocationUpdater.isRequestUpdate(appContext);
          if (requestUpdate) {
            PoiResult result = new PoiResult(2);
            result.setError(new AppException("wifi scan timeout"));

            dispatchResult(result);
            PoiLocationUpdater.setRequestUpdate(appContext, false);
          }
        } else if (action.equals(Intent.ACTION_BOOT_COMPLETED)) {
          // 부팅 완료는 처리하지 않음
        } else if (action.equals("com.zennera.poi.action.WIFI_SCAN")) {
          long tempTimeMillis = System.currentTimeMillis();
          long lastScanTime = PoiLocationUpdater.getLastScanTime(appContext);
          // 이전 스캔 후 2분경과시 WiFi 스캔
          if (tempTimeMillis - lastScanTime >= 120000L) {
            requestWifiScan();
          }
        } else if (action.equals(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION)) {
          try {
            // Results arrived, so the 15 second timeout alarm is cancelled before processing is
            // handed to the thread.
            CommonUtils.cancelAlarm(appContext, getScanTimeoutIntent(appContext));
          } catch (Exception ex) {
          }

          if (timerThread != null) {
            timerThread.postIntent(intent);
          }
        }
      } catch (Exception ex) {
        ex.printStackTrace();
      }
    }
  }

  /**
   * POI 이벤트 전달
   */
  protected static void dispatchResult(PoiResult result) {
    // Wraps the result in a completed bolts Task and continues on UI_THREAD_EXECUTOR, so the
    // listener runs on the main thread. The lock is held during onResult, so setListener waits for
    // it.
    bolts.Task.forResult(result).onSuccessTask(new bolts.Continuation<PoiResult, bolts.Task<Void>>() {
      @Override
      public bolts.Task<Void> then(bolts.Task<PoiResult> task) throws Exception {
        PoiResult value = task.getResult();
        synchronized (lock) {
          if (listener != null) {
            listener.onResult(value);
          }
          return null;
        }
      }
    }, bolts.Task.UI_THREAD_EXECUTOR);
  }

  /**
   * WiFi 이벤트 인터벌 시간, 밀리초 단위
   */
  public static void setEventIntervalTime(Context context, long time) {
    context.getSharedPreferences("zennera.poi.pref", Context.MODE_PRIVATE).edit().putLong("EventIntervalTime", time).apply();
  }

  /**
   * POI 결과 리스너
   */
  public static void setListener(PoiResultCallback listener) {
    synchronized (lock) {
      PoiSession.listener = listener;
    }
  }

  /**
   * WiFi 스캔 인터벌 시간, 밀리초 단위
   */
  protected static void setScanIntervalTime(Context context, long time) {
    context.getSharedPreferences("zennera.poi.pref", Context.MODE_PRIVATE).edit().putLong("ScanIntervalTime", time).apply();
  }

  /**
   * POI 세션 상태
   */
  protected static void setSessionStatus(Context context, int status) {
    context.getSharedPreferences("zennera.poi.pref", Context.MODE_PRIVATE).edit().putInt("SessionStatus", status).apply();
  }

  /**
   * 설정된 시간간격 이후에 Wifi 스캔
   */
  protected static void scheduleWifiScan(Context context) {
    long scanTime;

    try {
      Intent intent = new Intent(context, PoiEventReceiver.class);
      intent.setAction("com.zennera.poi.action.WIFI_SCAN");
      // Request code 4096 with FLAG_CANCEL_CURRENT means each call replaces the previously
      // scheduled scan; any failure is swallowed and nothing is scheduled.
      PendingIntent scanPendingIntent = PendingIntent.getBroadcast(context, 4096, intent, PendingIntent.FLAG_CANCEL_CURRENT);

      scanTime = System.currentTimeMillis() + getScanIntervalTime(context);

      CommonUtils.scheduleExactAlarm(context, scanPendingIntent, scanTime);
    } catch (Exception ex) {
    }
  }

  /**
   * WiFi 이벤트 시작
   */
  public static void startSession() {
    // Starting twice has no effect; the first call scans at once and marks status 1.
    if (!isInitialized()) {
      throw new IllegalStateException("Please call init first.");
    }

    if (!isSessionStarted(appContext)) {
      requestWifiScan();

      setSessionStatus(appContext, 1);
    }
  }

  protected static void requestWifiScan() {
    // On Android 8.0 and later the scan runs through PoiService as a foreground service, and
    // earlier versions call startWifiScan directly. Both paths use appContext, so init is
    // required.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
      Intent intent = new Intent(appContext, PoiService.class);
      intent.setAction("com.zennera.poi.action.WIFI_SCAN");

      appContext.startForegroundService(intent);
    } else {
      startWifiScan(appContext);
    }
  }

  /**
   * Wifi 스캔 시작
   */
  protected static void startWifiScan(Context context) {
      if (Logger.DEBUG) {
        Logger.log(TAG, "***** startWifiScan, for wifiScan");
      }

      // A type 3 notice is sent before every scan attempt, even when location is unavailable.
      PoiResult result = new PoiResult(3);
      result.setMessage("com.zennera.poi.WIFI_SCAN");

      dispatchResult(result);

      // Without location access no scan is attempted, and the next alarm is set instead.
      if (!NetworkUtils.isLocationAvailable(context)) {
        scheduleWifiScan(context);
        return;
      }

      WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
      if (wifiManager != null) {
        // WiFi 스캔 시작
        if (wifiManager.startScan()) {
          if (Logger.DEBUG) {
            Logger.log(TAG, "startWifiScan, startScan, success");
          }

          // WiFi 스캔 타임아웃 시간 15초
          try {
            CommonUtils.scheduleExactAlarm(context, getScanTimeoutIntent(context), System.currentTimeMillis() + 15000L);
          } catch (Exception ex) {
            ex.printStackTrace();
          }
        } else {
          if (Logger.DEBUG) {
            Logger.log(TAG, "startWifiScan, startScan, fail");
          }

          scheduleWifiScan(context);
        }
      }
  }

  /**
   * WiFi 이벤트 종료
   */
  public static void stopSession() {
    // Does nothing before init; otherwise it marks the session stopped and cancels the scan
    // timeout alarm.
    if (isInitialized()) {
      setSessionStatus(appContext, 0);

      CommonUtils.cancelAlarm(appContext, getScanTimeoutIntent(appContext));
    }
  }
}
