package com.brareno.base.util;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Date helpers. "Day" values are epoch milliseconds of a day's local midnight.
 */
public class PPDateUtil {

    private static final String RFC_7231 = "EEE, dd MMM yyyy HH:mm:ss zzz";
    private static final String KOR_DATE = "yyyy년 MM월 dd일";

    /** "Date" header value, e.g. "Thu, 17 Dec 2026 14:16:12 GMT". */
    public static String generateRfc7231_GmtDate() {
        SimpleDateFormat format = new SimpleDateFormat(RFC_7231, Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("GMT"));
        return format.format(new Date());
    }

    /** The same format in the device's time zone ("Device-Date" header). */
    public static String generateRfc7231_Date() {
        return new SimpleDateFormat(RFC_7231, Locale.US).format(new Date());
    }

    /** Today's local midnight in epoch milliseconds. */
    public static long getTodayDay() {
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTimeInMillis();
    }

    /** The local midnight n days after today. */
    public static long getNextNDay(long n) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(getTodayDay());
        calendar.add(Calendar.DAY_OF_MONTH, (int) n);
        return calendar.getTimeInMillis();
    }

    /** e.g. "2026년 12월 17일". */
    public static String getDateKor(long time) {
        return new SimpleDateFormat(KOR_DATE, Locale.KOREA).format(new Date(time));
    }

    public static String getTodayKor() {
        return getDateKor(System.currentTimeMillis());
    }
}
