/*
 * Classifies Wi-Fi scan results into public, locked, unlocked and untyped groups, and keeps two
 * in-memory caches that decide the grouping: public-network formats indexed by compare type and a
 * list of telecom SSIDs. loadPublicFormats and loadTelecomWifis fill those caches from the
 * database on a background executor, each holding its cache's lock while rebuilding, so lookups
 * made before a load see empty caches and lookups during one wait. createWifiInfo uses findFormat
 * to choose between PublicWifiInfo and ScannedWifiInfo. classifyScanResults builds these entries
 * for each scan, restores statuses from the previous scan's stored rows and then replaces those
 * rows with the new groups.
 */
package com.zennera.ssamfi.wifi;

import android.content.Context;
import android.net.wifi.ScanResult;
import android.os.Bundle;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.zennera.ssamfi.database.PublicWifiFormatDao;
import com.zennera.ssamfi.database.ScanResultDao;
import com.zennera.ssamfi.database.TelecomWifiDao;
import com.zennera.ssamfi.helper.CommonUtils;
import com.zennera.ssamfi.helper.NetworkUtils;
import com.zennera.ssamfi.wifi.gson.ConnectionInfo;
import com.zennera.ssamfi.wifi.gson.PublicWifiFormat;
import com.zennera.ssamfi.wifi.gson.TelecomWifi;
import com.zennera.ssamfi.wifi.model.ConnectionState;
import com.zennera.ssamfi.wifi.model.PublicWifiInfo;
import com.zennera.ssamfi.wifi.model.ScannedWifiInfo;
import com.zennera.ssamfi.wifi.model.WifiInfo2;
import com.zennera.ssamfi.wifi.model.WifiStatus;
import com.zennera.ssamfi.wifi.model.WifiType;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import bolts.Continuation;
import bolts.Task;

public class WifiRepository {

    /**
     * Keyed by compare type; after loadPublicFormats runs, every CompareType value has a list,
     * possibly empty. Until then the map is empty and every format lookup returns null. Guarded by
     * synchronizing on the map itself.
     */
    private static final Map<PublicWifiFormat.CompareType, List<PublicWifiFormat>> formatsByType = new HashMap<PublicWifiFormat.CompareType, List<PublicWifiFormat>>();
    /**
     * Rebuilt by loadTelecomWifis and read by isTelecom, both synchronizing on this list.
     */
    private static final List<TelecomWifi> telecomWifis = new ArrayList<TelecomWifi>();

    /**
     * Returns the capabilities string from the scan-result row found for the SSID, or an empty
     * string when no row is found; a row without that key yields null through Bundle.getString.
     */
    protected static String getCapabilities(Context context, String ssid) {
        String capabilities = "";

        ScanResultDao dao = new ScanResultDao(context);
        Bundle owner = dao.findScanResultBySsid(ssid);
        if (owner != null) {
            capabilities = owner.getString("capabilities");
        }

        return capabilities;
    }

    /**
     * Searches only the formats registered under the given compare type and returns the first
     * whose compare value matches, by exact equality, case-insensitive substring or case-sensitive
     * substring according to the type; any other compare type matches nothing. Example: ssid
     * "abc_free" matches a ContainsIgnoreCase value "free", because the two sides become
     * "ABC_FREE" and "FREE". A null or empty list returns null.
     */
    protected static PublicWifiFormat findFormatByType(PublicWifiFormat.CompareType compareType, String ssid) {
        synchronized (formatsByType) {
            List<PublicWifiFormat> formats = formatsByType.get(compareType);
            if (formats == null || formats.size() <= 0)
                return null;

            for (PublicWifiFormat format : formats) {
                String compareValue = format.getCompareValue();
                if (compareType == PublicWifiFormat.CompareType.Equals) {
                    if (ssid.equals(compareValue)) {
                        return format;
                    }
                } else {
                    if (compareType == PublicWifiFormat.CompareType.ContainsIgnoreCase) {
                        if (ssid.toUpperCase().contains(compareValue.toUpperCase())) {
                            return format;
                        }
                    } else {
                        if (compareType == PublicWifiFormat.CompareType.Contains) {
                            if (ssid.contains(compareValue)) {
                                return format;
                            }
                        }
                    }
                }
            }
        }

        return null;
    }

