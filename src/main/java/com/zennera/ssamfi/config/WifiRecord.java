/*
 * Holds one network usage row: row id, network type, SSID, BSSID, byte usage and text timestamps.
 * The copy constructor and copyFrom copy every field, including rowId and both timestamps, so a
 * copy carries the same id and times as its source.
 */
package com.zennera.ssamfi.config;

import com.zennera.ssamfi.helper.CommonUtils;
import com.zennera.ssamfi.helper.NetworkType;

public class WifiRecord {

	public long rowId = -1;
	public NetworkType networkType = NetworkType.None;
	public String ssid = "";
	public String bssid = "";
	public long usageBytes = 0;
	public String updatedAt = "";
	public String createdAt = "";	

	public WifiRecord() {
		createdAt = updatedAt = CommonUtils.formatTimestamp(System.currentTimeMillis());
	}
	
	public WifiRecord(WifiRecord other) {
		copyFrom(other);
	}
	
	public void copyFrom(WifiRecord other) {
		this.rowId = other.rowId;
		this.networkType = other.networkType;
		this.ssid = other.ssid;
		this.bssid = other.bssid;
		this.usageBytes = other.usageBytes;
		this.updatedAt = other.updatedAt;
		this.createdAt = other.createdAt;
	}
	
	/**
	 * Maps the numeric code to the enum: 1 is Mobile, 2 is Wifi, and any other value, including 0
	 * or a negative, becomes None.
	 */
	public void setNetworkType(int type) {
		if ( type == 1 ) {
			networkType = NetworkType.Mobile;
		} else if ( type == 2 ) {
			networkType = NetworkType.Wifi;
		} else {
			networkType = NetworkType.None;
		}
	}
	
	@Override
	public String toString() {
		
		return String.format("id:%d, networkType:%s, ssid:%s, bssid:%s, usage(%d, %s), updatedAt:%s, createdAt:%s", rowId, networkType.name(), ssid, bssid, usageBytes, CommonUtils.formatFileSize(usageBytes), updatedAt, createdAt);
	}
}
