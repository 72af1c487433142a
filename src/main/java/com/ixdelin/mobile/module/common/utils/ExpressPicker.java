/*
 * Reads courier codes and names from two parallel string arrays and lists the names in an
 * AlertDialog. A tap passes the code and name at the same index to whichever of the two
 * same-shaped listeners is set, then closes the dialog. When both listeners are set, both get the
 * pick, the select listener first.
 */
package com.ixdelin.mobile.module.common.utils;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;

import com.ixdelin.mobile.module.common.R;

/**
 * A dialog listing the courier companies; picking one tells the listener its code and name.
 */
public class ExpressPicker {

    public interface OnExpressSelectListener {
        void onExpressSelected(String code, String name);
    }

    public interface OnExpressSelectedListener {
        void onExpressSelected(String code, String name);
    }

    private final Context context;
    private OnExpressSelectListener selectListener;
    private OnExpressSelectedListener selectedListener;

    public ExpressPicker(Context context) {
        this.context = context;
    }

    public void setOnExpressSelectListener(OnExpressSelectListener listener) {
        this.selectListener = listener;
    }

    public void setOnExpressSelectedListener(OnExpressSelectedListener listener) {
        this.selectedListener = listener;
    }

    public void show() {
        // The codes and names arrays must line up index by index, because a tap on name position
        // which reads codes[which].
        final String[] codes = context.getResources().getStringArray(R.array.express_company_codes);
        final String[] names = context.getResources().getStringArray(R.array.express_company_names);
        new AlertDialog.Builder(context)
                .setTitle(R.string.text_choose_express_type)
                .setItems(names, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (selectListener != null) selectListener.onExpressSelected(codes[which], names[which]);
                        if (selectedListener != null) selectedListener.onExpressSelected(codes[which], names[which]);
                        // The dialog is dismissed only after both listeners have run.
                        dialog.dismiss();
                    }
                })
                .show();
    }
}
