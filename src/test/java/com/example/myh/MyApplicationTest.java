/*
 * Checks that MyApplication, the application Robolectric creates for the app, adds each foreground
 * interval of an activity to today's total in the "AppUsagePrefs" preferences and rolls that total
 * over when the stored date is not today. The intervals are made with Thread.sleep, in real
 * elapsed time, and the bounds leave up to three seconds of slack.
 */
package com.example.myh;

import static org.junit.Assert.*;

import android.content.SharedPreferences;
import java.time.LocalDate;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

public class MyApplicationTest extends AppRun {

    static SharedPreferences usage() { return RuntimeEnvironment.getApplication().getSharedPreferences("AppUsagePrefs", 0); }

    @Test
    public void eachForegroundIntervalAddsToTodaysTotal() throws InterruptedException {
        assertTrue(RuntimeEnvironment.getApplication() instanceof MyApplication);
        ActivityController<ChecklistActivity> screen = Robolectric.buildActivity(ChecklistActivity.class).setup();
        Thread.sleep(300);
        screen.pause();
        long first = usage().getLong("usage_today_ms", 0);
        // 300 ms asleep while resumed should add at least 300 ms, and under 3000.
        assertTrue(first + " ms", first >= 300 && first < 3000);
        screen.resume();
        Thread.sleep(200);
        screen.pause();
        long both = usage().getLong("usage_today_ms", 0);
        // Resuming again adds the second interval to the first instead of replacing it.
        assertTrue(both + " ms", both - first >= 200 && both - first < 3000);
        assertEquals(LocalDate.now().toString(), usage().getString("usage_date", ""));
    }

    @Test
    public void aNewDayMovesTodayToYesterdayOnlyWhenTheStoredDayWasYesterday() {
        ActivityController<ChecklistActivity> screen = Robolectric.buildActivity(ChecklistActivity.class).setup();
        screen.pause();
        for (int daysAgo = 1; daysAgo <= 2; daysAgo++) {
            // A stored date of one day ago moves today's 5000 ms to yesterday; two days ago sets
            // yesterday to 0. In both cases today restarts at 0 with today's date.
            usage().edit().putString("usage_date", LocalDate.now().minusDays(daysAgo).toString()).putLong("usage_today_ms", 5000).putLong("usage_yesterday_ms", 7).commit();
            screen.resume();
            assertEquals(daysAgo == 1 ? 5000 : 0, usage().getLong("usage_yesterday_ms", -1));
            assertEquals(0, usage().getLong("usage_today_ms", -1));
            assertEquals(LocalDate.now().toString(), usage().getString("usage_date", ""));
            screen.pause();
        }
    }
}
