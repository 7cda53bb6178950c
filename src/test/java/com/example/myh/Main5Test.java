/*
 * Starts Main5 on the shipped database and checks the verse grid, the verse dialog, the filter
 * dialog and the speed settings, reading the database file directly to confirm what a tap writes.
 * Grid cells are made by calling the adapter's getView directly, so cell text and background can
 * be checked without laying out the grid. The verse dialog reveals an ayah word by word through
 * the main looper, so tests move the paused clock on with idleFor in steps of the reveal delay:
 * 800 ms by default and 400 ms after choosing the fast speed.
 */
package com.example.myh;

import static org.junit.Assert.*;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.RadioButton;
import android.widget.TextView;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class Main5Test extends AppRun {

    static TextView cell(Main5 a, int position) {
        GridView grid = a.findViewById(AppResources.id.gridViewVerses);
        // A null convertView makes the adapter build a new cell on each call.
        return (TextView) grid.getAdapter().getView(position, null, grid);
    }

    static int cellColor(Main5 a, int position) {
        // The cell background is a GradientDrawable, and its fill colour shows how much of the
        // ayah is memorised.
        return ((GradientDrawable) cell(a, position).getBackground()).getColor().getDefaultColor();
    }

    /** Taps a grid cell and returns the verse dialog's content. */
    static View openVerse(Main5 a, int position) {
        GridView grid = a.findViewById(AppResources.id.gridViewVerses);
        // Fires the grid's item click listener as a tap would; the verse dialog is then the latest
        // dialog shown.
        grid.performItemClick(cell(a, position), position, position);
        idle();
        return dialog().findViewById(android.R.id.custom);
    }

    @Test
    public void gridShowsEveryAyahColouredByMemorisedWordsWithStarsAndGuideOnFirstTwoLaunches() {
        Main5 a = start(Main5.class);
        assertEquals(11, ((GridView) a.findViewById(AppResources.id.gridViewVerses)).getAdapter().getCount());
        // Cell text is the surah name, the ayah number, then one star for each rating point.
        assertEquals("الفاتحة\n1\n⭐⭐", cell(a, 0).getText().toString());
        assertEquals("الإخلاص\n1\n⭐", cell(a, 7).getText().toString());
        // Yellow #FFF9C4 marks partly memorised words and green #C8E6C9 fully memorised; a later
        // test tapping word 3 of 4 and then word 4 shows the change.
        assertEquals(Color.parseColor("#FFF9C4"), cellColor(a, 0));
        assertEquals(Color.parseColor("#C8E6C9"), cellColor(a, 7));
        assertEquals("فیلتر (همه: 11)", ((Button) a.findViewById(AppResources.id.btn2)).getText().toString());
        assertNotNull(text(dialog().getWindow().getDecorView(), "💡 راهنمای برنامه"));
        start(Main5.class);
        start(Main5.class);
        // The guide opens on the first two launches only, so three starts show two dialogs.
        assertEquals(2, ShadowDialog.getShownDialogs().size());
    }

    @Test
    public void verseDialogRevealsWordsTogglesTranslationAndWordTapMarksMemorised() {
        Main5 a = start(Main5.class);
        View verse = openVerse(a, 1);
        TextView aye = views(verse, TextView.class).get(0);
        // Nothing is shown before the first 800 ms delay passes.
        assertEquals("", aye.getText().toString());
        idleFor(800);
        String[] words = sql("select aye from users2 where id2 = 2").split(" ");
        assertEquals(words[0], aye.getText().toString().trim());
        idleFor(3 * 800);
        // Three more delays reveal the remaining three of the four words.
        assertEquals(String.join(" ", words), aye.getText().toString().trim());

        // The translation starts with "ستایش" and is hidden until the toggle, whose label switches
        // between show and hide.
        TextView translation = text(verse, "ستایش");
        assertEquals(View.GONE, translation.getVisibility());
        click(text(verse, "نمایش ترجمه"));
        assertEquals(View.VISIBLE, translation.getVisibility());
        click(text(verse, "مخفی کردن ترجمه"));
        assertEquals(View.GONE, translation.getVisibility());

        tapWord(aye, 3);
        assertNotNull(text(verse, "3 از 4"));
        // Tapping word 3 stores 3 as BKALM, shows "3 of 4", and stamps bn1 with today's date.
        assertEquals("3", sql("select BKALM from users where id = 2"));
        String today = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date());
        assertTrue(sql("select bn1 from users where id = 2").startsWith(today));
        assertEquals(Color.parseColor("#FFF9C4"), cellColor(a, 1));
        tapWord(aye, 4);
        assertEquals(Color.parseColor("#C8E6C9"), cellColor(a, 1));
    }

    @Test
    public void starsSetOrClearTheRatingAndTheGridShowsIt() {
        Main5 a = start(Main5.class);
        List<ImageButton> stars = views(openVerse(a, 2), ImageButton.class);
        click(stars.get(2));
        assertEquals("3", sql("select joz6 from users where id = 3"));
        assertEquals("الفاتحة\n3\n⭐⭐⭐", cell(a, 2).getText().toString());
        // Tapping the same star again clears the rating to 0 and drops the star line from the
        // cell.
        click(stars.get(2));
        assertEquals("0", sql("select joz6 from users where id = 3"));
        assertEquals("الفاتحة\n3", cell(a, 2).getText().toString());
    }

    @Test
    public void filterListsMatchingAyahsToastsAndRelabelsTheButton() {
        Main5 a = start(Main5.class);
        Button filter = a.findViewById(AppResources.id.btn2);
        click(filter);
        View list = dialog().findViewById(android.R.id.custom);
        assertEquals(10, views(list, Button.class).size());
        // The button text holds the filter name, then a newline and its match count.
        click(text(list, "⚠️ حفظ ناقص (زرد)\n(9 آیه)"));
        assertEquals(9, ((GridView) a.findViewById(AppResources.id.gridViewVerses)).getAdapter().getCount());
        assertEquals("یافت شد: 9", ShadowToast.getTextOfLatestToast());
        // The grid narrows to the nine matches, a toast reports the count, and the filter button
        // takes the filter's name and count.
        assertEquals("⚠️ حفظ ناقص (زرد) (9)", filter.getText().toString());
    }

    @Test
    public void filterCountsFollowDatesMemorisedWordsAndRatings() {
        // The first start copies the database into place, so exec can open the file.
        start(Main5.class);
        String yesterday = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date(System.currentTimeMillis() - 86400000L));
        // Sets ayahs 4 and 5 to yesterday evening so the date-based filters have rows to count.
        exec("update users set bn1 = ? where id in (4, 5)", yesterday + " 21:00:00");
        Main5 a = start(Main5.class);
        TextView aye = views(openVerse(a, 5), TextView.class).get(0);
        idleFor(800);
        tapWord(aye, 1);
        dialog().dismiss();
        click(a.findViewById(AppResources.id.btn2));
        String[] expected = {"(11 آیه)", "(1 آیه)", "(2 آیه)", "(2 آیه)", "(9 آیه)", "(1 آیه)", "(1 آیه)", "(1 آیه)", "(1 آیه)", "(7 آیه)"};
        List<Button> buttons = views(dialog().findViewById(android.R.id.custom), Button.class);
        // Only the count at the end of each button's text is compared, in button order.
        for (int i = 0; i < 10; i++) assertTrue(buttons.get(i).getText().toString(), buttons.get(i).getText().toString().endsWith(expected[i]));
    }

    @Test
    public void speedSettingChangesTheRevealDelayAndItsHelpButtonOpensTheGuide() {
        Main5 a = start(Main5.class);
        click(a.findViewById(AppResources.id.btn1));
        AlertDialog settings = dialog();
        View content = settings.findViewById(android.R.id.custom);
        click(text(content, "سریع"));
        assertTrue(((RadioButton) text(content, "سریع")).isChecked());
        click(text(content, "📖 نمایش راهنما"));
        assertNotNull(text(dialog().getWindow().getDecorView(), "💡 راهنمای برنامه"));
        press(settings, DialogInterface.BUTTON_POSITIVE);
        TextView aye = views(openVerse(a, 6), TextView.class).get(0);
        // At the fast speed, three 400 ms steps reveal exactly three words.
        idleFor(3 * 400);
        String[] words = sql("select aye from users2 where id2 = 7").split(" ");
        assertEquals(words[0] + " " + words[1] + " " + words[2], aye.getText().toString().trim());
    }
}
