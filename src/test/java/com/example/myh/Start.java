package com.example.myh;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import java.io.File;
import java.io.FileOutputStream;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/**
 * The start, not a test: does the host's part of starting one screen, as `am start` would.
 * -Dstart names the activity (Main5, the launcher, by default); -Dextras gives its extras the way
 * am start takes them ("--ei shso 1 --es TARGET_DATE 2026-12-01"). It prints the texts on screen
 * and on a dialog on top, and writes target/start-NAME.png (and start-NAME-dialog.png).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {
    @Test
    public void start() throws Exception {
        String name = System.getProperty("start", "Main5");
        Intent intent = new Intent().setClassName("com.example.myh", "com.example.myh." + name);
        String[] extras = System.getProperty("extras", "").trim().split("\\s+");
        for (int i = 0; i + 2 < extras.length && extras[i].startsWith("--"); i += 3) {
            if (extras[i].equals("--ei")) intent.putExtra(extras[i + 1], Integer.parseInt(extras[i + 2]));
            else intent.putExtra(extras[i + 1], extras[i + 2]);
        }
        // The device's data folder, which databse1 copies the shipped database into.
        new File("data/data/com.example.myh/databases").mkdirs();
        Activity activity = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("== " + name);
        show(activity.getWindow().getDecorView(), "start-" + name);
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            System.out.println("== dialog on top");
            show(dialog.getWindow().getDecorView(), "start-" + name + "-dialog");
        }
    }

    private static void show(View root, String png) throws Exception {
        printTexts(root);
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The working directory is target/robolectric-cwd.
        try (FileOutputStream out = new FileOutputStream(new File("..", png + ".png"))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    private static void printTexts(View view) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) System.out.println(((TextView) view).getText());
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) printTexts(((ViewGroup) view).getChildAt(i));
        }
    }
}
