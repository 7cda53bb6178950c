package com.example.myh;

import static org.junit.Assert.*;

import android.content.Intent;
import android.widget.GridView;
import android.widget.TextView;
import java.io.File;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class SmokeTest {
    @Before public void db() { new File("data/data/com.example.myh/databases").mkdirs(); new File("data/data/com.example.myh/databases/dbtest.db").delete(); }

    @Test public void main5() {
        Main5 a = Robolectric.buildActivity(Main5.class).setup().get();
        GridView g = a.findViewById(AppResources.id.gridViewVerses);
        assertEquals(11, g.getAdapter().getCount());
        System.out.println(((TextView) a.findViewById(AppResources.id.btn2)).getText());
        assertNotNull(ShadowDialog.getLatestDialog());
    }

    @Test public void nshanh() {
        Intent i = new Intent().setClassName("com.example.myh", "com.example.myh.Nshanh").putExtra("shso", 1);
        Nshanh a = Robolectric.buildActivity(Nshanh.class, i).setup().get();
        System.out.println(((TextView) a.findViewById(AppResources.id.flashcard_info_surah)).getText());
        System.out.println(((TextView) a.findViewById(AppResources.id.flashcard_translation_text)).getText());
    }

    @Test public void checklist() {
        ChecklistActivity a = Robolectric.buildActivity(ChecklistActivity.class).setup().get();
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
        android.widget.Spinner sp = a.findViewById(AppResources.id.spinner_filter);
        System.out.println("sel " + sp.getSelectedItemPosition() + " " + ((TextView) a.findViewById(AppResources.id.text_progress_status)).getVisibility());
        sp.setSelection(6);
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
        System.out.println("sel " + sp.getSelectedItemPosition() + " " + a.getSharedPreferences("myh_checklist_prefs", 0).getAll());
    }
}
