/*
 * Robolectric tests that drive the Nshanh flashcard screen through its buttons, seek bar, dialogs
 * and stored data. They check what each user action leaves on screen, in the users and daily_stats
 * tables and in the NshanhSettings preferences. Each test opens the screen with stage(...), acts
 * through the click, tapWord and press helpers, and reads results from the colour spans on the
 * ayah text or through sql(...). Where a preference is written directly, the screen is opened
 * again before the preference is used. The audio test runs a local AudioHost and points the app at
 * it through the myh.audio.host system property.
 */
package com.example.myh;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.media.MediaRecorder;
import android.os.Looper;
import android.text.style.ForegroundColorSpan;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.TextView;
import audiohost.AudioHost;
import com.google.android.material.card.MaterialCardView;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDate;
import java.time.temporal.ChronoUnit;
import java.util.Arrays;
import java.util.List;
import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

/**
 * Extends AppRun, whose start, click, sql, dialog, press, views, text and idle helpers the tests
 * rely on.
 */
public class NshanhTest extends AppRun {
    /**
     * The three colours a word span can carry: transparent hides a word, black shows it, and grey
     * marks a word counted as memorised once the card is tapped after the answer is shown.
     */
    static final int HIDDEN = Color.TRANSPARENT, SHOWN = Color.BLACK, MEMORISED = Color.parseColor("#6A6A6A");

    /**
     * Puts the shso extra holding the stage in front of any further pairs given as key then value.
     * For example, stage(2, "TARGET_DATE", "2026-12-01") passes {"shso", 2, "TARGET_DATE",
     * "2026-12-01"} to start. Arrays.copyOf pads the array with nulls to its full length, and
     * arraycopy then fills the tail.
     */
    static Nshanh stage(int stage, Object... more) {
        Object[] extras = Arrays.copyOf(new Object[]{"shso", stage}, 2 + more.length);
        System.arraycopy(more, 0, extras, 2, more.length);
        return start(Nshanh.class, extras);
    }

    static TextView view(Nshanh a, int id) { return a.findViewById(id); }

    static String shown(Nshanh a, int id) { return view(a, id).getText().toString(); }

    /** The colour of each word of the card's ayah. */
    static int[] wordColours(Nshanh a) {
        return Arrays.stream(spans(view(a, AppResources.id.flashcard_ayah_text), ForegroundColorSpan.class)).mapToInt(ForegroundColorSpan::getForegroundColor).toArray();
    }

    static void tapWord(Nshanh a, int word) { tapWord(view(a, AppResources.id.flashcard_ayah_text), word); }

    /**
     * Gives the ISO date (yyyy-MM-dd) of today plus days. The tests compare it with startsWith, so
     * anything stored after the date in KALM or bn1 is ignored.
     */
    static String date(int days) { return LocalDate.now().plusDays(days).toString(); }

    static void good(Nshanh a) { click(a.findViewById(AppResources.id.flashcard_button_good)); }

    static void weak(Nshanh a) { click(a.findViewById(AppResources.id.flashcard_button_weak)); }

    @Test
    public void sessionCountsDueAyahsAndShowsFirstCardWithMemorisedWordsHidden() {
        // Stage 1 has four due cards and opens on the card labelled الفاتحة (1), where the count 2
        // / 4 matches the first two words being hidden. The dialog from the first start does not
        // come back on every start: three starts leave two shown dialogs.
        Nshanh a = stage(1);
        assertEquals("4", shown(a, AppResources.id.stats_tag_remaining));
        assertEquals("الفاتحة (1)", shown(a, AppResources.id.flashcard_info_surah));
        assertEquals("سوره1\n آیات 7", shown(a, AppResources.id.flashcard_info_page));
        assertEquals("2 / 4", shown(a, AppResources.id.flashcard_word_count));
        assertArrayEquals(new int[]{HIDDEN, HIDDEN, SHOWN, SHOWN}, wordColours(a));
        assertEquals("In the name of God, the Most Gracious, the Most Merciful.\nبه نام خداوند بخشنده مهربان",
                shown(a, AppResources.id.flashcard_translation_text));
        assertEquals(1, ShadowDialog.getShownDialogs().size());
        stage(1);
        stage(1);
        assertEquals(2, ShadowDialog.getShownDialogs().size());
    }

