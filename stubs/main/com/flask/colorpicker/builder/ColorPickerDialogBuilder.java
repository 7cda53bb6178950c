// Stand-in for the colour picker library's dialog builder, which no registry here serves: build()
// returns a real dialog with the initial colour and `density` swatches of evenly spaced hues; a tap
// on a swatch picks it (the others are dimmed), the positive button hands the picked colour to its
// listener, the negative button calls its own. The wheel type is accepted and not acted on.
package com.flask.colorpicker.builder;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.view.View;
import android.widget.LinearLayout;

import com.flask.colorpicker.ColorPickerView;

public class ColorPickerDialogBuilder {
    private final AlertDialog.Builder builder;
    private final Context context;
    private int initialColor = Color.WHITE, density = 8;
    private String positiveText;
    private ColorPickerClickListener positiveListener;

    private ColorPickerDialogBuilder(Context context) {
        this.context = context;
        builder = new AlertDialog.Builder(context);
    }

    public static ColorPickerDialogBuilder with(Context context) { return new ColorPickerDialogBuilder(context); }

    public ColorPickerDialogBuilder setTitle(String title) { builder.setTitle(title); return this; }

    public ColorPickerDialogBuilder initialColor(int color) { initialColor = color; return this; }

    public ColorPickerDialogBuilder wheelType(ColorPickerView.WHEEL_TYPE type) { return this; }

    public ColorPickerDialogBuilder density(int density) { this.density = density; return this; }

    public ColorPickerDialogBuilder setPositiveButton(String text, ColorPickerClickListener listener) {
        positiveText = text; positiveListener = listener; return this;
    }

    public ColorPickerDialogBuilder setNegativeButton(String text, DialogInterface.OnClickListener listener) {
        builder.setNegativeButton(text, listener); return this;
    }

    public AlertDialog build() {
        Integer[] colors = new Integer[density + 1];
        colors[0] = initialColor;
        for (int i = 0; i < density; i++) colors[i + 1] = Color.HSVToColor(new float[]{360f * i / density, 0.6f, 1f});
        int[] picked = {initialColor};
        View[] swatches = new View[colors.length];
        LinearLayout grid = new LinearLayout(context);
        grid.setOrientation(LinearLayout.VERTICAL);
        LinearLayout row = null;
        for (int i = 0; i < colors.length; i++) {
            if (i % 7 == 0) { row = new LinearLayout(context); grid.addView(row); }
            View swatch = new View(context);
            int color = colors[i];
            swatch.setBackgroundColor(color);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(96, 96);
            lp.setMargins(8, 8, 8, 8);
            swatch.setLayoutParams(lp);
            swatch.setOnClickListener(v -> {
                picked[0] = color;
                for (View s : swatches) s.setAlpha(s == v ? 1f : 0.5f);
            });
            swatches[i] = swatch;
            row.addView(swatch);
        }
        builder.setView(grid);
        builder.setPositiveButton(positiveText, (d, w) -> { if (positiveListener != null) positiveListener.onClick(d, picked[0], colors); });
        return builder.create();
    }
}
