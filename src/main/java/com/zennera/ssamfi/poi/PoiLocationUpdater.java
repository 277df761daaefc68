/*
 * Turns periodic Wi-Fi scans into place events (Move, Enter, Stay, Leaving, Leave) and reports
 * them with a location fix. handleScanResults throttles scans and keeps the new sorted list, the
 * previous scan and the stay list in the "wf.poi.pref" preferences. It scores how alike they are
 * and asks nextStatus for the next state. changeStatus then persists that state and, on reaching
 * Stay from Move or Enter or on Leave, calls startLocationUpdate. That path either hands the event
 * to PoiService or builds an instance whose requestLocation leads to onLocationReceived, which
 * saves the event, applies the event interval and passes a PoiResult to PoiSession.dispatchResult.
 */
package com.zennera.ssamfi.poi;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.net.wifi.ScanResult;
import android.os.Build;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.zennera.ssamfi.helper.LocationFetcher;
import com.zennera.ssamfi.helper.Logger;
import com.zennera.ssamfi.poi.gson.LocationInfo;
import com.zennera.ssamfi.poi.gson.PoiInfo;
import com.zennera.ssamfi.poi.gson.PoiWifiInfo;
import com.zennera.ssamfi.poi.status.PoiStatus;
import com.zennera.ssamfi.user.DeviceUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class PoiLocationUpdater {
  /**
   * TAG
   */
  public static final String TAG = "b";

  private Context context;

  /**
   * Event being built: the constructor fills in its status, scan list and creation time, and
   * onLocationReceived adds the location.
   */
  private PoiInfo poiInfo;

  /**
   * 1 for an on-demand update request, 0 for a state-change event; only 0 events get a POI id, are
   * saved as the last POI info and are held to the event interval.
   */
  private int requestUpdate = 0;

  public PoiLocationUpdater(Context context, List<PoiWifiInfo> list, PoiStatus status, boolean requestUpdate) {
    this.context = context;

    this.requestUpdate = requestUpdate ? 1 : 0;

    // One timestamp serves as the creation time and, for Leave, as the end of the stay.
    long l = System.currentTimeMillis();

    PoiInfo poiInfo = new PoiInfo();
    poiInfo.setPoiStatus(status.getCode());
    poiInfo.setPoiWifiInfos(list);
    poiInfo.setCreatedTime(l);

    this.poiInfo = poiInfo;

    // Update requests carry no POI id. A Stay gets a fresh key from DeviceUtils.poiKey, or an
    // empty id if that call throws.
    if (this.requestUpdate == 0) {
      if (status == PoiStatus.Stay) {
        String str = "";
        try {
          str = DeviceUtils.poiKey(context);
        } catch (Exception exception) {
        }

        poiInfo.setPoiId(str);
      } else if (status == PoiStatus.Leave) {
        // A Leave reuses the id of the last saved POI info and measures the stay from that info's
        // creation time, e.g. saved at 400,000 ms and leaving at 1,000,000 ms gives a stay
        // interval of 600,000 ms.
        PoiInfo lastPoiInfo = loadLastPoiInfo(context);
        poiInfo.setPoiId(lastPoiInfo.getPoiId());
        poiInfo.setStayIntervalTime(l - lastPoiInfo.getCreatedTime());
      }
    }
  }

  /**
   * Pure transition table. Move and Enter are judged by scanScore (likeness to the previous scan),
   * Stay and Leaving by stayScore (likeness to the list saved on entering Stay). With
   * stayThreshold 0.7 and enterThreshold 0.3, Move with scanScore 0.5 becomes Enter, Enter with
   * 0.5 stays Enter, and Stay with stayScore 0.5 becomes Leaving but with 0.2 goes straight to
   * Leave.
   */
  protected static PoiStatus nextStatus(PoiStatus status, double stayThreshold, double enterThreshold, double scanScore, double stayScore) {
    PoiStatus poiStatus = status;

    switch (status) {
      // Between the two thresholds Leaving is kept; handleScanResults turns a long Leaving into
      // Leave.
      case Leaving:
        if (stayScore >= stayThreshold)
          poiStatus = PoiStatus.Stay;
        else if (stayScore < enterThreshold)
          poiStatus = PoiStatus.Leave;

        break;

      case Move:
        if (scanScore >= stayThreshold) {
          poiStatus = PoiStatus.Stay;
        } else if (scanScore >= enterThreshold) {
          poiStatus = PoiStatus.Enter;
        }
        break;

      case Enter:
        if (scanScore >= stayThreshold) {
          poiStatus = PoiStatus.Stay;
        } else if (scanScore < enterThreshold) {
          poiStatus = PoiStatus.Move;
        }
        break;

      case Stay:
        if (stayScore < enterThreshold) {
          poiStatus = PoiStatus.Leave;
        } else if (stayScore < stayThreshold) {
          poiStatus = PoiStatus.Leaving;
        }
        break;

      // Leave always steps back to Move; a status with no case here is returned unchanged.
      case Leave:
        poiStatus = PoiStatus.Move;
        break;
    }

    return poiStatus;
  }

  /**
   * 마지막 POI 이벤트 시간
   */
  public static long getLastEventTime(Context context) {
    // 0 when no event has been sent yet, so the first event passes the interval check in
    // onLocationReceived.
    return context.getSharedPreferences("wf.poi.pref", Context.MODE_PRIVATE).getLong("LastEventTime", 0);
  }

  /**
   * POI 마지막 정보
   */
  protected static synchronized PoiInfo loadLastPoiInfo(Context context) {
    // Synchronized with saveLastPoiInfo; returns null when nothing is stored, the string is empty
    // or Gson cannot parse it.
    String str = context.getSharedPreferences("wf.poi.pref", Context.MODE_PRIVATE).getString("LastPoiInfo", null);

    try {
      if ((str != null) && (!str.isEmpty())) {
        return new Gson().fromJson(str, PoiInfo.class);
      }
    } catch (Exception exception) {
    }

    return null;
  }

  /**
   * 마지막 wifi 스캔 정보
   */
  protected static List<PoiWifiInfo> loadLastScanList(Context context) {
    // Holds the previous scan until handleScanResults replaces it; null when nothing is stored or
    // parsing fails.
    String str = context.getSharedPreferences("wf.poi.pref", Context.MODE_PRIVATE).getString("LastScanList", null);
    List<PoiWifiInfo> list = null;

    try {
      list = new Gson().fromJson(str, new TypeToken<List<PoiWifiInfo>>() {
      }.getType());
    } catch (Exception exception) {
    }

    return list;
  }

  /**
   * 마지막 WiFi 스캔 시간
   */
  public static long getLastScanTime(Context context) {
    return context.getSharedPreferences("wf.poi.pref", Context.MODE_PRIVATE).getLong("LastScanTime", 0);
  }

  /**
   * 마지막 Stay 상태의 WiFi 목록
   */
  protected static List<PoiWifiInfo> loadLastStayList(Context context) {
    // Reference list for stayScore, captured when Stay is entered from Move or Enter, or when
    // there is no previous scan.
    String str = context.getSharedPreferences("wf.poi.pref", Context.MODE_PRIVATE).getString("LastStayList", null);
    List<PoiWifiInfo> list = null;

    try {
      list = new Gson().fromJson(str, new TypeToken<List<PoiWifiInfo>>() {
      }.getType());
    } catch (Exception exception) {
    }

    return list;
  }

  /**
   * Leaving 상태 시작 시각
   */
  protected static long getLeavingStartTime(Context context) {
    // 0 means no Leaving period is running.
    return context.getSharedPreferences("wf.poi.pref", Context.MODE_PRIVATE).getLong("LeavingStartTime", 0);
  }

  /**
   * 현재 POI 상태
   */
  public static int getPoiStatus(Context context) {
    // Defaults to Move's code, so a fresh install starts in Move.
    return context.getSharedPreferences("wf.poi.pref", Context.MODE_PRIVATE).getInt("PoiStatus", PoiStatus.Move.getCode());
  }

  public static boolean isRequestUpdate(Context context) {
    // Set while an on-demand update is pending; PoiSession checks it when a scan times out.
    return context.getSharedPreferences("wf.poi.pref", Context.MODE_PRIVATE).getBoolean("RequestUpdateFlag", false);
  }

  /**
   * The new code is written first, so every branch, including the recursive call, leaves the
   * latest status stored.
   */
  protected static void changeStatus(Context context, PoiStatus previousStatus, PoiStatus newStatus) {
    setPoiStatus(context, newStatus.getCode());

    switch (newStatus) {
      case Stay:
        // Only arriving from Move or Enter starts a new stay: the scan just saved by
        // handleScanResults becomes the stay list and a Stay event is sent. Returning from Leaving
        // keeps the old stay list and only clears the leaving timer.
        if ((previousStatus == PoiStatus.Move) || (previousStatus == PoiStatus.Enter)) {
          saveLastStayList(context, loadLastScanList(context));

          setLastStayTime(context, System.currentTimeMillis());

          startLocationUpdate(context, loadLastScanList(context), PoiStatus.Stay, false);
        }
        setLeavingStartTime(context, 0);
        break;

      case Leaving:
        // Start of the 480,000 ms (8 minute) window checked in handleScanResults.
        setLeavingStartTime(context, System.currentTimeMillis());
        break;

      case Leave:
        // A Leave event is sent with the current scan, then the status moves on to Move, so Leave
        // is never the stored status afterwards.
        List<PoiWifiInfo> list = loadLastScanList(context);
        previousStatus = PoiStatus.Leave;

        startLocationUpdate(context, list, previousStatus, false);

        setLeavingStartTime(context, 0);

        PoiStatus poiStatus = PoiStatus.Move;
        changeStatus(context, previousStatus, poiStatus);
        break;
    }
  }

  /**
   * WiFi 스캔 결과, 마지막 스캔 후 1분 이내에 도착한 결과는 무시
   */
  protected static void handleScanResults(Context context, List<ScanResult> scanResults) {
    // Scans arriving within 60,000 ms of the last accepted one are dropped, e.g. last at 100,000
    // and now 150,000 gives 50,000 and returns.
    long l = System.currentTimeMillis();
    if (l - getLastScanTime(context) < 60000L) {
      return;
    }

    List arrayList = new ArrayList();
    if (scanResults != null && scanResults.size() > 0) {
      for (int j = 0, i = scanResults.size(); j < i; j++) {
        ScanResult scanResult = scanResults.get(j);
        String str = scanResult.BSSID;
        // Only entries whose BSSID has at least 17 characters, the length of a colon-separated MAC
        // address, are kept; the list is then ordered by PoiWifiInfo.RSSI_ORDER.
        if (str != null && str.length() >= 17) {
          PoiWifiInfo poiWifiInfo = new PoiWifiInfo();
          poiWifiInfo.setSsid(scanResult.SSID);
          poiWifiInfo.setBssid(scanResult.BSSID);
          poiWifiInfo.setRssi(scanResult.level);
          poiWifiInfo.setFrequency(scanResult.frequency);
          arrayList.add(poiWifiInfo);
        }
      }
      Collections.sort(arrayList, PoiWifiInfo.RSSI_ORDER);
    }

    // An empty result leaves the stored scan and scan time untouched, so the next scan is not
    // throttled.
    if (arrayList.isEmpty()) {
      return;
    }

    PoiStatus currentStatus = PoiStatus.fromCode(getPoiStatus(context));
    // Both lists are read before the new scan is saved, so the scores compare the new scan with
    // the one before it.
    List lastScanList = loadLastScanList(context);
    List lastStayList = loadLastStayList(context);

    saveLastScanList(context, arrayList);

    setLastScanTime(context, l);

    // With no previous scan, the stored status is reset to Move and the new scan becomes the stay
    // list.
    if (lastScanList == null || lastScanList.isEmpty()) {
      setPoiStatus(context, PoiStatus.Move.getCode());

      saveLastStayList(context, arrayList);
    }

    WifiSimilarity wifiSimilarity = new WifiSimilarity(3);

    double scanScore = wifiSimilarity.calculate(lastScanList, arrayList);

    double stayScore = wifiSimilarity.calculate(lastStayList, arrayList);

    // getConfidence is used as the stay threshold and getThreshold2 as the enter threshold.
    PoiStatus newStatus = nextStatus(currentStatus, wifiSimilarity.getConfidence(), wifiSimilarity.getThreshold2(), scanScore, stayScore);
    // Only a real change is applied. An unchanged Leaving that has lasted more than 480,000 ms
    // becomes Leave, e.g. Leaving since 0 and a scan at 500,000 gives 500,000 > 480,000.
    if (currentStatus != newStatus) {
      changeStatus(context, currentStatus, newStatus);
    } else if (newStatus == PoiStatus.Leaving) {
      if (System.currentTimeMillis() - getLeavingStartTime(context) > 480000L) {
        changeStatus(context, newStatus, PoiStatus.Leave);
      }
    } else {
      PoiStatus poiStatus = PoiStatus.Stay;
    }
  }

  /**
   * 마지막 POI 이벤트 시간
   */
  public static void setLastEventTime(Context context, long time) {
    context.getSharedPreferences("wf.poi.pref", Context.MODE_PRIVATE).edit().putLong("LastEventTime", time).apply();
  }

  /**
   * POI 마지막 정보
   */
  protected static synchronized void saveLastPoiInfo(Context context, PoiInfo poiInfo) {
    // A null info stores a null string, so loadLastPoiInfo then returns null; if Gson or the
    // preferences throw, the old value stays.
    try {
      String str = null;
      if (poiInfo != null) {
        str = new Gson().toJson(poiInfo);
      }

      context.getSharedPreferences("wf.poi.pref", Context.MODE_PRIVATE).edit().putString("LastPoiInfo", str).apply();
    } catch (Exception exception) {
    }
  }

  /**
   * 마지막 wifi 스캔 정보
   */
  protected static void saveLastScanList(Context context, List<PoiWifiInfo> list) {
    // A null list, or one Gson fails to serialize, is stored as null, and loadLastScanList then
    // returns null.
    String str = null;
    if (list != null) {
      try {
        str = new Gson().toJson(list);
      } catch (Exception exception) {
      }
    }

    context.getSharedPreferences("wf.poi.pref", Context.MODE_PRIVATE).edit().putString("LastScanList", str).apply();
  }

  /**
   * 마지막 WiFi 스캔 시간
   */
  public static void setLastScanTime(Context context, long time) {
    context.getSharedPreferences("wf.poi.pref", Context.MODE_PRIVATE).edit().putLong("LastScanTime", time).apply();
  }

  /**
   * 마지막 Stay 상태의 WiFi 목록
   */
  protected static void saveLastStayList(Context context, List<PoiWifiInfo> list) {
    String str = null;
    if (list != null) {
      try {
        str = new Gson().toJson(list);
      } catch (Exception exception) {
      }
    }

    // Same null handling as saveLastScanList.
    context.getSharedPreferences("wf.poi.pref", Context.MODE_PRIVATE).edit().putString("LastStayList", str).apply();
  }

  /**
   * 마지막 Stay 시작 시각
   */
  public static void setLastStayTime(Context context, long time) {
    // Recorded when Stay is entered from Move or Enter.
    context.getSharedPreferences("wf.poi.pref", Context.MODE_PRIVATE).edit().putLong("LastStayTime", time).apply();
  }

  /**
   * Leaving 상태 시작 시각
   */
  protected static void setLeavingStartTime(Context context, long time) {
    context.getSharedPreferences("wf.poi.pref", Context.MODE_PRIVATE).edit().putLong("LeavingStartTime", time).apply();
  }

  public static void setPoiStatus(Context context, int status) {
    context.getSharedPreferences("wf.poi.pref", Context.MODE_PRIVATE).edit().putInt("PoiStatus", status).apply();
  }

  public static void setRequestUpdate(Context context, boolean requestUpdate) {
    context.getSharedPreferences("wf.poi.pref", Context.MODE_PRIVATE).edit().putBoolean("RequestUpdateFlag", requestUpdate).apply();
  }

  /**
   * From Android 8.0 (API 26), the list, status code and flag go to PoiService as a foreground
   * service start, so the list must be Serializable. Earlier versions build an updater here and
   * request a location directly, logging any failure.
   */
  protected static void startLocationUpdate(Context context, List<PoiWifiInfo> list, PoiStatus status, boolean requestUpdate) {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
      Intent intent = new Intent(context, PoiService.class);
      intent.setAction("com.zennera.poi.action.LOCATION_SCAN");
      intent.putExtra("EXTRA_POI_SCAN_LIST", (Serializable) list);
      intent.putExtra("EXTRA_POI_STATUS", status.getCode());
      intent.putExtra("EXTRA_REQUEST_UPDATE", requestUpdate);
      context.startForegroundService(intent);
    } else {
      try {
        new PoiLocationUpdater(context, list, status, requestUpdate).requestLocation();
      } catch (Exception exception) {
        Logger.log(TAG, "startLocationUpdate, " + exception.toString());
      }
    }
  }

  protected void onLocationReceived(Location location) {
    // A null location still produces a result, just without location info.
    if (location != null) {
      LocationInfo locationInfo = new LocationInfo();
      locationInfo.setLatitude(location.getLatitude());
      locationInfo.setLongitude(location.getLongitude());
      locationInfo.setAccuracy(location.getAccuracy());
      locationInfo.setProvider(location.getProvider());
      locationInfo.setTime(location.getTime());

      this.poiInfo.setLocationInfo(locationInfo);
    }

    // State-change events are saved before the interval check, so the last POI info stays current
    // even when the event is not reported. An event inside the interval is dropped, e.g. interval
    // 300,000, last event 100,000 and now 350,000 gives 250,000 and returns. Update requests skip
    // both steps.
    if (this.requestUpdate == 0) {
      saveLastPoiInfo(this.context, this.poiInfo);

      long l = System.currentTimeMillis();
      if (l - getLastEventTime(this.context) <= PoiSession.getEventIntervalTime(this.context)) {
        return;
      }

      setLastEventTime(this.context, l);
    }

    // Result type is 2 for update requests and 1 for state-change events.
    PoiResult poiResult = new PoiResult(toResultType(this.requestUpdate));
    poiResult.setPoiInfo(this.poiInfo);

    PoiSession.dispatchResult(poiResult);
  }

  protected void requestLocation() {
    // If the fetcher cannot be created or started, the result is reported with no location, so the
    // event is not lost.
    try {
      (new LocationFetcher(this.context, new LocationFetcher.LocationCallback() {
        @Override
        public void onLocation(Location location) {
          PoiLocationUpdater.this.onLocationReceived(location);
        }
      })).start();
    } catch (Exception exception) {
      onLocationReceived(null);
    }
  }

  protected static int toResultType(int requestUpdate) {
    // Maps 1 to 2 and any other value to 1.
    if (requestUpdate != 0 && requestUpdate == 1) {
      requestUpdate = 2;
    } else {
      requestUpdate = 1;
    }
    return requestUpdate;
  }
}
