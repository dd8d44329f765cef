/*
 * Converts between Date objects and strings in the pattern yyyy-MM-dd'T'HH:mm:ss.SSSZ, and builds
 * short "time ago" labels for display. getDate rewrites a trailing "Z" to "+0000" before parsing.
 * dateToString formats in the device's default locale and time zone. Both return null on null
 * input and log, rather than throw, on format or parse failure. getDaysAgo chooses between a
 * minutes-ago string resource, a clock time and a short date, based on whole days and then whole
 * minutes elapsed since the event.
 */
package com.sellafen.catcher.utils;

import android.text.format.DateFormat;
import android.util.Log;

import com.sellafen.catcher.App;
import com.sellafen.catcher.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

public class DateUtil {

    private static final String ZONE = "Z";
    /**
     * Holds the device's offset text, such as "+0100", filled lazily by the first getDate call
     * with non-null input.
     */
    private static String currentTimeZone;

    private static final int SIXTY = 60;

    private final static String FULL_FORMAT = "yyyy-MM-dd'T'HH:mm:ss.SSSZ";

    private static final CharSequence ZEROS = "+0000";
    private static final CharSequence HOUR_MIN = "kk:mm";
    private static final CharSequence SIMPLE_DATE = "dd.MM.yy";

    /**
     * 24 × 60 × 60 × 1000 milliseconds; dividing by it truncates, so 23h59m counts as 0 days.
     */
    private static final long MILISEC_DAYS = 86400000L;

    private static final Locale CURRENT_LOCALLE = Locale.getDefault();

    private static final String TAG = DateUtil.class.getName();

    public static String dateToString(Date date) {
        String string = null;
        if (date != null) {
            try {
                string = new SimpleDateFormat(FULL_FORMAT, CURRENT_LOCALLE).format(date);
            } catch (Exception ex) {
                Log.d(TAG, "Could not parse datetime to string " + ex);
            }
        }
        return string;
    }

    public static Date getDate(String datetime) {
        Date date = null;
        if (datetime != null) {
            if (currentTimeZone == null) {
                setCurrentTimeZone();
            }

            // SimpleDateFormat's "Z" pattern does not accept a literal UTC designator
            if (datetime.endsWith(ZONE)) {

                // For example "…:ss.123Z" becomes "…:ss.123+0000". Strings in this pattern contain
                // no other 'Z', so replacing every occurrence touches only the suffix.
                datetime = datetime.replace(ZONE, ZEROS);

            }

            try {

                // A new SimpleDateFormat per call avoids sharing that class, which is not
                // thread-safe, across threads.
                date = new SimpleDateFormat(FULL_FORMAT, CURRENT_LOCALLE).parse(datetime);

            } catch (ParseException e) {
                Log.e(TAG, "Could not parse datetime: " + datetime);
            }
        }
        return date;
    }

    private static void setCurrentTimeZone() {
        SimpleDateFormat dateFormat = new SimpleDateFormat("Z", CURRENT_LOCALLE);
        Calendar cal = Calendar.getInstance();
        currentTimeZone = dateFormat.format(cal.getTime());
    }

    public static String getDaysAgo(Date eventDate) {
        final String strDate;
        if (eventDate == null) {
            strDate = "";
        } else {
            // An event more than a day in the future gives a negative count and falls through to
            // the short date branch.
            final long daysDiff = (new Date().getTime() - eventDate.getTime()) / MILISEC_DAYS;
            if (daysDiff == 0L) {
                final long minuts = TimeUnit.MILLISECONDS
                        .toMinutes(new Date().getTime() - eventDate.getTime());
                // Trace for the same day: 1 minute uses minute_ago, and 2 to 60 minutes use
                // minutes_ago with the number. 61 or more minutes show the clock time "kk:mm",
                // whose hours run 1–24. Zero or negative minutes, such as a slightly future event,
                // give "".
                if(minuts <= SIXTY && minuts > 0L){
                    if(minuts == 1L){
                        strDate = String.format(App.getInstance().getResources().getString(R.string.minute_ago), minuts);
                    }else {
                        strDate = String.format(App.getInstance().getResources().getString(R.string.minutes_ago), minuts);
                    }
                }else if(minuts >= 1){
                    strDate = String.valueOf(DateFormat.format(HOUR_MIN, eventDate));
                }else {
                    strDate = "";
                }
            } else {
                strDate = String.valueOf(DateFormat.format(SIMPLE_DATE, eventDate));
            }
        }
        return strDate;
    }

    /**
     * Whole minutes elapsed, truncated and cast to int; a null date counts as 0 minutes.
     */
    public static int getLastActiveMinutsAgo(Date eventDate) {
        return eventDate == null ? 0 : (int) TimeUnit.MILLISECONDS
                .toMinutes(new Date().getTime() - eventDate.getTime());
    }

}
