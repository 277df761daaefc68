/*
 * Stateless static helpers for the app: alarm scheduling, local date formatting and day
 * boundaries, byte-size formatting and parsing, location and service checks, query strings and
 * small numeric conversions. The size helpers share SIZE_UNITS, where a unit's index is the power
 * of 1024 it stands for. getSizeUnitIndex picks that index, and formatSize, formatSizeValue and
 * parseSizeToBytes scale with it. parseCalendarFromToday builds on formatDate and parseCalendar.
 */
package com.zennera.ssamfi.helper;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.os.Build;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.util.DisplayMetrics;
import android.util.TypedValue;

import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.net.URLEncoder;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CommonUtils
{
    /**
     * Unit i stands for 1024^i bytes, so every size helper depends on this order.
     */
    public static final String[] SIZE_UNITS = new String[] {"B", "KB", "MB", "GB", "TB"};

    /**
     * Sets a one-shot wake-up alarm at a wall-clock time with the most exact API available:
     * idle-allowed exact from API 23, exact from API 19, and otherwise plain set, which the system
     * may defer. Does nothing if there is no alarm service.
     */
    public static void scheduleExactAlarm(Context context, PendingIntent pendingIntent, long triggerAtMillis)
    {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

        if (alarmManager != null)
        {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
                alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, triggerAtMillis, pendingIntent);
            else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
                alarmManager.setExact(AlarmManager.RTC_WAKEUP, triggerAtMillis, pendingIntent);
            else
                alarmManager.set(AlarmManager.RTC_WAKEUP, triggerAtMillis, pendingIntent);
        }
    }

    /**
     * Covers the whole text with one underline span, and rejects an empty string the same way as
     * null.
     */
    public static SpannableString underline(String value) throws Exception
    {
        if(value == null || value.isEmpty())
            throw new Exception("value must not be null");

        SpannableString spanable = new SpannableString(value);
        spanable.setSpan(new UnderlineSpan(), 0, spanable.length(), 0);

        return spanable;
    }

    /**
     * Removes at most one leading and one trailing double quote; a string that is only a single
     * quote comes back empty.
     */
    public static String stripQuotes(String value)
    {
        if(value == null)
            return null;

        if(value.startsWith("\""))
            value = value.substring(1, value.length());

        if(value.endsWith("\""))
            value = value.substring(0, value.length() - 1);

        return value;
    }

    public static String formatTimestamp(long timestamp)
    {
        return formatDate(timestamp, "yyyy-MM-dd HH:mm:ss.SSS");
    }

    /**
     * Uses the default time zone and locale, and builds a new SimpleDateFormat on every call, so
     * threads never share a formatter.
     */
    public static String formatDate(long timeInMillis, String format)
    {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(timeInMillis);

        SimpleDateFormat sdf = new SimpleDateFormat(format, Locale.getDefault());
        return sdf.format(calendar.getTime());
    }

    /**
     * Returns 23:59:59.999 of the local day that contains the instant.
     */
    public static long endOfDay(long timeInMillis)
    {
        long result = 0L;
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(timeInMillis);
        calendar.set(Calendar.HOUR_OF_DAY, 23);
        calendar.set(Calendar.MINUTE, 59);
        calendar.set(Calendar.SECOND, 59);
        calendar.set(Calendar.MILLISECOND, 999);
        result = calendar.getTimeInMillis();

        return result;
    }

    /**
     * Returns local midnight of that same day.
     */
    public static long startOfDay(long timeInMillis)
    {
        long result = 0L;
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(timeInMillis);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        result = calendar.getTimeInMillis();
        return result;
    }

    /**
     * Non-positive sizes give B. Otherwise the unit follows the log-1024 index, e.g. 1536 bytes
     * gives KB.
     */
    public static String getSizeUnit(long totalBytes)
    {
        if(totalBytes <= 0)
            return "B";

        int unitIndex = getSizeUnitIndex(totalBytes);
        return SIZE_UNITS[unitIndex];
    }

    /**
     * Reads the text in UTC, so a string without an offset is taken as UTC; a ParseException
     * reaches the caller.
     */
    public static Date parseUtcDate(String dateString, String pattern) throws Exception
    {
        SimpleDateFormat sdf = new SimpleDateFormat(pattern);
        sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
        return sdf.parse(dateString);
    }

    /**
     * Picks the unit from the size itself. For example, 5,000,000 bytes gives index 2 and then
     * "4.8MB".
     */
    public static String formatFileSize(long byteSize)
    {
        if(byteSize <= 0)
            return "0B";

        return formatSize(byteSize, getSizeUnitIndex(byteSize));
    }

    public static String formatSize(long byteSize, int unitIndex)
    {
        if(byteSize <= 0)
            return "0B";

        DecimalFormat df = new DecimalFormat("#,##0.#");
        // Divides by 1024^unitIndex and keeps one optional decimal with grouping, e.g. 1536 at
        // index 1 gives "1.5KB" and 2048 gives "2KB".
        return df.format(byteSize / Math.pow(1024, unitIndex)) + SIZE_UNITS[unitIndex];
    }

    public static String formatSizeValue(long byteSize, int unitIndex)
    {
        if(byteSize <= 0)
            return "0";

        // Scales the same way as formatSize but keeps up to three decimals and adds no unit, e.g.
        // 1536 at index 2 gives "0.001".
        DecimalFormat df = new DecimalFormat("#,##0.###");
        return df.format(byteSize / Math.pow(1024, unitIndex));
    }

    /**
     * Cancels the alarm registered with this PendingIntent, then the intent itself, so it can no
     * longer be fired.
     */
    public static void cancelAlarm(Context context, PendingIntent pendingIntent)
    {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        alarmManager.cancel(pendingIntent);
        pendingIntent.cancel();
    }

    public static String formatCount(long count)
    {
        // Whole number with grouping, e.g. 1234567 gives 1,234,567 with the locale's separator.
        return new DecimalFormat("###,##0").format(count);
    }

    /**
     * Returns null for null or blank text and on a parse failure. Otherwise returns a
     * default-time-zone Calendar set to the parsed instant.
     */
    public static Calendar parseCalendar(String dateText, String format)
    {
        Calendar cal = null;

        if(dateText != null && !"".equals(dateText.trim()))
        {
            cal = Calendar.getInstance();

            try
            {
                cal.setTime(new SimpleDateFormat(format).parse(dateText));
            }
            catch(ParseException e)
            {
                e.printStackTrace();
                return null;
            }
        }

        return cal;
    }

    public static int dpToPx(Context context, int dp)
    {
        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        // Scales by display density and truncates, e.g. 10 dp at density 1.5 gives 15 px.
        int px = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, displayMetrics);
        return px;
    }

    public static String getAppVersionName(Context ctx)
    {
        String versionName = "";

        try
        {
            versionName = ctx.getPackageManager().getPackageInfo(ctx.getPackageName(),0).versionName;
        }
        catch (PackageManager.NameNotFoundException e)
        {
            e.printStackTrace();
        }

        return versionName;
    }

    public static long daysBetween(long startInMillis, long endInMillis)
    {
        // Counts whole 24-hour spans, truncating toward zero, e.g. 36 hours gives 1. It ignores
        // daylight-saving shifts, and a reversed range gives a negative result.
        return (endInMillis - startInMillis) / 1000 / 60 / 60 / 24;
    }

    public static long getFirstInstallTime(Context context, String packageName)
    {
        // Stays 0 when the package is not found or the lookup fails in any way.
        long firstInstallTime = 0;

        try
        {
            firstInstallTime = context.getPackageManager().getPackageInfo(packageName, 0).firstInstallTime;
        }
        catch(Exception e){}

        return firstInstallTime;
    }

    public static boolean isNotEmpty(String str)
    {
        if(str == null || str.isEmpty())
            return false;
        return true;
    }

    /**
     * Formats today in dateFormat, appends the time text and parses the joined string with the
     * joined pattern. For example, "yyyyMMdd" plus "HHmm" with time "0930" yields today at 09:30.
     * Returns null on failure.
     */
    public static Calendar parseCalendarFromToday(String time, String dateFormat, String timeFormat)
    {
        Calendar cal = null;

        try
        {
            String strToday = formatDate(System.currentTimeMillis(), dateFormat) + time;
            String strFormat = dateFormat + timeFormat;
            cal = parseCalendar(strToday, strFormat);
        }
        catch(Exception e)
        {
            e.printStackTrace();
            return null;
        }

        return cal;
    }

    public static int getSizeUnitIndex(long totalBytes)
    {
        if(totalBytes <= 0)
            return 0;

        // Floor of log base 1024, e.g. 1023 gives 0 and 1536 gives about 1.06, so 1.
        return (int) (Math.log10(totalBytes) / Math.log10(1024));
    }

    /**
     * Exact, case-sensitive match against SIZE_UNITS; returns -1 when there is no match. unit must
     * not be null.
     */
    public static int indexOfUnit(String unit)
    {
        int size = SIZE_UNITS.length;
        for(int i = 0; i < size; i++)
        {
            if(unit.equals(SIZE_UNITS[i]))
                return i;
        }

        return -1;
    }

    /**
     * Compares year and day-of-year in the default time zone, so instants on either side of local
     * midnight count as different days.
     */
    public static boolean isSameDay(long timeInMillis, long timeInMillis2)
    {
        Calendar cal1 = Calendar.getInstance();
        Calendar cal2 = Calendar.getInstance();
        cal1.setTimeInMillis(timeInMillis);
        cal2.setTimeInMillis(timeInMillis2);

        return isSameDayCalendars(cal1, cal2);
    }

    public static boolean isSameDayCalendars(Calendar cal1, Calendar cal2)
    {
        boolean sameDay = cal1.get(Calendar.YEAR) == cal2.get(Calendar.YEAR) &&
                cal1.get(Calendar.DAY_OF_YEAR) == cal2.get(Calendar.DAY_OF_YEAR);
        return sameDay;
    }

    public static boolean isGpsEnabled(Context ctx)
    {
        LocationManager lm = (LocationManager) ctx.getSystemService(Context.LOCATION_SERVICE);
        boolean gpsEnabled = lm.isProviderEnabled(LocationManager.GPS_PROVIDER);

        return gpsEnabled;
    }

    public static boolean isLocationEnabled(Context ctx)
    {
        return isGpsEnabled(ctx) || isNetworkLocationEnabled(ctx);
    }

    public static boolean isNetworkLocationEnabled(Context ctx)
    {
        LocationManager lm = (LocationManager) ctx.getSystemService(Context.LOCATION_SERVICE);
        boolean netEnabled = lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER);

        return netEnabled;
    }

    /**
     * Scans the services reported by getRunningServices for an exact fully qualified class name
     * and stops at the first match.
     */
    public static boolean isServiceRunning(Context context, final String className)
    {
        boolean found = false;

        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);

        for(ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE))
            if(className.equals(service.service.getClassName()) == true)
            {
                found = true;
                break;
            }

        return found;
    }

    public static double earthAngleCos(double d)
    {
        // 지구 반경(6371km) 기준으로 거리 d에 대한 중심각의 코사인값
        return Math.cos(d / 6371.0);
    }

    /**
     * Joins the entries in the map's iteration order as UTF-8 URL-encoded key=value pairs
     * separated by &. A null key or value becomes empty, e.g. a="x y" then b=null gives a=x+y&b=.
     */
    public static String toQueryString(Map<String, Object> params)
    {
        StringBuilder sb = new StringBuilder();

        for (String key : params.keySet())
        {
            if (sb.length() > 0)
                sb.append("&");

            Object value = params.get(key);

            String encodedKey = "";
            String encodedValue = "";

            try
            {
                encodedKey = key != null ? URLEncoder.encode(key, "UTF-8") : "";
                sb.append(encodedKey);
                sb.append("=");

                if (value != null)
                    encodedValue = URLEncoder.encode(value.toString(), "UTF-8");

                sb.append(encodedValue);
            }
            catch (UnsupportedEncodingException e)
            {
                throw new RuntimeException("This method requires UTF-8 encoding support", e);
            }
        }

        return sb.toString();
    }

    /**
     * Divides by densityDpi over the 160 dpi baseline, e.g. 30 px at 480 dpi gives 10 dp.
     */
    public static float pxToDp(Context context, float px)
    {
        float density = context.getResources().getDisplayMetrics().densityDpi;
        return px / (density / 160F);
    }

    /**
     * Uses only the first number-and-unit match, e.g. "1.5gb" gives 1.5 × 1024^3 = 1610612736.
     * Plain byte text such as "100B" does not match, so it returns 0.
     */
    public static long parseSizeToBytes(String sizeValue)
    {
        // 정규식 패턴을 사용하여 숫자와 단위를 분리
        Pattern pattern = Pattern.compile("([\\d.]+)([TGMK]B)", Pattern.CASE_INSENSITIVE);
        Matcher matcher = pattern.matcher(sizeValue);

        if(matcher.find() == true)
        {
            String numberStr = matcher.group(1);
            String unit = matcher.group(2).toUpperCase();

            int unitIndex = indexOfUnit(unit);

            if(unitIndex == -1)
                return 0;

            try
            {
                // A number such as "1.2.3" matches [\d.]+ but fails here, so it returns 0. A
                // fractional result is truncated by longValue.
                BigDecimal input = new BigDecimal(numberStr);
                BigDecimal factor = BigDecimal.valueOf(1024);
                // 1KB = 1024바이트 기준
                return input.multiply(factor.pow(unitIndex)).longValue();
            }
            catch(NumberFormatException e)
            {
                // 잘못된 입력 처리
                return 0;
            }
        }
        else
            return 0;
    }

    public static double toRadians(double angdeg)
    {
        return angdeg * Math.PI / 180.0;
    }

    /**
     * Returns the largest multiple of num that is not above max, or 0 if num alone exceeds max,
     * e.g. 3 with 10.5 gives 9. num must be positive for the loop to end.
     */
    public static int largestMultipleAtMost(int num, float max)
    {
        int multiplier = 1;
        int result = 0;

        while(num * multiplier <= max)
        {
            result = num * multiplier;
            multiplier++;
        }

        return result;
    }
}
