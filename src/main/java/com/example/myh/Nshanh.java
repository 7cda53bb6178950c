/*
 * Runs a flashcard review of verses, word by word, with a spaced-repetition stage number kept in
 * the database. onCreate opens the database and reads the stage, date window and settings.
 * loadInitialReviewCount and loadNextFlashcard then fetch due cards; Good and Weak write a new due
 * date and stage through db and load the next card, until none is left and the stats dialog
 * appears. In question mode the first currentWord words are hidden; Show Answer, the step button,
 * the seek bar and audio playback reveal them through spans built over the shared separated array,
 * timed by one main-thread Handler. stopAllAnimationsAndAudio runs before each new reveal so that
 * only one runnable writes the verse text. Voice practice cycles through three states on a single
 * recording file in the cache.
 */
package com.example.myh;

import android.Manifest;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Typeface;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.android.volley.Request;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.flask.colorpicker.ColorPickerView;
import com.flask.colorpicker.builder.ColorPickerDialogBuilder;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.card.MaterialCardView;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

public class Nshanh extends AppCompatActivity {

    /**
     * Opened in onCreate and closed in onDestroy; every card query, stage update, due-date write
     * and rating read goes through it, and several writers reopen it when db.mydb is null or
     * closed.
     */
    private databse1 db;
    /**
     * Holds font size, reveal speed, background colour, reciter index, the voice-button flag and
     * the tutorial counter in the NshanhSettings file; assigned in onCreate before any of them is
     * read.
     */
    private SharedPreferences settingsPrefs;

    // --- Views ---
    private TextView textInfoSurah, textInfoPage, textAyah, textTranslation, flashcardWordCount;
    private View bottomControls, topBar;
    private ScrollView scrollAyah, scrollTranslation;
    private ImageButton btnSettings, btnStepByStep, btnPlayAudioMain;
    private MaterialCardView mainCard;
    private FloatingActionButton btnToggleTranslation, btnVoicePractice;
    private MaterialButton btnWeak, btnGood, btnShowAnswer;
    private LinearLayout layoutAnswerButtons;

    // --- Stats & Labels ---
    private TextView statsTagWeak, statsTagGood, statsTagRemaining;

    // --- Core State Variables ---
    private String fullAyahText;
    /**
     * Words of fullAyahText split on single spaces. Span offsets are word length plus one
     * separator, which lines up only while String.join with a space gives fullAyahText back; each
     * styling method rebuilds the array when it does not. Example: "a  b" splits to a, empty, b,
     * giving spans 0-1, 2-2 and 3-4.
     */
    private String[] separated;
    /**
     * Its progress mirrors how many words the current reveal shows; setupListeners reacts only to
     * user drags, so the setProgress calls made by animations do not restyle the text a second
     * time.
     */
    private SeekBar mainSeekBar;

    /**
     * Zero means no card is loaded, and playAudio, the rating controls and the Good and Weak
     * buttons check for it.
     */
    private int currentAyeId = 0;
    /**
     * Number of leading words counted as memorized: hidden in question mode and grey in answer
     * mode. Loaded from result column 4 of the card lookup, changed by tapping a word, and saved
     * back on Good or Weak.
     */
    private int currentWord = 0;
    /**
     * Word count of fullAyahText, kept equal to separated.length; the seek bar maximum and every
     * span loop depend on it.
     */
    private int totalWords = 0;
    /**
     * True from the moment the reciter's MediaPlayer is prepared and started until stopAudio;
     * playAudio uses it as a toggle, and the settings dialog skips redrawing the verse while it is
     * set.
     */
    private boolean isPlaying = false;
    private boolean isTranslationVisible = false;

    // --- Session & SRS Variables ---
    private int shsop = 0;
    /**
     * Day offsets from today's midnight that bound the due-date window when no TARGET_DATE extra
     * is given; with the defaults 0 and 1 the window runs from today's midnight to tomorrow's, and
     * a tt1 of -3 would start it three days earlier.
     */
    private int startDayOffset = 0;
    /**
     * Fixed at 1 in the shown code, so the offset window always ends at the next midnight.
     */
    private int endDayOffset = 1;
    /**
     * Stage 1 only: raised by each Weak and passed as the first argument of the stage-1 card
     * lookup, then reset to 0 when a retry round begins or the session ends.
     */
    private int stage1RetryCount = 0;
    private int savedWordIndex = 0;
    /**
     * Days added to the current time to form the next due date when Good is pressed; read in
     * onCreate according to the stage.
     */
    private int goodIntervalDays = 0;
    /**
     * When non-empty, a yyyy-MM-dd day that replaces the offset window with that single day, from
     * its midnight to the next one.
     */
    private String targetDateIntent = null;
    private long sessionStartTime;

    // --- Counters ---
    private int initialTotalCount = 0;
    /**
     * Session totals shown in the stat tags and passed to updateDailyStats on leaving.
     */
    private int goodCount = 0;
    private int weakCount = 0;
    /**
     * Weak answers in the current stage-1 pass; when the pass runs out of cards while this is
     * positive, loadNextFlashcard starts another pass with this as the remaining count.
     */
    private int stage1BatchWeakCount = 0;

    // --- Audio/Settings ---
    private MediaPlayer mplayer;
    /**
     * Reciter folder placed in the audio URL; overwritten from gariFolderNames on each playback.
     */
    private String gari2 = "minshawi";
    /**
     * Labels for the reciter picker; index i here and index i in gariFolderNames refer to the same
     * reciter, so both arrays must keep the same order and length, 32 entries each.
     */
    private final String[] gariDisplayNames = {"منشاوی", "پرهیزگار", "جبرئیل", "شاطری", "عبدالباسط", "رفاعی", "بصفر", "مطرود", "کریم منصوری", "اخضر", "ترجمه مکارم", "ترجمه فولادوند", "ترجمه انصاریان", "حصری", "معیقلی", "غمادی", "طبلاوی", "طنیجی", "خلف", "آقایی", "صیاف زاده", "منشاوی (مجوّد)", "عبدالباسط (مجوّد)", "حصری (مجوّد)", "حصری (معلّم)", "منشاوی (۱۲۸)", "منشاوی (معلّم)", "سویلح (معلّم)", "ابراهیم احمد", "ترجمه انگلیسی", "آذربایجانی", "سلامه"};
    private final String[] gariFolderNames = {"minshawi", "parhizgar", "mjebril", "shateri", "abdulbasit", "rifai", "basfar", "matroud", "Karim_Mansoori_40kbps", "akhdar", "makarem", "fooladvnd", "ansarian", "Husary_128kbps", "Maher_AlMuaiqly_64kbps", "Ghamadi_40kbps", "Mohammad_al_Tablaway_64kbps", "khalefa_al_tunaiji_64kbps", "khalafi", "aghaei", "sayyafzadeh", "Minshawy_Mujawwad_64kbps", "Abdul_Basit_Mujawwad_128kbps", "Husary_Mujawwad_64kbps", "Husary_Muallim_128kbps", "minshawi_128", "minshawi_teacher", "alswaileh_teacher", "ibrahimahmad", "Sahih_Intnl_Ibrahim_Walk_192kbps", "azerbaijani", "salamah"};
    /**
     * Index into both reciter arrays, saved under qari_index; playAudio and the settings dialog
     * fall back to entry 0 when it is out of range.
     */
    private int qariIndex = 0;
    /**
     * Delay between frames of the Show Answer animation, clamped to 100–3000 on load and rounded
     * down to hundreds by the settings slider.
     */
    private int revealSpeedInMs = 500;

    // --- Appearance ---
    private int currentFontSize = 30;
    /**
     * Base colour of the card; applyThemeColors gives the bars the same colour mixed 40 percent
     * toward white.
     */
    private int currentBackgroundColor = Color.parseColor("#FFFFFF");
    private static final String PREFS_NAME = "NshanhSettings";
    private static final String KEY_REVEAL_SPEED = "reveal_speed";
    private static final String KEY_FONT_SIZE = "font_size";
    private static final String KEY_BG_COLOR = "bg_color";
    private static final String KEY_QARI_INDEX = "qari_index";
    /**
     * Hidden words are drawn transparent instead of being removed, so they keep their space and
     * the lines do not reflow as words appear.
     */
    private final int hiddenWordColor = Color.TRANSPARENT;
    private final int revealedWordColor = Color.parseColor("#000000");
    private final int memorizedWordColor = Color.parseColor("#6A6A6A");

    // --- Animation ---
    private final Handler animationHandler = new Handler(Looper.getMainLooper());

    /**
     * Next word index the answer animation reveals; stopAllAnimationsAndAudio resets it to 0.
     */
    private int answerRevealIndex = 0;
    /**
     * Words shown so far by the reveal that follows reciter audio.
     */
    private int audioSyncWordIndex = 0;
    /**
     * Words shown by the step button or the seek bar while the answer buttons are visible.
     */
    private int stepRevealIndex = 0;
    /**
     * The same position for the question view; showAnswer reads it to resume its animation there
     * and then clears it.
     */
    private int questionStepIndex = 0;

    /**
     * Non-null only while the answer animation is pending; the card tap handler uses this to
     * choose between skipping to the end and starting the animation.
     */
    private Runnable answerRevealRunnable;
    private Runnable audioSyncRunnable;

