package com.example.myh;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Runs the app as Android starts it, on a fresh copy of the shipped database for each test. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppRun {
    static final String DB = "data/data/com.example.myh/databases/dbtest.db";

    @Before
    public void freshDevice() {
        // The device's data folder; databse1 copies the shipped database into it.
        new File(DB).getParentFile().mkdirs();
        new File(DB).delete();
    }

    /** Starts an activity by Intent; extras come in name, value pairs. */
    static <T extends Activity> T start(Class<T> activity, Object... extras) {
        Intent intent = new Intent().setClassName("com.example.myh", activity.getName());
        for (int i = 0; i < extras.length; i += 2) {
            if (extras[i + 1] instanceof Integer) intent.putExtra((String) extras[i], (int) (Integer) extras[i + 1]);
            else intent.putExtra((String) extras[i], (String) extras[i + 1]);
        }
        T a = Robolectric.buildActivity(activity, intent).setup().get();
        idle();
        return a;
    }

    static void idle() { shadowOf(Looper.getMainLooper()).idle(); }

    static void idleFor(long ms) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms)); }

    static AlertDialog dialog() { return (AlertDialog) ShadowDialog.getLatestDialog(); }

    static void press(AlertDialog dialog, int which) { dialog.getButton(which).performClick(); idle(); }

    static void click(View view) { view.performClick(); idle(); }

    /** The views of a type under root, in tree order. */
    static <T extends View> List<T> views(View root, Class<T> type) {
        List<T> found = new ArrayList<>();
        if (type.isInstance(root)) found.add(type.cast(root));
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) found.addAll(views(((ViewGroup) root).getChildAt(i), type));
        }
        return found;
    }

    /** The first TextView under root whose text starts with the given text. */
    static TextView text(View root, String start) {
        for (TextView t : views(root, TextView.class)) if (t.getText().toString().startsWith(start)) return t;
        throw new AssertionError("no view shows " + start);
    }

    /** The spans of a type on a view's text, in text order. */
    static <T> T[] spans(TextView view, Class<T> type) {
        Spanned text = (Spanned) view.getText();
        T[] spans = text.getSpans(0, text.length(), type);
        Arrays.sort(spans, Comparator.comparingInt(text::getSpanStart));
        return spans;
    }

    /** Taps a word (counted from 1) of a text whose words are clickable spans. */
    static void tapWord(TextView view, int word) {
        spans(view, ClickableSpan.class)[word - 1].onClick(view);
        idle();
    }

    /** The first column of the first row of a query on the app's database file. */
    static String sql(String query, Object... args) {
        String[] a = new String[args.length];
        for (int i = 0; i < args.length; i++) a[i] = String.valueOf(args[i]);
        try (SQLiteDatabase db = SQLiteDatabase.openDatabase(DB, null, SQLiteDatabase.OPEN_READWRITE);
             Cursor c = db.rawQuery(query, a)) {
            return c.moveToFirst() ? c.getString(0) : null;
        }
    }

    static void exec(String statement, Object... args) {
        try (SQLiteDatabase db = SQLiteDatabase.openDatabase(DB, null, SQLiteDatabase.OPEN_READWRITE)) {
            db.execSQL(statement, args);
        }
    }
}
