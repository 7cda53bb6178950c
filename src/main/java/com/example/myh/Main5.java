/*
 * Shows a grid of verses loaded through databse1. Each cell is colored by whether bkalm has
 * reached teka and carries one star per rating point. Tapping a cell opens a dialog that reveals
 * the verse word by word on a timer. Tapping a word there stores its 1-based position as bkalm and
 * stamps bn1 with the time, and star buttons store a 0–4 rating. allVerses keeps every loaded
 * model, while displayedVerses is the subset the adapter reads; applyFilter rebuilds it from the
 * same model objects, so dialog edits reach the grid after notifyDataSetChanged.
 */
package com.example.myh;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Locale;

public class Main5 extends Activity {

    /**
     * Preference key for a counter that checkAndShowGuide raises until it reaches 2.
     */
    private static final String KEY_RUN_COUNT = "run_count";
    private static final String PREFS_NAME = "MyPrefs";

    /**
     * Opened in onCreate and closed in onDestroy; the word and star handlers of the detail dialog
     * write through it.
     */
    databse1 db;
    Button btnFilter;
    GridView gridView;

    /**
     * Full list as loaded, never filtered; filter counts and applyFilter always iterate this list.
     */
    ArrayList<databse1.VerseModel> allVerses;
    /**
     * List the adapter and grid click listener index into, so a grid position is an index here;
     * every change must be followed by notifyDataSetChanged.
     */
    ArrayList<databse1.VerseModel> displayedVerses;

    MyCustomAdapter adapter;

    /**
     * Delay in milliseconds between revealed words, read at every reveal step; only the settings
     * dialog changes it, to 1500, 800 or 400.
     */
    private int displaySpeed = 800;
    private Handler wordHandler = new Handler();
    /**
     * Holds the reveal runnable of the most recently opened detail dialog so dismissal and
     * onDestroy can remove its pending posts.
     */
    private Runnable wordRunnable;

    // متغیرهای سایز متن
    private float fixedTextSize = 14.0f; // سایز استاندارد

    /**
     * Order matters: the database is prepared and opened before the query, and displayedVerses
     * exists before the adapter is attached because getCount reads it.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(AppResources.layout.main5);

        Button btn1 = findViewById(AppResources.id.btn1);
        btnFilter = findViewById(AppResources.id.btn2);
        gridView = findViewById(AppResources.id.gridViewVerses);

        db = new databse1(this);
        db.database();
        db.open();

        allVerses = db.getAllVersesWithStatus();
        // A separate list, so clearing displayedVerses in applyFilter leaves allVerses intact
        // while both share the same model objects.
        displayedVerses = new ArrayList<>(allVerses);

        adapter = new MyCustomAdapter();
        gridView.setAdapter(adapter);

        // The count sits in parentheses because updateFilterButtonTextIfNeed rewrites everything
        // from the first "(" onward.
        btnFilter.setText("فیلتر (همه: " + allVerses.size() + ")");
        btn1.setText("تنظیمات");

        btn1.setOnClickListener(v -> {
            showSpeedSettingDialog();
        });

        btnFilter.setOnClickListener(v -> showFilterDialog());

        gridView.setOnItemClickListener((parent, view, position, id) -> {
            // position is an index into the filtered displayedVerses, not allVerses.
            databse1.VerseModel item = displayedVerses.get(position);
            showDetailedDialog(item);
        });
        // Runs on every activity creation, including recreation, so the counter counts creations
        // rather than app starts.
        checkAndShowGuide();
    }

    // متد کمکی برای بررسی و نمایش راهنما در 2 بار اجرای اول
    private void checkAndShowGuide() {
        SharedPreferences prefs = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
        int runCount = prefs.getInt(KEY_RUN_COUNT, 0);

        // First creation reads 0, shows help and stores 1; the second stores 2; from then on
        // nothing is shown or written.
        if (runCount < 2) {
            showHelpDialog();
            // افزایش شمارنده اجرا
            prefs.edit().putInt(KEY_RUN_COUNT, runCount + 1).apply();
        }
    }

    /**
     * Builds a scrollable plain-text help dialog whose button has no listener and only dismisses;
     * the double asterisks in the text are shown literally because a plain String is set.
     */
    private void showHelpDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("💡 راهنمای برنامه");

        // ایجاد محتوای دیالوگ راهنما
        ScrollView scrollView = new ScrollView(this);
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setPadding(30, 20, 30, 20);

