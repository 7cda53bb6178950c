package com.example.myh;

import android.content.DialogInterface;

/**
 * Dialog click handler that forwards the four captured values, the dialog and the chosen button to
 * the owning Nshanh instance.
 */
public final class NshanhSettingsClickListener implements DialogInterface.OnClickListener {
    public final Nshanh nshanh;
    public final int first;
    public final int second;
    public final int third;
    public final int fourth;

    /**
     * Values are stored as given and passed through unchanged on every click.
     */
    public NshanhSettingsClickListener(Nshanh nshanh, int first, int second, int third, int fourth) {
        this.nshanh = nshanh;
        this.first = first;
        this.second = second;
        this.third = third;
        this.fourth = fourth;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // Arguments keep this order: the four captured ints first, then the dialog and the clicked
        // button index.
        this.nshanh._lambda$showSettingsDialog$14$com_example_myh_Nshanh(this.first
                , this.second, this.third, this.fourth, dialog, which);
    }
}