    /**
     * Tries the compare types in a fixed order: substring, then case-insensitive substring, then
     * exact. A substring format therefore wins over an exact one when both match the same SSID.
     * The nested synchronized blocks on the same map are allowed because Java monitors are
     * reentrant.
     */
    protected static PublicWifiFormat findFormat(String ssid) {
        synchronized (formatsByType) {
            PublicWifiFormat format = null;

            format = findFormatByType(PublicWifiFormat.CompareType.Contains, ssid);
            if (format == null) {
                format = findFormatByType(PublicWifiFormat.CompareType.ContainsIgnoreCase, ssid);
                if (format == null) {
                    format = findFormatByType(PublicWifiFormat.CompareType.Equals, ssid);
                }
            }

            return format;
        }
    }

    /**
     * Returns null for a null or empty SSID. Quotes are stripped before the format lookup, and the
     * stripped value is what ends up in ssid. A matching public format gives a PublicWifiInfo of
     * type Public; otherwise a ScannedWifiInfo whose type stays None until setCapabilities is
     * called.
     */
    public static WifiInfo2 createWifiInfo(Context context, String ssid, String bssid) {
        if (ssid == null || ssid.isEmpty())
            return null;

        String stripSsid = CommonUtils.stripQuotes(ssid);
        PublicWifiFormat format = WifiRepository.findFormat(stripSsid);

        WifiInfo2 wifiInfo = null;
        if (format != null) {
            wifiInfo = new PublicWifiInfo(format);
        } else {
            wifiInfo = new ScannedWifiInfo();
        }

        wifiInfo.ssid = stripSsid;
        wifiInfo.bssid = bssid;

        return wifiInfo;
    }

    /**
     * Flattens one entry into the bundle keys the scan-result table uses, storing type and status
     * as numeric codes. Any exception, such as one from a null type or status, makes it return
     * null instead of throwing.
     */
    protected static Bundle toBundle(WifiInfo2 wifiInfo) {
        try {
            Bundle owner = new Bundle();
            owner.putString("ssid", wifiInfo.ssid);
            owner.putString("bssid", wifiInfo.bssid);
            owner.putInt("rssi", wifiInfo.level);
            owner.putString("capabilities", wifiInfo.getCapabilities());
            owner.putInt("wifi_type", wifiInfo.getType().getCode());
            owner.putInt("wifi_status", wifiInfo.status.getCode());

            return owner;
        } catch (Exception ex) {
            return null;
        }
    }

    /**
     * Entries whose conversion returns null are dropped, so the result can be shorter than the
     * input; a null input list is caught and returns null.
     */
    protected static List<Bundle> toBundles(List<WifiInfo2> wifiInfos) {
        try {
            List<Bundle> results = new ArrayList<Bundle>();

            for (WifiInfo2 wifiInfo : wifiInfos) {
                Bundle owner = WifiRepository.toBundle(wifiInfo);
                if (owner != null) {
                    results.add(owner);
                }
            }

            return results;
        } catch (Exception ex) {
            return null;
        }
    }

    /**
     * Linear search that compares each entry's SSID through NetworkUtils.isSameSsid; an empty list
     * returns false.
     */
    public static boolean containsSsid(List<WifiInfo2> wifiInfos, String ssid) {
        for (WifiInfo2 wifiInfo : wifiInfos) {
            if (NetworkUtils.isSameSsid(wifiInfo.ssid, ssid))
                return true;
        }

        return false;
    }

    // any failure, including a null ssid, counts as a telecom wifi
    public static boolean isTelecom(String ssid) {
        try {
            // An SSID containing the fixed marker, in any letter case, counts as telecom without
            // consulting the loaded list.
            if (ssid.toUpperCase().contains("OLLEH")) {
                return true;
            }

            synchronized (telecomWifis) {
                for (TelecomWifi telecomWifi : telecomWifis) {
                    // Both sides are trimmed, so surrounding spaces in the stored or scanned SSID
                    // do not prevent a match.
                    if ( NetworkUtils.isSameSsid(telecomWifi.ssid.trim(), ssid.trim()) ) {
                        return true;
                    }
                }
                return false;
            }
        } catch (Exception ex) {
            return true;
        }
    }

