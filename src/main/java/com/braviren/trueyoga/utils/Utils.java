package com.braviren.trueyoga.utils;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.util.DisplayMetrics;
import android.widget.Toast;

import com.braviren.trueyoga.classes.Session;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Static helpers for locale, dates, screen size and small UI tasks.
 */
public class Utils {

    /**
     * Applies Session's locale to the default locale and to the resources of context.
     */
    public static void updateLocale(Context context) {
        Locale locale = Session.getInstance().getLocale(context);
        // Also changes the locale that formatDate and getFirstDayOfTheWeek use.
        Locale.setDefault(locale);
        Resources resources = context.getResources();
        // A copy of the current configuration, so only the locale changes.
        Configuration config = new Configuration(resources.getConfiguration());
        config.locale = locale;
        resources.updateConfiguration(config, resources.getDisplayMetrics());
    }

    public static boolean isEn(Context context) {
        // Only the language counts: en_SG and en_US are both English.
        return "en".equals(Session.getInstance().getLocale(context).getLanguage());
    }

    public static boolean isEmpty(String str) {
        // Whitespace is not empty: " " gives false.
        return str == null || str.length() == 0;
    }

    /**
     * The versionName of the installed package, or "" when it cannot be read.
     */
    public static String getAppVersionName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // An empty string rather than null, so callers can concatenate it.
            return "";
        }
    }

    public static void showToast(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    /**
     * Formats with the default locale, which updateLocale sets.
     */
    public static String formatDate(Date date, String format) {
        // A new formatter for each call; SimpleDateFormat must not be shared between threads.
        return new SimpleDateFormat(format).format(date);
    }

    public static String formatDate(Calendar calendar, String format) {
        return formatDate(calendar.getTime(), format);
    }

    /**
     * Today at 00:00:00.000.
     */
    public static Calendar getTodayDate() {
        Calendar today = Calendar.getInstance();
        today.set(Calendar.HOUR_OF_DAY, 0);
        today.set(Calendar.MINUTE, 0);
        today.set(Calendar.SECOND, 0);
        today.set(Calendar.MILLISECOND, 0);
        return today;
    }

    /**
     * The first day of the current week (per the default locale) at 00:00.
     */
    public static Calendar getFirstDayOfTheWeek() {
        Calendar day = getTodayDate();
        // Moves within the same week: with Sunday as first day, Wednesday the 10th becomes Sunday
        // the 7th.
        day.set(Calendar.DAY_OF_WEEK, day.getFirstDayOfWeek());
        return day;
    }

    public static int getScreenHeight(Activity activity) {
        DisplayMetrics metrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        return metrics.heightPixels;
    }

    public static float convertDpToPixel(float dp, Context context) {
        // densityDpi / 160 is the dp scale: at 480 dpi, 10 dp gives 30 px.
        return dp * context.getResources().getDisplayMetrics().densityDpi / 160f;
    }
}
