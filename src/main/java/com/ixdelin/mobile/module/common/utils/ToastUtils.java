package com.ixdelin.mobile.module.common.utils;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Toast;

import com.ixdelin.mobile.module.common.R;

/**
 * Toasts and the small dialogs the screens share: waiting dialogs, a text input, a quantity
 * input, the report form and the prize notice.
 */
public class ToastUtils {

    private ToastUtils() {
    }

    /** Gets the text typed into an input dialog; implement one name of each. */
    public interface InputDialogListener {
        default void onConfirm(String content) {
            onInputConfirmed(content);
        }

        default void onInputConfirmed(String content) {
        }

        default void onCancel() {
            onInputCancelled();
        }

        default void onInputCancelled() {
        }
    }

    /** Gets the quantity typed into the quantity dialog; implement one name. */
    public interface CountPickerListener {
        default void onCountPicked(int count) {
            onCountChosen(count);
        }

        default void onCountChosen(int count) {
        }
    }

    public static void log(String message) {
        ToastUtils2.log(message);
    }

    public static void show(Context context, String message) {
        ToastUtils2.showToast(context, message);
    }

    public static void show(Context context, int resId) {
        ToastUtils2.showToast(context, resId);
    }

    public static void show(Context context, Throwable throwable, String defaultMessage) {
        ToastUtils2.showError(context, throwable, defaultMessage);
    }

    public static void showError(Context context, Throwable throwable) {
        ToastUtils2.showError(context, throwable);
    }

    public static void showToast(Context context, String message) {
        ToastUtils2.showToast(context, message);
    }

    /**
     * A toast shown long when longDuration is true.
     */
    public static void showToast(Context context, String message, boolean longDuration) {
        if (context == null || TextUtils.isEmpty(message)) return;
        Toast.makeText(context, message, longDuration ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT).show();
    }

    public static void showMessage(Context context, String message, boolean longDuration) {
        showToast(context, message, longDuration);
    }

    public static Dialog createLoadingDialog(Context context) {
        return createProgressDialog(context);
    }

    /**
     * A waiting dialog that the back key cannot close; not shown yet.
     */
    public static Dialog createProgressDialog(Context context) {
        ProgressDialog dialog = new ProgressDialog(context);
        dialog.setMessage(context.getString(R.string.mcommon_loading));
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }

    public static void hideKeyboard(Activity activity) {
        View focus = activity.getCurrentFocus();
        if (focus == null) return;
        InputMethodManager manager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (manager != null) manager.hideSoftInputFromWindow(focus.getWindowToken(), 0);
    }

    /**
     * Asks for a text: the dialog shows the title, the hint and the given text; OK hands the text
     * typed to the listener, Cancel calls onCancel.
     */
    public static void showInputDialog(Context context, String title, String hint, String text, final InputDialogListener listener) {
        final EditText input = new EditText(context);
        input.setHint(hint);
        if (!TextUtils.isEmpty(text)) {
            input.setText(text);
            input.setSelection(text.length());
        }
        new AlertDialog.Builder(context)
                .setTitle(title)
                .setView(input)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (listener != null) listener.onConfirm(input.getText().toString());
                    }
                })
                .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (listener != null) listener.onCancel();
                    }
                })
                .show();
    }

    /**
     * The report form: asks for the reason of a report.
     */
    public static void showReportInputDialog(Context context, InputDialogListener listener) {
        showInputDialog(context, context.getString(R.string.mcommon_report_title), context.getString(R.string.mcommon_report_hint), "", listener);
    }

    public static void showInputDialog(Context context, InputDialogListener listener) {
        showReportInputDialog(context, listener);
    }

    /**
     * The report form, thanking the user once a reason is given.
     */
    public static void showReport(final Context context) {
        showReportInputDialog(context, new InputDialogListener() {
            @Override
            public void onConfirm(String content) {
                if (!TextUtils.isEmpty(content)) {
                    show(context, R.string.mcommon_report_sent);
                }
            }

            @Override
            public void onCancel() {
            }
        });
    }

    public static void showInputDialog(Context context) {
        showReport(context);
    }

    /**
     * Asks for a quantity, starting from the current one; a number of at least 1 goes to the
     * listener.
     */
    public static void showCountInput(Context context, int quantity, final CountPickerListener listener) {
        final EditText input = new EditText(context);
        input.setInputType(InputType.TYPE_CLASS_NUMBER);
        input.setText(String.valueOf(quantity));
        input.setSelection(input.getText().length());
        new AlertDialog.Builder(context)
                .setTitle(R.string.mcommon_count_title)
                .setView(input)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        try {
                            int count = Integer.parseInt(input.getText().toString().trim());
                            if (count >= 1 && listener != null) listener.onCountPicked(count);
                        } catch (NumberFormatException ignored) {
                        }
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }

    public static void showCountPicker(Context context, int quantity, CountPickerListener listener) {
        showCountInput(context, quantity, listener);
    }

    /**
     * Tells the user that the paid order won a prize.
     */
    public static void showPrize(Context context, int prizeId) {
        new AlertDialog.Builder(context)
                .setTitle(R.string.mcommon_prize_title)
                .setMessage(R.string.mcommon_prize_message)
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }

    public static void showPrizeDialog(Context context, int prizeId) {
        showPrize(context, prizeId);
    }
}