    /**
     * Runs the reload on the bolts background executor and returns at once, so the formats may not
     * be loaded yet when this returns.
     */
    public static void loadPublicFormats(final Context context) {
        Task.forResult(null).onSuccessTask(new Continuation<Object, Task<Void>>() {

            @Override
            public Task<Void> then(Task<Object> task) throws Exception {
                synchronized (formatsByType) {
                    // The map is cleared and every compare type gets a fresh empty list first. The
                    // later get for a parsed format's type then never returns null, and
                    // findFormatByType sees empty lists rather than stale ones.
                    formatsByType.clear();
                    PublicWifiFormat.CompareType[] compareTypes = PublicWifiFormat.CompareType.values();
                    for (PublicWifiFormat.CompareType compareType : compareTypes) {
                        List<PublicWifiFormat> formats = new ArrayList<PublicWifiFormat>();
                        formatsByType.put(compareType, formats);
                    }

                    PublicWifiFormatDao dao = new PublicWifiFormatDao(context);
                    List<Bundle> bundles = dao.queryFormats(null, null, null);
                    for (Bundle bundle : bundles) {
                        String id = bundle.getString("id");
                        int status = bundle.getInt("status");
                        String content = bundle.getString("content");
                        // Rows with status 2 are skipped and never become formats.
                        if (status == 2)
                            continue;

                        if (content != null && !content.isEmpty()) {
                            PublicWifiFormat format = null;
                            Gson gson = new Gson();
                            Type type = new TypeToken<PublicWifiFormat>() {
                            }.getType();
                            // Each non-empty content column is parsed as one PublicWifiFormat JSON
                            // object and filed under its own compare type.
                            format = gson.fromJson(content, type);

                            PublicWifiFormat.CompareType compareType = format.getCompareType();
                            List<PublicWifiFormat> formats = formatsByType.get(compareType);
                            formats.add(format);
                        }
                    }
                }

                return null;
            }
        }, Task.BACKGROUND_EXECUTOR);
    }

    /**
     * Follows the same background pattern as loadPublicFormats: it returns at once, and isTelecom
     * calls wait while the reload holds the list's lock.
     */
    public static void loadTelecomWifis(final Context context) {
        Task.forResult(null).onSuccessTask(new Continuation<Object, Task<Void>>() {
            @Override
            public Task<Void> then(Task<Object> task) throws Exception {
                synchronized (telecomWifis) {
                    // Clearing first means rows removed from the table also disappear from the
                    // cache; the list is rebuilt from every row the DAO query returns.
                    telecomWifis.clear();

                    TelecomWifiDao dao = new TelecomWifiDao(context);
                    List<Bundle> bundles = dao.queryTelecomWifis(null, null, null);
                    for (Bundle bundle : bundles) {
                        int tid = bundle.getInt("idx");
                        String ssid = bundle.getString("ssid");
                        String operator = bundle.getString("operator");
                        String updateDate = bundle.getString("updated_date");

                        TelecomWifi telecomWifi = new TelecomWifi(tid, ssid, operator, updateDate);
                        telecomWifis.add(telecomWifi);
                    }
                }

                return null;
            }
        }, Task.BACKGROUND_EXECUTOR);
    }