    // --- Practice & Voice Practice ---
    private MediaPlayer mPlayerPractice = null;
    /**
     * Full path of the practice recording; each new recording overwrites the same file.
     */
    private String mFileName = null;
    private MediaRecorder mRecorder = null;
    private boolean isVoicePracticeEnabled = false;
    private static final String KEY_VOICE_PRACTICE_ENABLED = "voice_practice_enabled";

    // --- Voice Button State Machine ---
    private int mRecorderState = 0;
    /**
     * Voice button states: a tap records from IDLE, stops and plays back from RECORDING, and stops
     * playback from PLAYING.
     */
    private static final int STATE_IDLE = 0;
    private static final int STATE_RECORDING = 1;
    private static final int STATE_PLAYING = 2;

    /**
     * The reciters' audio host; the system property myh.audio.host points a run at another one.
     */
    private static String audioHost() { return System.getProperty("myh.audio.host", "https://dl.audio.example"); }

    /**
     * Callback for isInternetAvailable, called with true after any successful response from the
     * audio host and with false on error.
     */
    public interface InternetAccessListener {
        void hasInternet(Boolean connected);
    }

    /**
     * Setup order matters: the database opens before the stage interval is read, findViews runs
     * before the preferences block touches btnVoicePractice and textAyah, and listeners are
     * attached before the first card loads. A database failure closes the screen at once.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(AppResources.layout.nshanh);

        // Start of the session, used for the elapsed time in the stats dialog.
        sessionStartTime = System.currentTimeMillis();

        try {
            db = new databse1(this);
            db.database();
            db.open();
        } catch (Exception e) {
            Log.e("Nshanh", "خطا در باز کردن دیتابیس", e);
            finish();
            return;
        }

        mFileName = getExternalCacheDir().getAbsolutePath();
        mFileName += "/audiorecord_practice.3gp";

        findViews();

        // shso selects the stage under review, tt1 the start offset in days, and TARGET_DATE an
        // optional single day; missing int extras read as 0.
        shsop = getIntent().getIntExtra("shso", 0);
        startDayOffset = getIntent().getIntExtra("tt1", 0);
        targetDateIntent = getIntent().getStringExtra("TARGET_DATE");

        try {
            settingsPrefs = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
            currentFontSize = settingsPrefs.getInt(KEY_FONT_SIZE, 30);
            revealSpeedInMs = settingsPrefs.getInt(KEY_REVEAL_SPEED, 500);
            currentBackgroundColor = settingsPrefs.getInt(KEY_BG_COLOR, Color.parseColor("#FFFFFF"));
            qariIndex = settingsPrefs.getInt(KEY_QARI_INDEX, 0);

            // The voice button stays hidden unless the saved flag is on; the settings dialog can
            // change it later.
            isVoicePracticeEnabled = settingsPrefs.getBoolean(KEY_VOICE_PRACTICE_ENABLED, false);
            btnVoicePractice.setVisibility(isVoicePracticeEnabled ? View.VISIBLE : View.GONE);

            // Stage n passes n+1 with 5 to db.Display5 for its Good interval, except stage 7,
            // which passes 7 like stage 6; any other stage keeps 0, so Good makes the card due at
            // once. A non-numeric value throws and skips the rest of this block, leaving font and
            // colours at their defaults.
            if (shsop == 1) goodIntervalDays = Integer.parseInt(db.Display5(2, 5));
            else if (shsop == 2) goodIntervalDays = Integer.parseInt(db.Display5(3, 5));
            else if (shsop == 3) goodIntervalDays = Integer.parseInt(db.Display5(4, 5));
            else if (shsop == 4) goodIntervalDays = Integer.parseInt(db.Display5(5, 5));
            else if (shsop == 5) goodIntervalDays = Integer.parseInt(db.Display5(6, 5));
            else if (shsop == 6) goodIntervalDays = Integer.parseInt(db.Display5(7, 5));
            else if (shsop == 7) goodIntervalDays = Integer.parseInt(db.Display5(7, 5));

            // Out-of-range saved values fall back to defaults; the ranges, 12–50 sp and 100–3000
            // ms, match the settings sliders.
            if (currentFontSize < 12 || currentFontSize > 50) currentFontSize = 30;
            if (revealSpeedInMs < 100 || revealSpeedInMs > 3000) revealSpeedInMs = 500;

            applyThemeColors(currentBackgroundColor);
            // The font from assets is applied to the verse text only; the translation keeps the
            // default font.
            Typeface font = Typeface.createFromAsset(getAssets(), "me_quran.ttf");
            textAyah.setTypeface(font);
            textAyah.setTextSize(TypedValue.COMPLEX_UNIT_SP, currentFontSize);
        } catch (Exception e) {
            Log.e("Nshanh", "خطا در بارگذاری تنظیمات اولیه", e);
        }

        // Counters and the remaining count are reset before the first card loads, because
        // loadNextFlashcard can end the session straight away when nothing is due.
        setupListeners();
        loadInitialReviewCount();
        loadNextFlashcard();
        // Runs last so the tutorial opens over a card that is already loaded.
        checkAndShowTutorial();
    }

    /**
     * Back does not close the screen directly; it saves the day's stats and asks through the stats
     * dialog.
     */
    @Override
    public void onBackPressed() {
        showSessionStatsAndExit();
    }

    /**
     * Saves the session time and counts for today under the current stage, then offers Exit or
     * Continue. The save happens before the dialog, so continuing and leaving again calls
     * updateDailyStats a second time with the larger totals.
     */
    private void showSessionStatsAndExit() {
        long end = System.currentTimeMillis();
        long diff = end - sessionStartTime;
        long seconds = TimeUnit.MILLISECONDS.toSeconds(diff);
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        String todayDate = sdf.format(new Date());
        db.updateDailyStats(todayDate, shsop, seconds, goodCount, weakCount);
        long minutes = TimeUnit.MILLISECONDS.toMinutes(diff);
        // Example: a 125000 ms session gives 125 seconds, 2 minutes and 5 remaining seconds, shown
        // as 02:05.
        long remainingSeconds = seconds % 60;
        String timeString = String.format(Locale.getDefault(), "%02d:%02d", minutes, remainingSeconds);
        String title = "✅ پایان تمرین (" + getStageName(shsop) + ")";
        String message = "نتایج این جلسه ذخیره شد:\n\n" +
                "⏱ زمان: " + timeString + " دقیقه\n" +
                "🌟 صحیح: " + goodCount + "\n" +
                "⚠️ نیاز به تلاش: " + weakCount;
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(title);
        builder.setMessage(message);
        builder.setIcon(android.R.drawable.ic_input_add);
        // Exit finishes the activity; Continue only dismisses the dialog, leaving the card and
        // counters as they were.
        builder.setPositiveButton("خروج", (dialog, which) -> {
            dialog.dismiss();
            finish();
        });
        builder.setNegativeButton("ادامه", (dialoglogi, which) -> {
            dialoglogi.dismiss();
        });
        AlertDialog dialogi = builder.create();
        dialogi.show();
    }

    /**
     * Binds every view field; onCreate calls it before any view is touched.
     */
    private void findViews() {
        topBar = findViewById(AppResources.id.flashcard_top_bar);
        bottomControls = findViewById(AppResources.id.flashcard_bottom_controls);
        mainCard = findViewById(AppResources.id.flashcard_main_card);
        mainSeekBar = findViewById(AppResources.id.main_seekbar);

        textInfoPage = findViewById(AppResources.id.flashcard_info_page);
        textInfoSurah = findViewById(AppResources.id.flashcard_info_surah);
        btnSettings = findViewById(AppResources.id.btn_settings);
        statsTagWeak = findViewById(AppResources.id.stats_tag_weak);
        statsTagGood = findViewById(AppResources.id.stats_tag_good);
        statsTagRemaining = findViewById(AppResources.id.stats_tag_remaining);
        scrollAyah = findViewById(AppResources.id.flashcard_ayah_scroll);
        textAyah = findViewById(AppResources.id.flashcard_ayah_text);
        scrollTranslation = findViewById(AppResources.id.flashcard_translation_scroll);
        textTranslation = findViewById(AppResources.id.flashcard_translation_text);
        btnWeak = findViewById(AppResources.id.flashcard_button_weak);
        btnGood = findViewById(AppResources.id.flashcard_button_good);
        btnShowAnswer = findViewById(AppResources.id.flashcard_button_show);
        layoutAnswerButtons = findViewById(AppResources.id.flashcard_answer_buttons);
        btnStepByStep = findViewById(AppResources.id.flashcard_button_step);
        flashcardWordCount = findViewById(AppResources.id.flashcard_word_count);
        btnToggleTranslation = findViewById(AppResources.id.btn_toggle_translation);
        btnPlayAudioMain = findViewById(AppResources.id.btn_play_audio_main);
        btnVoicePractice = findViewById(AppResources.id.btnsda);
    }

    /**
     * Wires the buttons, the voice state machine, word tapping and the seek bar.
     */
    private void setupListeners() {
        btnWeak.setOnClickListener(v -> handleWeakClick());
        btnGood.setOnClickListener(v -> handleGoodClick());
        btnShowAnswer.setOnClickListener(v -> showAnswer());
        btnSettings.setOnClickListener(v -> showSettingsDialog());
        btnToggleTranslation.setOnClickListener(v -> toggleTranslation());
        btnStepByStep.setOnClickListener(v -> handleStepRevealClick());
        btnPlayAudioMain.setOnClickListener(v -> playAudio());

        btnVoicePractice.setOnClickListener(v -> {
            // On Android 6 and later, a tap without RECORD_AUDIO only requests it (request code
            // 200) and returns; once permission is granted, a later tap enters the state machine.
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
                if (ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.RECORD_AUDIO}, 200);
                    return;
                }
            }

