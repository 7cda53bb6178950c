// Stand-in for the Persian date picker library's picked date, which no registry here serves:
// only the getters that the app calls.
package ir.hamsaa.persiandatepicker.api;

public class PersianPickerDate {
    private final int year, month, day;

    public PersianPickerDate(int year, int month, int day) {
        this.year = year;
        this.month = month;
        this.day = day;
    }

    public int getPersianYear() { return year; }

    public int getPersianMonth() { return month; }

    public int getPersianDay() { return day; }
}
