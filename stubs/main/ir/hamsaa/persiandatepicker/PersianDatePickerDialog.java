// Stand-in for the Persian date picker library's dialog, which no registry here serves: a real
// dialog with three NumberPickers (Jalali year from min to max year, month 1-12, day 1-31 in months
// 1-6 and 1-30 after) that start at the initial date. The positive button hands the picked date to
// onDateSelected; the negative button, back or any other close calls onDismissed.
// Accepted and not acted on: the today button and its visibility, the action text colour, the title
// type and the bottom sheet (it always opens as a plain dialog).
package ir.hamsaa.persiandatepicker;

import android.app.AlertDialog;
import android.content.Context;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import ir.hamsaa.persiandatepicker.api.PersianPickerDate;
import ir.hamsaa.persiandatepicker.api.PersianPickerListener;

public class PersianDatePickerDialog {
    private final Context context;
    private String positiveText = "OK", negativeText = "Cancel";
    private int minYear = 1300, maxYear = 1500, initYear = 1400, initMonth = 1, initDay = 1;
    private PersianPickerListener listener;

    public PersianDatePickerDialog(Context context) { this.context = context; }

    public PersianDatePickerDialog setPositiveButtonString(String text) { positiveText = text; return this; }

    public PersianDatePickerDialog setNegativeButton(String text) { negativeText = text; return this; }

    public PersianDatePickerDialog setTodayButton(String text) { return this; }

    public PersianDatePickerDialog setTodayButtonVisible(boolean visible) { return this; }

    public PersianDatePickerDialog setMinYear(int year) { minYear = year; return this; }

    public PersianDatePickerDialog setMaxYear(int year) { maxYear = year; return this; }

    public PersianDatePickerDialog setInitDate(int year, int month, int day) {
        initYear = year; initMonth = month; initDay = day; return this;
    }

    public PersianDatePickerDialog setActionTextColor(int color) { return this; }

    public PersianDatePickerDialog setTitleType(int type) { return this; }

    public PersianDatePickerDialog setShowInBottomSheet(boolean bottomSheet) { return this; }

    public PersianDatePickerDialog setListener(PersianPickerListener listener) { this.listener = listener; return this; }

    public void show() {
        NumberPicker year = picker(Math.min(minYear, initYear), Math.max(maxYear, initYear), initYear);
        NumberPicker month = picker(1, 12, initMonth);
        NumberPicker day = picker(1, initMonth <= 6 ? 31 : 30, initDay);
        month.setOnValueChangedListener((p, old, m) -> day.setMaxValue(m <= 6 ? 31 : 30));
        LinearLayout row = new LinearLayout(context);
        row.addView(year);
        row.addView(month);
        row.addView(day);
        boolean[] picked = {false};
        AlertDialog dialog = new AlertDialog.Builder(context).setView(row)
                .setPositiveButton(positiveText, (d, w) -> {
                    picked[0] = true;
                    if (listener != null) listener.onDateSelected(new PersianPickerDate(year.getValue(), month.getValue(), day.getValue()));
                })
                .setNegativeButton(negativeText, null).create();
        dialog.setOnDismissListener(d -> { if (!picked[0] && listener != null) listener.onDismissed(); });
        dialog.show();
    }

    private NumberPicker picker(int min, int max, int value) {
        NumberPicker p = new NumberPicker(context);
        p.setMinValue(min);
        p.setMaxValue(max);
        p.setValue(value);
        p.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        return p;
    }
}
