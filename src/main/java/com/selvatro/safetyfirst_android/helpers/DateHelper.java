package com.selvatro.safetyfirst_android.helpers;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Date texts of the app. Dates are stored and sent as "yyyy-MM-dd" (the date pickers' format) and
 * times as "yyyy-MM-dd HH:mm:ss"; the other formats are only for display.
 */
public class DateHelper {

    private static final String DATE = "yyyy-MM-dd";
    private static final String DATE_TIME = "yyyy-MM-dd HH:mm:ss";

    /**
     * Current time in milliseconds, used for temporary ids and file names.
     */
    public static String getMillisDate() {
        return String.valueOf(System.currentTimeMillis());
    }

    /**
     * Today as "yyyy-MM-dd", e.g. "2024-05-01".
     */
    public static String getCurrentFormattedDate() {
        return format(new Date(), DATE);
    }

    /**
     * Now as "yyyy-MM-dd HH:mm:ss"; the check-in and check-out times sent to the server.
     */
    public static String getCurrentFormattedDateWithTime() {
        return format(new Date(), DATE_TIME);
    }

    /**
     * Today with its weekday, e.g. "Wednesday, May 01, 2024".
     */
    public static String getCurrentFormattedDateWithDay() {
        return format(new Date(), "EEEE, MMMM dd, yyyy");
    }

    /**
     * Today for the "Issued by" line of the report, e.g. "May 01, 2024".
     */
    public static String getCurrentFormattedDateForPDF() {
        return format(new Date(), "MMMM dd, yyyy");
    }

    /**
     * Today as "yyyy-MM-dd", the same for the whole day; with isWithTime the time is added.
     */
    public static String getCurrentDueDate(boolean isWithTime) {
        return format(new Date(), isWithTime ? DATE_TIME : DATE);
    }

    /**
     * Parses "yyyy-MM-dd", ignoring any time after it. An unreadable text gives now.
     */
    public static Date convertStringToDate(String date) {
        try {
            return new SimpleDateFormat(DATE, Locale.US).parse(date);
        } catch (ParseException e) {
            return new Date();
        }
    }

    /**
     * "2024-05-01" gives "May 01, 2024".
     */
    public static String convertStrDateToReportDate(String date) {
        return convert(date, DATE, "MMMM dd, yyyy");
    }

    /**
     * A created date such as "2024-05-01 10:20:30" gives "01/05/2024".
     */
    public static String convertStrDateToPDFItemDate(String date) {
        return convert(date, DATE, "dd/MM/yyyy");
    }

    /**
     * A created date such as "2024-05-01 10:20:30" gives "May 01, 2024".
     */
    public static String convertStrDateToListDate(String date) {
        return convert(date, DATE, "MMM dd, yyyy");
    }

    /**
     * A time such as "2024-05-01 10:20:30" gives "May 01, 2024 10:20 AM".
     */
    public static String convertStrDateToDisplayDate(String date) {
        return convert(date, DATE_TIME, "MMM dd, yyyy hh:mm a");
    }

    private static String format(Date date, String pattern) {
        return new SimpleDateFormat(pattern, Locale.US).format(date);
    }

    /**
     * Null gives "", and a text that does not match the pattern (e.g. "") is returned as it is.
     */
    private static String convert(String date, String fromPattern, String toPattern) {
        if (date == null) {
            return "";
        }
        try {
            return format(new SimpleDateFormat(fromPattern, Locale.US).parse(date), toPattern);
        } catch (ParseException e) {
            return date;
        }
    }
}
