/*
 * Measures device data usage and books it into a per-network sample log, a daily record and a
 * monthly record, all persisted through DAOs. Each update reads byte counters (interface buckets
 * from NetworkStatsProvider below API 23, TrafficStats otherwise), subtracts the stored baseline,
 * books the difference and keeps the new counters as the next baseline. Day and month boundaries
 * are epoch-millisecond times in the ssamfi.data.usage.pref preferences: a passed daily time
 * starts a new day, and a passed monthly time opens a new monthly record numbered by the stored
 * reset count. After booking, a UsageChangedEvent is posted and a mobile-usage notice time may be
 * recorded. Most DAO failures are caught and ignored, so a missing record only skips its own
 * bookkeeping.
 */
package com.zennera.ssamfi.user;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.TrafficStats;
import android.net.wifi.WifiInfo;
import android.os.Build;
import android.os.Bundle;

import com.zennera.ssamfi.database.DailyDataUsageDao;
import com.zennera.ssamfi.database.DataUsageLogDao;
import com.zennera.ssamfi.database.MonthlyDataUsageDao;
import com.zennera.ssamfi.database.NetStatsDataUsageDao;
import com.zennera.ssamfi.database.TrafficStatsDao;
import com.zennera.ssamfi.helper.CommonUtils;
import com.zennera.ssamfi.helper.NetworkStats;
import com.zennera.ssamfi.helper.NetworkStatsProvider;
import com.zennera.ssamfi.helper.NetworkType;
import com.zennera.ssamfi.helper.NetworkUtils;
import com.zennera.ssamfi.helper.WifiUtils;
import com.zennera.ssamfi.receiver.ResetAlarmReceiver;
import com.zennera.ssamfi.config.MonthlyUsage;
import com.zennera.ssamfi.config.WifiRecord;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;

public class UsageTracker {
	/**
	 * True below API 23; this decides both where counters are read from and which update method
	 * runs.
	 */
	public static boolean isPreMarshmallow() {
		if(Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
			return true;
		}
		return false;
	}

	public static void cancelResetAlarm(Context context) {
		// The alarm is matched by receiver, action and request code 0, so this rebuilds the
		// PendingIntent that scheduleResetAlarm registered and cancel removes that alarm.
		PendingIntent sender = createResetIntent(context);
		if(sender == null) return;
		
		AlarmManager am = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
		am.cancel(sender);
	}

	private static PendingIntent createResetIntent(Context context) {
		Intent intent = new Intent(context, ResetAlarmReceiver.class);
		intent.setAction("com.zennera.ssamfi.usage.action.RESET");
		// FLAG_UPDATE_CURRENT reuses a matching PendingIntent, so scheduling again replaces the
		// earlier reset alarm instead of adding another.
		PendingIntent sender = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		return sender;
	}

	/**
	 * Tomorrow at 00:00:00 local time; MILLISECOND is not cleared and keeps the current clock
	 * value.
	 */
	public static Calendar nextDayMidnight() {
		Calendar calendar = Calendar.getInstance();
		calendar.add(Calendar.DATE, 1);
		calendar.set(Calendar.HOUR_OF_DAY, 0);
		calendar.set(Calendar.MINUTE, 0);
		calendar.set(Calendar.SECOND, 0);
		return calendar;
	}

	/**
	 * Always moves at least one month ahead: on the 5th with reset_day 20 it gives the 20th of
	 * next month, not of this month. A day past the month's end rolls over leniently, so reset_day
	 * 31 landing in a 30-day month gives the 1st of the month after.
	 */
	public static Calendar nextMonthStart(int reset_day) {
		Calendar calendar = Calendar.getInstance();
		calendar.add(Calendar.MONTH, 1);
		calendar.set(Calendar.DAY_OF_MONTH, reset_day);
		calendar.set(Calendar.HOUR_OF_DAY, 0);
		calendar.set(Calendar.MINUTE, 0);
		calendar.set(Calendar.SECOND, 0);
		return calendar;
	}

	public static long getMobileNoticeAt(Context context) {
		SharedPreferences prefs = context.getSharedPreferences("ssamfi.data.usage.pref", Activity.MODE_PRIVATE);
		return prefs.getLong("MoblieDataUsageNoticeAt", 0);
	}

