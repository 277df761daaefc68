/*
 * Records Wi-Fi and mobile byte counts for one snapshot, together with its creation and update
 * times. The times are stored as text in the yyyy-MM-dd HH:mm:ss.SSS pattern and parsed back
 * through CommonUtils whenever a day or millisecond value is needed.
 */
package com.zennera.ssamfi.config;

import com.zennera.ssamfi.helper.CommonUtils;

import java.util.Calendar;

public class UsageSnapshot {

	public long startedAt = -1;
	public String createdAt = "";
	public String updatedAt = "";
	
	private long wifiBytes = 0;
	private long mobileBytes = 0;

	public UsageSnapshot() {
		createdAt = updatedAt = CommonUtils.formatDate(System.currentTimeMillis(), "yyyy-MM-dd HH:mm:ss.SSS");
	}

	/**
	 * Gives 0 until startedAt has been set and while updatedAt is blank; otherwise returns the
	 * calendar day parsed from updatedAt, 1 to 31.
	 */
	public int getDayOfMonth() {

		int dayOfMonth = 0;

		do {

			if ( startedAt == -1 ) {
				break;
			}

			if ( "".equals(updatedAt.trim()) ) {
				break;
			}

			Calendar calendar = CommonUtils.parseCalendar(updatedAt, "yyyy-MM-dd HH:mm:ss.SSS");

			dayOfMonth = calendar.get(Calendar.DAY_OF_MONTH);

		} while ( false );

		return dayOfMonth;
	}

	public long getWifiBytes() {
		return wifiBytes;
	}

	/**
	 * Returns 0 when CommonUtils cannot parse createdAt into a calendar.
	 */
	public long getCreatedAtMillis() {
		Calendar calendar = CommonUtils.parseCalendar(createdAt, "yyyy-MM-dd HH:mm:ss.SSS");
		return calendar == null ? 0 : calendar.getTimeInMillis();
	}

	public long getMobileBytes() {
		return mobileBytes;
	}

	public void setWifiBytes(long bytes) {
		this.wifiBytes = bytes;
	}

	public void setMobileBytes(long bytes) {
		this.mobileBytes = bytes;
	}

	@Override
	public String toString() {
		return super.toString();
	}
}
