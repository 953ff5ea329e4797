/*
 * Formats timestamps and dates for display in the device locale, and compares or shifts dates by
 * calendar day and month in the device time zone. The day formatters share getDayOfMonthPattern,
 * so day and month always appear in the locale's order. The range and schedule formatters are
 * built from formatTime, formatDateTime and formatDateSummaryWithTemplate. All day arithmetic goes
 * through toCalendar, which makes a fresh Calendar on every call, so the methods share no state
 * and their results follow the device's current zone.
 */
package via.rider.util;

import android.content.Context;
import android.text.TextUtils;
import android.text.format.DateUtils;

import androidx.annotation.Nullable;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

import via.rider.components.timepicker.timeslots.RideSchedule;

/**
 * Date and time formatting in the device locale, and calendar-day arithmetic. Server timestamps
 * are in seconds; Date and "millis" values are in milliseconds.
 */
public class DateTimeUtils {

    /**
     * Every range formatter joins its start and end with this, so changing it changes all of them
     * at once.
     */
    private static final String RANGE_SEPARATOR = " - ";

    private DateTimeUtils() {
    }

    /**
     * Day-of-month pattern in the locale's order of month and day, e.g. "MMM d" or "d MMM".
     */
    public static String getDayOfMonthPattern() {
        String pattern = ((SimpleDateFormat) DateFormat.getDateInstance(DateFormat.MEDIUM, Locale.getDefault())).toPattern();
        // Only the order of the first 'd' and the first 'M' is used. For "d MMM y", 0 < 2 gives "d
        // MMM"; for "MMM d, y", 4 > 0 gives "MMM d". A pattern with no 'd' gives -1, which also
        // picks "d MMM".
        return pattern.indexOf('d') < pattern.indexOf('M') ? "d MMM" : "MMM d";
    }

    public static DateFormat getLongDateTimeFormat() {
        // A long date joined to a short time in the default locale and zone.
        return DateFormat.getDateTimeInstance(DateFormat.LONG, DateFormat.SHORT, Locale.getDefault());
    }

    /**
     * Time of day in the device's 12/24 hour setting.
     */
    public static String formatTime(Context context, long millis) {
        // Follows the context's 12/24 hour setting, whereas formatTime(Date) follows only the
        // locale's default short style.
        return android.text.format.DateFormat.getTimeFormat(context).format(new Date(millis));
    }

    public static String formatTime(Date date) {
        return DateFormat.getTimeInstance(DateFormat.SHORT, Locale.getDefault()).format(date);
    }

    public static String formatTimeFromSeconds(long timestampSeconds) {
        // Seconds must be converted before building the Date, which counts milliseconds: 90 s
        // becomes 90000 ms. Passing millis here would give a time far in the future.
        return formatTime(new Date(TimeUnit.SECONDS.toMillis(timestampSeconds)));
    }

    /**
     * Time of day of a timestamp in seconds, in the given zone id; the device zone when the id is
     * missing.
     */
    public static String formatTimeInZone(long timestampSeconds, @Nullable String timezone) {
        DateFormat format = DateFormat.getTimeInstance(DateFormat.SHORT, Locale.getDefault());
        // TextUtils.isEmpty is true for both null and "", so either keeps the format's default
        // zone. An id that TimeZone does not know resolves to GMT.
        if (!TextUtils.isEmpty(timezone)) {
            format.setTimeZone(TimeZone.getTimeZone(timezone));
        }
        return format.format(new Date(TimeUnit.SECONDS.toMillis(timestampSeconds)));
    }

    public static String formatSimpleDate(long timestampSeconds) {
        return DateFormat.getDateInstance(DateFormat.MEDIUM, Locale.getDefault())
                .format(new Date(TimeUnit.SECONDS.toMillis(timestampSeconds)));
    }

    public static String formatDateTime(Date date) {
        // For example "EEE, MMM d" plus ", " plus the short time gives "Mon, Jan 6, 10:00 AM". The
        // day part and the time are both formatted in the device zone.
        return new SimpleDateFormat("EEE, " + getDayOfMonthPattern(), Locale.getDefault()).format(date)
                + ", " + formatTime(date);
    }

