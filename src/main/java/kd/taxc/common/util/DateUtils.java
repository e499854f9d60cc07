package kd.taxc.common.util;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * 日期工具
 */
public class DateUtils {

    public static final String YYYY_MM_DD = "yyyy-MM-dd";

    /**
     * The date as "yyyy-MM-dd".
     */
    public static String format(Date date) {
        return new SimpleDateFormat(YYYY_MM_DD).format(date);
    }

    /**
     * Day of the month, 1 to 31.
     */
    public static int getDayOfDate(Date date) {
        return calendar(date).get(Calendar.DAY_OF_MONTH);
    }

    /**
     * The start (00:00:00.000) of the date's day.
     */
    public static Date getDayFirst(Date date) {
        return calendar(date).getTime();
    }

    /**
     * The start of the last day of the date's month.
     */
    public static Date getLastDateOfMonth(Date date) {
        Calendar cal = calendar(date);
        cal.set(Calendar.DAY_OF_MONTH, cal.getActualMaximum(Calendar.DAY_OF_MONTH));
        return cal.getTime();
    }

    public static String getFirstDateOfMonthStr(Date date, String pattern) {
        Calendar cal = calendar(date);
        cal.set(Calendar.DAY_OF_MONTH, 1);
        return new SimpleDateFormat(pattern).format(cal.getTime());
    }

    public static String getLastDateOfMonthStr(Date date, String pattern) {
        return new SimpleDateFormat(pattern).format(getLastDateOfMonth(date));
    }

    /**
     * Overlap of [start1, end1] and [start2, end2], both ends included; a null date is an open end.
     * Returns {start, end} (end null when open), or null when the periods do not overlap.
     */
    public static Date[] getIntersectionDate(Date start1, Date end1, Date start2, Date end2) {
        Date start = start1 == null || (start2 != null && start2.after(start1)) ? start2 : start1;
        Date end = end1 == null || (end2 != null && end2.before(end1)) ? end2 : end1;
        if (start != null && end != null && start.after(end)) {
            return null;
        }
        return new Date[]{start, end};
    }

    public static boolean isMonthStartDay(Date date) {
        return getDayOfDate(date) == 1;
    }

    public static boolean isMonthEndDay(Date date) {
        Calendar cal = calendar(date);
        return cal.get(Calendar.DAY_OF_MONTH) == cal.getActualMaximum(Calendar.DAY_OF_MONTH);
    }

    /**
     * 1 Jan, 1 Apr, 1 Jul or 1 Oct.
     */
    public static boolean isSeasonStartDay(Date date) {
        return isMonthStartDay(date) && month(date) % 3 == 0;
    }

    /**
     * 31 Mar, 30 Jun, 30 Sep or 31 Dec.
     */
    public static boolean isSeasonEndDay(Date date) {
        return isMonthEndDay(date) && month(date) % 3 == 2;
    }

    /**
     * 1 Jan or 1 Jul.
     */
    public static boolean isHalfYearStartDay(Date date) {
        return isMonthStartDay(date) && month(date) % 6 == 0;
    }

    /**
     * 30 Jun or 31 Dec.
     */
    public static boolean isHalfYearEndDay(Date date) {
        return isMonthEndDay(date) && month(date) % 6 == 5;
    }

    public static boolean isYearStartDay(Date date) {
        return isMonthStartDay(date) && month(date) == Calendar.JANUARY;
    }

    public static boolean isYearEndDay(Date date) {
        return isMonthEndDay(date) && month(date) == Calendar.DECEMBER;
    }

    /**
     * Month of the date, 0 (January) to 11.
     */
    private static int month(Date date) {
        return calendar(date).get(Calendar.MONTH);
    }

    /**
     * A calendar at the start of the date's day.
     */
    private static Calendar calendar(Date date) {
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);
        return cal;
    }
}
