package com.zennera.ssamfi.helper;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class DateHelper
{
    /**
     * Type 3 is ISO-8601 with an offset, such as "2020-10-19T05:51:09.123Z" or
     * "2016-04-27T08:25:50+09:00". It is the only type the app uses.
     */
    public static final int ISO_8601 = 3;

    // Tried in order; the offset may be "Z", "+09:00" or "+0900", millis may be left out.
    private static final String[] ISO_PATTERNS = new String[] {
            "yyyy-MM-dd'T'HH:mm:ss.SSSXXX",
            "yyyy-MM-dd'T'HH:mm:ssXXX",
            "yyyy-MM-dd'T'HH:mm:ss.SSSZ",
            "yyyy-MM-dd'T'HH:mm:ssZ"
    };

    /**
     * Throws IllegalArgumentException when no pattern matches, NullPointerException for null.
     */
    public static Date parseDate(String dateString, int type)
    {
        for (String pattern : ISO_PATTERNS) {
            SimpleDateFormat sdf = new SimpleDateFormat(pattern, Locale.US);
            sdf.setLenient(false);
            try {
                return sdf.parse(dateString.trim());
            } catch (ParseException ignored) {
            }
        }
        throw new IllegalArgumentException("Unparseable date: " + dateString);
    }

    /**
     * Formats in UTC with millis, for example "2020-10-19T05:51:09.123Z". The device offset is
     * sent next to it by the callers.
     */
    public static String format(Date date, int type)
    {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
        sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
        return sdf.format(date);
    }

    public static Date addDaysToDate(String dateString, int days)
    {
        Calendar cal = Calendar.getInstance();
        cal.setTime(parseDate(dateString, ISO_8601));
        cal.add(Calendar.DAY_OF_MONTH, days);
        return cal.getTime();
    }
}