    /**
     * Start and end time of one day, e.g. "10:00 AM - 10:30 AM".
     */
    public static String formatDateRange(Date from, Date to) {
        // No day is printed, so this only reads right when both dates fall on the same day.
        return formatTime(from) + RANGE_SEPARATOR + formatTime(to);
    }

    /**
     * The day and time of the start, then the end time, e.g. "Mon, Jan 6, 10:00 AM - 10:30 AM".
     */
    public static String formatDateRangeWithTime(Date from, Date to) {
        return formatDateTime(from) + RANGE_SEPARATOR + formatTime(to);
    }

    /**
     * Day summary of a window in the given zone id (device zone when missing), with the times
     * when withTime is set; the end is left out when missing.
     */
    public static String formatDateSummaryWithTemplate(Context context, Date from, @Nullable Date to,
                                                       boolean withTime, @Nullable String timeZoneId) {
        // The zone is set on both the day format and the time format. Day name and times then
        // agree, even when the zone's day differs from the device's.
        TimeZone timeZone = TextUtils.isEmpty(timeZoneId) ? TimeZone.getDefault() : TimeZone.getTimeZone(timeZoneId);
        SimpleDateFormat dayFormat = new SimpleDateFormat("EEE, " + getDayOfMonthPattern(), Locale.getDefault());
        dayFormat.setTimeZone(timeZone);
        StringBuilder summary = new StringBuilder(dayFormat.format(from));
        if (withTime) {
            // Uses the context's 12/24 hour setting; the chosen zone is applied to it on the next
            // line.
            DateFormat timeFormat = android.text.format.DateFormat.getTimeFormat(context);
            timeFormat.setTimeZone(timeZone);
            summary.append(", ").append(timeFormat.format(from));
            // With a null end the result stops after the start time, e.g. "Mon, Jan 6, 10:00 AM".
            if (to != null) {
                summary.append(RANGE_SEPARATOR).append(timeFormat.format(to));
            }
        }
        return summary.toString();
    }

    /**
     * The time label ("Depart at", may be empty), then the schedule's day and start time, and its
     * end time when showEnd is set.
     */
    public static String formatRideSchedule(Context context, RideSchedule schedule, @Nullable String timeLabel, boolean showEnd) {
        // Times are always included and the zone is always the device's. The end is passed only
        // when showEnd is set, and otherwise becomes null so the summary ends at the start time.
        String when = formatDateSummaryWithTemplate(context, schedule.getStartTime(), showEnd ? schedule.getEndTime() : null, true, null);
        // A null or empty label returns the summary alone, with no leading space. Otherwise the
        // label and summary are joined by exactly one space.
        return TextUtils.isEmpty(timeLabel) ? when : timeLabel + " " + when;
    }

    /**
     * How far the time is from now, e.g. "in 2 days".
     */
    public static String formatElapsedTime(Context context, long millis) {
        // Minute resolution means differences under a minute are not reported in seconds. Past
        // times read the other way, e.g. "2 days ago".
        return DateUtils.getRelativeTimeSpanString(millis, System.currentTimeMillis(),
                DateUtils.MINUTE_IN_MILLIS).toString();
    }

    public static String formatDayPickerLong(Date date) {
        // Full weekday name, then day and month in the locale's order, then the four-digit year.
        return new SimpleDateFormat("EEEE, " + getDayOfMonthPattern() + ", yyyy", Locale.getDefault()).format(date);
    }

    public static String formatMonthDay(Date date) {
        return new SimpleDateFormat(getDayOfMonthPattern(), Locale.getDefault()).format(date);
    }

    public static String formatSchedulerDate(Date date) {
        // Same pattern as the day part of formatDateTime, without the time.
        return new SimpleDateFormat("EEE, " + getDayOfMonthPattern(), Locale.getDefault()).format(date);
    }

    public static String formatWeekdayName(Date date) {
        return new SimpleDateFormat("EEEE", Locale.getDefault()).format(date);
    }

    /**
     * Middle of two timestamps, rounded down.
     */
    public static Long midpoint(Long start, Long end) {
        // Adds half the difference to start rather than halving the sum. Start 10, end 15 gives 10
        // + 5/2 = 12. When end is before start, integer division truncates toward zero: start 15,
        // end 10 gives 15 + (-5)/2 = 13. Both values are unboxed, so neither may be null.
        return start + (end - start) / 2;
    }

