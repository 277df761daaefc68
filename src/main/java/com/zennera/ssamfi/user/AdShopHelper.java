package com.zennera.ssamfi.user;

import android.content.Context;
import android.database.DatabaseUtils;
import android.os.Bundle;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.zennera.ssamfi.database.AdShopDao;
import com.zennera.ssamfi.database.PushAdShopDao;
import com.zennera.ssamfi.database.PushInfoDao;
import com.zennera.ssamfi.helper.CommonUtils;
import com.zennera.ssamfi.net2.gson.ResAdShopList;
import com.zennera.ssamfi.config.PushInfo;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;
import java.util.List;

import bolts.Continuation;
import bolts.Task;

public class AdShopHelper
{
	// SQL expression for the cosine of the angular distance to each shop; a larger value means a closer shop
	protected static String buildDistanceSql(double lat, double lng) throws Exception
	{
		double latCos = Math.cos(CommonUtils.toRadians(lat));
		double latSin = Math.sin(CommonUtils.toRadians(lat));
		double lngCos = Math.cos(CommonUtils.toRadians(lng));
		double lngSin = Math.sin(CommonUtils.toRadians(lng));
		// This is the spherical law of cosines with cos(Δlng) expanded:
		// cosLat·shopCosLat·(shopCosLng·cosLng + shopSinLng·sinLng) + sinLat·shopSinLat. The same
		// point gives 1 and an antipode gives −1.
		String distanceSql = "(%s*%s*(%s*%s+%s*%s)+%s*%s)";
		String sql = String.format(distanceSql, String.valueOf(latCos), "ad_shops.shop_lat_cos", "ad_shops.shop_lng_cos", String.valueOf(lngCos), "ad_shops.shop_lng_sin", String.valueOf(lngSin), String.valueOf(latSin), "ad_shops.shop_lat_sin");

		return sql;
	}

	private static String sqlLiteral(String value)
	{
		return DatabaseUtils.sqlEscapeString(String.valueOf(value));
	}

	/**
	 * Yields the upper bound of the push window from the end-time string. An empty or unparsable
	 * string falls back to the end of the day of pushTime.
	 */
	protected static long parseStartTime(String endTime, long pushTime)
	{
		if (endTime == null || endTime.isEmpty())
		{
			return CommonUtils.endOfDay(pushTime);
		}

		Calendar calendar = CommonUtils.parseCalendarFromToday(endTime, "yyyy-MM-dd", "HH:mm:ss");
		if (calendar == null)
		{
			return CommonUtils.endOfDay(pushTime);
		}

		return calendar.getTimeInMillis();
	}

	/**
	 * day is Calendar.DAY_OF_WEEK (1 = Sunday … 7) and is used as a 1-based index into the JSON
	 * list. A shorter list or any parse error returns null.
	 */
	protected static ResAdShopList.PushDay getPushDay(String json, int day)
	{
		if (json != null && !json.isEmpty())
		{
			try
			{
				Gson gson = new Gson();
				Type type = new TypeToken<List<ResAdShopList.PushDay>>()
				{
				}.getType();
				List<ResAdShopList.PushDay> days = gson.fromJson(json, type);
				if (days != null)
				{
					if (days.size() >= day)
					{
						return days.get(day - 1);
					}
				}
			}
			catch (Exception e)
			{
			}
		}

		return null;
	}

	/**
	 * Yields the lower bound of the push window from the start-time string. An empty or unparsable
	 * string falls back to the start of the day of pushTime.
	 */
	protected static long parseEndTime(String startTime, long pushTime)
	{
		if (startTime == null || startTime.isEmpty())
		{
			return CommonUtils.startOfDay(pushTime);
		}

		Calendar calendar = CommonUtils.parseCalendarFromToday(startTime, "yyyy-MM-dd", "HH:mm:ss");
		if (calendar == null)
		{
			return CommonUtils.startOfDay(pushTime);
		}

		return calendar.getTimeInMillis();
	}