	public static long getNextDailyResetAt(Context context) {
		SharedPreferences prefs = context.getSharedPreferences("ssamfi.data.usage.pref", Activity.MODE_PRIVATE);
		// Epoch milliseconds written by startNewDay; 0 until the first day has been started.
		return prefs.getLong("NextDailyUsageResetAt", 0);
	}

	public static long getNextResetAt(Context context) {
		SharedPreferences prefs = context.getSharedPreferences("ssamfi.data.usage.pref", Activity.MODE_PRIVATE);
		// 0 until rollMonthlyRecord first stores a month boundary.
		return prefs.getLong("NextResetAt", 0);
	}

	public static long getMobileTotalBytes() {
		// These counters count from device boot, so they can drop; updateUsageLegacy treats a drop
		// as a reset.
		return TrafficStats.getMobileRxBytes() + TrafficStats.getMobileTxBytes();
	}

	public static long getTotalBytes() {
		return TrafficStats.getTotalRxBytes() + TrafficStats.getTotalTxBytes();
	}

	public static void scheduleResetAlarm(Context context, long atMs) {
		PendingIntent sender = createResetIntent(context);
		AlarmManager am = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
		// RTC_WAKEUP takes wall-clock milliseconds and wakes the device when the alarm fires.
		am.set(AlarmManager.RTC_WAKEUP, atMs, sender);
	}

	public static void setMobileNoticeAt(Context context, long atMs) {
		SharedPreferences prefs = context.getSharedPreferences("ssamfi.data.usage.pref", Activity.MODE_PRIVATE);
		prefs.edit().putLong("MoblieDataUsageNoticeAt", atMs).apply();
	}

	public static void setNextDailyResetAt(Context context, long atMs) {
		SharedPreferences prefs = context.getSharedPreferences("ssamfi.data.usage.pref", Activity.MODE_PRIVATE);
		prefs.edit().putLong("NextDailyUsageResetAt", atMs).apply();
	}

	public static void setNextResetAt(Context context, long atMs) {
		SharedPreferences prefs = context.getSharedPreferences("ssamfi.data.usage.pref", Activity.MODE_PRIVATE);
		prefs.edit().putLong("NextResetAt", atMs).apply();
	}

	/**
	 * Byte counters tagged with a network type, used both for absolute readings and, after
	 * subtract, for deltas.
	 */
	public static class UsageSnapshot {
		public NetworkType type = NetworkType.None;
		public long mobileBytes = 0L;
		public long wifiBytes = 0L;

		public UsageSnapshot() {
		}

		public UsageSnapshot(UsageSnapshot other) {
			copyFrom(other);
		}

		public long totalBytes() {
			return mobileBytes + wifiBytes;
		}

		public UsageSnapshot copyFrom(UsageSnapshot other) {
			mobileBytes = other.mobileBytes;
			wifiBytes = other.wifiBytes;
			type = other.type;
			return this;
		}

		/**
		 * Subtracts in place and keeps this object's type; either field can turn negative when the
		 * counters fell.
		 */
		public UsageSnapshot subtract(UsageSnapshot other) {
			mobileBytes -= other.mobileBytes;
			wifiBytes -= other.wifiBytes;
			return this;
		}

		@Override
		public String toString() {
			return String.format("networkType:%s, mobile(%d, %s), wifi(%d, %s), total(%d, %s)",
					type.name(), mobileBytes, CommonUtils.formatFileSize(mobileBytes),
					wifiBytes, CommonUtils.formatFileSize(wifiBytes),
					totalBytes(), CommonUtils.formatFileSize(totalBytes()));
		}
	}