    @Test
    public void answerAnimatesStepAndSeekBarRevealAndTranslationSwaps() {
        Nshanh a = stage(1);
        // The step button shows only the first word. The seek bar listener, called with progress
        // 3, shows the first three words.
        click(a.findViewById(AppResources.id.flashcard_button_step));
        assertArrayEquals(new int[]{SHOWN, HIDDEN, HIDDEN, HIDDEN}, wordColours(a));
        SeekBar seek = a.findViewById(AppResources.id.main_seekbar);
        shadowOf(seek).getOnSeekBarChangeListener().onProgressChanged(seek, 3, true);
        assertArrayEquals(new int[]{SHOWN, SHOWN, SHOWN, HIDDEN}, wordColours(a));

        // Showing the answer makes the answer buttons visible. Tapping the card then greys the two
        // memorised words, and a later step keeps the grey on the first word while hiding the
        // rest.
        click(a.findViewById(AppResources.id.flashcard_button_show));
        assertEquals(View.VISIBLE, a.findViewById(AppResources.id.flashcard_answer_buttons).getVisibility());
        assertArrayEquals(new int[]{SHOWN, HIDDEN, SHOWN, SHOWN}, wordColours(a));
        click(a.findViewById(AppResources.id.flashcard_main_card));
        assertArrayEquals(new int[]{MEMORISED, MEMORISED, SHOWN, SHOWN}, wordColours(a));
        click(a.findViewById(AppResources.id.flashcard_button_step));
        assertArrayEquals(new int[]{MEMORISED, HIDDEN, HIDDEN, HIDDEN}, wordColours(a));

        // The translation toggle hides the ayah scroll and shows the translation scroll, and a
        // second tap swaps them back.
        click(a.findViewById(AppResources.id.btn_toggle_translation));
        assertEquals(View.GONE, a.findViewById(AppResources.id.flashcard_ayah_scroll).getVisibility());
        assertEquals(View.VISIBLE, a.findViewById(AppResources.id.flashcard_translation_scroll).getVisibility());
        click(a.findViewById(AppResources.id.btn_toggle_translation));
        assertEquals(View.VISIBLE, a.findViewById(AppResources.id.flashcard_ayah_scroll).getVisibility());
    }

    @Test
    public void goodMovesUpAStageWithTheStageIntervalAndWeakSendsBackToStageOne() {
        // Under TARGET_DATE 2026-12-01, two stage-2 cards are due (ids 5 and 6). Good moves id 5
        // to joz5 3 with KALM three days ahead. Weak sets id 6 to joz5 1 with KALM today. Each
        // answer moves one count from remaining to good or weak.
        Nshanh a = stage(2, "TARGET_DATE", "2026-12-01");
        assertEquals("2", shown(a, AppResources.id.stats_tag_remaining));
        good(a);
        assertEquals("3", sql("select joz5 from users where id = 5"));
        assertTrue(sql("select KALM from users where id = 5").startsWith(date(3)));
        assertEquals("1", shown(a, AppResources.id.stats_tag_good));
        assertEquals("1", shown(a, AppResources.id.stats_tag_remaining));
        weak(a);
        assertEquals("1", sql("select joz5 from users where id = 6"));
        assertTrue(sql("select KALM from users where id = 6").startsWith(date(0)));
        assertEquals("1", shown(a, AppResources.id.stats_tag_weak));
        assertEquals("0", shown(a, AppResources.id.stats_tag_remaining));
    }

    @Test
    public void stageFourNeedsEveryWordAndStageSevenStays() {
        // On id 7 the good button names stage 4, and good keeps joz5 at 4 with KALM fourteen days
        // ahead. On the next card the button names stage 5, and good moves id 8 to 5. At stage 7,
        // good keeps joz5 at 7 and sets KALM sixty days ahead.
        Nshanh a = stage(4, "TARGET_DATE", "2026-12-01");
        assertTrue(shown(a, AppResources.id.flashcard_button_good).contains("مرحله 4"));
        good(a);
        assertEquals("4", sql("select joz5 from users where id = 7"));
        assertTrue(sql("select KALM from users where id = 7").startsWith(date(14)));
        assertTrue(shown(a, AppResources.id.flashcard_button_good).contains("مرحله 5"));
        good(a);
        assertEquals("5", sql("select joz5 from users where id = 8"));
        Nshanh seven = stage(7, "TARGET_DATE", "2026-12-01");
        good(seven);
        assertEquals("7", sql("select joz5 from users where id = 9"));
        assertTrue(sql("select KALM from users where id = 9").startsWith(date(60)));
    }

