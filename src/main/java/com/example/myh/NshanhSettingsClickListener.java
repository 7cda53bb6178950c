/*
 * Holds a fontSize, revealSpeed, backgroundColor and qariIndex captured at construction, and on a
 * dialog click passes them, with the dialog and the clicked button, to the Nshanh instance's
 * restoreSettingsOnCancel.
 */
package com.example.myh;

import android.content.DialogInterface;

public final class NshanhSettingsClickListener implements DialogInterface.OnClickListener {
    public final Nshanh nshanh;
    public final int fontSize;
    public final int revealSpeed;
    public final int backgroundColor;
    public final int qariIndex;

    /**
     * The four ints are copied here, so later changes to the caller's values do not alter them.
     */
    public NshanhSettingsClickListener(Nshanh nshanh, int fontSize, int revealSpeed, int backgroundColor, int qariIndex) {
        this.nshanh = nshanh;
        this.fontSize = fontSize;
        this.revealSpeed = revealSpeed;
        this.backgroundColor = backgroundColor;
        this.qariIndex = qariIndex;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        this.nshanh.restoreSettingsOnCancel(this.fontSize
                , this.revealSpeed, this.backgroundColor, this.qariIndex, dialog, which);
    }
}
