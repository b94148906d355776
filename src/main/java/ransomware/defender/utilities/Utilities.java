package ransomware.defender.utilities;

import android.app.NotificationManager;
import android.content.Context;
import android.content.res.Resources;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Shared helpers: the two background looper threads, the main-thread poster, unit and text
 * conversions, the keyboard and notifications.
 */
public class Utilities {
    /**
     * Background thread for repository and start-up work.
     */
    public static final LooperThread uiLooperThread = new LooperThread("uiLooperThread");
    /**
     * Background thread for scan preference saves and the engine key request.
     */
    public static final LooperThread scanLooperThread = new LooperThread("scanLooperThread");

    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    public static void runOnUiThread(Runnable runnable) {
        mainHandler.post(runnable);
    }

    public static float convertDpToPixel(int dp) {
        return dp * Resources.getSystem().getDisplayMetrics().density;
    }

    /**
     * First letter upper-cased; null or empty text gives null.
     */
    public static String capitalize(String text) {
        if (text == null || text.isEmpty()) {
            return null;
        }
        return Character.toUpperCase(text.charAt(0)) + text.substring(1);
    }

    public static void hideKeyboard(View view) {
        InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    public static void showKeyboard(View view) {
        InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    /**
     * Parses the UTC "yyyy-MM-dd HH:mm:ss" the reports are stored with; null when it does not
     * parse.
     */
    private static Date parseUtc(String utcDateTime) {
        SimpleDateFormat utcFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        utcFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        try {
            return utcFormat.parse(utcDateTime);
        } catch (ParseException | NullPointerException e) {
            return null;
        }
    }

    /**
     * The date of a stored UTC time, in the device's time zone and locale.
     */
    public static String getLocalDate(String utcDateTime) {
        Date date = parseUtc(utcDateTime);
        return date == null ? utcDateTime : DateFormat.getDateInstance(DateFormat.MEDIUM).format(date);
    }

    /**
     * The time of day of a stored UTC time, in the device's time zone and locale.
     */
    public static String getLocalTime(String utcDateTime) {
        Date date = parseUtc(utcDateTime);
        return date == null ? utcDateTime : DateFormat.getTimeInstance(DateFormat.SHORT).format(date);
    }

    /**
     * A duration in milliseconds as "m:ss", or "h:mm:ss" from one hour on.
     */
    public static String getReadableTime(long millis) {
        long seconds = millis / 1000;
        long hours = seconds / 3600;
        long minutes = (seconds % 3600) / 60;
        long secs = seconds % 60;
        if (hours > 0) {
            return String.format(Locale.US, "%d:%02d:%02d", hours, minutes, secs);
        }
        return String.format(Locale.US, "%d:%02d", minutes, secs);
    }

    public static void cancelNotification(Context context, int notificationId) {
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (notificationManager != null) {
            notificationManager.cancel(notificationId);
        }
    }
}