        TextView txtHelp = new TextView(this);
        txtHelp.setTextSize(16);
        txtHelp.setTextColor(Color.parseColor("#333333"));
        txtHelp.setLineSpacing(0, 1.3f);

        String guideText =
                "🟩 **رنگ سبز:**\n" +
                        "یعنی کل کلمات این آیه را حفظ هستید.\n\n" +

                        "🟨 **رنگ زرد:**\n" +
                        "یعنی حفظ شما ناقص است (هنوز کل کلمات آیه را حفظ نکرده‌اید).\n\n" +

                        "👆 **مشاهده و مرور:**\n" +
                        "می‌توانید روی خانه (نام سوره و شماره آیه) کلیک کنید تا متن آیات را مشاهده کنید.\n\n" +

                        "⚡ **تنظیم سرعت:**\n" +
                        "در بخش تنظیمات می‌توانید تعیین کنید سرعت نمایش کلمه به کلمه آیه چقدر باشد.\n\n" +

                        "📝 **تغییر وضعیت حفظ:**\n" +
                        "روی کلمات آیه کلیک کنید تا وضعیت حفظ کلمه را تغییر دهید. سیستم تا همان کلمه‌ای که کلیک کردید را به عنوان حفظ شده ذخیره می‌کند.\n\n" +

                        "📅 **مرور روزانه (فیلتر):**\n" +
                        "کلماتی که امروز حفظ کردید را می‌توانید در فیلتر «امروز» مرور کنید. اگر خوب بود و فراموش نکردید، کلمات بیشتری را امروز مرور کنید. همچنین می‌توانید کلماتی که دیروز حفظ کردید را در فیلتر مشاهده کنید.\n\n" +

                        "⭐ **امتیازدهی:**\n" +
                        "می‌توانید به هر آیه امتیاز ستاره بدهید و بر اساس ستاره‌ها فیلتر و مرور کنید.";

        txtHelp.setText(guideText);
        layout.addView(txtHelp);

