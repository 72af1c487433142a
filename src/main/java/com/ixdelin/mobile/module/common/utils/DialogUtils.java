package com.ixdelin.mobile.module.common.utils;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;

import com.ixdelin.mobile.module.common.R;

/** Plain dialogs: a spinning wait dialog, and a message with an OK button. */
public class DialogUtils {

    private DialogUtils() {
    }

    /** A wait dialog (a spinner, not yet shown). */
    public static Dialog createProgressDialog(Context context) {
        ProgressDialog dialog = new ProgressDialog(context);
        dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        dialog.setIndeterminate(true);
        dialog.setCancelable(false);
        return dialog;
    }

    public static Dialog createLoadingDialog(Context context) {
        return createProgressDialog(context);
    }

    /** Shows the message; OK closes it and then tells the listener, when there is one. */
    public static Dialog showMessage(Context context, int messageRes, DialogInterface.OnClickListener onOk) {
        AlertDialog dialog = new AlertDialog.Builder(context)
                .setMessage(messageRes)
                .setPositiveButton(R.string.dialog_ok, onOk)
                .create();
        dialog.show();
        return dialog;
    }
}
