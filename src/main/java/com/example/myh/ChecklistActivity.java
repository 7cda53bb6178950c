/*
 * Keeps a checklist whose items carry text, a Jalali (Persian calendar) due date, one of six color
 * categories, checked and archived flags, and creation and completion dates. All items are stored
 * as one JSON array string in SharedPreferences. Each change to an item follows the same path:
 * mutate the object in checklistItems, call saveChecklist to rewrite the whole array, then call
 * applyFilter to rebuild filteredItems, which the RecyclerView adapter reads. Two spinners drive
 * applyFilter: one picks active or archived items, the other a date, color or checked-state filter
 * whose position and optional custom range are persisted. A second preferences file holds the five
 * editable color category names, and the date helpers convert between the device's Gregorian
 * calendar and Jalali [year, month, day] triples.
 */
package com.example.myh;

import android.app.AlertDialog;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import ir.hamsaa.persiandatepicker.PersianDatePickerDialog;
import ir.hamsaa.persiandatepicker.api.PersianPickerDate;
import ir.hamsaa.persiandatepicker.api.PersianPickerListener;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChecklistActivity extends AppCompatActivity {

    private static final String PREFS_NAME = "myh_checklist_prefs";
    private static final String PREFS_COLORS = "myh_color_prefs";

    private static final String KEY_CHECKLIST = "checklist_json";
    /**
     * The filter position and the custom range endpoints are persisted so setupFilterSpinner can
     * restore them; the endpoints are stored as zero-padded yyyy/MM/dd strings and are read back
     * only when the saved position is 5.
     */
    private static final String KEY_LAST_FILTER = "last_filter_position";
    private static final String KEY_CUSTOM_FILTER_START_DATE = "custom_filter_start_date";
    private static final String KEY_CUSTOM_FILTER_END_DATE = "custom_filter_end_date";

    private static final String KEY_COLOR_NAME_1 = "color_name_1";
    private static final String KEY_COLOR_NAME_2 = "color_name_2";
    private static final String KEY_COLOR_NAME_3 = "color_color_name_3";
    private static final String KEY_COLOR_NAME_4 = "color_name_4";
    private static final String KEY_COLOR_NAME_5 = "color_name_5";

    /**
     * Each item's JSON "color" field stores one of these ints; 1 to 5 follow the order of
     * colorCategoryNames, so filter positions 8 to 12 map to a category by subtracting 7, and the
     * new-item spinner position equals the category.
     */
    public static final int COLOR_DEFAULT = 0;
    public static final int COLOR_BLUE = 1;
    public static final int COLOR_GREEN = 2;
    public static final int COLOR_RED = 3;
    public static final int COLOR_YELLOW = 4;
    public static final int COLOR_PURPLE = 5;

    private SharedPreferences prefs;
    private SharedPreferences colorPrefs;
    /**
     * Holds exactly five entries once loadColorNames has run; index i is the label for category i
     * + 1, and the manage and edit dialogs read indices 0 to 4 directly.
     */
    private ArrayList<String> colorCategoryNames = new ArrayList<>();

    private EditText inputField;
    private RecyclerView recyclerView;
    private ChecklistAdapter adapter;
    private Spinner spinnerFilter;
    private Spinner spinnerArchiveFilter;
    private ProgressBar progressBar;
    private TextView progressText;
    private ImageButton btnColorInfo;
    private Spinner spinnerNewItemColor;
    private ArrayAdapter<String> newItemColorAdapter;

    /**
     * checklistItems is the master list that is saved; filteredItems holds references to the same
     * objects, in display order, for the adapter, so mutating an item through either list changes
     * both.
     */
    private ArrayList<ChecklistItem> checklistItems = new ArrayList<>();
    private ArrayList<ChecklistItem> filteredItems = new ArrayList<>();
    /**
     * Fixed index layout: 0 to 4 are date presets, 5 is the custom range label, 6 all, 7 no color,
     * 8 to 12 the color names, 13 checked, 14 unchecked; isItemInFilter and showManageColorsDialog
     * depend on these positions.
     */
    private ArrayList<String> filterOptions = new ArrayList<>();

    /**
     * Jalali [year, month, day] endpoints of the custom range, both null when none is set;
     * position 5 matches no item while either is null.
     */
    private int[] customFilterStartDate = null;
    private int[] customFilterEndDate = null;

    /**
     * Setup order matters: color names first, then the spinners that copy them, then the adapter,
     * and only then the first load and filter.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(AppResources.layout.activity_checklist);

        prefs = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
        colorPrefs = getSharedPreferences(PREFS_COLORS, MODE_PRIVATE);

        // The names must be loaded before any spinner is built, because the filter spinner and the
        // new-item color spinner copy colorCategoryNames when they are set up.
        loadColorNames();

        inputField = findViewById(AppResources.id.input_checklist);
        recyclerView = findViewById(AppResources.id.recycler_checklist);
        spinnerFilter = findViewById(AppResources.id.spinner_filter);
        spinnerArchiveFilter = findViewById(AppResources.id.btn_view_archive);
        setupArchiveFilterSpinner();

        progressBar = findViewById(AppResources.id.progress_bar_checklist);
        progressText = findViewById(AppResources.id.text_progress_status);

        setupFilterSpinner();

        btnColorInfo = findViewById(AppResources.id.btn_color_info);
        btnColorInfo.setOnClickListener(v -> showManageColorsDialog());

        spinnerNewItemColor = findViewById(AppResources.id.spinner_new_item_color);
        setupNewItemColorSpinner();

        ImageButton addButton = findViewById(AppResources.id.btn_add_item);

        // The adapter must exist before the first applyFilter call below, because applyFilter
        // notifies it and only checks the two spinners for null.
        adapter = new ChecklistAdapter();
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(adapter);

        loadChecklist();
        applyFilter();

        // Empty or whitespace-only input is ignored. The item is created only once a due date is
        // picked in showDatePickerDialog, so cancelling the picker adds nothing and keeps the
        // typed text.
        addButton.setOnClickListener(v -> {
            String text = inputField.getText().toString().trim();
            if (!TextUtils.isEmpty(text)) {
                int selectedColorPosition = spinnerNewItemColor.getSelectedItemPosition();
                int colorCategory = getColorCategoryFromSpinner(selectedColorPosition);
                showDatePickerDialog(text, colorCategory);

            }
        });
    }
    /**
     * Position 0 shows active items and position 1 archived ones; applyFilter, updateProgressBar
     * and showManageColorsDialog read position 1 as archive view.
     */
    private void setupArchiveFilterSpinner() {
        ArrayList<String> archiveOptions = new ArrayList<>();
        archiveOptions.add("فعال");
        archiveOptions.add("بایگانی");

        ArrayAdapter<String> archiveAdapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, archiveOptions);
        archiveAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerArchiveFilter.setAdapter(archiveAdapter);

        spinnerArchiveFilter.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Changing the view mode reruns the whole filter, and the date, color or status
                // filter selection stays as it is.
                applyFilter();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {}
        });
    }

    /**
     * Each slot falls back to its built-in label when no name has been saved. The list is cleared
     * first so that the reload after saving keeps exactly five entries.
     */
    private void loadColorNames() {
        colorCategoryNames.clear();
        colorCategoryNames.add(colorPrefs.getString(KEY_COLOR_NAME_1, "آبی - کارهای خانه"));
        colorCategoryNames.add(colorPrefs.getString(KEY_COLOR_NAME_2, "سبز - خرید"));
        colorCategoryNames.add(colorPrefs.getString(KEY_COLOR_NAME_3, "قرمز - مهم"));
        colorCategoryNames.add(colorPrefs.getString(KEY_COLOR_NAME_4, "زرد - پیگیری"));
        colorCategoryNames.add(colorPrefs.getString(KEY_COLOR_NAME_5, "بنفش - شخصی"));
    }

    /**
     * A list shorter than five is ignored rather than saved in part. apply() updates the in-memory
     * preferences at once, so the loadColorNames call that follows it reads the new names.
     */
    private void saveColorNames(List<String> newNames) {
        if (newNames.size() < 5) return;
        colorPrefs.edit()
                .putString(KEY_COLOR_NAME_1, newNames.get(0))
                .putString(KEY_COLOR_NAME_2, newNames.get(1))
                .putString(KEY_COLOR_NAME_3, newNames.get(2))
                .putString(KEY_COLOR_NAME_4, newNames.get(3))
                .putString(KEY_COLOR_NAME_5, newNames.get(4))
                .apply();
    }

    /**
     * Combines renaming the five color categories with two tools: the stats dialog and archiving
     * the checked items of the current filtered view. The archive-related state below is read
     * once, when the dialog opens.
     */
    private void showManageColorsDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("مدیریت و ابزارها");

        View dialogView = LayoutInflater.from(this).inflate(AppResources.layout.dialog_manage_colors, null);

        EditText editName1 = dialogView.findViewById(AppResources.id.edit_color_name_1);
        EditText editName2 = dialogView.findViewById(AppResources.id.edit_color_name_2);
        EditText editName3 = dialogView.findViewById(AppResources.id.edit_color_name_3);
        EditText editName4 = dialogView.findViewById(AppResources.id.edit_color_name_4);
        EditText editName5 = dialogView.findViewById(AppResources.id.edit_color_name_5);

        editName1.setText(colorCategoryNames.get(0));
        editName2.setText(colorCategoryNames.get(1));
        editName3.setText(colorCategoryNames.get(2));
        editName4.setText(colorCategoryNames.get(3));
        editName5.setText(colorCategoryNames.get(4));

        Button btnDialogShowStats = dialogView.findViewById(AppResources.id.btn_dialog_show_stats);
        Button btnDialogArchiveChecked = dialogView.findViewById(AppResources.id.btn_dialog_archive_checked);
        TextView textArchiveInfo = dialogView.findViewById(AppResources.id.text_archive_info);

        // activeFilterName is captured now and passed to the confirmation text later. Positions 13
        // and 14 are the checked and unchecked status filters in filterOptions.
        String activeFilterName = spinnerFilter.getSelectedItem().toString();
        boolean isArchiveViewActive = (spinnerArchiveFilter.getSelectedItemPosition() == 1);
        boolean isFilterActiveAndCompletedSelected = (spinnerFilter.getSelectedItemPosition() == 13 || spinnerFilter.getSelectedItemPosition() == 14);

        // In archive view filteredItems already holds archived items, so the archive button is
        // disabled; in the active view only the info text differs between the status filters and
        // the other filters.
        if (isArchiveViewActive) {
            if(textArchiveInfo != null) {
                textArchiveInfo.setText("⚠️ در حال حاضر، نمایش بایگانی فعال است.");
            }
            btnDialogArchiveChecked.setEnabled(false);
        } else {
            if (isFilterActiveAndCompletedSelected) {
                if(textArchiveInfo != null) {
                    textArchiveInfo.setText("بایگانی موارد تیک‌خورده، تنها از لیست \"همه\" یا یک فیلتر رنگی/تاریخی **قابل اجرا است**");
                }
            } else {
                if(textArchiveInfo != null) {
                    textArchiveInfo.setText("بایگانی بر روی موارد تیک‌خورده در لیست **\"" + activeFilterName + "\"** اعمال می‌شود.");
                }
            }
            btnDialogArchiveChecked.setEnabled(true);
        }

        btnDialogShowStats.setOnClickListener(v -> showStatsDialog());

        btnDialogArchiveChecked.setOnClickListener(v -> showArchiveConfirmationDialog(activeFilterName));

        builder.setView(dialogView);
        // Saving writes the names, reloads them into memory, then refreshes both spinners.
        // setupFilterSpinner also rebuilds filterOptions and reselects the persisted filter
        // position.
        builder.setPositiveButton("ذخیره رنگ‌ها", (dialog, which) -> {
            ArrayList<String> newNames = new ArrayList<>();
            newNames.add(editName1.getText().toString());
            newNames.add(editName2.getText().toString());
            newNames.add(editName3.getText().toString());
            newNames.add(editName4.getText().toString());
            newNames.add(editName5.getText().toString());
            saveColorNames(newNames);
            loadColorNames();
            refreshNewItemColorSpinner();
            setupFilterSpinner();
        });
        builder.setNegativeButton("بستن", null);
        builder.show();
    }

    /**
     * The confirmation sits in front of archiveCheckedItems, so nothing is archived until its
     * positive button is pressed.
     */
    private void showArchiveConfirmationDialog(String activeFilterName) {
        new AlertDialog.Builder(this)
                .setTitle("تایید بایگانی")
                .setMessage("آیا مطمئن هستید که می‌خواهید تمام موارد تیک‌خورده در فیلتر **\"" + activeFilterName + "\"** را به بایگانی منتقل کنید؟")
                .setPositiveButton("بایگانی کن", (dialog, which) -> archiveCheckedItems())
                .setNegativeButton("لغو", null)
                .show();
    }

    /**
     * Only items in the current filtered view are considered, so checked items hidden by the
     * filter stay active. The inner loop finds the same object in checklistItems by reference
     * (==). Saving and refiltering happen only when at least one item changed; otherwise a toast
     * reports that nothing new was archived.
     */
    private void archiveCheckedItems() {
        boolean itemsWereArchived = false;
        for (ChecklistItem item : filteredItems) {
            if (item.isChecked && !item.isArchived) {
                for (ChecklistItem originalItem : checklistItems) {
                    if (originalItem == item) {
                        originalItem.isArchived = true;
                        itemsWereArchived = true;
                        break;
                    }
                }
            }
        }

        if (itemsWereArchived) {
            saveChecklist();
            applyFilter();
            Toast.makeText(this, "موارد تیک‌خورده بایگانی شدند", Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(this, "مورد تیک‌خورده‌ی جدیدی برای بایگانی در فیلتر فعلی وجود نداشت", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Position 0 is the no-color entry and positions 1 to 5 follow colorCategoryNames, which is
     * why getColorCategoryFromSpinner can return the position unchanged.
     */
    private void setupNewItemColorSpinner() {
        ArrayList<String> spinnerNames = new ArrayList<>();
        spinnerNames.add("بدون رنگ");
        spinnerNames.addAll(colorCategoryNames);

        newItemColorAdapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, spinnerNames);
        newItemColorAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerNewItemColor.setAdapter(newItemColorAdapter);
    }

    /**
     * Updates the existing adapter's labels in place instead of installing a new adapter, so the
     * spinner keeps its current selection index.
     */
    private void refreshNewItemColorSpinner() {
        newItemColorAdapter.clear();
        newItemColorAdapter.add("بدون رنگ");
        newItemColorAdapter.addAll(colorCategoryNames);
        newItemColorAdapter.notifyDataSetChanged();
    }

    /**
     * Identity mapping: position 0 gives COLOR_DEFAULT and position 2 gives COLOR_GREEN (2),
     * because of the spinner order built in setupNewItemColorSpinner.
     */
    private int getColorCategoryFromSpinner(int position) {
        return position;
    }

    /**
     * Rebuilds the options from scratch and installs a new adapter and listener; it is called from
     * onCreate and after color names are saved. A saved position of 5 is kept only when both saved
     * endpoints parse as three slash-separated numbers; otherwise the filter falls back to
     * position 0.
     */
    private void setupFilterSpinner() {
        filterOptions.clear();
        int lastPosition = prefs.getInt(KEY_LAST_FILTER, 0);
        String customDateFilterText = "بازه زمانی سفارشی...";

        // When position 5 is restored, the label shows the saved range and the int arrays are
        // rebuilt, so the listener can apply the range without opening the picker.
        if (lastPosition == 5) {
            String startDateStr = prefs.getString(KEY_CUSTOM_FILTER_START_DATE, null);
            String endDateStr = prefs.getString(KEY_CUSTOM_FILTER_END_DATE, null);

            if (startDateStr != null && endDateStr != null) {
                customDateFilterText = "از " + startDateStr + " تا " + endDateStr;
                try {
                    String[] startParts = startDateStr.split("/");
                    customFilterStartDate = new int[]{Integer.parseInt(startParts[0]), Integer.parseInt(startParts[1]), Integer.parseInt(startParts[2])};
                    String[] endParts = endDateStr.split("/");
                    customFilterEndDate = new int[]{Integer.parseInt(endParts[0]), Integer.parseInt(endParts[1]), Integer.parseInt(endParts[2])};
                } catch (Exception e) {
                    // Any failure, including a part that is not a number or a string with fewer
                    // than three parts, falls back to the default slot-5 label and position 0.
                    customFilterStartDate = null; customFilterEndDate = null; lastPosition = 0; customDateFilterText = "بازه زمانی سفارشی...";
                }
            } else {
                lastPosition = 0;
            }
        }

        // The order of these adds defines the index layout used by isItemInFilter; with five color
        // names, the status filters land at 13 and 14.
        filterOptions.add("امروز"); filterOptions.add("دیروز"); filterOptions.add("این هفته"); filterOptions.add("این ماه"); filterOptions.add("آینده");
        filterOptions.add(customDateFilterText);
        filterOptions.add("همه");
        filterOptions.add("بدون رنگ");
        filterOptions.addAll(colorCategoryNames);
        filterOptions.add("تیک خورده"); filterOptions.add("تیک نخورده");

        ArrayAdapter<String> spinnerAdapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, filterOptions);
        spinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerFilter.setAdapter(spinnerAdapter);

        spinnerFilter.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                if (position == 5) {
                    // A range restored by setupFilterSpinner is applied; otherwise one is picked.
                    if (customFilterStartDate != null && customFilterEndDate != null) applyFilter();
                    else showCustomDateRangeFilterPicker();
                } else {
                    // Choosing any other filter forgets the custom range in memory and in
                    // preferences, where putting a null string removes the key. The new position
                    // is persisted, and the slot-5 label is reset so an old range no longer shows.
                    customFilterStartDate = null; customFilterEndDate = null;
                    prefs.edit().putString(KEY_CUSTOM_FILTER_START_DATE, null).putString(KEY_CUSTOM_FILTER_END_DATE, null).putInt(KEY_LAST_FILTER, position).apply();
                    if (!filterOptions.get(5).equals("بازه زمانی سفارشی...")) {
                        filterOptions.set(5, "بازه زمانی سفارشی...");
                        ((ArrayAdapter) spinnerFilter.getAdapter()).notifyDataSetChanged();
                    }
                    applyFilter();
                }
            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) {}
        });
        // The listener is registered before this call, so when the spinner reports the restored
        // selection it is handled like a user's choice.
        spinnerFilter.setSelection(lastPosition);
    }

    /**
     * Range picking has two steps: this start picker passes its date to
     * showEndDatePickerForFilter, and nothing is stored until an end date is chosen. On dismissal
     * the spinner returns to the last persisted position so it does not stay on slot 5 without a
     * range.
     */
    private void showCustomDateRangeFilterPicker() {
        int[] today = getTodayJallali();
        PersianDatePickerDialog startPicker = new PersianDatePickerDialog(this)
                .setPositiveButtonString("انتخاب تاریخ پایان").setNegativeButton("لغو").setTodayButton("امروز").setTodayButtonVisible(true)
                .setMinYear(1400).setMaxYear(1450).setInitDate(today[0], today[1], today[2])
                .setActionTextColor(Color.DKGRAY).setTitleType(2).setShowInBottomSheet(true)
                .setListener(new PersianPickerListener() {
                    @Override
                    public void onDateSelected(PersianPickerDate startDate) {
                        showEndDatePickerForFilter(startDate);
                    }
                    @Override
                    public void onDismissed() {
                        int lastPosition = prefs.getInt(KEY_LAST_FILTER, 0);
                        if(spinnerFilter.getSelectedItemPosition() != lastPosition) spinnerFilter.setSelection(lastPosition);
                    }
                });
        startPicker.show();
    }

    /**
     * The end picker opens on the chosen start date. Both dates are stored as picked; if the end
     * is earlier than the start, isDateInRange matches no item.
     */
    private void showEndDatePickerForFilter(PersianPickerDate startDate) {
        PersianDatePickerDialog endPicker = new PersianDatePickerDialog(this)
                .setPositiveButtonString("اعمال فیلتر").setNegativeButton("لغو").setTodayButton("امروز").setTodayButtonVisible(true)
                .setInitDate(startDate.getPersianYear(), startDate.getPersianMonth(), startDate.getPersianDay())
                .setMaxYear(1450).setActionTextColor(Color.DKGRAY).setTitleType(2).setShowInBottomSheet(true)
                .setListener(new PersianPickerListener() {
                    @Override
                    public void onDateSelected(PersianPickerDate endDate) {
                        customFilterStartDate = new int[]{startDate.getPersianYear(), startDate.getPersianMonth(), startDate.getPersianDay()};
                        customFilterEndDate = new int[]{endDate.getPersianYear(), endDate.getPersianMonth(), endDate.getPersianDay()};
                        // Zero padding with Locale.US gives ASCII digits that setupFilterSpinner
                        // can split back into ints and that compare correctly as text; for example
                        // 1402/7/5 becomes 1402/07/05.
                        String startDateString = String.format(Locale.US, "%04d/%02d/%02d", customFilterStartDate[0], customFilterStartDate[1], customFilterStartDate[2]);
                        String endDateString = String.format(Locale.US, "%04d/%02d/%02d", customFilterEndDate[0], customFilterEndDate[1], customFilterEndDate[2]);
                        String newFilterText = "از " + startDateString + " تا " + endDateString;
                        filterOptions.set(5, newFilterText);
                        ((ArrayAdapter) spinnerFilter.getAdapter()).notifyDataSetChanged();
                        // Position 5 is persisted only here, after both endpoints exist; the
                        // dismiss handlers restore whatever position is saved.
                        prefs.edit().putString(KEY_CUSTOM_FILTER_START_DATE, startDateString).putString(KEY_CUSTOM_FILTER_END_DATE, endDateString).putInt(KEY_LAST_FILTER, 5).apply();
                        applyFilter();
                    }
                    @Override
                    public void onDismissed() {
                        int lastPosition = prefs.getInt(KEY_LAST_FILTER, 0);
                        if(spinnerFilter.getSelectedItemPosition() != lastPosition) spinnerFilter.setSelection(lastPosition);
                    }
                });
        endPicker.show();
    }

    /**
     * On a picked date this creates the item with the picked due date, today's creation date,
     * unchecked and not archived, then clears the input and resets the color spinner to no color.
     */
    private void showDatePickerDialog(String itemText, int colorCategory) {
        int[] today = getTodayJallali();
        PersianDatePickerDialog picker = new PersianDatePickerDialog(this)
                .setPositiveButtonString("انتخاب").setNegativeButton("لغو").setTodayButton("امروز").setTodayButtonVisible(true)
                .setMinYear(1400).setMaxYear(1450).setInitDate(today[0], today[1], today[2])
                .setActionTextColor(Color.DKGRAY).setTitleType(2).setShowInBottomSheet(true)
                .setListener(new PersianPickerListener() {
                    @Override
                    public void onDateSelected(PersianPickerDate persianPickerDate) {
                        String persianDate = String.format(Locale.US, "%04d/%02d/%02d", persianPickerDate.getPersianYear(), persianPickerDate.getPersianMonth(), persianPickerDate.getPersianDay());
                        String creationDate = getTodayPersianDateString();
                        checklistItems.add(new ChecklistItem(itemText, false, persianDate, colorCategory, creationDate));
                        inputField.setText("");
                        spinnerNewItemColor.setSelection(0);
                        saveChecklist();
                        // Switching to the active view keeps the new unarchived item visible. The
                        // explicit applyFilter covers the case where the view was already active,
                        // when the spinner reports no new selection.
                        if (spinnerArchiveFilter != null) spinnerArchiveFilter.setSelection(0);
                        applyFilter();
                    }
                    @Override
                    public void onDismissed() { }
                });
        picker.show();
    }

    /**
     * Serializes every item, archived ones included, and overwrites the stored string.
     * JSONObject.put with a null value drops the key, so a null completionDate is absent and
     * loadChecklist reads it back as null. A JSONException stops the loop, but the items already
     * added are still written.
     */
    private void saveChecklist() {
        JSONArray jsonArray = new JSONArray();
        try {
            for (ChecklistItem item : checklistItems) {
                JSONObject obj = new JSONObject();
                obj.put("text", item.text); obj.put("checked", item.isChecked); obj.put("dateTime", item.dateTime);
                obj.put("color", item.colorCategory);
                obj.put("creationDate", item.creationDate);
                obj.put("completionDate", item.completionDate);
                obj.put("isArchived", item.isArchived);
                jsonArray.put(obj);
            }
        } catch (JSONException e) { e.printStackTrace(); }
        prefs.edit().putString(KEY_CHECKLIST, jsonArray.toString()).apply();
    }

    /**
     * When nothing is stored, the list is left as it is. Missing optional fields get defaults:
     * dateTime is today, color is COLOR_DEFAULT, creationDate is the due date, and archived is
     * false. "text" and "checked" are required; a malformed entry stops the parse, and the items
     * read before it stay, because the list was cleared first.
     */
    private void loadChecklist() {
        String jsonString = prefs.getString(KEY_CHECKLIST, null);
        if (jsonString != null) {
            try {
                JSONArray jsonArray = new JSONArray(jsonString); checklistItems.clear();
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject obj = jsonArray.getJSONObject(i);
                    String text = obj.getString("text"); boolean checked = obj.getBoolean("checked"); String dateTime = obj.optString("dateTime", getTodayPersianDateString()); int color = obj.optInt("color", COLOR_DEFAULT);
                    String creationDate = obj.optString("creationDate", dateTime);
                    String completionDate = obj.optString("completionDate", null);
                    boolean isArchived = obj.optBoolean("isArchived", false);
                    ChecklistItem item = new ChecklistItem(text, checked, dateTime, color, creationDate);
                    item.completionDate = completionDate;
                    item.isArchived = isArchived;
                    checklistItems.add(item);
                }
            } catch (JSONException e) { e.printStackTrace(); }
        }
    }

    /**
     * Works in two passes: first keep the items whose isArchived matches the view mode, then apply
     * the selected filter. Boolean.compare puts unchecked items before checked ones, and
     * zero-padded date strings make String.compareTo chronological.
     */
    private void applyFilter() {
        if (spinnerFilter == null || spinnerArchiveFilter == null) return;

        boolean showArchived = (spinnerArchiveFilter.getSelectedItemPosition() == 1);
        ArrayList<ChecklistItem> tempItems = new ArrayList<>();
        for (ChecklistItem item : checklistItems) {
            if (item.isArchived == showArchived) {
                tempItems.add(item);
            }
        }

        int selectedPosition = spinnerFilter.getSelectedItemPosition();
        int[] today = getTodayJallali();
        // The week range is computed once per call, and only for position 2, rather than once per
        // item.
        int[][] weekRange = (selectedPosition == 2) ? getWeekRangeJallali() : null;
        filteredItems.clear();

        for (ChecklistItem item : tempItems) {
            if (isItemInFilter(item, selectedPosition, today, weekRange)) {
                filteredItems.add(item);
            }
        }

        if (showArchived) {
            // Archive order inside each checked group: the latest completion date first, items
            // with a completion date ahead of those without, then the latest due date first. For
            // example, checked items completed on 1402/08/10 and 1402/08/02 appear in that order.
            Collections.sort(filteredItems, (o1, o2) -> {
                int checkedCompare = Boolean.compare(o1.isChecked, o2.isChecked);
                if (checkedCompare != 0) return checkedCompare;
                if (o1.completionDate != null && o2.completionDate != null) return o2.completionDate.compareTo(o1.completionDate);
                if (o1.completionDate != null) return -1;
                if (o2.completionDate != null) return 1;
                return o2.dateTime.compareTo(o1.dateTime);
            });
        } else {
            // Active order: unchecked items first, then each group by ascending due date, so the
            // earliest due date comes first.
            Collections.sort(filteredItems, (o1, o2) -> {
                int checkedCompare = Boolean.compare(o1.isChecked, o2.isChecked);
                if (checkedCompare != 0) return checkedCompare;
                return o1.dateTime.compareTo(o2.dateTime);
            });
        }

        // A full notify is used because the list was rebuilt and reordered.
        adapter.notifyDataSetChanged();

        updateProgressBar();
    }

    // متد کمکی برای بررسی آیتم در فیلتر
    private boolean isItemInFilter(ChecklistItem item, int selectedPosition, int[] today, int[][] weekRange) {
        // An item whose due date does not parse as yyyy/MM/dd matches no filter, not even "all" at
        // position 6, because parsing happens before any position is checked.
        String itemDate = item.dateTime;
        if (itemDate == null || itemDate.isEmpty()) return false;
        String[] parts = itemDate.split("/");
        if (parts.length != 3) return false;

        int[] itemDateArr;
        try {
            itemDateArr = new int[]{Integer.parseInt(parts[0]), Integer.parseInt(parts[1]), Integer.parseInt(parts[2])};
        } catch (NumberFormatException e) { return false; }

        // فیلترهای زمانی
        if (selectedPosition >= 0 && selectedPosition <= 4) {
            // Today and yesterday must match exactly, "this month" compares only year and month,
            // and "future" is strictly after today. For example, 14020716 > 14020715 matches
            // tomorrow, while today itself is excluded.
            if (selectedPosition == 0) return itemDateArr[0] == today[0] && itemDateArr[1] == today[1] && itemDateArr[2] == today[2];
            if (selectedPosition == 1) { int[] yesterday = getYesterday(today); return itemDateArr[0] == yesterday[0] && itemDateArr[1] == yesterday[1] && itemDateArr[2] == yesterday[2]; }
            if (selectedPosition == 2) { if (weekRange == null) return false; return isDateInRange(itemDateArr, weekRange[0], weekRange[1]); }
            if (selectedPosition == 3) return itemDateArr[0] == today[0] && itemDateArr[1] == today[1];
            if (selectedPosition == 4) return dateToComparableLong(itemDateArr) > dateToComparableLong(today);
        }
        if (selectedPosition == 5) { // بازه سفارشی
            if (customFilterStartDate == null || customFilterEndDate == null) return false;
            return isDateInRange(itemDateArr, customFilterStartDate, customFilterEndDate);
        }

        if (selectedPosition == 6) return true; // همه
        if (selectedPosition == 7) return item.colorCategory == COLOR_DEFAULT; // بدون رنگ

        // فیلترهای رنگ سفارشی
        if (selectedPosition >= 8 && selectedPosition <= 12) {
            // For example, position 10 gives category 3, which is COLOR_RED.
            int colorCategoryToFilter = selectedPosition - 7;
            return item.colorCategory == colorCategoryToFilter;
        }

        // فیلتر وضعیت (انجام شده/نشده)
        if (selectedPosition == 13) return item.isChecked; // تیک خورده
        if (selectedPosition == 14) return !item.isChecked; // تیک نخورده

        // Any position outside 0 to 14 matches nothing.
        return false;
    }

    /**
     * The bar is hidden in archive view and when the filtered list is empty. Otherwise its max is
     * the filtered count and its progress the checked count, so 3 checked out of 5 fills 60%.
     */
    private void updateProgressBar() {
        if (filteredItems == null || progressBar == null || progressText == null || spinnerArchiveFilter == null) return;

        boolean isArchiveViewActive = (spinnerArchiveFilter.getSelectedItemPosition() == 1);

        if (isArchiveViewActive) {
            progressBar.setVisibility(View.GONE);
            progressText.setVisibility(View.GONE);
        } else {
            int totalCount = filteredItems.size();
            int checkedCount = 0;
            for (ChecklistItem item : filteredItems) {
                if (item.isChecked) checkedCount++;
            }
            if (totalCount == 0) {
                progressBar.setVisibility(View.GONE);
                progressText.setVisibility(View.GONE);
            } else {
                progressBar.setVisibility(View.VISIBLE);
                progressText.setVisibility(View.VISIBLE);
                progressBar.setMax(totalCount);
                progressBar.setProgress(checkedCount);
                progressText.setText(checkedCount + " از " + totalCount + " انجام شد");
            }
        }
    }

    /**
     * Counts over all of checklistItems, archived items included and whatever the current filter
     * is. Matching is by equality with the zero-padded today and yesterday strings, so stored
     * dates must use that same format.
     */
    private void showStatsDialog() {
        String todayStr = getTodayPersianDateString();
        int[] todayArr = getTodayJallali();
        int[] yesterdayArr = getYesterday(todayArr);
        String yesterdayStr = String.format(Locale.US, "%04d/%02d/%02d", yesterdayArr[0], yesterdayArr[1], yesterdayArr[2]);

        int createdToday = 0, createdYesterday = 0, completedToday = 0, completedYesterday = 0;

        for (ChecklistItem item : checklistItems) {
            if (item.creationDate != null) {
                if (item.creationDate.equals(todayStr)) createdToday++;
                else if (item.creationDate.equals(yesterdayStr)) createdYesterday++;
            }
            if (item.completionDate != null) {
                if (item.completionDate.equals(todayStr)) completedToday++;
                else if (item.completionDate.equals(yesterdayStr)) completedYesterday++;
            }
        }

        StringBuilder statsMessage = new StringBuilder();
        statsMessage.append("آمار فعالیت شما:\n\n");
        statsMessage.append("--- یادداشت‌های نوشته شده ---\n");
        statsMessage.append("امروز: ").append(createdToday).append(" مورد\n");
        statsMessage.append("دیروز: ").append(createdYesterday).append(" مورد\n\n");
        statsMessage.append("--- کارهای تیک خورده ---\n");
        statsMessage.append("امروز: ").append(completedToday).append(" مورد\n");
        statsMessage.append("دیروز: ").append(completedYesterday).append(" مورد\n");

        new AlertDialog.Builder(this).setTitle("📊 آمار من").setMessage(statsMessage.toString()).setPositiveButton("باشه", null).show();
    }


    /**
     * Uses the default time zone and truncates to midnight, so date conversions depend only on the
     * calendar day.
     */
    private Calendar getCleanCalendar() {
        Calendar gc = Calendar.getInstance();
        gc.set(Calendar.HOUR_OF_DAY, 0);
        gc.set(Calendar.MINUTE, 0);
        gc.set(Calendar.SECOND, 0);
        gc.set(Calendar.MILLISECOND, 0);
        return gc;
    }

    /**
     * Today's Jalali date as [year, month, day], in the device's time zone.
     */
    private int[] getTodayJallali() {
        return gregorianToJallali(getCleanCalendar());
    }

    private String getTodayPersianDateString() {
        int[] persian = getTodayJallali();
        return String.format(Locale.US, "%04d/%02d/%02d", persian[0], persian[1], persian[2]);
    }

    /**
     * Returns the weekday plus the raw date string, with a today, yesterday or tomorrow prefix
     * only when the string matches exactly. A date that is not zero-padded gets no prefix.
     */
    private String getRelativeDateString(String itemDate) {
        if (itemDate == null || itemDate.isEmpty()) return "";
        int[] todayArr = getTodayJallali();
        String todayStr = String.format(Locale.US, "%04d/%02d/%02d", todayArr[0], todayArr[1], todayArr[2]);
        int[] yesterdayArr = getYesterday(todayArr);
        String yesterdayStr = String.format(Locale.US, "%04d/%02d/%02d", yesterdayArr[0], yesterdayArr[1], yesterdayArr[2]);
        int[] tomorrowArr = getTomorrow(todayArr);
        String tomorrowStr = String.format(Locale.US, "%04d/%02d/%02d", tomorrowArr[0], tomorrowArr[1], tomorrowArr[2]);

        String dayOfWeek = getDayOfWeek(itemDate);
        String datePart = dayOfWeek + " " + itemDate;

        if (itemDate.equals(todayStr)) return "امروز، " + datePart;
        if (itemDate.equals(yesterdayStr)) return "دیروز، " + datePart;
        if (itemDate.equals(tomorrowStr)) return "فردا، " + datePart;
        return datePart;
    }

    /**
     * Converts the date to Gregorian so that Calendar can give the weekday. Any malformed input,
     * including fewer than three parts, returns an empty string.
     */
    private String getDayOfWeek(String persianDate) {
        if (persianDate == null || persianDate.isEmpty()) return "";
        try {
            String[] parts = persianDate.split("/");
            int jy = Integer.parseInt(parts[0]);
            int jm = Integer.parseInt(parts[1]);
            int jd = Integer.parseInt(parts[2]);

            int[] gDate = jalaliToGregorian(jy, jm, jd);

            Calendar c = getCleanCalendar();
            // Calendar months are zero-based, hence the minus one.
            c.set(gDate[0], gDate[1] - 1, gDate[2]);
            int dayOfWeek = c.get(Calendar.DAY_OF_WEEK);

            switch (dayOfWeek) {
                case Calendar.SATURDAY: return "شنبه";
                case Calendar.SUNDAY: return "یکشنبه";
                case Calendar.MONDAY: return "دوشنبه";
                case Calendar.TUESDAY: return "سه‌شنبه";
                case Calendar.WEDNESDAY: return "چهارشنبه";
                case Calendar.THURSDAY: return "پنج‌شنبه";
                case Calendar.FRIDAY: return "جمعه";
                default: return "";
            }
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * Counts days from Gregorian 1600-01-01 using the Gregorian leap rule and shifts the count by
     * 79. It then splits the count into 33-year Jalali cycles of 12053 days (33 × 365 + 8) and
     * 4-year blocks of 1461 days, counting years from 979.
     */
    private int[] gregorianToJallali(Calendar gc) {
        int g_y = gc.get(Calendar.YEAR);
        int g_m = gc.get(Calendar.MONTH) + 1;
        int g_d = gc.get(Calendar.DAY_OF_MONTH);
        int[] g_days_in_month = {31, 28, 31, 30, 31, 30, 31, 31, 30, 31, 30, 31};
        int jy, jm, jd, gy, gm, g_day_no, j_np;
        gy = g_y - 1600; gm = g_m - 1;
        // Leap days in the years before g_y: for gy = 1 (the year 1601) this gives 1 − 1 + 1 = 1,
        // which is the leap day of 1600.
        g_day_no = 365 * gy + (gy + 3) / 4 - (gy + 99) / 100 + (gy + 399) / 400;
        for (int i = 0; i < gm; ++i) g_day_no += g_days_in_month[i];
        // The current year's leap day is counted only once the month is past February (gm > 1
        // means March or later).
        if (gm > 1 && ((g_y % 4 == 0 && g_y % 100 != 0) || (g_y % 400 == 0))) g_day_no++;
        g_day_no += g_d - 1 - 79;
        j_np = g_day_no / 12053; g_day_no %= 12053;
        jy = 979 + 33 * j_np + 4 * (g_day_no / 1461); g_day_no %= 1461;
        // The first year of a 4-year block has 366 days, so a remainder of 366 or more steps past
        // it, and the later years have 365 days each.
        if (g_day_no >= 366) { jy += (g_day_no - 1) / 365; g_day_no = (g_day_no - 1) % 365; }
        // The first six Jalali months have 31 days (6 × 31 = 186) and the rest have 30. For
        // example, day index 200 gives month 7 + 14 / 30 = 7 and day 1 + 14 = 15.
        if (g_day_no < 186) { jm = 1 + g_day_no / 31; jd = 1 + g_day_no % 31; }
        else { jm = 7 + (g_day_no - 186) / 30; jd = 1 + (g_day_no - 186) % 30; }
        return new int[]{jy, jm, jd};
    }

    /**
     * The inverse conversion: days since the start of Jalali year 979, plus 79, give days since
     * Gregorian 1600-01-01. That count is reduced by 400-year (146097), 100-year (36524) and
     * 4-year (1461) cycles, and leap records whether the resulting year has a February 29.
     */
    private int[] jalaliToGregorian(int j_y, int j_m, int j_d) {
        int jy = j_y - 979, jm = j_m - 1, jd = j_d - 1;
        int j_day_no, g_day_no, gy, gm, gd, leap;
        // Adds 8 leap days per full 33-year cycle plus about one per four years of the partial
        // cycle; for example, jy = 1 adds (1 + 3) / 4 = 1.
        j_day_no = 365 * jy + (jy / 33) * 8 + ((jy % 33) + 3) / 4;
        // Each completed month adds 31 days for the first six months and 30 after them.
        for (int i = 0; i < jm; ++i) j_day_no += (i < 6) ? 31 : 30;
        j_day_no += jd;
        g_day_no = j_day_no + 79;
        gy = 1600 + 400 * (g_day_no / 146097); g_day_no %= 146097;
        leap = 1;
        if (g_day_no >= 36525) { g_day_no--; gy += 100 * (g_day_no / 36524); g_day_no %= 36524;
            if (g_day_no >= 365) g_day_no++; else leap = 0; }
        gy += 4 * (g_day_no / 1461); g_day_no %= 1461;
        if (g_day_no >= 366) { leap = 0; g_day_no--; gy += g_day_no / 365; g_day_no = g_day_no % 365; }
        // روزهای اضافه را Calendar (در حالت lenient) به ماه بعد می‌برد
        for (gm = 0; g_day_no >= 31 + (gm == 1 && leap == 1 ? 29 : (gm == 1 ? 28 : (gm == 3 || gm == 5 || gm == 8 || gm == 10 ? 30 : 31))); gm++) {
            g_day_no -= (gm == 1 && leap == 1 ? 29 : (gm == 1 ? 28 : (gm == 3 || gm == 5 || gm == 8 || gm == 10 ? 30 : 31)));
        }
        gd = g_day_no + 1;
        // gm comes out of the loop zero-based and is returned as a 1-based month.
        return new int[]{gy, gm + 1, gd};
    }

    /**
     * Weeks start on Saturday. On a Tuesday, DAY_OF_WEEK is 3, so 3 − 7 = −4, and adding 7 gives 3
     * days back to Saturday; the end is that start plus 6, a Friday. Both ends are converted
     * separately, so the range can span two Jalali months.
     */
    private int[][] getWeekRangeJallali() {
        Calendar gc = getCleanCalendar();
        gc.setFirstDayOfWeek(Calendar.SATURDAY);
        int dayOfWeek = gc.get(Calendar.DAY_OF_WEEK);
        int daysToSubtract = dayOfWeek - gc.getFirstDayOfWeek();
        if (daysToSubtract < 0) daysToSubtract += 7;

        Calendar startOfWeekGC = (Calendar) gc.clone();
        startOfWeekGC.add(Calendar.DAY_OF_MONTH, -daysToSubtract);

        Calendar endOfWeekGC = (Calendar) startOfWeekGC.clone();
        endOfWeekGC.add(Calendar.DAY_OF_MONTH, 6);

        int[] startJallali = gregorianToJallali(startOfWeekGC);
        int[] endJallali = gregorianToJallali(endOfWeekGC);
        return new int[][]{startJallali, endJallali};
    }

    /**
     * Packs the date into a yyyymmdd number so that numeric order equals date order; for example
     * 1402/07/15 becomes 14020715. A null or short array gives 0.
     */
    private long dateToComparableLong(int[] date) {
        if (date == null || date.length < 3) return 0;
        return date[0] * 10000L + date[1] * 100L + date[2];
    }

    /**
     * Both ends of the range are inclusive.
     */
    private boolean isDateInRange(int[] itemDate, int[] startDate, int[] endDate) {
        long itemVal = dateToComparableLong(itemDate);
        long startVal = dateToComparableLong(startDate);
        long endVal = dateToComparableLong(endDate);
        return itemVal >= startVal && itemVal <= endVal;
    }

    /**
     * Day 1 rolls back to the last day of the previous month using daysInMonth; for example
     * 1403/01/01 becomes 1402/12/daysInMonth(1402, 12), which is 29 or 30 by the leap rule.
     */
    private int[] getYesterday(int[] today) {
        int y = today[0]; int m = today[1]; int d = today[2] - 1;
        if (d < 1) {
            m--;
            if (m < 1) { y--; m = 12; }
            d = daysInMonth(y, m);
        }
        return new int[]{y, m, d};
    }

    /**
     * Rolls past the month's length; for example 1402/06/31 gives day 32 > 31, so the result is
     * 1402/07/01, and month 12 rolls into month 1 of the next year.
     */
    private int[] getTomorrow(int[] today) {
        int y = today[0]; int m = today[1]; int d = today[2] + 1;
        int daysInCurrentMonth = daysInMonth(y, m);
        if (d > daysInCurrentMonth) {
            d = 1; m++;
            if (m > 12) { m = 1; y++; }
        }
        return new int[]{y, m, d};
    }

    /**
     * Jalali months 1 to 6 have 31 days and 7 to 11 have 30; month 12 has 30 only in leap years.
     */
    private int daysInMonth(int year, int month) {
        if (month <= 6) return 31; if (month <= 11) return 30;
        return isLeapYear(year) ? 30 : 29;
    }

    /**
     * Years before the table's first entry, or at or after its last, return false without the
     * cycle calculation. The loop leaves jp at the last entry not greater than the year and jump
     * at the length of the span containing the year.
     */
    private boolean isLeapYear(int year) {
        final int[] breaks = {-61, 9, 38, 199, 426, 686, 756, 818, 1111, 1181, 1210, 1635, 2060, 2097, 2192, 2262, 2324, 2394, 2456, 3178};
        int jp = breaks[0], jm, jump = 0;
        if (year < jp || year >= breaks[breaks.length - 1]) return false;
        for (int j = 1; j < breaks.length; j++) {
            jm = breaks[j];
            jump = jm - jp;
            if (year < jm) break;
            jp = jm;
        }
        // n is the year's place in the 33-year cycles since the break before it; the cycle's 1st,
        // 5th, ... 29th years are leap, and the few years before a break count as the next cycle's.
        int n = year - jp;
        if (jump - n < 6) n = n - jump + ((jump + 4) / 33) * 33;
        // Java's % keeps the sign: n = 32 gives 33 % 33 − 1 = −1 and −1 % 4 = −1, so the year is
        // not leap; n = 28 gives 28 % 4 = 0, so it is leap.
        return ((n + 1) % 33 - 1) % 4 == 0;
    }

    /**
     * A mutable record shared by reference between both lists. dateTime is the zero-padded Jalali
     * due date, and completionDate stays null until the item is checked. The constructor always
     * starts an item unarchived with no completion date; loadChecklist sets those two fields
     * afterwards.
     */
    private static class ChecklistItem {
        String text; boolean isChecked; String dateTime; int colorCategory; String creationDate; String completionDate; boolean isArchived;
        ChecklistItem(String text, boolean isChecked, String dateTime, int colorCategory, String creationDate) {
            this.text = text; this.isChecked = isChecked; this.dateTime = dateTime; this.colorCategory = colorCategory; this.creationDate = creationDate;
            this.completionDate = null; this.isArchived = false;
        }
    }

    /**
     * Reads filteredItems directly, so each rebuild of that list must be followed by a notify,
     * which applyFilter does.
     */
    private class ChecklistAdapter extends RecyclerView.Adapter<ChecklistAdapter.ViewHolder> {
        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(AppResources.layout.item_checklist, parent, false);
            return new ViewHolder(view);
        }
        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            ChecklistItem item = filteredItems.get(position);
            // The old listener is removed before setChecked, so rebinding a recycled row does not
            // fire the previous item's listener and change that item.
            holder.checkBox.setOnCheckedChangeListener(null);

            String formattedDate = getRelativeDateString(item.dateTime);
            // The date goes on a second line, and the spans start after the text and the newline;
            // for a 4-character text they cover index 5 to the end.
            String fullText = item.text + "\n" + formattedDate;
            SpannableString spannable = new SpannableString(fullText);
            int dateColor = Color.parseColor("#2E7D32"); // dark green
            int startIndex = item.text.length() + 1;
            if (fullText.length() > item.text.length()) {
                spannable.setSpan(new ForegroundColorSpan(dateColor), startIndex, fullText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                spannable.setSpan(new RelativeSizeSpan(0.85f), startIndex, fullText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            holder.checkBox.setText(spannable);
            holder.checkBox.setChecked(item.isChecked);
            // The strike-through flag is set or cleared explicitly because a recycled view keeps
            // its earlier paint flags.
            if (item.isChecked) holder.checkBox.setPaintFlags(holder.checkBox.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
            else holder.checkBox.setPaintFlags(holder.checkBox.getPaintFlags() & ~Paint.STRIKE_THRU_TEXT_FLAG);
            int colorRes;
            // Unknown category values fall into the default branch and show a transparent tag.
            switch (item.colorCategory) {
                case COLOR_BLUE: colorRes = android.R.color.holo_blue_light; break;
                case COLOR_GREEN: colorRes = android.R.color.holo_green_light; break;
                case COLOR_RED: colorRes = android.R.color.holo_red_light; break;
                case COLOR_YELLOW: colorRes = android.R.color.holo_orange_light; break;
                case COLOR_PURPLE: colorRes = android.R.color.holo_purple; break;
                case COLOR_DEFAULT: default: colorRes = android.R.color.transparent; break;
            }
            holder.colorTagView.setBackgroundColor(holder.itemView.getContext().getColor(colorRes));

            // Checking stamps today as the completion date. Unchecking clears it and also moves an
            // archived item back to active, with a toast. After saving and refiltering the row
            // moves, and in archive view an unchecked item leaves the list.
            holder.checkBox.setOnCheckedChangeListener((buttonView, isChecked) -> {
                item.isChecked = isChecked;
                if (isChecked) {
                    item.completionDate = getTodayPersianDateString();
                } else {
                    item.completionDate = null;
                    if(item.isArchived) { item.isArchived = false; Toast.makeText(holder.itemView.getContext(), "از بایگانی خارج شد", Toast.LENGTH_SHORT).show(); }
                }

                int indexInOriginal = checklistItems.indexOf(item);
                if (indexInOriginal != -1) {
                    checklistItems.get(indexInOriginal).isChecked = isChecked;
                    checklistItems.get(indexInOriginal).completionDate = item.completionDate;
                    checklistItems.get(indexInOriginal).isArchived = item.isArchived;
                }
                saveChecklist(); applyFilter();
            });
            // Deletes at once, with no confirmation, by removing this same object from the master
            // list, then saves and refilters.
            holder.btnDelete.setOnClickListener(v -> {
                int realPosition = checklistItems.indexOf(item);
                if (realPosition >= 0) { checklistItems.remove(realPosition); saveChecklist(); applyFilter(); }
            });
            holder.btnEdit.setOnClickListener(v -> showEditDialog(item));
        }

        @Override
        public int getItemCount() { return filteredItems.size(); }

        /**
         * Edits are held in dialog-local state, and the item itself is changed only when Save is
         * pressed.
         */
        private void showEditDialog(ChecklistItem item) {
            AlertDialog.Builder builder = new AlertDialog.Builder(ChecklistActivity.this);
            builder.setTitle("ویرایش یادداشت");
            View dialogView = LayoutInflater.from(ChecklistActivity.this).inflate(AppResources.layout.dialog_edit_item, null);
            EditText input = dialogView.findViewById(AppResources.id.dialog_edit_text);
            RadioGroup colorGroup = dialogView.findViewById(AppResources.id.dialog_color_group);
            Button dateButton = dialogView.findViewById(AppResources.id.dialog_edit_date_button);
            // A one-element array lets the picker's listener replace the date, because lambdas and
            // anonymous classes may capture only effectively final locals.
            final String[] newDate = {item.dateTime};
            dateButton.setText("تاریخ: " + item.dateTime);
            dateButton.setOnClickListener(v -> {
                int[] initDate;
                // The picker starts from the currently chosen date, or from today if that date
                // does not parse.
                try { String[] parts = newDate[0].split("/"); initDate = new int[]{Integer.parseInt(parts[0]), Integer.parseInt(parts[1]), Integer.parseInt(parts[2])}; }
                catch (Exception e) { initDate = getTodayJallali(); }
                PersianDatePickerDialog picker = new PersianDatePickerDialog(ChecklistActivity.this)
                        .setPositiveButtonString("انتخاب").setNegativeButton("لغو").setTodayButtonVisible(true)
                        .setMinYear(1400).setMaxYear(1450).setInitDate(initDate[0], initDate[1], initDate[2])
                        .setActionTextColor(Color.DKGRAY).setShowInBottomSheet(true)
                        .setListener(new PersianPickerListener() {
                            @Override
                            public void onDateSelected(PersianPickerDate persianPickerDate) {
                                newDate[0] = String.format(Locale.US, "%04d/%02d/%02d", persianPickerDate.getPersianYear(), persianPickerDate.getPersianMonth(), persianPickerDate.getPersianDay());
                                dateButton.setText("تاریخ: " + newDate[0]);
                            }
                            @Override public void onDismissed() { }
                        });
                picker.show();
            });
            ((RadioButton)dialogView.findViewById(AppResources.id.color_radio_blue)).setText(colorCategoryNames.get(0));
            ((RadioButton)dialogView.findViewById(AppResources.id.color_radio_green)).setText(colorCategoryNames.get(1));
            ((RadioButton)dialogView.findViewById(AppResources.id.color_radio_red)).setText(colorCategoryNames.get(2));
            ((RadioButton)dialogView.findViewById(AppResources.id.color_radio_yellow)).setText(colorCategoryNames.get(3));
            ((RadioButton)dialogView.findViewById(AppResources.id.color_radio_purple)).setText(colorCategoryNames.get(4));
            // The radio labels take the current custom names, and the item's category preselects a
            // radio button; unknown values select the no-color button.
            input.setText(item.text);
            switch (item.colorCategory) {
                case COLOR_BLUE: colorGroup.check(AppResources.id.color_radio_blue); break; case COLOR_GREEN: colorGroup.check(AppResources.id.color_radio_green); break;
                case COLOR_RED: colorGroup.check(AppResources.id.color_radio_red); break; case COLOR_YELLOW: colorGroup.check(AppResources.id.color_radio_yellow); break;
                case COLOR_PURPLE: colorGroup.check(AppResources.id.color_radio_purple); break; case COLOR_DEFAULT: default: colorGroup.check(AppResources.id.color_radio_none); break;
            }
            builder.setView(dialogView);
            // Empty text after trimming discards the whole edit, including date and color changes.
            // Otherwise text, date and color are applied together, and when no radio button is
            // checked the category becomes COLOR_DEFAULT.
            builder.setPositiveButton("ذخیره", (dialog, which) -> {
                String newText = input.getText().toString().trim();
                if (!newText.isEmpty()) {
                    item.text = newText; item.dateTime = newDate[0]; int checkedRadioId = colorGroup.getCheckedRadioButtonId();
                    if (checkedRadioId == AppResources.id.color_radio_blue) { item.colorCategory = COLOR_BLUE; }
                    else if (checkedRadioId == AppResources.id.color_radio_green) { item.colorCategory = COLOR_GREEN; }
                    else if (checkedRadioId == AppResources.id.color_radio_red) { item.colorCategory = COLOR_RED; }
                    else if (checkedRadioId == AppResources.id.color_radio_yellow) { item.colorCategory = COLOR_YELLOW; }
                    else if (checkedRadioId == AppResources.id.color_radio_purple) { item.colorCategory = COLOR_PURPLE; }
                    else { item.colorCategory = COLOR_DEFAULT; }
                    saveChecklist(); applyFilter();
                }
            });
            builder.setNegativeButton("لغو", (dialog, which) -> dialog.cancel());
            builder.show();
        }
        /**
         * Looks up the four child views once per inflated row so that binding does not search the
         * view tree again.
         */
        class ViewHolder extends RecyclerView.ViewHolder {
            CheckBox checkBox; ImageButton btnDelete; ImageButton btnEdit; View colorTagView;
            ViewHolder(View itemView) {
                super(itemView); checkBox = itemView.findViewById(AppResources.id.checkbox_item); btnDelete = itemView.findViewById(AppResources.id.btn_delete); btnEdit = itemView.findViewById(AppResources.id.btn_edit);
                colorTagView = itemView.findViewById(AppResources.id.view_color_tag);
            }
        }
    }
}
