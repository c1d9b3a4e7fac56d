/*
 * Small working replacement for the Beldelin platform's BeldelinDialog (not to be had here), on
 * AlertDialog.
 */
package com.beldelin.platform.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

public class BeldelinDialog extends AlertDialog {
    public BeldelinDialog(Context context) {
        super(context);
    }

    public void setPositiveButton(String text, DialogInterface.OnClickListener listener) {
        setButton(BUTTON_POSITIVE, text, listener);
    }

    public void setNegativeButton(String text, DialogInterface.OnClickListener listener) {
        setButton(BUTTON_NEGATIVE, text, listener);
    }
}