    // return <WifiType, List<WifiInfo2>>
    protected static Map<WifiType,List<WifiInfo2>> classifyScanResults(Context context, List<ScanResult> scanResults, ConnectionInfo connectionInfo) throws Exception {
        // A null scan list returns null. A list with nothing usable returns an empty map, because
        // a type whose group ends up empty gets no key.
        if (scanResults == null)
            return null;

        Map<WifiType,List<WifiInfo2>> results = null;

        results= new HashMap<WifiType,List<WifiInfo2>>();

        List<WifiInfo2> publicWifiInfos = new ArrayList<WifiInfo2>();
        List<WifiInfo2> lockedInfos = new ArrayList<WifiInfo2>();
        List<WifiInfo2> unlockedInfos = new ArrayList<WifiInfo2>();
        List<WifiInfo2> noneInfos = new ArrayList<WifiInfo2>();

        ScanResultDao dao = new ScanResultDao(context);
        for (ScanResult result : scanResults) {
            // Blank or whitespace-only SSIDs are skipped, which also guarantees that
            // createWifiInfo below gets a non-empty SSID and returns non-null.
            if (result.SSID == null || "".equals(result.SSID.trim()) )
                continue;

            // skip weak signals
            if (result.level < -75)
                continue;

            WifiInfo2 wifiInfo = WifiRepository.createWifiInfo(context, result.SSID, result.BSSID);
            wifiInfo.level = result.level;
            // Capabilities must be set before the switch, because a ScannedWifiInfo takes its type
            // from them; a PublicWifiInfo stays Public.
            wifiInfo.setCapabilities(result.capabilities);

            // Within each type only the first result seen for an SSID is kept, in scan order and
            // before sorting, so a later and stronger access point with the same SSID is dropped.
            // The continue also skips the status lookup for the duplicate.
            switch (wifiInfo.getType()) {
                case Public:
                    if (WifiRepository.containsSsid(publicWifiInfos, wifiInfo.ssid) )
                        continue;

                    publicWifiInfos.add(wifiInfo);
                    break;

                case Locked:
                    if (WifiRepository.containsSsid(lockedInfos, wifiInfo.ssid) )
                        continue;

                    lockedInfos.add(wifiInfo);
                    break;

                case Unlocked:
                    if (WifiRepository.containsSsid(unlockedInfos, wifiInfo.ssid) )
                        continue;

                    unlockedInfos.add(wifiInfo);
                    break;

                default:
                    if ( WifiRepository.containsSsid(noneInfos, wifiInfo.ssid) )
                        continue;

                    noneInfos.add(wifiInfo);
                    break;
            }

            // Looks up the row stored by the previous call, by type code and SSID. This must
            // happen before clearScanResults below, which deletes those rows.
            Bundle owner = dao.findScanResult(wifiInfo.getType().getCode(), wifiInfo.ssid);
            if (owner != null) {
                WifiStatus status = WifiStatus.fromCode(owner.getInt("wifi_status"));
                if (connectionInfo != null && connectionInfo.getStatus() == ConnectionState.Connected) {
                    // while connected only a fake DNS or phishing status is carried over
                    if (status == WifiStatus.FakeDNS || status == WifiStatus.Phishing) {
                        wifiInfo.status = status;
                    }
                    continue;
                }

                // When not connected, whatever status was stored, errors included, is carried over
                // to the new entry.
                wifiInfo.status = status;
            }
        }

        // Stored rows are replaced wholesale: each non-empty group is written back after sorting,
        // so the table ends up holding exactly this scan's kept entries.
        dao.clearScanResults();

        if (publicWifiInfos.size() > 0) {
            // Sorted strongest first before being both stored and returned, so the stored order
            // matches the returned lists.
            Collections.sort(publicWifiInfos, WifiInfo2.levelComparator);
            dao.insertScanResults(WifiRepository.toBundles(publicWifiInfos));
            results.put(WifiType.Public, publicWifiInfos);
        }

        if (lockedInfos.size() > 0) {
            Collections.sort(lockedInfos, WifiInfo2.levelComparator);
            dao.insertScanResults(WifiRepository.toBundles(lockedInfos));
            results.put(WifiType.Locked, lockedInfos);
        }

        if (unlockedInfos.size() > 0) {
            Collections.sort(unlockedInfos, WifiInfo2.levelComparator);
            dao.insertScanResults(WifiRepository.toBundles(unlockedInfos));
            results.put(WifiType.Unlocked, unlockedInfos);
        }

        if (noneInfos.size() > 0) {
            Collections.sort(noneInfos, WifiInfo2.levelComparator);
            dao.insertScanResults(WifiRepository.toBundles(noneInfos));
            results.put(WifiType.None, noneInfos);
        }

        return results;
    }


}