    @Test
    public void stageOnePassWithWeakAnswersIsReviewedAgain() {
        // The answers go weak, good, weak on the first three cards and good on the fourth. The
        // pass then ends with a toast about 2 weak ayahs, and those two cards come round again
        // starting from (1). Afterwards id 1 is still at stage 1 and id 2 is at stage 2.
        Nshanh a = stage(1);
        weak(a);
        good(a);
        weak(a);
        assertEquals("الفاتحة (4)", shown(a, AppResources.id.flashcard_info_surah));
        good(a);
        assertEquals("مرور مجدد 2 آیه ضعیف...", ShadowToast.getTextOfLatestToast());
        assertEquals("2", shown(a, AppResources.id.stats_tag_remaining));
        assertEquals("الفاتحة (1)", shown(a, AppResources.id.flashcard_info_surah));
        assertEquals("1", sql("select joz5 from users where id = 1"));
        assertEquals("2", sql("select joz5 from users where id = 2"));
    }

    @Test
    public void reviewWindowFollowsStartOffsetOrTargetDate() {
        // back counts the days from 2026-12-01 to today and is negative while that date is ahead.
        // A tt1 offset of -back yields two due stage-2 cards and 1 - back yields none. Likewise,
        // TARGET_DATE 2026-12-01 yields two stage-4 cards and 2026-12-02 yields none.
        int back = (int) ChronoUnit.DAYS.between(LocalDate.parse("2026-12-01"), LocalDate.now());
        assertEquals("2", shown(stage(2, "tt1", -back), AppResources.id.stats_tag_remaining));
        assertEquals("0", shown(stage(2, "tt1", 1 - back), AppResources.id.stats_tag_remaining));
        assertEquals("2", shown(stage(4, "TARGET_DATE", "2026-12-01"), AppResources.id.stats_tag_remaining));
        assertEquals("0", shown(stage(4, "TARGET_DATE", "2026-12-02"), AppResources.id.stats_tag_remaining));
    }

    @Test
    public void wordTapSetsMemorisedWordsAndTheGoodLabelFollows() {
        // Tapping word 9 on card id 7 stores 9 in BKALM and today in bn1, shows 9 / 9 and switches
        // the good label to stage 5. Tapping word 1 afterwards stores 0 and switches the label
        // back to stage 4.
        Nshanh a = stage(4, "TARGET_DATE", "2026-12-01");
        tapWord(a, 9);
        assertEquals("9", sql("select BKALM from users where id = 7"));
        assertTrue(sql("select bn1 from users where id = 7").startsWith(date(0)));
        assertTrue(shown(a, AppResources.id.flashcard_word_count).startsWith("9 / 9"));
        assertTrue(shown(a, AppResources.id.flashcard_button_good).contains("مرحله 5"));
        tapWord(a, 1);
        assertEquals("0", sql("select BKALM from users where id = 7"));
        assertTrue(shown(a, AppResources.id.flashcard_button_good).contains("مرحله 4"));
    }

    @Test
    public void sessionEndShowsAndSavesStatsAndExitCloses() {
        // A back press mid-session opens a stats dialog, and its negative button returns to the
        // session. Answering the last card opens the end dialog. After that dialog's negative
        // button, further taps change nothing: the same dialog stays latest, the counters hold,
        // and today's stage-2 row stays 2|1. Back then positive finishes the activity.
        Nshanh a = stage(2, "TARGET_DATE", "2026-12-01");
        good(a);
        a.onBackPressed();
        idle();
        AlertDialog stats = dialog();
        assertTrue(((TextView) stats.findViewById(android.R.id.message)).getText().toString().contains("🌟 صحیح: 1"));
        press(stats, DialogInterface.BUTTON_NEGATIVE);
        assertFalse(a.isFinishing());
        weak(a);
        AlertDialog end = dialog();
        assertTrue(((TextView) end.findViewById(android.R.id.message)).getText().toString().contains("⚠️ نیاز به تلاش: 1"));
        assertEquals("2|1", sql("select correct || '|' || wrong from daily_stats where date = ? and stage = 2", date(0)));
        press(end, DialogInterface.BUTTON_NEGATIVE);
        good(a);
        weak(a);
        assertSame(end, dialog());
        assertEquals("1", shown(a, AppResources.id.stats_tag_good));
        assertEquals("1", shown(a, AppResources.id.stats_tag_weak));
        assertEquals("2|1", sql("select correct || '|' || wrong from daily_stats where date = ? and stage = 2", date(0)));
        a.onBackPressed();
        idle();
        press(dialog(), DialogInterface.BUTTON_POSITIVE);
        assertTrue(a.isFinishing());
    }