	/**
	 * Never returns null; null or empty input gives an empty list.
	 */
	protected static List<Bundle> filterActiveShops(List<Bundle> shops)
	{
		List<Bundle> filteredShops = new ArrayList<>();
		if (shops == null || shops.size() <= 0)
		{
			return filteredShops;
		}

		// One snapshot serves every shop, so all are tested against the same instant, weekday and
		// day bounds.
		Calendar currentTime = Calendar.getInstance();
		int day = currentTime.get(Calendar.DAY_OF_WEEK);

		for (Bundle shop : shops)
		{
			ResAdShopList.PushDay pushDay = getPushDay(shop.getString("push_day"), day);
			if (pushDay != null && pushDay.status == 1)
			{
				long startTime = parseEndTime(pushDay.startTime, currentTime.getTimeInMillis());
				long endTime = parseStartTime(pushDay.endTime, currentTime.getTimeInMillis());
				// Both bounds are inclusive.
				if (currentTime.getTimeInMillis() >= startTime && currentTime.getTimeInMillis() <= endTime)
				{
					filteredShops.add(shop);
				}
			}
		}

		return filteredShops;
	}

	public static void queryNearbyShops(final Context context, final double lat, final double lng, final double radius)
	{
		Task.forResult(null).onSuccessTask(new Continuation<Object, Task<Void>>()
		{
			@Override
			public Task<Void> then(final Task<Object> task) throws Exception
			{
				long now = System.currentTimeMillis();
				// Rows must be inside their push window now and closer than radius. A larger
				// cosine means a smaller angle, so DESC puts the nearest shop first.
				String sql = "SELECT *, " + buildDistanceSql(lat, lng) + " AS partial_distance FROM ";
				sql += "ad_shops" + " WHERE " + "push_start_time" + "<=" + now + " AND " + "push_end_time" + ">=" + now + " AND partial_distance>" + CommonUtils.earthAngleCos(radius) + " ORDER BY partial_distance DESC";

				AdShopDao adShopDao = new AdShopDao(context);
				List<Bundle> shops = adShopDao.queryShopsRaw(sql);
				AdShopHelper.syncShops(context, filterActiveShops(shops));
				return Task.forResult(null);
			}
		}, Task.BACKGROUND_EXECUTOR);
	}