	private Context context = null;
	/**
	 * Last network type seen by an update; None means the next reading with a network only sets a
	 * baseline.
	 */
	private NetworkType networkType = NetworkType.None;
	/**
	 * Baseline slots for TrafficStats readings, index 0 for mobile and 1 for wifi; they and
	 * snapshotStore are only set at API 23 and above, statsProvider and queryDb only below it.
	 */
	private UsageSnapshot[] snapshots = new UsageSnapshot[2];
	private TrafficStatsDao snapshotStore = null;
	private NetworkStatsProvider statsProvider = null;
	private NetStatsDataUsageDao queryDb = null;
	/**
	 * Counters from the previous update that the next reading is compared to; on the TrafficStats
	 * path it is one of the snapshots slots, so writing it also changes that slot.
	 */
	private UsageSnapshot currentSnapshot = null;
	/**
	 * Sample-log row that each booked amount goes into; it stays null until an update with a
	 * network calls beginNewSample, and until then booking into it fails quietly.
	 */
	private WifiRecord currentSample = null;
	private DataUsageLogDao sampleDb = null;
	private com.zennera.ssamfi.config.UsageSnapshot dailyRecord = null;
	private DailyDataUsageDao dailyDb = null;
	private MonthlyUsage monthlyRecord = null;
	private MonthlyDataUsageDao monthlyDb = null;