    @Test
    public void dailyStatsAddUpOverSessionsOfADayAndStage() {
        // Of three sessions on one day, the two stage-2 sessions add into a single row (2|0),
        // while the stage-4 session keeps its own row (0|1). The third session's good answer is
        // saved without a back press.
        Nshanh first = stage(2, "TARGET_DATE", "2026-12-01");
        good(first);
        first.onBackPressed();
        Nshanh weakOne = stage(4, "TARGET_DATE", "2026-12-01");
        weak(weakOne);
        weakOne.onBackPressed();
        good(stage(2, "TARGET_DATE", "2026-12-01"));
        assertEquals("2|0", sql("select correct || '|' || wrong from daily_stats where date = ? and stage = 2", date(0)));
        assertEquals("1", sql("select count(*) from daily_stats where stage = 2"));
        assertEquals("0|1", sql("select correct || '|' || wrong from daily_stats where stage = 4"));
    }

    static AlertDialog openSettings(Nshanh a) {
        click(a.findViewById(AppResources.id.btn_settings));
        return dialog();
    }

    @Test
    public void settingsSaveKeepsAndCancelRestoresFontSpeedColourAndReciter() {
        Nshanh a = stage(1);
        TextView ayah = view(a, AppResources.id.flashcard_ayah_text);
        MaterialCardView card = a.findViewById(AppResources.id.flashcard_main_card);
        for (int which : new int[]{DialogInterface.BUTTON_NEGATIVE, DialogInterface.BUTTON_POSITIVE}) {
            AlertDialog settings = openSettings(a);
            View content = settings.findViewById(android.R.id.custom);
            List<SeekBar> bars = views(content, SeekBar.class);
            // The first bar sets the font size and is applied to the ayah at once in sp. The
            // second sets the reveal speed, and a progress of 1250 is later stored as 1200.
            bars.get(0).setProgress(40);
            bars.get(1).setProgress(1250);
            assertEquals(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 40, a.getResources().getDisplayMetrics()), ayah.getTextSize(), 0.01);
            click(text(content, "انتخاب رنگ"));
            AlertDialog picker = dialog();
            List<View> swatches = views(picker.findViewById(android.R.id.custom), View.class);
            // A swatch is taken from near the end of the picker's view list. Its background is
            // read back as the picked colour, and the card shows that colour once the picker's
            // positive button is pressed.
            View swatch = swatches.get(swatches.size() - 3);
            click(swatch);
            press(picker, DialogInterface.BUTTON_POSITIVE);
            int picked = ((android.graphics.drawable.ColorDrawable) swatch.getBackground()).getColor();
            assertEquals(picked, card.getCardBackgroundColor().getDefaultColor());
            click(text(content, "منشاوی"));
            AlertDialog reciters = dialog();
            // Item 3 of the reciter list replaces the text on the reciter button.
            reciters.getListView().performItemClick(null, 3, 3);
            idle();
            assertEquals("شاطری", ((Button) text(content, "شاطری")).getText().toString());
            press(settings, which);
            SharedPreferences prefs = a.getSharedPreferences("NshanhSettings", 0);
            // Cancel restores the white card and 30sp text and writes no font_size. Reopening the
            // settings shows the 500 ms speed and the first reciter label again.
            if (which == DialogInterface.BUTTON_NEGATIVE) {
                assertEquals(Color.WHITE, card.getCardBackgroundColor().getDefaultColor());
                assertEquals(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 30, a.getResources().getDisplayMetrics()), ayah.getTextSize(), 0.01);
                assertFalse(prefs.contains("font_size"));
                AlertDialog again = openSettings(a);
                assertNotNull(text(again.findViewById(android.R.id.custom), "سرعت نمایش (ms): 500"));
                assertNotNull(text(again.findViewById(android.R.id.custom), "منشاوی"));
                again.dismiss();
            } else {
                // Save writes font_size, reveal_speed, bg_color and qari_index, and a newly
                // started screen applies the saved colour and font size.
                assertEquals(40, prefs.getInt("font_size", 0));
                assertEquals(1200, prefs.getInt("reveal_speed", 0));
                assertEquals(picked, prefs.getInt("bg_color", 0));
                assertEquals(3, prefs.getInt("qari_index", 0));
                Nshanh next = stage(1);
                assertEquals(picked, ((MaterialCardView) next.findViewById(AppResources.id.flashcard_main_card)).getCardBackgroundColor().getDefaultColor());
                assertEquals(ayah.getTextSize(), view(next, AppResources.id.flashcard_ayah_text).getTextSize(), 0.01);
            }
        }
    }

    @Test
    public void settingsStarsSaveTheAyahRatingAndVoiceButtonSwitch() {
        // Tapping the second star and then the fourth stores 4 in joz6 of id 1, so the last tap
        // sets the rating. The checkbox shows the voice button and sets voice_practice_enabled on
        // save.
        Nshanh a = stage(1);
        AlertDialog settings = openSettings(a);
        View content = settings.findViewById(android.R.id.custom);
        List<ImageButton> stars = views(content, ImageButton.class);
        click(stars.get(1));
        click(stars.get(3));
        ((CheckBox) text(content, "نمایش دکمه ضبط صدا")).setChecked(true);
        press(settings, DialogInterface.BUTTON_POSITIVE);
        assertEquals("4", sql("select joz6 from users where id = 1"));
        assertEquals(View.VISIBLE, a.findViewById(AppResources.id.btnsda).getVisibility());
        assertTrue(a.getSharedPreferences("NshanhSettings", 0).getBoolean("voice_practice_enabled", false));
    }

    @Test
    public void playStreamsTheReciterFromTheAudioHostOrToastsOffline() throws Exception {
        // Lays out one file under the path the test later builds for the second card's audio, and
        // points the app at a host serving that folder.
        Path folder = Files.createTempDirectory("audio");
        Files.createDirectories(folder.resolve("hifz/audio/minshawi"));
        Files.write(folder.resolve("hifz/audio/minshawi/001002.mp3"), new byte[]{1, 2, 3});
        AudioHost host = new AudioHost(folder, 0);
        System.setProperty("myh.audio.host", host.url());
        try {
            Nshanh a = stage(1);
            weak(a);
            assertEquals("الفاتحة (2)", shown(a, AppResources.id.flashcard_info_surah));
            String url = host.url() + "/hifz/audio/minshawi/001002.mp3";
            // Registers the URL with ShadowMediaPlayer at a 4000 ms duration, so playback runs
            // without fetching the file; the host therefore logs only the probe of "/".
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new ShadowMediaPlayer.MediaInfo(4000, 0));
            click(a.findViewById(AppResources.id.btn_play_audio_main));
            // Polls up to 100 times at 50 ms for the probe. The next loop idles the main looper on
            // each pass so that posted work runs, until the first word turns hidden.
            for (int i = 0; i < 100 && !host.requests.contains("/"); i++) Thread.sleep(50);
            for (int i = 0; i < 100 && wordColours(a)[0] != HIDDEN; i++) { Thread.sleep(50); shadowOf(Looper.getMainLooper()).idle(); }
            assertEquals(List.of("/"), host.requests);
            assertArrayEquals(new int[]{HIDDEN, HIDDEN, HIDDEN, HIDDEN}, wordColours(a));
            // With four words over 4000 ms, the first two 1000 ms idles show one more word each.
            // The final 2100 ms passes the end, where every word shows and the answer buttons
            // appear.
            idleFor(1000);
            assertArrayEquals(new int[]{SHOWN, HIDDEN, HIDDEN, HIDDEN}, wordColours(a));
            idleFor(1000);
            assertArrayEquals(new int[]{SHOWN, SHOWN, HIDDEN, HIDDEN}, wordColours(a));
            idleFor(2100);
            assertArrayEquals(new int[]{SHOWN, SHOWN, SHOWN, SHOWN}, wordColours(a));
            assertEquals(View.VISIBLE, a.findViewById(AppResources.id.flashcard_answer_buttons).getVisibility());

            // With the host stopped, play only shows a toast and leaves the card as it opened,
            // with the answer buttons still hidden.
            host.stop();
            Nshanh offline = stage(1);
            click(offline.findViewById(AppResources.id.btn_play_audio_main));
            for (int i = 0; i < 100 && ShadowToast.getTextOfLatestToast() == null; i++) { Thread.sleep(50); shadowOf(Looper.getMainLooper()).idle(); }
            assertEquals("لطفا اینترنت خود را روشن کنید", ShadowToast.getTextOfLatestToast());
            assertEquals(View.GONE, offline.findViewById(AppResources.id.flashcard_answer_buttons).getVisibility());
            assertArrayEquals(new int[]{HIDDEN, HIDDEN, SHOWN, SHOWN}, wordColours(offline));
        } finally {
            // Runs even on failure, so later tests do not see this host or the property.
            System.clearProperty("myh.audio.host");
            host.stop();
        }
    }

    /** A microphone whose first start fails. */
    @Implements(MediaRecorder.class)
    public static class BrokenMic extends ShadowMediaRecorder {
        /**
         * The counters are static because Robolectric creates the shadow, so the test reads and
         * resets them through the class. The first start throws, and every later start proceeds.
         */
        static int starts, releases;

        @Implementation
        protected void start() {
            if (starts++ == 0) throw new IllegalStateException("microphone busy");
            super.start();
        }

        @Implementation
        protected void release() { releases++; super.release(); }
    }

    @Test
    @Config(shadows = BrokenMic.class)
    public void voicePracticeReleasesTheRecorderWhenStartFails() {
        BrokenMic.starts = 0;
        BrokenMic.releases = 0;
        Nshanh a = stage(1);
        // The preference is written, and then the screen is opened again so the voice button is
        // enabled. The permission is granted so the click goes straight to the recorder.
        a.getSharedPreferences("NshanhSettings", 0).edit().putBoolean("voice_practice_enabled", true).commit();
        a = stage(1);
        shadowOf(a.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        View mic = a.findViewById(AppResources.id.btnsda);
        // The first click meets the failing start: the recorder is released once and the icon
        // stays speak-now. The second click records and shows pause.
        click(mic);
        assertEquals(1, BrokenMic.releases);
        assertEquals(android.R.drawable.ic_btn_speak_now, icon(a));
        click(mic);
        assertEquals(android.R.drawable.ic_media_pause, icon(a));
    }

    /**
     * Returns the drawable resource the voice button's image was created from, which tells which
     * state the button is in.
     */
    static int icon(Nshanh a) {
        return shadowOf(((ImageButton) a.findViewById(AppResources.id.btnsda)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void voicePracticeAsksForTheMicThenRecordsPlaysBackAndGoesIdle() {
        // Without RECORD_AUDIO, the first click requests it and stays idle. After the grant, the
        // recording path in the external cache directory is registered for 2000 ms. Clicks then
        // step from recording (pause) to playback (speaker) to idle (speak now).
        Nshanh a = stage(1);
        a.getSharedPreferences("NshanhSettings", 0).edit().putBoolean("voice_practice_enabled", true).commit();
        a = stage(1);
        View mic = a.findViewById(AppResources.id.btnsda);
        click(mic);
        assertArrayEquals(new String[]{Manifest.permission.RECORD_AUDIO}, shadowOf(a).getLastRequestedPermission().requestedPermissions);
        assertEquals(android.R.drawable.ic_btn_speak_now, icon(a));
        shadowOf(a.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(a.getExternalCacheDir().getAbsolutePath() + "/audiorecord_practice.3gp"), new ShadowMediaPlayer.MediaInfo(2000, 0));
        click(mic);
        assertEquals(android.R.drawable.ic_media_pause, icon(a));
        click(mic);
        assertEquals(android.R.drawable.ic_lock_silent_mode_off, icon(a));
        click(mic);
        assertEquals(android.R.drawable.ic_btn_speak_now, icon(a));
    }
}