            switch (mRecorderState) {
                case STATE_IDLE: startRecording(); break;
                case STATE_RECORDING: stopRecordingAndPlay(); break;
                case STATE_PLAYING: stopPracticePlayback(); break;
            }
        });

        // LinkMovementMethod routes taps on the WordClickableSpan objects to their onClick; the
        // transparent highlight hides the selection flash on a tapped word.
        textAyah.setMovementMethod(LinkMovementMethod.getInstance());
        textAyah.setHighlightColor(Color.TRANSPARENT);

        mainCard.setOnClickListener(v -> {
            if (layoutAnswerButtons.getVisibility() == View.GONE || answerRevealRunnable != null) {
                // A tap during the answer animation skips to its final frame. A tap with no
                // animation pending starts it. Once the animation has ended the tap does nothing.
                if (answerRevealRunnable != null) {
                    stopAllAnimationsAndAudio();
                    textAyah.setText(getStyledAyahText(fullAyahText, currentWord, true));
                    layoutAnswerButtons.setVisibility(View.VISIBLE);
                } else {
                    showAnswer();
                }
            }
        });

        if (mainSeekBar != null) {
            mainSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    // Only user drags restyle the verse: setProgress from an animation also calls
                    // this method, with fromUser false, and without the check it would stop the
                    // animation that moved the bar.
                    if (fromUser) {
                        stopAllAnimationsAndAudio();

                        // With the answer buttons visible, a drag shows memorized words grey and
                        // the later words black up to the thumb; otherwise it shows the first
                        // progress words black and hides the rest. The index is stored so the step
                        // button continues from there.
                        if (layoutAnswerButtons.getVisibility() == View.VISIBLE) {
                            textAyah.setText(getStyledAyahForStepRevealAnswer(fullAyahText, currentWord, progress));
                            stepRevealIndex = progress;
                        } else {
                            textAyah.setText(getStyledAyahForStepReveal(fullAyahText, progress));
                            questionStepIndex = progress;
                        }
                    }
                }
                @Override public void onStartTrackingTouch(SeekBar seekBar) {}
                @Override public void onStopTrackingTouch(SeekBar seekBar) {}
            });
        }
    }

    private void updateActivityDateToNow(int joz) {
        try {
            String currentDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
            ContentValues v = new ContentValues();
            v.put("bn1", currentDate);
            if (db.mydb == null || !db.mydb.isOpen()) db.open();
            db.mydb.update("users", v, "id=?", new String[]{String.valueOf(joz)});
        } catch (Exception e) {
            Log.e("Nshanh", "Error updating bn1", e);
        }
    }

    /**
     * Counts due cards for the remaining tag, using the same date window that loadNextFlashcard
     * builds so that the count matches the cards served.
     */
    private void loadInitialReviewCount() {
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String fr, to;
        // A target day covers its midnight up to the next midnight; if it cannot be parsed, the
        // end becomes 23:59:59 appended to the same string.
        if (targetDateIntent != null && !targetDateIntent.isEmpty()) {
            fr = targetDateIntent + " 00:00:00";
            try {
                SimpleDateFormat sdfDate = new SimpleDateFormat("yyyy-MM-dd");
                Date d = sdfDate.parse(targetDateIntent);
                Calendar c = Calendar.getInstance();
                c.setTime(d);
                c.add(Calendar.DATE, 1);
                to = sdfDate.format(c.getTime()) + " 00:00:00";
            } catch (Exception e) { to = targetDateIntent + " 23:59:59"; }
        } else {
            // Today's midnight is the base for both offsets; each add starts again from it, so the
            // second offset is not added on top of the first.
            Calendar c = Calendar.getInstance();
            c.set(Calendar.HOUR_OF_DAY, 0); c.set(Calendar.MINUTE, 0); c.set(Calendar.SECOND, 0); c.set(Calendar.MILLISECOND, 0);
            Date todayAtMidnight = c.getTime();
            c.setTime(todayAtMidnight); c.add(Calendar.DATE, startDayOffset);
            fr = dateFormat.format(c.getTime());
            c.setTime(todayAtMidnight); c.add(Calendar.DATE, endDayOffset);
            to = dateFormat.format(c.getTime());
        }
        try {
            // Stage 1 is counted by db.jabecountjoz5 without the date window, other stages within
            // fr to to; any failure shows 0.
            if (shsop == 1) initialTotalCount = Integer.parseInt(db.jabecountjoz5(shsop));
            else initialTotalCount = db.DisplayTedademoroornashdebeinTarikh2(shsop, fr, to);
        } catch (Exception e) {
            initialTotalCount = 0;
            Log.e("Nshanh", "خطا در شمارش اولیه", e);
        }
        // Session counters start at zero each time the count is loaded.
        goodCount = 0; weakCount = 0; stage1BatchWeakCount = 0;
        updateProgressDisplay();
    }

    /**
     * The Weak and Good tags are hidden while their count is 0; the remaining tag is shown even at
     * 0.
     */
    private void updateProgressDisplay() {
        if (statsTagWeak != null) { statsTagWeak.setText("" + weakCount); statsTagWeak.setVisibility(weakCount > 0 ? View.VISIBLE : View.GONE); }
        if (statsTagGood != null) { statsTagGood.setText("" + goodCount); statsTagGood.setVisibility(goodCount > 0 ? View.VISIBLE : View.GONE); }
        if (statsTagRemaining != null) { statsTagRemaining.setText("" + initialTotalCount); }
    }

    /**
     * Loads the next due card and resets the view to question mode; when no card is left, it
     * either starts a stage-1 retry round or ends the session.
     */
    private void loadNextFlashcard() {
        // Stops any reveal, reciter audio, recording or practice playback from the previous card,
        // so no callback restyles the new text.
        stopAllAnimationsAndAudio();
        stopPracticePlayback();
        resetVoiceState();

        // Step positions belong to a single card and restart at 0.
        stepRevealIndex = 0;
        questionStepIndex = 0;

        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String fr, to;
        if (targetDateIntent != null && !targetDateIntent.isEmpty()) {
            fr = targetDateIntent + " 00:00:00";
            try {
                SimpleDateFormat sdfDate = new SimpleDateFormat("yyyy-MM-dd");
                Date d = sdfDate.parse(targetDateIntent);
                Calendar c = Calendar.getInstance(); c.setTime(d); c.add(Calendar.DATE, 1);
                to = sdfDate.format(c.getTime()) + " 00:00:00";
            } catch(Exception e) { to = targetDateIntent + " 23:59:59"; }
        } else {
            Calendar c = Calendar.getInstance(); c.set(Calendar.HOUR_OF_DAY, 0); c.set(Calendar.MINUTE, 0); c.set(Calendar.SECOND, 0); c.set(Calendar.MILLISECOND, 0);
            Date m = c.getTime();
            c.setTime(m); c.add(Calendar.DATE, endDayOffset); to = dateFormat.format(c.getTime());
            c.setTime(m); c.add(Calendar.DATE, startDayOffset); fr = dateFormat.format(c.getTime());
        }

        try {
            // Three lookups with the same arguments read result columns 0 (the card id), 4 (the
            // memorized count) and 7. If any of them fails to parse, currentAyeId becomes 0, which
            // is then handled as no card.
            if (shsop == 1) {
                currentAyeId = Integer.parseInt(db.DisplayByJoz5(stage1RetryCount, 0, shsop));
                currentWord = Integer.parseInt(db.DisplayByJoz5(stage1RetryCount, 4, shsop));
                savedWordIndex = Integer.parseInt(db.DisplayByJoz5(stage1RetryCount, 7, shsop));
            } else {
                currentAyeId = Integer.parseInt(db.Display23Gozashte2(stage1RetryCount, 0, shsop, fr, to));
                currentWord = Integer.parseInt(db.Display23Gozashte2(stage1RetryCount, 4, shsop, fr, to));
                savedWordIndex = Integer.parseInt(db.Display23Gozashte2(stage1RetryCount, 7, shsop, fr, to));
            }
        } catch (Exception e) { currentAyeId = 0; }

        if (currentAyeId == 0) {
            // Stage 1 with weak answers in this pass: the retry counter goes back to 0, the weak
            // count becomes the remaining count (3 weak answers show 3 remaining), and the method
            // loads again recursively. A pass with no weak answers falls through to the stats
            // dialog.
            if (shsop == 1 && stage1BatchWeakCount > 0) {
                Toast.makeText(this, "مرور مجدد " + stage1BatchWeakCount + " آیه ضعیف...", Toast.LENGTH_SHORT).show();
                stage1RetryCount = 0; initialTotalCount = stage1BatchWeakCount; stage1BatchWeakCount = 0;
                updateProgressDisplay(); loadNextFlashcard(); return;
            }
            // Both branches end the session; the first also clears the retry counter.
            if (shsop >= 1 && stage1RetryCount > 0) { stage1RetryCount = 0; showSessionStatsAndExit(); return; }
            showSessionStatsAndExit(); return;
        }

        // A null verse text becomes empty; the split below then yields one empty word, and the
        // styling methods return an empty string for it.
        fullAyahText = db.Display1(0, 2, currentAyeId);
        if (fullAyahText == null) fullAyahText = "";
        String surah = db.Display1(0, 1, currentAyeId);
        String aye = db.Display1(0, 3, currentAyeId);
        String page = db.Display1(0, 4, currentAyeId);
        String joz = db.Display1(0, 5, currentAyeId);
        String engTrans = db.Display2(0, 1, currentAyeId);
        String perTrans = db.Display2(0, 2, currentAyeId);

        // Split once here; the styling helpers reuse separated for as long as it still joins back
        // to fullAyahText.
        separated = fullAyahText.split(" ");
        totalWords = separated.length; // همچنان ضروری برای محاسبات متن

        // Shows memorized words over total words, for example 3 / 12.
        if (flashcardWordCount != null) flashcardWordCount.setText(currentWord + " / " + totalWords);

        if (mainSeekBar != null) {
            // The maximum equals the word count, so a progress of k means k words shown.
            mainSeekBar.setMax(totalWords);
            if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) mainSeekBar.setProgress(0, true);
            else mainSeekBar.setProgress(0);
        }

        textAyah.setText(getStyledAyahText(fullAyahText, currentWord, false));
        // English and Persian translations on two lines, with only the part after the newline
        // coloured green; when the Persian part is empty, start equals end and no span is set.
        String fullTransCombined = engTrans + "\n" + perTrans;
        SpannableString spannableTrans = new SpannableString(fullTransCombined);
        int startGreen = engTrans.length() + 1;
        int endGreen = fullTransCombined.length();
        if (startGreen < endGreen) {
            spannableTrans.setSpan(new ForegroundColorSpan(Color.parseColor("#2E7D32")), startGreen, endGreen, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        textTranslation.setText(spannableTrans);
        textInfoSurah.setText(surah + " (" + aye + ")");
        textInfoPage.setText("سوره" + page + "\n آیات " + joz);

        // Each card opens on the verse side in question mode, with the answer buttons hidden.
        isTranslationVisible = false;
        scrollAyah.setVisibility(View.VISIBLE);
        scrollTranslation.setVisibility(View.GONE);
        btnShowAnswer.setVisibility(View.VISIBLE);
        layoutAnswerButtons.setVisibility(View.GONE);

        // Good's label shows the stage that Good would move the card to; Weak's label is the same
        // text for every card.
        String futureStageText = getFutureStageName();
        if (btnGood != null) btnGood.setText("خوب \n(" + futureStageText + ")");
        if (btnWeak != null) btnWeak.setText("ضعیف \n(مرحله ۱)");
    }

    /**
     * Schedules the card goodIntervalDays from now, moves it to the next stage, saves the
     * memorized count, then loads the next card.
     */
    private void handleGoodClick() {
        if (currentAyeId == 0) return;
        SimpleDateFormat dateFormat1 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date date2 = new Date();
        Calendar c2 = Calendar.getInstance();
        c2.setTime(date2);
        c2.add(Calendar.DATE, goodIntervalDays);
        String tarikheayande = dateFormat1.format(c2.getTime());
        db.updateTarikh(currentAyeId, tarikheayande);

        int nextStage;
        // Stage 4 keeps the card until every word is memorized: with 12 words and currentWord 9 it
        // stays at 4, and with currentWord 12 it moves to 5. Stage 7 stays at 7, and every other
        // stage advances by one.
        if (shsop == 4) {
            // ✅ اگر آیه تمام شده باشد (سکته شده باشد یا آخر بسته مطالعه)
            if (currentWord >= totalWords) nextStage = 5; else nextStage = 4;
        }
        else if (shsop == 7) nextStage = 7;
        else nextStage = shsop + 1;

        db.updajoz5(currentAyeId, nextStage);

        // The memorized count is passed to updak and upbk4; a failure there is logged and does not
        // undo the stage change already written.
        try {
            db.updak(currentAyeId, currentWord);
            db.upbk4(currentAyeId, currentWord);
        } catch (Exception e) { Log.e("Nshanh", "Error saving final state in Good button", e); }

        goodCount++;
        // The remaining count is clamped at 0 and never goes negative.
        if (initialTotalCount > 0) initialTotalCount--;
        updateProgressDisplay();
        loadNextFlashcard();
    }

    /**
     * Makes the card due now, drops stages 2 and above back to stage 1, and saves the memorized
     * count.
     */
    private void handleWeakClick() {
        if (currentAyeId == 0) return;
        SimpleDateFormat dateFormat1 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date date2 = new Date();
        Calendar c2 = Calendar.getInstance();
        c2.setTime(date2);
        // Adding 0 days keeps the due time at this moment, so the card falls inside today's window
        // again.
        c2.add(Calendar.DATE, 0);
        String tarikheayande = dateFormat1.format(c2.getTime());
        db.updateTarikh(currentAyeId, tarikheayande);

        // Stage-1 cards keep their stage; they are counted for the stage-1 retry round below
        // instead.
        if (shsop >= 2) db.updajoz5(currentAyeId, 1);

        try {
            db.updak(currentAyeId, currentWord);
            db.upbk4(currentAyeId, currentWord);
        } catch (Exception e) { Log.e("Nshanh", "Error saving final state in Weak button", e); }

        if (shsop == 1) { stage1RetryCount++; stage1BatchWeakCount++; }
        weakCount++;
        if (initialTotalCount > 0) initialTotalCount--;
        updateProgressDisplay();
        loadNextFlashcard();
    }

    /**
     * Switches to answer mode and reveals the hidden words one at a time, every revealSpeedInMs
     * milliseconds, through the main-thread handler.
     */
    private void showAnswer() {
        // An empty verse only shows the answer buttons, with no animation.
        if (fullAyahText == null || fullAyahText.isEmpty()) {
            layoutAnswerButtons.setVisibility(View.VISIBLE);
            return;
        }

        // Refreshes separated when it no longer matches the current text, so that the span offsets
        // below line up.
        if (separated == null || separated.length == 0 || !fullAyahText.equals(String.join(" ", separated))) {
            separated = fullAyahText.split(" ");
            totalWords = separated.length;
        }

        // Cancels any earlier animation or audio first, so that only one runnable writes to
        // textAyah.
        stopAllAnimationsAndAudio();
        btnShowAnswer.setVisibility(View.GONE);
        layoutAnswerButtons.setVisibility(View.VISIBLE);

        // ✅✅✅ منطق نمایش انیمیشن بر اساس CurrentWord ✅✅✅

        // ✅✅✅ منطق هوشمند برای حالت سؤال ✅✅✅
        if (questionStepIndex > 0 && questionStepIndex < currentWord) {
            // اگر در حالت سؤال قدم کوچکتری وجود داشته، همانجا شروع کن
            answerRevealIndex = questionStepIndex;
        } else {
            // در غیر این صورت همیشه از اول شروع کن
            answerRevealIndex = 0;
        }

        // پاکسازی متغیر موقت برای جلوگیری از پرش بعدی
        questionStepIndex = 0;

        // Trace with currentWord 3 of 6 words, starting at 0: frame 0 shows words 0 and 3–5, frame
        // 1 adds word 1, frame 2 adds word 2, and the next run sees index 3 and draws the final
        // answer style with words 0–2 grey.
        answerRevealRunnable = new Runnable() {
            @Override
            public void run() {
                // Clearing the field when the animation ends makes a later card tap do nothing.
                // With currentWord 0, the very first run meets this condition and draws the final
                // style.
                if (answerRevealIndex >= currentWord) {
                    textAyah.setText(getStyledAyahText(fullAyahText, currentWord, true));
                    if (mainSeekBar != null) mainSeekBar.setProgress(currentWord);
                    answerRevealRunnable = null;
                    return;
                }

                SpannableString s = new SpannableString(fullAyahText);
                int cursor = 0;
                for (int i = 0; i < totalWords; i++) {
                    int st = cursor;
                    // The offsets assume exactly one space after each word, which holds while
                    // separated joins back to the text; the clamps keep the end inside the string.
                    int en = cursor + separated[i].length();
                    if (en > s.length()) en = s.length();
                    if (st > en) st = en;

                    int color;
                    // ✅✅✅ منطق رنگ‌بندی ✅✅✅
                    // تا محل سکته: فقط کلماتی که انیمیشن به آن‌ها رسیده نمایش داده می‌شوند، بقیه مخفی
                    if (i < currentWord) {
                        if (i <= answerRevealIndex) {
                            color = revealedWordColor; // انیمیشن رسیده
                        } else {
                            color = hiddenWordColor; // هنوز مونده
                        }
                    } else {
                        color = revealedWordColor; // کلمات بعد از محل سکته
                    }

                    s.setSpan(new ForegroundColorSpan(color), st, en, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    cursor = en + 1;
                }
                textAyah.setText(s);

                // The seek bar follows the animation; this setProgress is not from the user, so
                // the bar listener ignores it.
                if (mainSeekBar != null) mainSeekBar.setProgress(answerRevealIndex);
                answerRevealIndex++;
                // Reschedules itself until the end condition above is met;
                // stopAllAnimationsAndAudio removes it from the handler.
                animationHandler.postDelayed(this, revealSpeedInMs);
            }
        };
        // A zero delay posts the first frame to the next pass of the main loop.
        animationHandler.postDelayed(answerRevealRunnable, 0);
    }

    /**
     * Shows one more word per tap, wrapping back to none after all are shown, in whichever mode is
     * on screen. Example with 4 words: 1, 2, 3, 4, then 0.
     */
    private void handleStepRevealClick() {
        stopAllAnimationsAndAudio();
        // Question mode and answer mode keep separate positions; only showAnswer carries the
        // question position over, as the start of its animation.
        if (layoutAnswerButtons.getVisibility() == View.GONE) {

            if (questionStepIndex < totalWords) {
                questionStepIndex++;
            } else {
                questionStepIndex = 0;
            }

            textAyah.setText(getStyledAyahForStepReveal(fullAyahText, questionStepIndex));
            if (mainSeekBar != null) mainSeekBar.setProgress(questionStepIndex);

        } else {
            if (stepRevealIndex < totalWords) {
                stepRevealIndex++;
            } else {
                stepRevealIndex = 0;
            }
            // In answer mode, shown words among the first currentWord are grey and the later ones
            // black; words beyond the position stay hidden.
            textAyah.setText(getStyledAyahForStepRevealAnswer(fullAyahText, currentWord, stepRevealIndex));
            if (mainSeekBar != null) mainSeekBar.setProgress(stepRevealIndex);
        }
    }

    /**
     * Question-mode step view: the first wordsToShow words are black and the rest transparent. The
     * step button, the seek bar and the audio-synced reveal use it.
     */
    private SpannableString getStyledAyahForStepReveal(String fullText, int wordsToShow) {
        if (fullText == null || fullText.isEmpty()) return new SpannableString("");
        if (separated == null || separated.length == 0 || !fullAyahText.equals(String.join(" ", separated))) {
            separated = fullText.split(" "); totalWords = separated.length;
        }
        SpannableString spannableString = new SpannableString(fullText);
        int ac = 0;
        for (int i = 0; i < totalWords; i++) {
            int st = ac;
            int en = ac + separated[i].length();
            if (en > spannableString.length()) en = spannableString.length();
            if (st > en) st = en;
            int colorToApply = (i < wordsToShow) ? revealedWordColor : hiddenWordColor;
            spannableString.setSpan(new ForegroundColorSpan(colorToApply), st, en, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            ac = en + 1;
        }
        return spannableString;
    }

    /**
     * Toggles reciter audio. Stopping returns the card to question mode; starting first checks
     * connectivity, then builds the verse URL and, once the file is prepared, reveals words in
     * step with the audio's length.
     */
    private void playAudio() {
        if (isPlaying) {
            stopAllAnimationsAndAudio();
            textAyah.setText(getStyledAyahText(fullAyahText, currentWord, false));
            if(btnShowAnswer!=null) btnShowAnswer.setVisibility(View.VISIBLE);
            if(layoutAnswerButtons!=null) layoutAnswerButtons.setVisibility(View.GONE);
        } else {
            // A practice recording or playback is stopped first, so that the two audio sources do
            // not overlap.
            if (mRecorderState != STATE_IDLE) { stopPracticePlayback(); resetVoiceState(); }

            if (currentAyeId == 0) return;
            // The reachability request is asynchronous, and everything below runs in its callback
            // on the main thread, where Volley delivers responses.
            isInternetAvailable(this, b -> {
                if (b) {
                    String snum, anum;
                    try {
                        // Columns 4 and 3 of the card become the two three-digit parts of the file
                        // name: values 2 and 255 give 002255.mp3. A non-numeric value cancels
                        // playback without a message.
                        snum = String.format(Locale.US, "%03d", Integer.parseInt(db.Display1(0, 4, currentAyeId)));
                        anum = String.format(Locale.US, "%03d", Integer.parseInt(db.Display1(0, 3, currentAyeId)));
                    } catch (Exception e) { return; }
                    if (qariIndex >= 0 && qariIndex < gariFolderNames.length) gari2 = gariFolderNames[qariIndex];
                    else gari2 = gariFolderNames[0];
                    String path = audioHost() + "/hifz/audio/" + gari2 + "/" + snum + anum + ".mp3";
                    try {
                        stopAllAnimationsAndAudio();
                        // Playback switches to answer mode, so the rating buttons are available
                        // while listening.
                        if(btnShowAnswer!=null) { btnShowAnswer.setVisibility(View.GONE); layoutAnswerButtons.setVisibility(View.VISIBLE); }
                        mplayer = new MediaPlayer(); mplayer.setDataSource(path);
                        // isPlaying becomes true only here, after preparation; until then the
                        // button still shows the play icon.
                        mplayer.setOnPreparedListener(mp -> {
                            mp.start(); isPlaying = true; if (btnPlayAudioMain != null) btnPlayAudioMain.setImageResource(android.R.drawable.ic_media_pause);
                            int dur = mp.getDuration(); if (totalWords == 0) return;
                            // The per-word delay is the duration divided evenly over the words,
                            // with a floor of 100 ms: 6000 ms over 12 words gives 500 ms, and 500
                            // ms over 10 words gives 100 ms.
                            long ms = Math.max(100, (long) dur / totalWords);
                            audioSyncWordIndex = 0;
                            audioSyncRunnable = new Runnable() { @Override public void run() {
                                // Draws frames from 0 up to totalWords words shown, and stops
                                // rescheduling once isPlaying turns false.
                                if (audioSyncWordIndex <= totalWords && isPlaying){
                                    textAyah.setText(getStyledAyahForStepReveal(fullAyahText, audioSyncWordIndex));
                                    if (mainSeekBar != null) mainSeekBar.setProgress(audioSyncWordIndex);
                                    audioSyncWordIndex++; animationHandler.postDelayed(this, ms);
                                }} };
                            animationHandler.postDelayed(audioSyncRunnable, 0);
                        });
                        // When the audio ends, the card shows the answer style and the seek bar
                        // jumps to the memorized count.
                        mplayer.setOnCompletionListener(mp -> {
                            stopAllAnimationsAndAudio(); textAyah.setText(getStyledAyahText(fullAyahText, currentWord, true));
                            if (layoutAnswerButtons != null) layoutAnswerButtons.setVisibility(View.VISIBLE); if (mainSeekBar != null) mainSeekBar.setProgress(currentWord);
                        });
                        // On an error the card goes back to question mode and a toast reports the
                        // failure.
                        mplayer.setOnErrorListener((mp, w, e) -> {
                            stopAllAnimationsAndAudio(); textAyah.setText(getStyledAyahText(fullAyahText, currentWord, false));
                            if(btnShowAnswer!=null) btnShowAnswer.setVisibility(View.VISIBLE);
                            Toast.makeText(this, "خطا در پخش صوت", Toast.LENGTH_SHORT).show(); return false;
                        });
                        // Preparation of the remote file runs asynchronously; the listeners above
                        // handle its outcome.
                        mplayer.prepareAsync();
                    } catch (IOException | IllegalStateException e) {
                        // If setDataSource or prepareAsync fails at once, question mode is
                        // restored as well.
                        stopAllAnimationsAndAudio(); textAyah.setText(getStyledAyahText(fullAyahText, currentWord, false));
                        if(btnShowAnswer!=null) btnShowAnswer.setVisibility(View.VISIBLE);
                    }
                }
            });
        }
    }

    /**
     * Main verse renderer. Question mode hides the first wordCount words and shows the rest;
     * answer mode shows all words, the first wordCount in grey. With wordCount 2 of 5 words,
     * question mode shows words 2–4 only, and answer mode shows all five with 0–1 grey.
     */
    private SpannableString getStyledAyahText(String fullText, int wordCount, boolean isAnswerMode) {
        if (fullText == null || fullText.isEmpty()) return new SpannableString("");
        if (separated == null || separated.length == 0 || !fullText.equals(String.join(" ", separated))) {
            separated = fullText.split(" "); totalWords = separated.length;
        }
        SpannableString spannableString = new SpannableString(fullText);
        int currentLength = 0;

        for (int i = 0; i < totalWords; i++) {
            int start = currentLength;
            int end = currentLength + separated[i].length();
            // Safety
            if (end > spannableString.length()) end = spannableString.length();
            if (start > end) start = end;

            int colorToApply;
            if (isAnswerMode) {
                if (i < wordCount) {
                    colorToApply = memorizedWordColor; // کلماتی که جواب شدن
                } else {
                    colorToApply = revealedWordColor; // کلمات بعدی
                }
            } else {
                // در حالت سؤال
                colorToApply = (i < wordCount) ? hiddenWordColor : revealedWordColor;
            }

            spannableString.setSpan(new ForegroundColorSpan(colorToApply), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            // Only this renderer attaches clickable spans, so taps on words work on its output and
            // not on the step, seek-bar or animated views.
            spannableString.setSpan(new WordClickableSpan(i), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            currentLength = end + 1;
        }
        return spannableString;
    }

    /**
     * Answer-mode step view: among the first wordsToShow words, those below memorizedCount are
     * grey and the rest black, and words past wordsToShow are hidden. With memorizedCount 2 and
     * wordsToShow 4 of 6 words: words 0–1 grey, 2–3 black, 4–5 hidden.
     */
    private SpannableString getStyledAyahForStepRevealAnswer(String fullText, int memorizedCount, int wordsToShow) {
        if (fullText == null || fullText.isEmpty()) return new SpannableString("");
        if (separated == null || separated.length == 0 || !fullText.equals(String.join(" ", separated))) {
            separated = fullText.split(" "); totalWords = separated.length;
        }
        SpannableString spannableString = new SpannableString(fullText);
        int ac = 0;
        for (int i = 0; i < totalWords; i++) {
            int st = ac;
            int en = ac + separated[i].length();
            if (en > spannableString.length()) en = spannableString.length();
            if (st > en) st = en;
            int colorToApply;
            if (i < wordsToShow) colorToApply = (i < memorizedCount) ? memorizedWordColor : revealedWordColor;
            else colorToApply = hiddenWordColor;
            spannableString.setSpan(new ForegroundColorSpan(colorToApply), st, en, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            ac = en + 1;
        }
        return spannableString;
    }

    /**
     * Tap target for one word, created by getStyledAyahText for each word and holding that word's
     * index.
     */
    private class WordClickableSpan extends ClickableSpan {
        private final int wordIndex;

        WordClickableSpan(int index) {
            this.wordIndex = index;
        }

        @Override
        public void onClick(@NonNull View widget) {
            // Any running reveal or audio is stopped so that the new count is drawn at once.
            stopAllAnimationsAndAudio();

            // سکته کلمه چندم زده شده؟
            int newWordCount = wordIndex < currentWord ? wordIndex : wordIndex + 1;

            if (newWordCount == currentWord) return;

            // Tapping a hidden or grey word makes the count end just before that word; tapping a
            // visible word makes the count include it. With currentWord 3: word 1 gives 1, word 2
            // gives 2, word 3 gives 4, and word 5 gives 6.
            currentWord = newWordCount;
            savedWordIndex = currentWord;
            questionStepIndex = 0;

            // The display date is appended to the counter text; the database row for this card
            // gets the new count in BKALM and a full timestamp in bn1.
            String displayDate = new SimpleDateFormat("yyyy/MM/dd", Locale.US).format(new Date());
            String dbDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
            if (flashcardWordCount != null) flashcardWordCount.setText(currentWord + " / " + totalWords + " (" + displayDate + ")");

            try {
                ContentValues values = new ContentValues();
                values.put("BKALM", currentWord);
                values.put("bn1", dbDate);
                // Reopens the database before writing if it is closed.
                if (db.mydb == null || !db.mydb.isOpen()) db.open();
                db.mydb.update("users", values, "id=?", new String[]{String.valueOf(currentAyeId)});
            } catch (Exception e) {
                Log.e("Nshanh", "Error updating DB", e);
            }

            // Redraws in whichever mode is showing, so a tap does not switch between question and
            // answer.
            if (layoutAnswerButtons.getVisibility() == View.VISIBLE) {
                textAyah.setText(getStyledAyahText(fullAyahText, currentWord, true));
            } else {
                textAyah.setText(getStyledAyahText(fullAyahText, currentWord, false));
            }

            if (mainSeekBar != null) mainSeekBar.setProgress(currentWord);

            // The Good label is refreshed because at stage 4 the target stage depends on the new
            // count.
            String futureStageText = getFutureStageName();
            if (btnGood != null) btnGood.setText("خوب \n(" + futureStageText + ")");
        }

        @Override
        public void updateDrawState(@NonNull TextPaint ds) {
            ds.setUnderlineText(false);
        }
    }

    /**
     * Builds the settings dialog in code. Font, speed, colour and reciter changes are applied to
     * the fields at once as a preview; Save writes them to preferences, and Cancel restores the
     * values captured when the dialog opened. The voice checkbox and the star rating take effect
     * only on Save.
     */
    private void showSettingsDialog() {
        // The rating comes from the card's joz6 column; with no card it is 0 and the star row is
        // not built.
        int initialRating = readJoz6(currentAyeId);
        // A one-element array lets the star lambdas change the chosen rating.
        final int[] currentRating = {initialRating};
        AlertDialog.Builder b = new AlertDialog.Builder(this);
        b.setTitle("تنظیمات این صفحه");
        final LinearLayout dl = new LinearLayout(this);
        dl.setOrientation(LinearLayout.VERTICAL);
        dl.setPadding(50, 30, 50, 30);
        Button btnHelp = new Button(this);
        btnHelp.setText("راهنمای کاربردی و آموزش");
        btnHelp.setBackgroundColor(Color.parseColor("#E0F7FA"));
        btnHelp.setTextColor(Color.parseColor("#006064"));
        btnHelp.setOnClickListener(v -> showPageHelpDialog());
        LinearLayout.LayoutParams paramsHelp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        paramsHelp.setMargins(0, 0, 0, 30);
        btnHelp.setLayoutParams(paramsHelp);
        dl.addView(btnHelp);
        // Snapshots for Cancel, taken before the preview code below overwrites the live fields.
        final int tempFontSize = currentFontSize;
        final int tempSpeed = revealSpeedInMs;
        final int tempBgColor = currentBackgroundColor;
        final int tempQariIndex = qariIndex;

        dl.addView(createSettingsLabel("تنظیمات تمرین (ضبط صدا):"));
        final CheckBox checkVoice = new CheckBox(this);
        checkVoice.setText("نمایش دکمه ضبط صدا");
        checkVoice.setChecked(isVoicePracticeEnabled);
        checkVoice.setTextColor(Color.BLACK);
        dl.addView(checkVoice);

        if (currentAyeId != 0) {
            dl.addView(createSettingsLabel(" امتیاز ستاره (نشانه‌گذاری): "));
            final LinearLayout ratingLayout = new LinearLayout(this);
            ratingLayout.setOrientation(LinearLayout.HORIZONTAL);
            ratingLayout.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            // A 15 dp bottom margin converted to pixels.
            layoutParams.setMargins(0, 0, 0, (int) (15 * getResources().getDisplayMetrics().density));
            ratingLayout.setLayoutParams(layoutParams);
            for (int i = 1; i <= 4; i++) {
                ImageButton star = createRatingStar(i, i <= initialRating);
                final int ratingValue = i;
                star.setOnClickListener(v -> {
                    // Tapping the star equal to the current rating clears it to 0, and any other
                    // star sets its own value: at rating 3, tapping 3 gives 0 and tapping 2 gives
                    // 2.
                    currentRating[0] = (ratingValue == currentRating[0]) ? 0 : ratingValue;
                    updateStarButtons(ratingLayout, currentRating[0]);
                });
                ratingLayout.addView(star);
            }
            dl.addView(ratingLayout);
        }

        final TextView textFontValue = createSettingsLabel("اندازه فونت: " + currentFontSize);
        dl.addView(textFontValue);
        // The bar's minimum of 12 takes effect only on Android 8 and later, so the listener clamps
        // with Math.max as well.
        final SeekBar seekBarFont = createSettingsSeekBar(12, 50, currentFontSize);
        seekBarFont.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override public void onProgressChanged(SeekBar sb, int p, boolean u) { currentFontSize = Math.max(12, p); textFontValue.setText("اندازه فونت: " + currentFontSize); textAyah.setTextSize(TypedValue.COMPLEX_UNIT_SP, currentFontSize); }
            @Override public void onStartTrackingTouch(SeekBar sb) {} @Override public void onStopTrackingTouch(SeekBar sb) {}
        });
        dl.addView(seekBarFont);

        final TextView textSpeedValue = createSettingsLabel("سرعت نمایش (ms): " + revealSpeedInMs);
        dl.addView(textSpeedValue);
        final SeekBar seekBarSpeed = createSettingsSeekBar(100, 3000, revealSpeedInMs);
        seekBarSpeed.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            // Rounds down to whole hundreds with a floor of 100: 1250 becomes 1200, and 50 becomes
            // 100.
            @Override public void onProgressChanged(SeekBar sb, int p, boolean u) { int rp = (p / 100) * 100; if (rp < 100) rp = 100; revealSpeedInMs = rp; textSpeedValue.setText("سرعت نمایش (ms): " + revealSpeedInMs); }
            @Override public void onStartTrackingTouch(SeekBar sb) {} @Override public void onStopTrackingTouch(SeekBar sb) {}
        });
        dl.addView(seekBarSpeed);

        dl.addView(createSettingsLabel("رنگ پس‌زمینه کارت:"));
        final Button btnColor = new Button(this);
        btnColor.setText("انتخاب رنگ");
        btnColor.setBackgroundColor(currentBackgroundColor);
        btnColor.setTextColor(getContrastColor(currentBackgroundColor));
        dl.addView(btnColor);

        dl.addView(createSettingsLabel("قاری:"));
        final Button btnQari = new Button(this);
        // An out-of-range index shows the first reciter's name.
        if (qariIndex >= 0 && qariIndex < gariDisplayNames.length) btnQari.setText(gariDisplayNames[qariIndex]);
        else btnQari.setText(gariDisplayNames[0]);
        dl.addView(btnQari);

        b.setView(dl);

        b.setPositiveButton("ذخیره و بستن", (d, w) -> {
            try {
                SharedPreferences.Editor ed = settingsPrefs.edit();
                ed.putInt(KEY_FONT_SIZE, currentFontSize);
                ed.putInt(KEY_REVEAL_SPEED, revealSpeedInMs);
                ed.putInt(KEY_BG_COLOR, currentBackgroundColor);
                ed.putInt(KEY_QARI_INDEX, qariIndex);
                // The voice setting is read from the checkbox only here; turning it off also stops
                // practice playback, which resets the voice state.
                isVoicePracticeEnabled = checkVoice.isChecked(); ed.putBoolean(KEY_VOICE_PRACTICE_ENABLED, isVoicePracticeEnabled); ed.apply();
                btnVoicePractice.setVisibility(isVoicePracticeEnabled ? View.VISIBLE : View.GONE);
                if (!isVoicePracticeEnabled) stopPracticePlayback();
                // A changed rating is written through updateJoz6; an unchanged one causes no
                // write.
                if (currentAyeId != 0 && currentRating[0] != initialRating) { updateJoz6(currentAyeId, currentRating[0]); Toast.makeText(Nshanh.this, "امتیاز ذخیره شد", Toast.LENGTH_SHORT).show(); }
            } catch (Exception e) { Log.e("Nshanh", "Error settings", e); }

            // While audio plays, the audio-synced runnable is drawing the text, so it is not
            // redrawn here.
            if (!isPlaying) {
                // اگر دکمه‌های پاسخ مخفی باشند، صفحه در حالت سؤال است
                if (layoutAnswerButtons.getVisibility() == View.GONE) {
                    textAyah.setText(getStyledAyahText(fullAyahText, currentWord, false));
                } else {
                    // ✅ نمایش وضعیت دقیق حافظه (Memorized)
                    textAyah.setText(getStyledAyahText(fullAyahText, currentWord, true));
                }
            }
            d.dismiss();
        });
        b.setNegativeButton("لغو", new NshanhSettingsClickListener(this, tempFontSize, tempSpeed, tempBgColor, tempQariIndex));
        AlertDialog dlg = b.create();
        dlg.show();
        // The colour and reciter pickers open as separate dialogs and update the button they were
        // opened from.
        btnColor.setOnClickListener(v -> showBackgroundColorPickerDialog(btnColor));
        btnQari.setOnClickListener(v -> showQariSelectionDialog(btnQari));
    }

    /**
     * The settings dialog's Cancel button, run through NshanhSettingsClickListener with the four
     * snapshots taken when the dialog opened.
     */
    public void restoreSettingsOnCancel(int tempFontSize, int tempSpeed, int tempBgColor, int tempQariIndex, DialogInterface d, int w) { currentFontSize = tempFontSize; revealSpeedInMs = tempSpeed; currentBackgroundColor = tempBgColor; qariIndex = tempQariIndex; textAyah.setTextSize(TypedValue.COMPLEX_UNIT_SP, tempFontSize); applyThemeColors(currentBackgroundColor); if (!isPlaying) if (layoutAnswerButtons.getVisibility() == View.GONE) textAyah.setText(getStyledAyahText(fullAyahText, currentWord, false)); else textAyah.setText(getStyledAyahText(fullAyahText, currentWord, true)); d.dismiss(); }

    /**
     * Star button for the rating row, filled when isChecked is true.
     */
    private ImageButton createRatingStar(int ratingValue, boolean isChecked) {
        ImageButton star = new ImageButton(this);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        params.setMargins(dpToPx(4), 0, dpToPx(4), 0);
        star.setLayoutParams(params);
        star.setBackgroundColor(Color.TRANSPARENT);
        star.setImageResource(isChecked ? android.R.drawable.star_on : android.R.drawable.star_off);
        return star;
    }

    /**
     * Child i stands for rating i + 1, so every star up to newRating is filled.
     */
    private void updateStarButtons(LinearLayout ratingLayout, int newRating) {
        for (int i = 0; i < ratingLayout.getChildCount(); i++) {
            View child = ratingLayout.getChildAt(i);
            if (child instanceof ImageButton) ((ImageButton) child).setImageResource((i + 1) <= newRating ? android.R.drawable.star_on : android.R.drawable.star_off);
        }
    }

    /**
     * Example: 4 dp at density 2.0 gives 8 px.
     */
    private int dpToPx(int dp) { return (int) (dp * getResources().getDisplayMetrics().density); }

    /**
     * Stages 1 to 8 get a numbered label, and any other value, such as 0 when no shso extra was
     * passed, gets a generic label.
     */
    private String getStageName(int stage) {
        if (stage >= 1 && stage <= 7) return "مرحله " + stage;
        if (stage == 8) return "مرحله ۸";
        return "مرحله نامشخص";
    }

    /**
     * The label follows the same stage-4 and stage-7 rules as the Good button, so it changes as
     * the memorized count changes.
     */
    private String getFutureStageName() {
        int futureStage;
        if (shsop == 7) futureStage = 7;
        else if (shsop == 4) futureStage = (currentWord >= totalWords) ? 5 : 4;
        else futureStage = shsop + 1;
        return getStageName(futureStage);
    }

    /**
     * Reads the card's rating, with a NULL read as 0 through COALESCE; a missing row, card id 0 or
     * any error also gives 0. The cursor is closed in the finally block.
     */
    private int readJoz6(int joz) { if (db == null || joz == 0) return 0; int rating = 0; Cursor c = null; try { db.open(); String q = "SELECT COALESCE(joz6, 0) FROM users WHERE id = ?"; c = db.mydb.rawQuery(q, new String[]{String.valueOf(joz)}); if (c != null && c.moveToFirst()) { rating = c.getInt(0); } } catch (Exception e) { Log.e("Nshanh", "Error reading joz6", e); } finally { if (c != null) c.close(); } return rating; }

    /**
     * Writes the rating; if no row with that id is updated, a row holding just the id and the
     * rating is inserted.
     */
    private void updateJoz6(int joz, int rating) { if (db == null || joz == 0) return; try { db.open(); ContentValues v = new ContentValues(); v.put("joz6", rating); int u = db.mydb.update("users", v, "id=?", new String[]{String.valueOf(joz)}); if (u == 0) { v.put("id", joz); db.mydb.insert("users", null, v); } } catch (Exception e) { Log.e("Nshanh", "Error updating joz6", e); } }

    /**
     * Switches the card between the verse view and the translation view; loadNextFlashcard resets
     * it to the verse.
     */
    private void toggleTranslation() { if (isTranslationVisible) { scrollAyah.setVisibility(View.VISIBLE); scrollTranslation.setVisibility(View.GONE); isTranslationVisible = false; } else { scrollAyah.setVisibility(View.GONE); scrollTranslation.setVisibility(View.VISIBLE); isTranslationVisible = true; } }

    /**
     * Checks connectivity with a GET to the audio host root: any successful response counts as
     * online, while an error shows a toast asking to turn on the internet and passes false. Each
     * call creates a new request queue.
     */
    public static void isInternetAvailable(Context context, InternetAccessListener l) { StringRequest r = new StringRequest(Request.Method.GET, audioHost(), resp -> l.hasInternet(true), err -> { Toast.makeText(context, "لطفا اینترنت خود را روشن کنید", Toast.LENGTH_LONG).show(); l.hasInternet(false); }); Volley.newRequestQueue(context).add(r); }

    /**
     * Stops and releases the reciter player, ignoring state errors, clears the field and restores
     * the play icon.
     */
    private void stopAudio() {
        if (mplayer != null) {
            try { if (mplayer.isPlaying()) mplayer.stop(); mplayer.release(); }
            catch(Exception ignored) {}
        }
        mplayer = null; isPlaying = false; if (btnPlayAudioMain != null) btnPlayAudioMain.setImageResource(android.R.drawable.ic_media_play);
    }

    /**
     * Single reset point for reciter audio and both timed reveals; removing their callbacks from
     * the shared handler is what keeps a runnable from firing again.
     */
    private void stopAllAnimationsAndAudio() { stopAudio(); if (answerRevealRunnable != null) animationHandler.removeCallbacks(answerRevealRunnable); answerRevealRunnable = null; answerRevealIndex = 0; if (audioSyncRunnable != null) animationHandler.removeCallbacks(audioSyncRunnable); audioSyncWordIndex = 0; }

    private TextView createSettingsLabel(String text) { TextView tv = new TextView(this); tv.setText(text); tv.setTextSize(16); tv.setTextColor(Color.BLACK); tv.setPadding(0, 20, 0, 5); return tv; }

    /**
     * setMin exists only from Android 8, so on older versions the bar starts at 0 and callers
     * clamp the value themselves.
     */
    private SeekBar createSettingsSeekBar(int min, int max, int defaultValue) { SeekBar s = new SeekBar(this); if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) s.setMin(min); s.setMax(max); s.setProgress(defaultValue); LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT); p.setMargins(0, 10, 0, 10); s.setLayoutParams(p); return s; }

    /**
     * Choosing a reciter changes qariIndex at once; it is saved only by the settings dialog's Save
     * and undone by its Cancel.
     */
    private void showQariSelectionDialog(final Button btnQari) { AlertDialog.Builder b = new AlertDialog.Builder(this); b.setTitle("انتخاب قاری"); b.setSingleChoiceItems(gariDisplayNames, qariIndex, (d, w) -> { qariIndex = w; btnQari.setText(gariDisplayNames[w]); d.dismiss(); }); b.setNegativeButton("لغو", null); AlertDialog dialog = b.create(); dialog.show(); }

    /**
     * Weighted brightness picks readable text: white (255, 255, 255) scores 255 and gets black
     * text, while pure red scores about 76 and gets white.
     */
    private int getContrastColor(int color) { double luminance = (0.299 * Color.red(color) + 0.587 * Color.green(color) + 0.114 * Color.blue(color)); return luminance > 186 ? Color.BLACK : Color.WHITE; }

    /**
     * A picked colour recolours the card and bars at once; like the other settings, it is saved
     * only through the settings dialog's Save.
     */
    private void showBackgroundColorPickerDialog(final Button btnColor) { ColorPickerDialogBuilder.with(this).setTitle("انتخاب رنگ پس‌زمینه").initialColor(currentBackgroundColor).wheelType(ColorPickerView.WHEEL_TYPE.FLOWER).density(12).setPositiveButton("انتخاب", (dialog, selectedColor, allColors) -> { currentBackgroundColor = selectedColor; applyThemeColors(selectedColor); if (btnColor != null) { btnColor.setBackgroundColor(currentBackgroundColor); btnColor.setTextColor(getContrastColor(currentBackgroundColor)); } }).setNegativeButton("لغو", (dialog, which) -> {}).build().show(); }

    /**
     * The card uses the base colour unchanged, and the top and bottom bars use it lightened by 40
     * percent.
     */
    private void applyThemeColors(int baseColor) {
        int colorMain = mixWithWhite(baseColor, 0f);
        int colorBars = mixWithWhite(baseColor, 0.4f);
        if (mainCard != null) mainCard.setCardBackgroundColor(colorMain);
        if (topBar != null) topBar.setBackgroundColor(colorBars);
        if (bottomControls != null) bottomControls.setBackgroundColor(colorBars);
    }

    /**
     * Blends each channel linearly toward 255: ratio 0.4 turns a red of 100 into 100 × 0.6 + 102 =
     * 162, and ratio 0 returns the colour as it is.
     */
    private int mixWithWhite(int color, float ratio) {
        int r = (int) (Color.red(color) * (1 - ratio) + 255 * ratio);
        int g = (int) (Color.green(color) * (1 - ratio) + 255 * ratio);
        int b = (int) (Color.blue(color) * (1 - ratio) + 255* ratio);
        return Color.rgb(r, g, b);
    }

    /**
     * Help replays the tutorial from its first page.
     */
    private void showPageHelpDialog() { showTutorialSequence(0); }

    /**
     * Preference counting how often the tutorial has opened by itself.
     */
    private static final String KEY_TUTORIAL_SHOW_COUNT = "tutorial_show_count_v1";

    /**
     * Opens the tutorial by itself on the first two visits to this screen, counting each time it
     * does.
     */
    private void checkAndShowTutorial() {
        int showCount = settingsPrefs.getInt(KEY_TUTORIAL_SHOW_COUNT, 0);
        if (showCount < 2) {
            showTutorialSequence(0);
            SharedPreferences.Editor ed = settingsPrefs.edit();
            ed.putInt(KEY_TUTORIAL_SHOW_COUNT, showCount + 1);
            ed.apply();
        }
    }

    /**
     * Shows one tutorial page; Next and Previous each open a new dialog for the neighbouring step,
     * and the last page's button only closes it. The dialog is not cancellable, so Back or an
     * outside tap does not skip a page.
     */
    private void showTutorialSequence(int step) {
        AlertDialog.Builder b = new AlertDialog.Builder(this);
        b.setCancelable(false);

        switch (step) {
            case 0:
                b.setTitle("🌱 روش نهال🌱 (تکنیک کلمه اول)");
                b.setMessage("به برنامه حفظ قرآن خوش آمدید.\n\n" +
                        "حفظ هر آیه قرآن مثل کاشتن یک نهال است که تازه در زمین کاشته‌اید و به مرور زمان رشد می‌کند و یک درخت قوی می‌شود.\n\n" +
                        "در اینجا ما از 'تکنیک کلمه اول' استفاده می‌کنیم: ابتدا سعی کنید فقط کلمه اول  را حفظ کنید و مابقی آیه نمایش داده میشود. هم اینکه کلمه اول را حفظ میکنید خودبخود  روخوانی و ترجمه را یاد میگیرید.");
                b.setPositiveButton("بعدی", (d, w) -> showTutorialSequence(1));
                break;

            case 1:
                b.setTitle("👆 تعامل با کلمات");
                b.setMessage("شما می‌توانید روی هر کلمه‌ای از آیه کلیک کنید تا مشخص کنید تا کجای آیه را حفظ هستید.\n\n" +
                        "نکته مهم: این قابلیت کلیک کردن فقط زمانی کار می‌کند که صوت قاری در حال پخش نباشد (ونمایش نواردستی نباشد).");
                b.setPositiveButton("بعدی", (d, w) -> showTutorialSequence(2));
                b.setNeutralButton("قبلی", (d, w) -> showTutorialSequence(0));
                break;

            case 2:
                b.setTitle("ℹ️ اطلاعات آیه");
                b.setMessage("در نوار بالای صفحه، نام سوره، شماره آیه و تعداد آیات سوره قرآن نمایش داده می‌شود تا همیشه موقعیت خود را بدانید.");
                b.setPositiveButton("بعدی", (d, w) -> showTutorialSequence(3));
                b.setNeutralButton("قبلی", (d, w) -> showTutorialSequence(1));
                break;

            case 3:
                b.setTitle("🧠 سنجش حافظه");
                b.setMessage("کلماتی که مخفی هستند را باید از حفظ بخوانید. این کار حافظه شما را به چالش می‌کشد.\n\n" +
                        "اگر شک داشتید، دکمه 'نمایش جواب' را بزنید تا کل آیه آشکار شود و خودتان را تصحیح کنید.");
                b.setPositiveButton("بعدی", (d, w) -> showTutorialSequence(4));
                b.setNeutralButton("قبلی", (d, w) -> showTutorialSequence(2));
                break;

            case 4:
                b.setTitle("✅ دکمه‌ها و تنظیمات");
                b.setMessage("اگر آیه را بلد بودید، دکمه 'خوب' (رفتن به مرحله بعد) و اگر نه 'ضعیف' (تکرار مجدد) را بزنید.\n\n" +
                        "تنظیمات (چرخ‌دنده): امکاناتی مثل تغییر فونت، قاری، و فعال‌سازی دکمه ضبط صدا برای تمرین لهجه در آنجا قرار دارد.");
                b.setPositiveButton("متوجه شدم", null);
                b.setNeutralButton("قبلی", (d, w) -> showTutorialSequence(3));
                break;
        }
        b.show();
    }

    /**
     * Stops audio, animations, recording and practice playback, removing pending handler
     * callbacks, before the database is closed.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();

        stopAllAnimationsAndAudio();
        stopPracticePlayback();
        if (db != null) {
            try { db.close(); } catch (Exception ignored) { }
        }
    }

    /**
     * Records from the microphone into mFileName as AMR-NB in a 3GP container, after stopping
     * reciter audio. On any failure the recorder is released and the state stays IDLE.
     */
    private void startRecording() {
        stopAudio();
        mRecorder = new MediaRecorder();
        mRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        mRecorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
        mRecorder.setOutputFile(mFileName);
        mRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
        try {
            mRecorder.prepare(); mRecorder.start();
            // The state changes only after start succeeds, so a failed start leaves the button
            // ready for another try.
            mRecorderState = STATE_RECORDING;
            btnVoicePractice.setImageResource(android.R.drawable.ic_media_pause);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) btnVoicePractice.setBackgroundTintList(ColorStateList.valueOf(Color.RED));
            Toast.makeText(this, "در حال ضبط...", Toast.LENGTH_SHORT).show();
        } catch (IOException | RuntimeException e) {
            Log.e("VoicePractice", "prepare() failed", e);
            mRecorder.release();
            mRecorder = null;
        }
    }

    /**
     * Ends the recording and immediately plays back the file just written.
     */
    private void stopRecordingAndPlay() {
        if (mRecorder != null) {
            // MediaRecorder.stop throws a RuntimeException when nothing valid was recorded. The
            // exception is caught, the recorder is still released, and playback of the file is
            // still attempted.
            try { mRecorder.stop(); }
            catch(Exception e){ e.printStackTrace(); }
            mRecorder.release();
            mRecorder = null;
        }
        startPracticePlayback();
    }

    /**
     * Plays the recording; when it completes, stopPracticePlayback returns the button to IDLE. If
     * the file cannot be read, the state is reset instead.
     */
    private void startPracticePlayback() {
        mPlayerPractice = new MediaPlayer();
        try {
            mPlayerPractice.setDataSource(mFileName); mPlayerPractice.prepare(); mPlayerPractice.start();
            mRecorderState = STATE_PLAYING;
            btnVoicePractice.setImageResource(android.R.drawable.ic_lock_silent_mode_off);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) btnVoicePractice.setBackgroundTintList(ColorStateList.valueOf(Color.parseColor("#4CAF50")));
            mPlayerPractice.setOnCompletionListener(mp -> stopPracticePlayback());
        } catch (IOException e) {
            Log.e("VoicePractice", "prepare() failed", e);
            resetVoiceState();
        }
    }

    /**
     * Stops and releases the practice player if there is one, then resets the voice state, which
     * also ends any active recording.
     */
    private void stopPracticePlayback() {
        if (mPlayerPractice != null) {
            try {
                if (mPlayerPractice.isPlaying()) mPlayerPractice.stop();
                mPlayerPractice.release();
            } catch (Exception ignored) { }
            mPlayerPractice = null;
        }
        resetVoiceState();
    }

    /**
     * Returns the voice button to IDLE, with the microphone icon and purple tint, and stops and
     * releases any recorder still held.
     */
    private void resetVoiceState() {
        mRecorderState = STATE_IDLE;
        if (btnVoicePractice != null) {
            btnVoicePractice.setImageResource(android.R.drawable.ic_btn_speak_now);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) btnVoicePractice.setBackgroundTintList(ColorStateList.valueOf(ContextCompat.getColor(this, AppResources.color.purple_700)));
        }
        if (mRecorder != null) {
            try { mRecorder.stop(); } catch (Exception ignored) {}
            mRecorder.release();
            mRecorder = null;
        }
    }

}
