/*
 * Measures how long the app's activities stay in the foreground each day, keeping today's and
 * yesterday's totals in the AppUsagePrefs shared preferences. The Application registers itself for
 * activity lifecycle callbacks: a resume records the start time in a static field, and a pause
 * adds the time since then to today's total. Start-up and resume first call the day rotation, so
 * totals land on the correct calendar day.
 */
package com.example.myh;

import android.app.Activity;
import android.app.Application;
import android.content.SharedPreferences;
import android.os.Bundle;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class MyApplication extends Application implements Application.ActivityLifecycleCallbacks {

    /**
     * Zero until the first resume; a pause adds time only when this value is positive.
     */
    public static long currentSessionStartTime = 0;

    private static final String PREFS_USAGE = "AppUsagePrefs";
    private static final String KEY_TODAY_MS = "usage_today_ms";
    private static final String KEY_YESTERDAY_MS = "usage_yesterday_ms";
    private static final String KEY_TODAY_DATE = "usage_date";

    @Override
    public void onCreate() {
        super.onCreate();
        registerActivityLifecycleCallbacks(this);
        checkAndRotateUsageDays();
    }

    @Override
    public void onActivityResumed(Activity activity) {
        currentSessionStartTime = System.currentTimeMillis();
        checkAndRotateUsageDays();
    }

    @Override
    public void onActivityPaused(Activity activity) {
        if (currentSessionStartTime > 0) {
            long sessionEndTime = System.currentTimeMillis();
            long sessionStartTime = currentSessionStartTime;
            // An interval that crosses midnight adds its part before midnight to the day it began
            // on, which the rotation then moves to yesterday; the rest counts toward today.
            Calendar midnight = Calendar.getInstance();
            midnight.setTimeInMillis(sessionEndTime);
            midnight.set(Calendar.HOUR_OF_DAY, 0); midnight.set(Calendar.MINUTE, 0); midnight.set(Calendar.SECOND, 0); midnight.set(Calendar.MILLISECOND, 0);
            // Example: a session from 23:50 to 00:10 puts 600000 ms on the old day, the rotation
            // moves that total to yesterday, and the remaining 600000 ms go to today.
            if (sessionStartTime < midnight.getTimeInMillis()) {
                addUsageTime(midnight.getTimeInMillis() - sessionStartTime);
                sessionStartTime = midnight.getTimeInMillis();
                checkAndRotateUsageDays();
            }
            long sessionDuration = sessionEndTime - sessionStartTime;
            if (sessionDuration > 0) {
                addUsageTime(sessionDuration);
            }
        }
    }

    /**
     * Reads the total and then writes it back; apply updates the in-memory preferences at once, so
     * a rotation called right after sees the new value.
     */
    private void addUsageTime(long durationMs) {
        SharedPreferences prefs = getSharedPreferences(PREFS_USAGE, MODE_PRIVATE);
        long currentToday = prefs.getLong(KEY_TODAY_MS, 0);
        prefs.edit().putLong(KEY_TODAY_MS, currentToday + durationMs).apply();
    }

    /**
     * Rotates only when the stored date differs from today's yyyy-MM-dd in the device time zone,
     * so repeated calls on the same day change nothing.
     */
    private void checkAndRotateUsageDays() {
        SharedPreferences prefs = getSharedPreferences(PREFS_USAGE, MODE_PRIVATE);
        String storedDate = prefs.getString(KEY_TODAY_DATE, "");
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        String currentDate = sdf.format(new Date());

        if (!currentDate.equals(storedDate)) {
            SharedPreferences.Editor editor = prefs.edit();
            long previousTodayUsage = prefs.getLong(KEY_TODAY_MS, 0);
            Calendar cal = Calendar.getInstance();
            cal.add(Calendar.DATE, -1);
            String yesterdayDate = sdf.format(cal.getTime());

            // Today's total becomes yesterday's only when the stored day is exactly the previous
            // calendar day; after a longer gap, yesterday is reset to 0.
            if (storedDate.equals(yesterdayDate)) {
                editor.putLong(KEY_YESTERDAY_MS, previousTodayUsage);
            } else {
                editor.putLong(KEY_YESTERDAY_MS, 0);
            }
            editor.putLong(KEY_TODAY_MS, 0);
            editor.putString(KEY_TODAY_DATE, currentDate);
            editor.apply();
        }
    }

    // متدهای خالی دیگر
    @Override public void onActivityCreated(Activity activity, Bundle savedInstanceState) { }
    @Override public void onActivityStarted(Activity activity) { }
    @Override public void onActivityStopped(Activity activity) { }
    @Override public void onActivitySaveInstanceState(Activity activity, Bundle outState) { }
    @Override public void onActivityDestroyed(Activity activity) { }
}