        scrollView.addView(layout);
        builder.setView(scrollView);
        builder.setPositiveButton("متوجه شدم", null);
        builder.show();
    }

    /**
     * Settings dialog with a help shortcut and three speed choices; the new speed takes effect
     * only when the positive button is pressed.
     */
    private void showSpeedSettingDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("تنظیمات");

        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setPadding(50, 20, 50, 20);

        // دکمه نمایش راهنما
        Button btnShowHelp = new Button(this);
        btnShowHelp.setText("📖 نمایش راهنما");
        btnShowHelp.setBackgroundColor(Color.parseColor("#2196F3"));
        btnShowHelp.setTextColor(Color.WHITE);
        btnShowHelp.setOnClickListener(v -> showHelpDialog());

        LinearLayout.LayoutParams lpHelp = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        lpHelp.setMargins(0, 0, 0, 30);
        btnShowHelp.setLayoutParams(lpHelp);
        layout.addView(btnShowHelp);

        // تنظیم سرعت
        TextView txtSpeed = new TextView(this);
        txtSpeed.setText("سرعت نمایش کلمات:");
        txtSpeed.setTextColor(Color.BLACK);
        layout.addView(txtSpeed);

        final RadioGroup radioGroup = new RadioGroup(this);
        RadioButton rbSlow = new RadioButton(this);
        rbSlow.setText("آهسته (1.5s)");
        // Each radio id doubles as the delay value, so getCheckedRadioButtonId returns
        // milliseconds directly.
        rbSlow.setId(1500);
        RadioButton rbMedium = new RadioButton(this);
        rbMedium.setText("متوسط (0.8s)");
        rbMedium.setId(800);
        RadioButton rbFast = new RadioButton(this);
        rbFast.setText("سریع (0.4s)");
        rbFast.setId(400);

        radioGroup.addView(rbSlow);
        radioGroup.addView(rbMedium);
        radioGroup.addView(rbFast);

        // Preselects the button matching the current speed; any other value falls back to the
        // medium choice.
        if(displaySpeed == 1500) rbSlow.setChecked(true);
        else if(displaySpeed == 800) rbMedium.setChecked(true);
        else if(displaySpeed == 400) rbFast.setChecked(true);
        else rbMedium.setChecked(true);

        layout.addView(radioGroup);

        builder.setView(layout);
        builder.setPositiveButton("ذخیره", (dialog, which) -> {
            int checkedId = radioGroup.getCheckedRadioButtonId();
            // -1 means nothing is checked, in which case the previous speed is kept.
            if (checkedId != -1) {
                displaySpeed = checkedId;
            }
        });
        builder.show();
    }

    /**
     * Builds the verse dialog: word text, a hidden translation with a toggle, the bkalm/teka
     * counter and four rating stars, then starts the timed reveal that lasts until the dialog is
     * dismissed.
     */
    private void showDetailedDialog(final databse1.VerseModel item) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        LinearLayout mainLayout = new LinearLayout(this);
        mainLayout.setOrientation(LinearLayout.VERTICAL);
        mainLayout.setPadding(20, 20, 20, 10);

        ScrollView scrollView = new ScrollView(this);
        LinearLayout scrollContent = new LinearLayout(this);
        scrollContent.setOrientation(LinearLayout.VERTICAL);
        scrollView.addView(scrollContent);

        TextView txtAye = new TextView(this);
        txtAye.setTextSize(26);
        txtAye.setPadding(5, 10, 5, 10);
        txtAye.setGravity(Gravity.CENTER);
        txtAye.setTextColor(Color.BLACK);
        txtAye.setMovementMethod(LinkMovementMethod.getInstance());

        // If the font asset cannot be loaded, the exception is swallowed and the default typeface
        // stays.
        try {
            Typeface tf = Typeface.createFromAsset(getAssets(), "me_quran.ttf");
            txtAye.setTypeface(tf);
        } catch (Exception e) {}

        scrollContent.addView(txtAye);

        TextView txtTrans = new TextView(this);
        txtTrans.setText(item.translation);
        txtTrans.setTextSize(15);
        txtTrans.setPadding(10, 5, 10, 10);
        txtTrans.setGravity(Gravity.CENTER);
        txtTrans.setTextColor(Color.DKGRAY);
        txtTrans.setVisibility(View.GONE);
        scrollContent.addView(txtTrans);

        Button btnShowTrans = new Button(this);
        btnShowTrans.setText("نمایش ترجمه");
        btnShowTrans.setTextSize(14);
        btnShowTrans.setBackgroundColor(Color.LTGRAY);
        LinearLayout.LayoutParams lpBtn = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, 120);
        lpBtn.setMargins(0, 0, 0, 10);
        btnShowTrans.setLayoutParams(lpBtn);
        scrollContent.addView(btnShowTrans);

        btnShowTrans.setOnClickListener(v -> {
            if (txtTrans.getVisibility() == View.GONE) {
                txtTrans.setVisibility(View.VISIBLE);
                btnShowTrans.setText("مخفی کردن ترجمه");
            } else {
                txtTrans.setVisibility(View.GONE);
                btnShowTrans.setText("نمایش ترجمه");
            }
        });

        View line1 = new View(this);
        line1.setBackgroundColor(Color.LTGRAY);
        scrollContent.addView(line1, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 2));

        LinearLayout statusLayout = new LinearLayout(this);
        statusLayout.setOrientation(LinearLayout.HORIZONTAL);
        statusLayout.setGravity(Gravity.CENTER);
        statusLayout.setPadding(0, 15, 0, 15);

        final TextView txtLabel = new TextView(this);
        txtLabel.setText("وضعیت حفظ: ");
        txtLabel.setTextSize(15);
        txtLabel.setTextColor(Color.DKGRAY);

        final TextView txtCount = new TextView(this);
        // Shows bkalm and teka joined by a connector word; word taps rewrite it.
        txtCount.setText(item.bkalm + " از " + item.teka);
        txtCount.setTextSize(16);
        txtCount.setTypeface(null, Typeface.BOLD);
        txtCount.setTextColor(Color.BLACK);

        statusLayout.addView(txtLabel);
        statusLayout.addView(txtCount);
        scrollContent.addView(statusLayout);

        // Splits on runs of whitespace after trimming, so "a  b c" gives three words; an empty
        // fullAye gives one empty word.
        final String[] words = item.fullAye.trim().split("\\s+");
        // One-element arrays let the anonymous runnables share and change the counter.
        final int[] visibleWordCount = {0};

        // Rebuilds the whole text on every call from the first visibleWordCount words, giving each
        // word its own ClickableSpan.
        final Runnable renderTextRunnable = new Runnable() {
            @Override
            public void run() {
                SpannableStringBuilder ssb = new SpannableStringBuilder();
                for (int i = 0; i < visibleWordCount[0]; i++) {
                    // Guards against the counter exceeding the word count.
                    if (i >= words.length) break;

                    String word = words[i];
                    // 1-based position captured per span: tapping the third word sets bkalm to 3,
                    // and tapping an earlier word lowers it.
                    final int w = i + 1;
                    int start = ssb.length();
                    ssb.append(word).append(" ");
                    // end stops before the trailing space, so only the word itself is clickable.
                    int end = ssb.length() - 1;

                    // Words with index below bkalm are drawn green and bold; with bkalm 2, words 0
                    // and 1 are highlighted.
                    final boolean isMemorized = (i < item.bkalm);
                    final int spanColor = isMemorized ? Color.parseColor("#2E7D32") : Color.BLACK;

                    ClickableSpan clickableSpan = new ClickableSpan() {
                        @Override
                        public void onClick(View widget) {
                            // Persists the new count, then stamps bn1 in memory with local time;
                            // its "yyyy-MM-dd" prefix is what the today and yesterday filters
                            // match by substring.
                            item.bkalm = w;
                            db.updateBkalm(item.id, item.bkalm);

                            java.text.SimpleDateFormat sdf = new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
                            java.util.Date now = new java.util.Date();
                            item.bn1 = sdf.format(now);

                            // displayedVerses is not refiltered here, so the verse stays in the
                            // current view until the next applyFilter.
                            adapter.notifyDataSetChanged();
                            txtCount.setText(item.bkalm + " از " + item.teka);
                            updateFilterButtonTextIfNeed();
                            // run() here is the enclosing renderTextRunnable, repainting the
                            // visible words with the new bkalm at the current reveal count.
                            run();
                        }
                        @Override
                        public void updateDrawState(TextPaint ds) {
                            // Replaces the default link look: no underline, with per-word color
                            // and fake bold.
                            ds.setUnderlineText(false);
                            ds.setColor(spanColor);
                            ds.setFakeBoldText(isMemorized);
                        }
                    };
                    // SPAN_EXCLUSIVE_EXCLUSIVE keeps text appended after the word out of its span.
                    ssb.setSpan(clickableSpan, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
                txtAye.setText(ssb);
                // Posted so the scroll runs after the new text is laid out, keeping the latest
                // word in view.
                scrollView.post(() -> scrollView.fullScroll(ScrollView.FOCUS_DOWN));
            }
        };

        View line2 = new View(this);
        line2.setBackgroundColor(Color.LTGRAY);
        scrollContent.addView(line2, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 2));

        LinearLayout starLayout = new LinearLayout(this);
        starLayout.setOrientation(LinearLayout.HORIZONTAL);
        starLayout.setGravity(Gravity.CENTER);
        starLayout.setPadding(0, 15, 0, 0);

        // Kept in an array so any star's listener can redraw all four.
        final ImageButton[] stars = new ImageButton[4];
        for (int i = 0; i < 4; i++) {
            final int ratingValue = i + 1;
            stars[i] = new ImageButton(this);
            stars[i].setBackgroundColor(Color.TRANSPARENT);
            LinearLayout.LayoutParams starParams = new LinearLayout.LayoutParams(120, 120);
            starParams.setMargins(10, 0, 10, 0);
            stars[i].setLayoutParams(starParams);

            // Stars up to the current rating start filled.
            if (ratingValue <= item.rating) stars[i].setImageResource(android.R.drawable.star_on);
            else stars[i].setImageResource(android.R.drawable.star_off);

            stars[i].setOnClickListener(v -> {
                // Tapping the star equal to the current rating clears it to 0; otherwise the
                // rating becomes that star's value. With rating 3, tapping star 3 gives 0 and
                // tapping star 2 gives 2.
                item.rating = (item.rating == ratingValue) ? 0 : ratingValue;
                db.updateRating(item.id, item.rating);
                for (int j = 0; j < 4; j++) {
                    if (j + 1 <= item.rating) stars[j].setImageResource(android.R.drawable.star_on);
                    else stars[j].setImageResource(android.R.drawable.star_off);
                }
                // Refreshes the grid's star suffix and the filter button count.
                adapter.notifyDataSetChanged();
                updateFilterButtonTextIfNeed();
            });
            starLayout.addView(stars[i]);
        }
        scrollContent.addView(starLayout);

        mainLayout.addView(scrollView);
        builder.setView(mainLayout);
        // The dialog is shown before the reveal starts, so the first step paints into a visible
        // view.
        final AlertDialog dialog = builder.create();
        dialog.show();

        // Each step renders visibleWordCount words, then increments and reposts while the count is
        // at most words.length. For 3 words it renders 0, 1, 2 and 3 words; after the last render
        // the count becomes 4 and posting stops.
        wordRunnable = new Runnable() {
            @Override
            public void run() {
                if (visibleWordCount[0] <= words.length) {
                    renderTextRunnable.run();
                    visibleWordCount[0]++;
                    if (visibleWordCount[0] <= words.length) {
                        wordHandler.postDelayed(this, displaySpeed);
                    }
                }
            }
        };
        wordHandler.post(wordRunnable);
        // Dismissing removes pending steps, so a reveal closed midway stops; reopening builds
        // fresh arrays starting at zero.
        dialog.setOnDismissListener(dlg -> wordHandler.removeCallbacks(wordRunnable));
    }

    /**
     * Keeps the label up to the first "(" and replaces the rest with the size of displayedVerses.
     * The initial label loses the text inside its parentheses and keeps only the number; a label
     * without "(" is left unchanged.
     */
    private void updateFilterButtonTextIfNeed() {
        if (btnFilter != null) {
            String currentText = btnFilter.getText().toString();
            if (currentText.contains("(")) {
                String prefix = currentText.substring(0, currentText.indexOf("("));
                btnFilter.setText(prefix + "(" + displayedVerses.size() + ")");
            }
        }
    }

    /**
     * Index i of counts, filters and the switch in applyFilter must refer to the same condition,
     * so all three must change together.
     */
    private void showFilterDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("فیلتر پیشرفته آیات");
        final LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setPadding(10, 10, 10, 10);

        ScrollView scrollView = new ScrollView(this);
        scrollView.addView(layout);

        // Holder array because the button listeners are created before the dialog exists.
        final AlertDialog[] dialogHolder = new AlertDialog[1];

        int[] counts = new int[10];
        // Today and yesterday strings use the default time zone and are matched against bn1 with
        // contains, so the "yyyy-MM-dd HH:mm:ss" stamps set by word taps match on their date part.
        java.text.SimpleDateFormat sdf = new java.text.SimpleDateFormat("yyyy-MM-dd", Locale.US);
        String todayStr = sdf.format(new java.util.Date());
        java.util.Calendar cal = java.util.Calendar.getInstance();
        cal.add(java.util.Calendar.DATE, -1);
        String yesterdayStr = sdf.format(cal.getTime());

        for (databse1.VerseModel v : allVerses) {
            counts[0]++;
            if (v.bn1 != null && v.bn1.contains(todayStr)) counts[1]++;
            if (v.bn1 != null && v.bn1.contains(yesterdayStr)) counts[2]++;
            // Every verse lands in exactly one of counts[3] and counts[4], so the two add up to
            // counts[0].
            if (v.bkalm >= v.teka) counts[3]++;
            else counts[4]++;
            // Ratings outside 0–4 fall into no star bucket.
            if (v.rating == 1) counts[5]++;
            else if (v.rating == 2) counts[6]++;
            else if (v.rating == 3) counts[7]++;
            else if (v.rating == 4) counts[8]++;
            else if (v.rating == 0) counts[9]++;
        }

        String[] filters = {
                "نمایش همه آیات",
                "📅 کلمات حفظ شده امروز",
                "📅 کلمات حفظ شده دیروز",
                "✅ حفظ کامل (سبز)",
                "⚠️ حفظ ناقص (زرد)",
                "⭐ 1 ستاره",
                "⭐⭐ 2 ستاره",
                "⭐⭐⭐ 3 ستاره",
                "⭐⭐⭐⭐ 4 ستاره",
                "⚪ بدون ستاره"
        };

        for (int i = 0; i < filters.length; i++) {
            final Button btn = new Button(this);
            String buttonText = filters[i] + "\n(" + counts[i] + " آیه)";
            btn.setText(buttonText);
            btn.setGravity(Gravity.CENTER);
            btn.setPadding(20, 30, 20, 30);
            btn.setBackgroundColor(Color.TRANSPARENT);
            btn.setTextColor(Color.BLACK);
            btn.setTextSize(16);

            final int index = i;
            // Snapshot taken when the dialog is built; the button label shows it after the filter
            // is applied.
            final int count = counts[i];

            btn.setOnClickListener(v -> {
                applyFilter(index);
                // The "name (count)" form keeps a "(" for updateFilterButtonTextIfNeed to find.
                btnFilter.setText(filters[index] + " (" + count + ")");
                if(dialogHolder[0] != null) dialogHolder[0].dismiss();
            });
            // Dividers go between buttons only, never above the first.
            if (i > 0) {
                View line = new View(this);
                line.setBackgroundColor(Color.LTGRAY);
                layout.addView(line, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 1));
            }
            layout.addView(btn);
        }

        builder.setView(scrollView);
        builder.setNegativeButton("لغو", null);
        dialogHolder[0] = builder.create();
        dialogHolder[0].show();
    }

    /**
     * Rebuilds displayedVerses in place from allVerses, with the same conditions used for the
     * counts; an index outside 0–9 leaves the list empty.
     */
    private void applyFilter(int index) {
        displayedVerses.clear();
        java.text.SimpleDateFormat sdf = new java.text.SimpleDateFormat("yyyy-MM-dd", Locale.US);
        String todayStr = sdf.format(new java.util.Date());
        java.util.Calendar cal = java.util.Calendar.getInstance();
        cal.add(java.util.Calendar.DATE, -1);
        String yesterdayStr = sdf.format(cal.getTime());

        for (databse1.VerseModel item : allVerses) {
            switch (index) {
                case 0: displayedVerses.add(item); break;
                case 1: if (item.bn1 != null && item.bn1.contains(todayStr)) displayedVerses.add(item); break;
                case 2: if (item.bn1 != null && item.bn1.contains(yesterdayStr)) displayedVerses.add(item); break;
                case 3: if (item.bkalm >= item.teka) displayedVerses.add(item); break;
                case 4: if (item.bkalm < item.teka) displayedVerses.add(item); break;
                case 5: if (item.rating == 1) displayedVerses.add(item); break;
                case 6: if (item.rating == 2) displayedVerses.add(item); break;
                case 7: if (item.rating == 3) displayedVerses.add(item); break;
                case 8: if (item.rating == 4) displayedVerses.add(item); break;
                case 9: if (item.rating == 0) displayedVerses.add(item); break;
            }
        }
        adapter.notifyDataSetChanged();
        Toast.makeText(Main5.this, "یافت شد: " + displayedVerses.size(), Toast.LENGTH_SHORT).show();
    }

    /**
     * Reads displayedVerses on each call, so it follows in-place changes once notifyDataSetChanged
     * is called.
     */
    class MyCustomAdapter extends BaseAdapter {
        @Override public int getCount() { return displayedVerses.size(); }
        @Override public Object getItem(int position) { return displayedVerses.get(position); }
        @Override public long getItemId(int position) { return position; }
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            TextView textView;
            // A new TextView is created only when none is recycled; text, size and background are
            // set on every call so recycled cells do not keep stale content.
            if (convertView == null) {
                textView = new TextView(Main5.this);
                textView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, 110));
                textView.setPadding(5, 5, 5, 5);
                textView.setGravity(Gravity.CENTER);
            } else { textView = (TextView) convertView; }

            databse1.VerseModel item = displayedVerses.get(position);
            // new char[n] holds n NUL characters, each replaced by a star, so rating 3 appends a
            // line with three stars; 0 or below adds nothing, and the check also keeps a negative
            // size from reaching the array.
            String star = (item.rating > 0) ? "\n" + new String(new char[item.rating]).replace("\0", "⭐") : "";
            textView.setText(item.gridText + star);

            // اعمال سایز فونت ثابت
            textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, fixedTextSize);

            GradientDrawable shape = new GradientDrawable();
            shape.setShape(GradientDrawable.RECTANGLE);
            shape.setCornerRadius(15);
            shape.setStroke(2, Color.DKGRAY);
            // Yellow while bkalm is below teka and green otherwise, the same split as the complete
            // and incomplete filters.
            if (item.bkalm < item.teka) shape.setColor(Color.parseColor("#FFF9C4"));
            else shape.setColor(Color.parseColor("#C8E6C9"));
            textView.setBackground(shape);
            return textView;
        }
    }

    /**
     * Closes the database and clears every pending handler post, including any reveal still
     * running.
     */
    @Override protected void onDestroy() { super.onDestroy(); if(db!=null) db.close(); if(wordHandler!=null) wordHandler.removeCallbacksAndMessages(null); }
}
