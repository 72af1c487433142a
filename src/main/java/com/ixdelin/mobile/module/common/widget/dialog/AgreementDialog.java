package com.ixdelin.mobile.module.common.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;

import com.ixdelin.mobile.module.common.R;
import com.ixdelin.mobile.module.common.listeners.AgreementListener;

/**
 * The user agreement and privacy dialog of the first start. It can't be cancelled: the user
 * agrees or declines, and both close it. The two links open the texts and leave it open.
 */
public class AgreementDialog {

    private final Dialog dialog;

    public AgreementDialog(Context context, final AgreementListener listener) {
        dialog = new Dialog(context);
        dialog.setContentView(R.layout.dialog_agreement);
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.findViewById(R.id.tv_privacy).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onPrivacyClick();
            }
        });
        dialog.findViewById(R.id.tv_register).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onRegisterClick();
            }
        });
        dialog.findViewById(R.id.btn_agree).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                listener.onAgree();
            }
        });
        dialog.findViewById(R.id.btn_disagree).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                listener.onDisagree();
            }
        });
    }

    public void showDialog() {
        dialog.show();
    }
}
