/*
 * Holds one month's byte totals for Wi-Fi and mobile data, along with a numeric id and a month
 * label. toString prints each total both raw and as a readable size via
 * CommonUtils.formatFileSize.
 */
package com.zennera.ssamfi.config;

import com.zennera.ssamfi.helper.CommonUtils;

public class MonthlyUsage {
	
	
	public int monthId = 0;
	public String month = "";
	
	private long wifiBytes = 0;
	private long mobileBytes = 0;
	
	public long getMobileBytes() {
		return mobileBytes;
	}
	
	public long getWifiBytes() {
		return wifiBytes;
	}
	
	public void setMobileBytes(long bytes) {
		this.mobileBytes = bytes;
	}
	
	public void setWifiBytes(long bytes) {
		this.wifiBytes = bytes;
	}
	
	@Override
	public String toString() {
		
		return String.format("id:%d, month:%s, wifi(%d, %s), mobile(%d, %s)", monthId, month, wifiBytes, CommonUtils.formatFileSize(wifiBytes), mobileBytes, CommonUtils.formatFileSize(mobileBytes));
	}
}