    public static long minutesBetween(long fromMillis, long toMillis) {
        // Truncates toward zero: 90000 ms gives 1 and -90000 ms gives -1. The result is negative
        // when toMillis is earlier.
        return TimeUnit.MILLISECONDS.toMinutes(toMillis - fromMillis);
    }

    /** False when either is null (RidesCalendar compares with no day selected). */
    public static boolean isSameDay(Date first, Date second) {
        // The null checks come first so toCalendar is never reached with null.
        return first != null && second != null && compareDays(first, second) == 0;
    }

    public static boolean isSameMonth(Date first, Date second) {
        // Both dates are needed; Calendar.setTime on a null date throws NullPointerException.
        // Comparison is in the device zone.
        Calendar a = toCalendar(first);
        Calendar b = toCalendar(second);
        return a.get(Calendar.YEAR) == b.get(Calendar.YEAR) && a.get(Calendar.MONTH) == b.get(Calendar.MONTH);
    }

    /**
     * True when date falls on a calendar day before the day of reference.
     */
    public static boolean isBeforeDay(Date reference, Date date) {
        // Arguments reach compareDays in the order (date, reference), so a negative result means
        // date's day is earlier. A reference on Tuesday at 09:00 and a date on Monday at 23:00
        // give true, although only ten hours apart.
        return compareDays(date, reference) < 0;
    }

    /**
     * True when date falls on a calendar day after the day of reference.
     */
    public static boolean isAfterDay(Date reference, Date date) {
        // A later time on the same calendar day gives false.
        return compareDays(date, reference) > 0;
    }

    public static Date addDays(Date date, int days) {
        Calendar calendar = toCalendar(date);
        // Calendar.add carries into month and year: one day after a month's last day is the first
        // of the next month. The time of day is kept.
        calendar.add(Calendar.DAY_OF_MONTH, days);
        return calendar.getTime();
    }

    public static Date addMonths(Date date, int months) {
        Calendar calendar = toCalendar(date);
        // When the target month is shorter, Calendar.add clamps the day: the 31st plus one month
        // into a 30-day month gives the 30th.
        calendar.add(Calendar.MONTH, months);
        return calendar.getTime();
    }

    public static int getDaysInMonth(Date date) {
        // The actual maximum counts leap years, so February gives 28 or 29.
        return toCalendar(date).getActualMaximum(Calendar.DAY_OF_MONTH);
    }

    /**
     * Column (0-6, counted from the locale's first weekday) of the first day of the date's month.
     */
    public static int getFirstWeekdayIndex(Date date) {
        Calendar calendar = toCalendar(date);
        // Moves to the first of the same month and year, so the weekday read next is that of the
        // month's first day.
        calendar.set(Calendar.DAY_OF_MONTH, 1);
        // DAY_OF_WEEK runs Sunday = 1 to Saturday = 7. If the first falls on a Wednesday (4) and
        // the week starts Monday (2), (4 - 2 + 7) % 7 = 2, the third column. The +7 keeps the
        // result non-negative: a Sunday with Monday first gives (1 - 2 + 7) % 7 = 6.
        return (calendar.get(Calendar.DAY_OF_WEEK) - calendar.getFirstDayOfWeek() + 7) % 7;
    }

    /**
     * Years are compared first because day-of-year restarts each year: the last day of one year
     * has a larger DAY_OF_YEAR than the first of the next. Both dates are read in the device zone.
     */
    private static int compareDays(Date first, Date second) {
        Calendar a = toCalendar(first);
        Calendar b = toCalendar(second);
        int years = Integer.compare(a.get(Calendar.YEAR), b.get(Calendar.YEAR));
        return years != 0 ? years : Integer.compare(a.get(Calendar.DAY_OF_YEAR), b.get(Calendar.DAY_OF_YEAR));
    }

    private static Calendar toCalendar(Date date) {
        // A new instance in the default zone and locale each call, so callers may move it with add
        // or set without affecting any other caller.
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        return calendar;
    }
}
