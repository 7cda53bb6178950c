/*
 * Drives ChecklistActivity through its screen and through its private date helpers, and checks
 * both what the list shows and the JSON the activity saves under "checklist_json" in the
 * "myh_checklist_prefs" preferences. Notes get there in one of two ways: tests either add them
 * with the add button and the date picker dialog, or seed the preferences before the activity
 * starts so that it loads them. Expected dates come from the activity's own gregorianToJallali,
 * called through reflection, so the assertions follow today's date rather than fixed values.
 * Filters and the archive view are chosen by spinner position, and some tests start the activity
 * again to check that the choice is remembered.
 */
package com.example.myh;

import static org.junit.Assert.*;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Paint;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.NumberPicker;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import java.lang.reflect.Method;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Locale;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class ChecklistTest extends AppRun {
    /**
     * Indexed by DayOfWeek.ordinal(), which counts from Monday at 0, so the names run from Monday
     * to Sunday.
     */
    static final String[] WEEKDAYS = {"دوشنبه", "سه‌شنبه", "چهارشنبه", "پنج‌شنبه", "جمعه", "شنبه", "یکشنبه"};

    /**
     * Looks up a private method by name and exact parameter types and invokes it on a new instance
     * made with the constructor, one that has not gone through the activity lifecycle; an
     * exception thrown inside arrives wrapped in InvocationTargetException.
     */
    static Object call(String method, Class<?>[] types, Object... args) throws Exception {
        Method m = ChecklistActivity.class.getDeclaredMethod(method, types);
        m.setAccessible(true);
        return m.invoke(new ChecklistActivity(), args);
    }

    /** The app's Jalali date of a Gregorian day. */
    static int[] jalali(LocalDate day) throws Exception {
        // The day is taken at its start in the system zone and turned into the GregorianCalendar
        // the converter takes; the result is read as year, month, day.
        return (int[]) call("gregorianToJallali", new Class<?>[]{Calendar.class}, GregorianCalendar.from(day.atStartOfDay(java.time.ZoneId.systemDefault())));
    }

    static String jalaliText(int daysFromToday) throws Exception {
        int[] j = jalali(LocalDate.now().plusDays(daysFromToday));
        // US locale keeps the digits ASCII, and the fields are zero-padded: year 1400, month 1,
        // day 15 gives "1400/01/15", the form used in the saved notes and in the row labels.
        return String.format(Locale.US, "%04d/%02d/%02d", j[0], j[1], j[2]);
    }

    /**
     * Offsets are in days from today, negative for the past.
     */
    static String weekday(int daysFromToday) { return weekday(LocalDate.now().plusDays(daysFromToday)); }

    /** The rows the list shows, laid out as on a screen. */
    static List<View> rows(ChecklistActivity a) {
        RecyclerView list = a.findViewById(AppResources.id.recycler_checklist);
        // A layout pass at a fixed 480 by 4000 pixels makes the RecyclerView bind and attach rows;
        // without it getChildCount can be zero, and the height is large enough that every row of
        // these short lists gets laid out.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 4000);
        List<View> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) rows.add(list.getChildAt(i));
        return rows;
    }

    static List<String> texts(ChecklistActivity a) {
        List<String> texts = new ArrayList<>();
        // Checkbox text is the note text, a newline, then a date label, so the part before the
        // first newline is the note text alone.
        for (View row : rows(a)) texts.add(((CheckBox) row.findViewById(AppResources.id.checkbox_item)).getText().toString().split("\n")[0]);
        return texts;
    }

    static void filter(ChecklistActivity a, int position) {
        ((Spinner) a.findViewById(AppResources.id.spinner_filter)).setSelection(position);
        // The spinner's selection listener runs only once the main looper is idled, so the list is
        // read after it has reacted.
        idle();
    }

    static JSONArray saved(ChecklistActivity a) throws Exception {
        // Falls back to "[]" when nothing has been stored yet, giving an empty array on a fresh
        // device.
        return new JSONArray(a.getSharedPreferences("myh_checklist_prefs", 0).getString("checklist_json", "[]"));
    }

    /** Picks a date in the open date picker and confirms it. */
    static void pickDate(int[] date) {
        AlertDialog picker = dialog();
        // The three NumberPickers in the dialog's custom view are taken in tree order as year,
        // month and day.
        List<NumberPicker> pickers = views(picker.findViewById(android.R.id.custom), NumberPicker.class);
        for (int i = 0; i < 3; i++) pickers.get(i).setValue(date[i]);
        press(picker, DialogInterface.BUTTON_POSITIVE);
    }

    static void add(ChecklistActivity a, String text, int colour, int[] date) {
        ((EditText) a.findViewById(AppResources.id.input_checklist)).setText(text);
        ((Spinner) a.findViewById(AppResources.id.spinner_new_item_color)).setSelection(colour);
        // Text and colour must be set before the click, because the click opens the date picker
        // that pickDate then confirms.
        click(a.findViewById(AppResources.id.btn_add_item));
        pickDate(date);
    }

    @Test
    public void addSavesTheNoteWithPickedDateAndColourAndListsItWithItsDay() throws Exception {
        ChecklistActivity a = start(ChecklistActivity.class);
        // Counts the dialogs shown so far, so that a blank add can be checked to open no picker.
        int shown = ShadowDialog.getShownDialogs().size();
        ((EditText) a.findViewById(AppResources.id.input_checklist)).setText("   ");
        // Text made only of spaces must not open the date picker, so the dialog count stays the
        // same.
        click(a.findViewById(AppResources.id.btn_add_item));
        assertEquals(shown, ShadowDialog.getShownDialogs().size());

        // Colour position 2 is saved as color 2, and today's date is stored as both dateTime and
        // creationDate.
        add(a, "حفظ سوره", 2, jalali(LocalDate.now()));
        JSONObject note = saved(a).getJSONObject(0);
        assertEquals("حفظ سوره", note.getString("text"));
        assertEquals(jalaliText(0), note.getString("dateTime"));
        assertEquals(2, note.getInt("color"));
        assertEquals(jalaliText(0), note.getString("creationDate"));
        CheckBox row = rows(a).get(0).findViewById(AppResources.id.checkbox_item);
        // The label of a note due today is the text, a newline, then "امروز، " followed by the
        // weekday and the padded date.
        assertEquals("حفظ سوره\nامروز، " + weekday(0) + " " + jalaliText(0), row.getText().toString());

        // Position 6 lists every note; in the filter test it shows all four seeded notes.
        filter(a, 6);
        add(a, "فردا", 0, jalali(LocalDate.now().plusDays(1)));
        add(a, "دیروز", 0, jalali(LocalDate.now().minusDays(1)));
        add(a, "دور", 0, new int[]{1400, 1, 15});
        // Unticked notes are ordered by due date, oldest first: 1400/01/15, then yesterday, today
        // and tomorrow.
        assertEquals(List.of("دور", "دیروز", "حفظ سوره", "فردا"), texts(a));
        List<String> lines = new ArrayList<>();
        for (View r : rows(a)) lines.add(((CheckBox) r.findViewById(AppResources.id.checkbox_item)).getText().toString().split("\n")[1]);
        // A date that is not yesterday, today or tomorrow has no relative word, only the weekday
        // and the date; 1400/01/15 is paired with 2021-04-04, the Gregorian day its weekday comes
        // from.
        assertEquals(List.of(weekday(LocalDate.of(2021, 4, 4)) + " 1400/01/15", "دیروز، " + weekday(-1) + " " + jalaliText(-1),
                "امروز، " + weekday(0) + " " + jalaliText(0), "فردا، " + weekday(1) + " " + jalaliText(1)), lines);
    }

    static String weekday(LocalDate day) { return WEEKDAYS[day.getDayOfWeek().ordinal()]; }

    /**
     * Each array holds text, dateTime, colour and completion date, with null for an unticked note;
     * checked is true exactly when a completion date is given, and a fifth element of any value
     * marks the note archived. org.json's put with a null value removes the key, so an unticked
     * note has no completionDate.
     */
    static ChecklistActivity seeded(Object[]... notes) throws Exception {
        JSONArray list = new JSONArray();
        for (Object[] n : notes) {
            JSONObject o = new JSONObject().put("text", n[0]).put("dateTime", n[1]).put("color", n[2]).put("checked", n[3] != null)
                    .put("completionDate", n[3]).put("isArchived", n.length > 4);
            list.put(o.put("creationDate", n[1]));
        }
        // commit writes synchronously, so the activity started next reads the seeded list.
        org.robolectric.RuntimeEnvironment.getApplication().getSharedPreferences("myh_checklist_prefs", 0).edit().putString("checklist_json", list.toString()).commit();
        return start(ChecklistActivity.class);
    }

    static String status(ChecklistActivity a) { return ((TextView) a.findViewById(AppResources.id.text_progress_status)).getText().toString(); }

    static CheckBox box(ChecklistActivity a, int row) { return rows(a).get(row).findViewById(AppResources.id.checkbox_item); }

    @Test
    public void tickUntickEditAndDeleteANote() throws Exception {
        // Two unticked notes, both due today.
        ChecklistActivity a = seeded(new Object[]{"الف", jalaliText(0), 0, null}, new Object[]{"ب", jalaliText(0), 0, null});
        click(box(a, 0));
        // The status reads "1 of 2 done" in Persian, and the progress bar advances to 1.
        assertEquals("1 از 2 انجام شد", status(a));
        assertEquals(1, ((ProgressBar) a.findViewById(AppResources.id.progress_bar_checklist)).getProgress());
        // The ticked note moves below the unticked one, to row 1, and its text is struck through.
        CheckBox ticked = box(a, 1);
        assertEquals("الف", ticked.getText().toString().split("\n")[0]);
        assertTrue((ticked.getPaintFlags() & Paint.STRIKE_THRU_TEXT_FLAG) != 0);
        // Ticking stamps today's Jalali date as completionDate; the note keeps index 0 in the
        // saved JSON even though it moved on screen.
        assertEquals(jalaliText(0), saved(a).getJSONObject(0).getString("completionDate"));
        click(ticked);
        assertEquals("0 از 2 انجام شد", status(a));
        // Unticking removes the key instead of leaving an empty value.
        assertFalse(saved(a).getJSONObject(0).has("completionDate"));

        filter(a, 6);
        // The assertion below expects the first row to hold the note saved at index 0.
        click(rows(a).get(0).findViewById(AppResources.id.btn_edit));
        AlertDialog edit = dialog();
        ((EditText) edit.findViewById(AppResources.id.dialog_edit_text)).setText("ج");
        click(edit.findViewById(AppResources.id.dialog_edit_date_button));
        pickDate(new int[]{1420, 7, 30});
        // The date button's label becomes "تاریخ: " followed by the picked date, zero-padded.
        assertEquals("تاریخ: 1420/07/30", ((Button) edit.findViewById(AppResources.id.dialog_edit_date_button)).getText().toString());
        // The red radio button is saved as color 3.
        click(edit.findViewById(AppResources.id.color_radio_red));
        press(edit, DialogInterface.BUTTON_POSITIVE);
        JSONObject changed = saved(a).getJSONObject(0);
        assertEquals("ج|1420/07/30|3", changed.getString("text") + "|" + changed.getString("dateTime") + "|" + changed.getInt("color"));

        // Row 1 now holds ج, because its new date 1420/07/30 sorts after the note due today.
        click(rows(a).get(1).findViewById(AppResources.id.btn_edit));
        AlertDialog empty = dialog();
        ((EditText) empty.findViewById(AppResources.id.dialog_edit_text)).setText(" ");
        click(empty.findViewById(AppResources.id.color_radio_blue));
        // Saving a blank text leaves the note as it was, so the blue colour chosen in the same
        // dialog is not applied either.
        press(empty, DialogInterface.BUTTON_POSITIVE);
        assertEquals("ج", saved(a).getJSONObject(0).getString("text"));
        assertEquals(3, saved(a).getJSONObject(0).getInt("color"));

        // Deleting ب from row 0 leaves only ج, on screen and in the saved array.
        click(rows(a).get(0).findViewById(AppResources.id.btn_delete));
        assertEquals(List.of("ج"), texts(a));
        assertEquals(1, saved(a).length());
    }

    @Test
    public void filtersByDateColourAndTickAndRememberTheLastOne() throws Exception {
        // T is due today with colour 1 and unticked; Y is due yesterday with colour 2 and ticked
        // today; F is far in the future with colour 5 and ticked; P is in the past with colour 0
        // and unticked.
        ChecklistActivity a = seeded(new Object[]{"T", jalaliText(0), 1, null}, new Object[]{"Y", jalaliText(-1), 2, jalaliText(0)},
                new Object[]{"F", "1450/12/01", 5, jalaliText(0)}, new Object[]{"P", "1400/01/15", 0, null});
        // Yesterday counts as the same week unless today is Saturday, so the expected list for
        // position 2 depends on this.
        boolean yesterdayThisWeek = LocalDate.now().getDayOfWeek() != java.time.DayOfWeek.SATURDAY;
        // Position 3 includes Y only when yesterday shares today's Jalali month.
        boolean yesterdayThisMonth = jalali(LocalDate.now())[1] == jalali(LocalDate.now().minusDays(1))[1];
        // Positions 7 to 12 pick colours 0 to 5 (7 gives P, 8 gives T, 12 gives F); 13 lists the
        // ticked notes and 14 the unticked ones. Position 5 is left out because it opens the
        // custom range picker. Under position 6 the unticked P and T come before the ticked Y and
        // F.
        Object[][] expected = {{0, List.of("T")}, {1, List.of("Y")}, {2, yesterdayThisWeek ? List.of("T", "Y") : List.of("T")},
                {3, yesterdayThisMonth ? List.of("T", "Y") : List.of("T")}, {4, List.of("F")}, {6, List.of("P", "T", "Y", "F")},
                {7, List.of("P")}, {8, List.of("T")}, {9, List.of("Y")}, {10, List.of()}, {11, List.of()}, {12, List.of("F")},
                {13, List.of("Y", "F")}, {14, List.of("P", "T")}};
        // On a fresh device the first load shows only T, the same as position 0.
        assertEquals(List.of("T"), texts(a));
        for (Object[] e : expected) {
            filter(a, (int) e[0]);
            assertEquals("filter " + e[0], e[1], texts(a));
        }
        // A new start reselects the last filter, 14, and applies it.
        a = start(ChecklistActivity.class);
        assertEquals(14, ((Spinner) a.findViewById(AppResources.id.spinner_filter)).getSelectedItemPosition());
        assertEquals(List.of("P", "T"), texts(a));
    }

    @Test
    public void customRangeTakesTwoPickedDatesAndIsRemembered() throws Exception {
        ChecklistActivity a = seeded(new Object[]{"T", jalaliText(0), 1, null}, new Object[]{"Y", jalaliText(-1), 2, jalaliText(0)},
                new Object[]{"F", "1450/12/01", 5, jalaliText(0)}, new Object[]{"P", "1399/12/30", 0, null});
        // Position 5 opens two pickers in turn, for the start of the range and then its end.
        filter(a, 5);
        pickDate(new int[]{1400, 1, 1});
        pickDate(jalali(LocalDate.now()));
        // P (1399/12/30) lies before the range and F after it, leaving T and Y.
        assertEquals(List.of("T", "Y"), texts(a));
        Spinner spinner = a.findViewById(AppResources.id.spinner_filter);
        // The item at position 5 is relabelled with the chosen range.
        assertEquals("از 1400/01/01 تا " + jalaliText(0), spinner.getSelectedItem().toString());
        int shown = ShadowDialog.getShownDialogs().size();
        a = start(ChecklistActivity.class);
        assertEquals("از 1400/01/01 تا " + jalaliText(0), ((Spinner) a.findViewById(AppResources.id.spinner_filter)).getSelectedItem().toString());
        assertEquals(List.of("T", "Y"), texts(a));
        // The remembered range is applied on start without showing a picker again.
        assertEquals(shown, ShadowDialog.getShownDialogs().size());
        filter(a, 6);
        // Choosing another filter puts the plain custom-range label back at position 5.
        assertEquals("بازه زمانی سفارشی...", ((Spinner) a.findViewById(AppResources.id.spinner_filter)).getItemAtPosition(5).toString());
        filter(a, 5);
        // Cancelling the picker returns the spinner to the previous filter, 6.
        dialog().cancel();
        idle();
        assertEquals(6, ((Spinner) a.findViewById(AppResources.id.spinner_filter)).getSelectedItemPosition());
    }

    @Test
    public void toolsRenameColoursShowStatsArchiveTickedAndUntickRestores() throws Exception {
        // T is due today and ticked yesterday, Y is due yesterday and ticked today, and U is due
        // today and unticked.
        ChecklistActivity a = seeded(new Object[]{"T", jalaliText(0), 1, jalaliText(-1)}, new Object[]{"Y", jalaliText(-1), 2, jalaliText(0)},
                new Object[]{"U", jalaliText(0), 0, null});
        filter(a, 6);
        click(a.findViewById(AppResources.id.btn_color_info));
        AlertDialog tools = dialog();
        ((EditText) tools.findViewById(AppResources.id.edit_color_name_1)).setText("قرآن");
        click(tools.findViewById(AppResources.id.btn_dialog_show_stats));
        String stats = ((TextView) dialog().findViewById(android.R.id.message)).getText().toString();
        // Notes written are counted by creationDate, which the seeder copies from dateTime: T and
        // U today, Y yesterday. Ticks are counted by completionDate: Y today, T yesterday.
        assertEquals("آمار فعالیت شما:\n\n--- یادداشت‌های نوشته شده ---\nامروز: 2 مورد\nدیروز: 1 مورد\n\n--- کارهای تیک خورده ---\nامروز: 1 مورد\nدیروز: 1 مورد\n", stats);
        dialog().dismiss();
        // Renaming takes effect when the tools dialog is confirmed, which happens after the stats
        // dialog is dismissed.
        press(tools, DialogInterface.BUTTON_POSITIVE);
        assertEquals("قرآن", ((Spinner) a.findViewById(AppResources.id.spinner_new_item_color)).getItemAtPosition(1));
        // Colour 1's new name shows at filter position 8, which fits the colour filters starting
        // at position 7.
        assertEquals("قرآن", ((Spinner) a.findViewById(AppResources.id.spinner_filter)).getItemAtPosition(8));
        filter(a, 6);

        click(a.findViewById(AppResources.id.btn_color_info));
        // Archiving the ticked notes takes T and Y out of the main list and leaves U.
        click(dialog().findViewById(AppResources.id.btn_dialog_archive_checked));
        press(dialog(), DialogInterface.BUTTON_POSITIVE);
        assertEquals(List.of("U"), texts(a));
        ((Spinner) a.findViewById(AppResources.id.btn_view_archive)).setSelection(1);
        idle();
        // Newest completion comes first, so Y (ticked today) is listed before T (ticked
        // yesterday).
        assertEquals(List.of("Y", "T"), texts(a));
        // Unticking T in the archive returns it to the main list, where it appears after switching
        // back.
        click(box(a, 1));
        assertEquals(List.of("Y"), texts(a));
        ((Spinner) a.findViewById(AppResources.id.btn_view_archive)).setSelection(0);
        idle();
        assertEquals(List.of("T", "U"), texts(a));
    }

    @Test
    public void archiveListsUntickedFirstThenNewestCompletionThenNewestDueDate() throws Exception {
        ChecklistActivity a = seeded(new Object[]{"D", "1403/02/02", 0, null, true}, new Object[]{"B", "1402/01/01", 0, "1404/05/05", true},
                new Object[]{"A", "1401/01/01", 0, null, true}, new Object[]{"C", "1401/01/01", 0, "1404/06/01", true},
                new Object[]{"E", "1403/03/03", 0, null, true});
        // The seeder ties checked to having a completion date, so D and E are marked checked
        // without one by editing the JSON; it is written back and the activity is started again to
        // load it.
        JSONArray notes = saved(a);
        notes.getJSONObject(0).put("checked", true);
        notes.getJSONObject(4).put("checked", true);
        a.getSharedPreferences("myh_checklist_prefs", 0).edit().putString("checklist_json", notes.toString()).commit();
        a = start(ChecklistActivity.class);
        filter(a, 6);
        ((Spinner) a.findViewById(AppResources.id.btn_view_archive)).setSelection(1);
        idle();
        // Unticked A comes first; C (completed 1404/06/01) comes before B (1404/05/05); D and E
        // are ticked without a completion date and are ordered by newest due date, E (1403/03/03)
        // before D (1403/02/02).
        assertEquals(List.of("A", "C", "B", "E", "D"), texts(a));
    }

    /**
     * Unpadded, unlike jalaliText: {1403, 1, 1} gives "1403/1/1".
     */
    static String j(int[] d) { return d[0] + "/" + d[1] + "/" + d[2]; }

    @Test
    public void jalaliDatesAreRightInLeapAndCommonYears() throws Exception {
        // Each pair checks a conversion; several sit on the last day of a Jalali year and the
        // first day of the next, in years with and without a leap day.
        String[][] days = {{"2024-03-19", "1402/12/29"}, {"2024-03-20", "1403/1/1"}, {"2024-12-31", "1403/10/11"}, {"2025-01-01", "1403/10/12"},
                {"2000-01-01", "1378/10/11"}, {"2025-03-21", "1404/1/1"}, {"2026-12-18", "1405/9/27"}, {"2023-03-20", "1401/12/29"}, {"2023-03-21", "1402/1/1"}};
        for (String[] d : days) {
            int[] jd = jalali(LocalDate.parse(d[0]));
            assertEquals(d[0], d[1], j(jd));
            // Round trip back to Gregorian; the month comes back 1-based, hence the minus one for
            // Calendar.
            int[] g = (int[]) call("jalaliToGregorian", new Class<?>[]{int.class, int.class, int.class}, jd[0], jd[1], jd[2]);
            // Like getDayOfWeek, a lenient Calendar carries days past a month's end into the next.
            assertEquals(d[0], new GregorianCalendar(g[0], g[1] - 1, g[2]).toZonedDateTime().toLocalDate().toString());
        }
        List<Integer> leap = new ArrayList<>();
        // Of 1399 to 1408, only 1399, 1403 and 1408 are leap, a gap of four years followed by one
        // of five.
        for (int y = 1399; y <= 1408; y++) if ((boolean) call("isLeapYear", new Class<?>[]{int.class}, y)) leap.add(y);
        assertEquals(List.of(1399, 1403, 1408), leap);
        Class<?>[] date = {int[].class};
        // 1401 is not leap, so the day before 1402/1/1 is the 29th of the last month.
        assertEquals("1401/12/29", j((int[]) call("getYesterday", date, (Object) new int[]{1402, 1, 1})));
        assertEquals("1402/1/1", j((int[]) call("getTomorrow", date, (Object) new int[]{1401, 12, 29})));
        // 1408 is leap, so its last month runs to day 30.
        assertEquals("1408/12/30", j((int[]) call("getYesterday", date, (Object) new int[]{1409, 1, 1})));
    }
}