	// Compares the active shops with those of the current ad shop push and notifies only the new ones
	protected static void syncShops(Context context, List<Bundle> shops)
	{
		// The passed list is modified: matched entries are removed from it below.
		if (shops == null)
		{
			return;
		}

		String pushId = "";
		List<Bundle> fcmShops = null;
		String exceptFutureShopIds = "";

		PushInfoDao pushInfoDao = new PushInfoDao(context);
		PushInfo pushInfo = null;
		try
		{
			// Only the first AdShop push record counts. No record, or any failure reading it, is
			// treated as no current push.
			pushInfo = (PushInfo) pushInfoDao.queryPushInfos(" WHERE type='" + PushInfo.PushType.AdShop.name() + "'", null, null).get(0);
		}
		catch (Exception e)
		{
		}

		if (pushInfo == null)
		{
			if (shops.size() <= 0)
			{
				return;
			}

			StringBuilder sb = new StringBuilder();
			for (Bundle shop : shops)
			{
				String shopId = shop.getString("shop_id");
				if (shopId != null && !shopId.isEmpty())
				{
					sb.append(sqlLiteral(shopId));
					sb.append(",");
				}
			}
			exceptFutureShopIds = sb.deleteCharAt(sb.length() - 1).toString();
		}
		else
		{
			if (shops.size() <= 0)
			{
				// With a current push but no active shop left, its notification is cancelled.
				PushNotifier.cancelAdShop(context);
				return;
			}

			pushId = pushInfo.pushId;

			PushAdShopDao pushAdShopDao = new PushAdShopDao(context);
			fcmShops = pushAdShopDao.queryShops("WHERE " + "push_id" + "=" + sqlLiteral(pushId), null, null);
			List<Bundle> newShops = new ArrayList<>();
			List<Bundle> currentShops = new ArrayList<>();
			newShops.addAll(shops);
			currentShops.addAll(fcmShops);
			// Splits into newShops (active but not in the current push) and currentShops (in the
			// push but no longer active).
			for (Iterator<Bundle> newShop = newShops.iterator(); newShop.hasNext(); )
			{
				Bundle b1 = newShop.next();
				String shopId = b1.getString("shop_id");
				for (Iterator<Bundle> currentShop = currentShops.iterator(); currentShop.hasNext(); )
				{
					Bundle b2 = currentShop.next();
					if (shopId.equals(b2.getString("shop_id")))
					{
						// Breaking right after this removal keeps the inner iterator from throwing
						// ConcurrentModificationException.
						currentShops.remove(b2);
						newShop.remove();
						break;
					}
				}
			}

			// Both lists empty means the active set equals the pushed set, so nothing changes.
			if (newShops.size() <= 0 && currentShops.size() <= 0)
			{
				return;
			}

			// Only shops new to the push are checked against other pushes. When shops merely
			// dropped out, no ids are collected and futureShops stays null.
			if (newShops.size() > 0 || currentShops.size() <= 0)
			{
				if (newShops.size() > 0)
				{
					StringBuilder sb = new StringBuilder();
					for (Bundle shop : newShops)
					{
						String shopId = shop.getString("shop_id");
						sb.append(sqlLiteral(shopId));
						sb.append(",");
					}
					exceptFutureShopIds = sb.deleteCharAt(sb.length() - 1).toString();
				}
			}
		}

		List<Bundle> futureShops = null;
		// Finds listed shops already stored since the start of today under a push id other than
		// the current one.
		if (!exceptFutureShopIds.isEmpty())
		{
			StringBuffer queryShopsFilter = new StringBuffer();
			queryShopsFilter.append("WHERE ");
			queryShopsFilter.append("shop_id");
			queryShopsFilter.append(" IN ");
			queryShopsFilter.append("(");
			queryShopsFilter.append(exceptFutureShopIds);
			queryShopsFilter.append(")");
			queryShopsFilter.append(" AND ");
			queryShopsFilter.append("updated_time");
			queryShopsFilter.append(" >= ");
			queryShopsFilter.append(CommonUtils.startOfDay(System.currentTimeMillis()));
			queryShopsFilter.append(" AND ");
			queryShopsFilter.append("push_id");
			queryShopsFilter.append(" != ");
			queryShopsFilter.append(sqlLiteral(pushId));

			PushAdShopDao pushAdShopDao = new PushAdShopDao(context);
			futureShops = pushAdShopDao.queryShops(queryShopsFilter.toString(), null, null);
		}

		List<Bundle> syncShops = new ArrayList<>();
		for (Iterator<Bundle> shop = shops.iterator(); shop.hasNext(); )
		{
			Bundle b1 = shop.next();
			String shopId = b1.getString("shop_id");

			boolean add = true;
			if (futureShops != null)
			{
				boolean find = false;
				// A shop found here is left out of the notification and removed from shops.
				for (Iterator<Bundle> futureShop = futureShops.iterator(); futureShop.hasNext(); )
				{
					Bundle b2 = futureShop.next();
					if (shopId.equals(b2.getString("shop_id")))
					{
						futureShops.remove(b2);
						shop.remove();
						find = true;
						break;
					}
				}
				if (find)
				{
					add = false;
				}
			}

			if (fcmShops != null)
			{
				for (Bundle b2 : fcmShops)
				{
					if (shopId.equals(b2.getString("shop_id")))
					{
						// A shop already in the current push is still notified but removed from
						// shops. The break right after removal avoids
						// ConcurrentModificationException in this for-each loop.
						fcmShops.remove(b2);
						if (add)
						{
							shop.remove();
						}
						break;
					}
				}
			}

			if (add)
			{
				syncShops.add(b1);
			}
		}

		// At this point shops holds only shops neither pushed today elsewhere nor in the current
		// push, and fcmShops holds only pushed shops no longer active. Both empty means no change.
		if (shops.size() <= 0 && fcmShops != null && fcmShops.size() <= 0)
		{
			return;
		}

		// The notification gets the whole active set minus shops pushed today elsewhere. Example:
		// the push holds A and B, and the active shops are B and C. If C was not stored today
		// under another push, both B and C are sent.
		if (syncShops.size() > 0)
		{
			PushNotifier.receiveAdShop(context, syncShops);
		}
	}
}