	public UsageTracker(Context context) throws Exception {
		this.context = context;

		if (UsageTracker.isPreMarshmallow()) {
			statsProvider = new NetworkStatsProvider();
			queryDb = new NetStatsDataUsageDao(context);
		} else {
			snapshots[0] = new UsageSnapshot();
			snapshots[1] = new UsageSnapshot();

			snapshotStore = new TrafficStatsDao(context);
			UsageSnapshot snap = snapshotStore.findTrafficStats(1);
			// The mobile slot only takes a stored entry typed Mobile; otherwise it keeps type
			// None, which updateUsageLegacy treats as having no baseline.
			if(snap != null && snap.type == NetworkType.Mobile) {
				snapshots[0].copyFrom(snap);
			}
			snap = snapshotStore.findTrafficStats(2);
			// The wifi slot takes its stored entry whatever that entry's type.
			if(snap != null) {
				snapshots[1].copyFrom(snap);
			}
		}

		try {
			sampleDb = new DataUsageLogDao(context);
			dailyDb = new DailyDataUsageDao(context);
			monthlyDb = new MonthlyDataUsageDao(context);
		} catch (Exception e) {
		}

		// networkType is still None here, so startNewDay cannot begin a sample; the first update
		// that sees a network does.
		if (isDailyResetDue()) {
			startNewDay();
		} else {
			try {
				// Resumes the newest daily row; an empty table starts a new day instead.
				List<com.zennera.ssamfi.config.UsageSnapshot> recordList = dailyDb.queryDailyUsages("ORDER BY id DESC", "LIMIT 1");
				if (recordList.size() == 0) {
					startNewDay();
				} else {
					dailyRecord = recordList.get(0);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

			try {
				// The current month's record is the one whose id equals the stored reset count.
				monthlyRecord = monthlyDb.findById(AppConfig2.getDataUsageResetCount(context));
				if (monthlyRecord == null) {
					rollMonthlyRecord();
				}
			} catch (Exception e) {
			}

			// schedule an alarm for daily reset
			UsageTracker.cancelResetAlarm(context);
			// Re-registers the alarm at the saved time, which on this branch is still in the
			// future.
			UsageTracker.scheduleResetAlarm(context, UsageTracker.getNextDailyResetAt(context));
		}

		// An exception from this first update makes construction fail.
		updateUsage(false);
	}

	protected void saveSnapshot(UsageSnapshot snapshot) {
		if(snapshot == null) return;
		// A snapshot typed None has no slot to be saved under, so nothing is written.
		if(snapshot.type == NetworkType.None) return;

		try {
			snapshotStore.saveTrafficStats(TrafficStatsDao.toTypeCode(snapshot.type), snapshot.mobileBytes, snapshot.wifiBytes);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Books one delta into the sample, daily and monthly records; each record has its own try
	 * block, so a null or failing one does not stop the others.
	 */
	protected void addUsage(UsageSnapshot snapshot) {
		// Negative parts come from counters that fell and are booked as zero: mobile 500 with wifi
		// -20 books mobile 500 and wifi 0.
		if (snapshot.mobileBytes < 0L) snapshot.mobileBytes = 0L;
		if (snapshot.wifiBytes < 0L) snapshot.wifiBytes = 0L;

		if(UsageTracker.isPreMarshmallow()) {
			// Below API 23 both counters are booked, so the call only stops when both are zero.
			if ((snapshot.mobileBytes == 0L) && (snapshot.wifiBytes == 0L)) return;
		} else {
			// At API 23 and above only the counter of the snapshot's own type is booked, so only
			// that counter decides whether to stop.
			if ((snapshot.type == NetworkType.Mobile && snapshot.mobileBytes == 0L) ||
					(snapshot.type == NetworkType.Wifi && snapshot.wifiBytes == 0L))
				return;
		}

		String timestamp = CommonUtils.formatTimestamp(System.currentTimeMillis());
		// update current sample
		try {
			// The sample only takes the active type's bytes, even on the path where the daily and
			// monthly records below take both counters.
			currentSample.usageBytes += (snapshot.type == NetworkType.Wifi) ? snapshot.wifiBytes : snapshot.mobileBytes;
			currentSample.updatedAt = timestamp;
			sampleDb.saveLog(currentSample);
		} catch (Exception e) {

		}

		// add latest usage to daily record (mobile and wifi swapped)
		try {
			if (UsageTracker.isPreMarshmallow()) {
				dailyRecord.setWifiBytes(dailyRecord.getWifiBytes() + snapshot.mobileBytes);
				dailyRecord.setMobileBytes(dailyRecord.getMobileBytes() + snapshot.wifiBytes);
			} else {
				if (snapshot.type == NetworkType.Mobile) {
					dailyRecord.setWifiBytes(dailyRecord.getWifiBytes() + snapshot.mobileBytes);
				} else if (snapshot.type == NetworkType.Wifi) {
					dailyRecord.setMobileBytes(dailyRecord.getMobileBytes() + snapshot.wifiBytes);
				}
			}
			// createdAt is overwritten with the time of the latest booking.
			dailyRecord.createdAt = timestamp;
			dailyDb.saveDailyUsage(dailyRecord);
		} catch (Exception e) {

		}

		// add to monthly usage
		try {
			// Unlike the daily record, the monthly fields are not swapped: mobile bytes go to
			// mobile and wifi bytes to wifi.
			if (UsageTracker.isPreMarshmallow()) {
				monthlyRecord.setMobileBytes(monthlyRecord.getMobileBytes() + snapshot.mobileBytes);
				monthlyRecord.setWifiBytes(monthlyRecord.getWifiBytes() + snapshot.wifiBytes);
			} else {
				if (snapshot.type == NetworkType.Mobile) {
					monthlyRecord.setMobileBytes(monthlyRecord.getMobileBytes() + snapshot.mobileBytes);
				} else if (snapshot.type == NetworkType.Wifi) {
					monthlyRecord.setWifiBytes(monthlyRecord.getWifiBytes() + snapshot.wifiBytes);
				}
			}
			monthlyDb.saveMonthlyUsage(monthlyRecord);
		} catch (Exception e) {

		}
	}

	/**
	 * Books an amount for one network type into the sample, daily and monthly records, each in its
	 * own try block so one failure does not stop the rest.
	 */
	protected void addTypedUsage(NetworkType networkType, long usageBytes) {
		if(usageBytes <= 0) return;

		String timestamp = CommonUtils.formatTimestamp(System.currentTimeMillis());
		try {
			currentSample.usageBytes += usageBytes;
			currentSample.updatedAt = timestamp;
			sampleDb.saveLog(currentSample);
		} catch (Exception e) {}

		// add latest usage to daily record (mobile and wifi swapped)
		try {
			if (networkType == NetworkType.Mobile) {
				dailyRecord.setWifiBytes(dailyRecord.getWifiBytes() + usageBytes);
			} else if (networkType == NetworkType.Wifi) {
				dailyRecord.setMobileBytes(dailyRecord.getMobileBytes() + usageBytes);
			}
			dailyRecord.createdAt = timestamp;
			dailyDb.saveDailyUsage(dailyRecord);
		} catch (Exception e) {

		}

		// add to monthly usage
		try {
			if (networkType == NetworkType.Mobile) {
				monthlyRecord.setMobileBytes(monthlyRecord.getMobileBytes() + usageBytes);
			} else if (networkType == NetworkType.Wifi) {
				monthlyRecord.setWifiBytes(monthlyRecord.getWifiBytes() + usageBytes);
			}
			monthlyDb.saveMonthlyUsage(monthlyRecord);
		} catch (Exception e) {

		}
	}

	/**
	 * Also true when no reset time was ever stored, since the stored value is then 0.
	 */
	public boolean isDailyResetDue() {
		long now = Calendar.getInstance().getTimeInMillis();
		return (UsageTracker.getNextDailyResetAt(context) < now);
	}

	public synchronized com.zennera.ssamfi.config.UsageSnapshot getDailyRecord() {
		return dailyRecord;
	}

	public synchronized void restartDay() throws Exception {
		startNewDay();
	}

	/**
	 * Below API 23 this runs updateUsageModern on NetworkStatsProvider buckets; otherwise
	 * updateUsageLegacy on TrafficStats counters.
	 */
	public synchronized void updateUsage(boolean forceNewSample) throws Exception {
		if(UsageTracker.isPreMarshmallow()) {
			updateUsageModern(forceNewSample);
		} else {
			updateUsageLegacy();
		}
	}

	public synchronized void updateUsageLegacy() throws Exception {
		NetworkType newType = NetworkType.None;
		// Wifi is checked first, so it wins when both report connected.
		if(NetworkUtils.isWifiConnected(context)) {
			newType = NetworkType.Wifi;
		} else if(NetworkUtils.isMobileConnected(context)) {
			newType = NetworkType.Mobile;
		}

		// no current network
		if (newType == NetworkType.None) {
			// currentSnapshot is kept, but the next reading with a network only sets a baseline,
			// so traffic between the last reading and that one is not booked.
			networkType = newType;
			return;
		}

		// read current usage.
		UsageSnapshot newSS = readSnapshot(newType);
		// get the difference in the saved snapshot to let us know how much has changed
		UsageSnapshot delta = new UsageSnapshot();

		// first update
		if (networkType == NetworkType.None) {
			// no network before, but has a network now.
			networkType = newType;
			beginNewSample();
			currentSnapshot = snapshots[(newType == NetworkType.Wifi) ? 1 : 0];
			currentSnapshot.type = networkType;
			// This first reading only sets the baseline; nothing is booked until the next update.
			currentSnapshot.mobileBytes = newSS.mobileBytes;
			currentSnapshot.wifiBytes = newSS.wifiBytes;
			saveSnapshot(currentSnapshot);
			return;
		}

		if (currentSnapshot == null) {
			// Falls back to the slot for the current type.
			currentSnapshot = ((newType == NetworkType.Mobile) ? snapshots[0] : snapshots[1]);
		}

		// calculate delta
		delta.copyFrom(currentSnapshot);
		if (delta.type == newSS.type) {
			// Example: a stored mobile baseline of 1,000,000 and a new reading of 200,000 means
			// the counter fell, so 200,000 becomes the baseline and nothing is booked.
			if ((delta.type == NetworkType.Mobile && delta.mobileBytes > newSS.mobileBytes) ||
					(delta.type == NetworkType.Wifi && delta.wifiBytes > newSS.wifiBytes)) {
				// network type is same, but a reset has occurred
				currentSnapshot.copyFrom(newSS);
				this.saveSnapshot(currentSnapshot);
				return;
			}
		} else {
			// A None type means the slot had no usable stored baseline.
			if (delta.type == NetworkType.None) {
				// a connection has been detected. network type has changed.
				currentSnapshot.copyFrom(newSS);
				this.saveSnapshot(currentSnapshot);
				return;
			} else {
				// network type has changed: book the old type's usage (a counter that went down gives a
				// negative amount, which adds nothing), then start over with the new type
				this.addTypedUsage(delta.type, (delta.type == NetworkType.Mobile) ? newSS.mobileBytes - delta.mobileBytes : newSS.wifiBytes - delta.wifiBytes);
				networkType = newType;
				beginNewSample();
				currentSnapshot = snapshots[(newType == NetworkType.Wifi) ? 1 : 0];
				currentSnapshot.type = networkType;
				currentSnapshot.mobileBytes = newSS.mobileBytes;
				currentSnapshot.wifiBytes = newSS.wifiBytes;
				saveSnapshot(currentSnapshot);
				return;
			}
		}

		// same type without a reset
		// save new snapshot
		currentSnapshot.mobileBytes = newSS.mobileBytes;
		// delta still holds the old counters, so the amount booked below is the change in the
		// total, and a change in the other counter is booked to the active type too. Example: old
		// mobile 1,000 and wifi 5,000, new mobile 1,300 and wifi 5,000, books 300 to Mobile.
		currentSnapshot.wifiBytes = newSS.wifiBytes;
		this.saveSnapshot(currentSnapshot);

		// add usage
		this.addTypedUsage(currentSnapshot.type, currentSnapshot.totalBytes() - delta.totalBytes());

		// May be posted from any thread; UsageBus delivers it on the main thread.
		UsageBus.getBus().post(new UsageBus.UsageChangedEvent());

		// check for notice
		if (currentSnapshot.type == NetworkType.Mobile) {
			long mobileUsage = monthlyRecord.getMobileBytes();
			long limit = AppConfig2.getDataUsageLimit(context);
			long noticeAt = AppConfig2.getDataUsageNoticeLastValue(context);

			// A notice is due each time mobile usage has grown by at least the limit past the last
			// noticed value. Example: limit 100 MB, last value 200 MB, usage 310 MB gives 110 ≥
			// 100, so 310 MB becomes the new last value; it advances even when notices are turned
			// off, and a limit of 0 makes every mobile update qualify.
			if (mobileUsage - noticeAt >= limit) {
				AppConfig2.setDataUsageNoticeLastValue(context, mobileUsage);
				if (AppConfig2.getOngoingNotificationState(context)) {
					if (AppConfig2.getDataUsageNoticeState(context)) {
						UsageTracker.setMobileNoticeAt(context, System.currentTimeMillis());
					}
				}
			}
		}
	}

	public synchronized void updateUsageModern(boolean forceNewSample) throws Exception {
		NetworkType newType = NetworkType.None;
		if(NetworkUtils.isWifiConnected(context)) {
			newType = NetworkType.Wifi;
		} else if(NetworkUtils.isMobileConnected(context)) {
			newType = NetworkType.Mobile;
		} else {
			// no network
			networkType = newType;
			// Dropping the baseline makes the next call restore it from queryDb.
			currentSnapshot = null;
			return;
		}

		if (networkType != newType) {
			// network type has changed
			networkType = newType;
			beginNewSample();
		} else if (forceNewSample) {
			// wifi type has changed or was forced to start a new sample
			if(networkType == NetworkType.Wifi) {
				// A forced new sample is only begun on wifi; on mobile the current sample
				// continues.
				beginNewSample();
			}
		}

		// read current usage.
		UsageSnapshot newSS = readSnapshot(newType);
		// get the difference in the saved snapshot to let us know how much has changed
		UsageSnapshot delta = new UsageSnapshot();

		if (currentSnapshot == null) {
			try {
				// With no baseline in memory, the stored counters are used and the first row
				// returned is taken.
				List<Bundle> recordsList = queryDb.queryUsage(null, null, null);
				if(recordsList.size() == 0) {
					// no usage snapshot found, current usage should be 0
					currentSnapshot = new UsageSnapshot(newSS);

					// With no stored row, the current reading becomes the baseline, so this update
					// books zero.
					queryDb.addUsageNow(currentSnapshot.mobileBytes, currentSnapshot.wifiBytes);
				} else {
					currentSnapshot = new UsageSnapshot();
					Bundle info = recordsList.get(0);
					currentSnapshot.mobileBytes = info.getLong("mobile_usage", 0);
					currentSnapshot.wifiBytes = info.getLong("wifi_usage", 0);
				}
			} catch (Exception e) {
			}
		}

		// calculate delta
		delta.copyFrom(currentSnapshot);

		// delta now holds the old counters and currentSnapshot the new ones, together with the new
		// type.
		currentSnapshot.copyFrom(newSS);

		// save current counters
		queryDb.updateUsage(currentSnapshot.mobileBytes, currentSnapshot.wifiBytes);

		// add usage
		UsageSnapshot usage = new UsageSnapshot(currentSnapshot);
		// Example: old mobile 10,000 and wifi 40,000, new mobile 12,500 and wifi 40,000, gives
		// usage mobile 2,500 and wifi 0; if the counters fell, addUsage books the negative parts
		// as zero while the lower values have already been saved as the next baseline.
		usage.subtract(delta);
		this.addUsage(usage);

		UsageBus.getBus().post(new UsageBus.UsageChangedEvent());

		// check for notice
		if (currentSnapshot.type == NetworkType.Mobile) {
			// monthlyRecord is dereferenced here, so it must have been loaded or created before
			// this point.
			long mobileUsage = monthlyRecord.getMobileBytes();
			long limit = AppConfig2.getDataUsageLimit(context);
			long noticeAt = AppConfig2.getDataUsageNoticeLastValue(context);

			if (mobileUsage - noticeAt >= limit) {
				AppConfig2.setDataUsageNoticeLastValue(context, mobileUsage);
				if (AppConfig2.getOngoingNotificationState(context)) {
					if (AppConfig2.getDataUsageNoticeState(context)) {
						UsageTracker.setMobileNoticeAt(context, System.currentTimeMillis());
					}
				}
			}
		}
	}

	protected UsageSnapshot readStatsSnapshot() {
		UsageSnapshot snapshot = new UsageSnapshot();
		try {
			NetworkStats stats = statsProvider.getNetworkStats();
			int nBuckets = stats.size();
			for(int i=0; i<nBuckets; ++i) {
				NetworkStats.Bucket bucket = stats.getBucket(i, null);
				// Interfaces whose name contains rmnet count as mobile and wlan as wifi; buckets
				// on any other interface are skipped.
				if(bucket.iface.contains("rmnet")) { // mobile
					snapshot.mobileBytes += (bucket.rxBytes + bucket.txBytes);
				} else if(bucket.iface.contains("wlan")) { // wifi
					snapshot.wifiBytes += (bucket.rxBytes + bucket.txBytes);
				}
			}
		} catch(IOException e) {
			// On any exception the sums gathered so far are returned, which can be all zeros.
			e.printStackTrace();
		} catch(Exception e) {
			e.printStackTrace();
		}

		return snapshot;
	}

	protected UsageSnapshot readTrafficSnapshot() {
		UsageSnapshot snapshot = new UsageSnapshot();
		long mobile = UsageTracker.getMobileTotalBytes();
		// Every byte that is not mobile is counted as wifi.
		long wifi = UsageTracker.getTotalBytes() - mobile;
		snapshot.mobileBytes = mobile;
		snapshot.wifiBytes = wifi;
		return snapshot;
	}

	protected UsageSnapshot readSnapshot(NetworkType networkType) {
		UsageSnapshot retval = null;
		if(UsageTracker.isPreMarshmallow()) {
			retval = readStatsSnapshot();
		} else {
			retval = readTrafficSnapshot();
		}
		// The reading is tagged with the type the caller passed, not one derived from the
		// counters.
		retval.type = networkType;
		return retval;
	}

	public synchronized void refreshUsage() {
		try {
			// Lets callers update without handling the checked exception; any failure is
			// discarded.
			updateUsage(false);
		} catch(Exception e) {
		}
	}

	protected void startNewDay() {
		try {
			// remove all logs
			sampleDb.deleteAll();
			beginNewSample();
		} catch(Exception e) {
		}

		// daily record
		try {
			dailyRecord = new com.zennera.ssamfi.config.UsageSnapshot();
			// startedAt takes whatever saveDailyUsage returns for the new row.
			dailyRecord.startedAt = dailyDb.saveDailyUsage(dailyRecord);

			// schedule an alarm for daily reset
			UsageTracker.setNextDailyResetAt(context, UsageTracker.nextDayMidnight().getTimeInMillis());
			// Reads back the coming local midnight that was just stored.
			UsageTracker.scheduleResetAlarm(context, UsageTracker.getNextDailyResetAt(context));
			AppConfig2.setSmartServiceDailyActiveState(context, false);
		} catch (Exception e) {
		}

		// monthly record initialize
		try {
			// Only opens a new month when rollMonthlyRecord's own checks call for it.
			rollMonthlyRecord();
		} catch (Exception e) {
		}
	}

	protected void beginNewSample() {
		try {
			// Without a network there is no type to record, so currentSample is left as it was.
			if(networkType == NetworkType.None) return;

			WifiInfo wifiInfo = (networkType == NetworkType.Wifi) ? WifiUtils.getConnectionInfo(context) : null;
			currentSample = null;
			// The newest row is continued only if it matches: same type and, for wifi, the same
			// SSID with quotes stripped and the same BSSID; any mismatch or missing wifi info
			// starts a new row.
			List<WifiRecord> recordsList = sampleDb.queryLogs(null, "ORDER BY id DESC", null);
			if (recordsList.size() > 0) {
				// get connection info from previous....
				// check if it matches current connection
				WifiRecord sampleInfo = recordsList.get(0);
				if (sampleInfo.networkType == networkType) {
					if (networkType == NetworkType.Mobile) {
						// Continues from a copy of the stored row, so later bookings add to its
						// running total.
						currentSample = new WifiRecord(sampleInfo);
					} else {
						if (wifiInfo != null) {
							if ((wifiInfo.getSSID() != null) && (sampleInfo.ssid.equals(CommonUtils.stripQuotes(wifiInfo.getSSID())))) {
								if (wifiInfo.getBSSID() != null) {
									if (sampleInfo.bssid.equals(wifiInfo.getBSSID())) {
										currentSample = new WifiRecord(sampleInfo);
									}
								}
							}
						}
					}
				}
			}

			if (currentSample == null) {
				// start new one
				currentSample = new WifiRecord();
				currentSample.networkType = networkType;
				if (wifiInfo != null) {
					// A null SSID or BSSID is stored as an empty string; mobile rows leave both
					// unset.
					currentSample.ssid = (wifiInfo.getSSID() != null) ? CommonUtils.stripQuotes(wifiInfo.getSSID()) : "";
					currentSample.bssid = (wifiInfo.getBSSID() != null) ? (wifiInfo.getBSSID()) : "";
				}
				// saveLog's return value is kept in rowId.
				currentSample.rowId = sampleDb.saveLog(currentSample);
			}
		} catch(Exception e) {
		}
	}

	protected void rollMonthlyRecord() {
		try {
			long now = Calendar.getInstance().getTimeInMillis();
			// While the stored reset time is still ahead, an existing record for the current reset
			// count is kept; otherwise, including a stored time of 0 or no record found, a new
			// month is opened.
			if (UsageTracker.getNextResetAt(context) > now) {
				if (monthlyRecord == null) {
					monthlyRecord = monthlyDb.findById(AppConfig2.getDataUsageResetCount(context));
				}
				if (monthlyRecord != null) return;
			}

			// The new record's id is the reset count plus one, and storing that count afterwards
			// lets findById(count) return it on the next start: count 4 opens record 5 and sets
			// the count to 5.
			int monthId = AppConfig2.getDataUsageResetCount(context) + 1;
			monthlyRecord = new MonthlyUsage();
			monthlyRecord.monthId = monthId;
			// Labelled with the current four-digit year, a dot and the two-digit month.
			monthlyRecord.month = new SimpleDateFormat("yyyy.MM").format(Calendar.getInstance().getTime());
			monthlyRecord.setWifiBytes(0L);
			monthlyRecord.setMobileBytes(0L);
			monthlyDb.saveMonthlyUsage(monthlyRecord);

			UserPrefs prefs = UserPrefs.getInstance(context);
			UsageTracker.setNextResetAt(
					context,
					UsageTracker.nextMonthStart(prefs.getDataUsageResetDay()).getTimeInMillis()
			);
			AppConfig2.setDataUsageResetCount(context, monthId);
			// Notice tracking starts again from zero for the new month.
			AppConfig2.setDataUsageNoticeLastValue(context, 0L);
		} catch (Exception e) {
		}
	}

	public synchronized void setMonthlyMobileUsage(long usage) {
		try {
			monthlyRecord.setMobileBytes(usage);
			monthlyDb.saveMonthlyUsage(monthlyRecord);
			// Using the new total as the last noticed value means the next notice needs a further
			// limit of usage beyond it.
			AppConfig2.setDataUsageNoticeLastValue(context, usage);
		} catch (Exception e) {
		}
	}
}
