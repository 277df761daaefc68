package com.zennera.ssamfi.helper;

/**
 * The ordinal is stored (data_usage_logs.network_type) and matches UserPrefs.getNetworkType:
 * 0 None, 1 Mobile, 2 Wifi. Keep this order.
 */
public enum NetworkType {
    None,
    Mobile,
    Wifi
}
