/*
 * Turns day offsets and epoch milliseconds into local times and display strings. Each call builds
 * a fresh Calendar from the device clock and time zone. Date patterns splice localized month, day,
 * year and clock words from string resources into SimpleDateFormat patterns. getInstace returns a
 * new instance each time, holding only the Context used for those resources.
 */
package xyz.allato.ttxc.util;

import android.content.Context;

import java.text.SimpleDateFormat;
import java.util.Calendar;

import xyz.allato.ttxc.R;

public class CalendarUtil {

    public static final int TODAY = 0;
    public static final int TOMORROW = 1;
    public static final int THIRD_DAY = 2;

    public static final String FORMAT_MOUTH_DAY = "MM-dd";
    public static final String FORMAT_HOUR_MINUTE = "HH:mm";
    private Context context;

    private CalendarUtil(Context _context) {
        context = _context;
    }

    public static CalendarUtil getInstace(Context context) {
        return new CalendarUtil(context);
    }

    /**
     * Returns today plus day days at hour time sharp, with minutes, seconds and milliseconds
     * zeroed. For example, getMillis(1, 9) called at 15:42 gives tomorrow at 09:00:00.000 local
     * time. add carries across month and year ends.
     */
    public long getMillis(int day, int time) {
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.DAY_OF_YEAR, day);
        calendar.set(Calendar.HOUR_OF_DAY,time);
        calendar.clear(Calendar.MINUTE);
        calendar.clear(Calendar.SECOND);
        calendar.clear(Calendar.MILLISECOND);
        return calendar.getTimeInMillis();
    }

    public String getDate(int days) {
        // The resource words go into the pattern unquoted, so SimpleDateFormat reads any letters
        // in them as pattern letters.
        String format_str = "MM " + context.getResources().getString(R.string.date_month) + "dd " + context.getResources().getString(R.string.date_day);
        SimpleDateFormat format = new SimpleDateFormat(format_str);
        Calendar calendar = Calendar.getInstance();
        // roll changes only the day of year and keeps the year, so on the last day of a year an
        // offset of 1 gives January 1 of that same year.
        calendar.roll(Calendar.DAY_OF_YEAR, days);
        return format.format(calendar.getTime());
    }

    public String getDayString(int days) {
        String time_str;
        // Offsets 0, 1 and 2 get word labels. Any other offset, such as 5, is formatted like
        // getDate, as a month and day.
        if (days == TODAY) {
            time_str = context.getString(R.string.today);
        } else if (days == TOMORROW) {
            time_str = context.getString(R.string.tomorrow);
        } else  if(days == THIRD_DAY) {
            time_str = context.getString(R.string.third_day);
        } else {
            String format_str = "MM " + context.getResources().getString(R.string.date_month) + "dd " + context.getResources().getString(R.string.date_day);
            SimpleDateFormat format = new SimpleDateFormat(format_str);
            Calendar calendar = Calendar.getInstance();
            calendar.roll(Calendar.DAY_OF_YEAR, days);
            time_str = format.format(calendar.getTime());
        }

        return time_str;
    }

    public String getShortTime(long millis) {
        Calendar current = Calendar.getInstance();
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(millis);

        String time_str;
        // A time on the same calendar day as now gives just the clock time, such as 14:05. Any
        // other day, past or future, gives month and day with no time.
        if (calendar.get(Calendar.DAY_OF_MONTH) == current.get(Calendar.DAY_OF_MONTH)
                && calendar.get(Calendar.MONTH) == current.get(Calendar.MONTH)
                && calendar.get(Calendar.YEAR) == current.get(Calendar.YEAR)) {
            SimpleDateFormat format = new SimpleDateFormat(FORMAT_HOUR_MINUTE);
            time_str = format.format(calendar.getTime());
        } else {
            String format_str = "MM " + context.getResources().getString(R.string.date_month) + "dd "+ context.getResources().getString(R.string.date_day);
            SimpleDateFormat format = new SimpleDateFormat(format_str);
            time_str = format.format(calendar.getTime());
        }
        return time_str;
    }

    public String getOrderHistoryFormateTime(long millis) {
        String format_str = " MM " + context.getResources().getString(R.string.date_month) + "dd " + context.getResources().getString(R.string.date_day) + " HH" + context.getResources().getString(R.string.date_clock);
        Calendar current = Calendar.getInstance();
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(millis);
        // The year is prefixed only for times in an earlier year. The rest of the pattern starts
        // with a space, which separates it from the year word.
        if (calendar.get(Calendar.YEAR) < current.get(Calendar.YEAR)) {
            format_str = "yyyy " + context.getResources().getString(R.string.date_year) + format_str;
        }
        SimpleDateFormat format = new SimpleDateFormat(format_str);
        return format.format(calendar.getTime());
    }

    public String getWeekDay(long millis) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(millis);
        // DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday, so the index is 0 to 6. week_day
        // must list seven names starting with Sunday; a Wednesday gives 4 - 1 = 3.
        int dayOfWeek = calendar.get(Calendar.DAY_OF_WEEK) - 1;
        String[] arr = context.getResources().getStringArray(R.array.week_day);
        String week = context.getResources().getString(R.string.week);
        return week + arr[dayOfWeek];
    }
}
