package com.ixdelin.mobile.module.cms.widgets;

import android.app.Dialog;
import android.content.Context;

import com.ixdelin.mobile.module.cms.R;

/**
 * The bottom dialog for writing a comment: an input (mcms_send_comment) and a send button
 * (mcms_send_btn), which the screen wires up.
 */
public class CommentDialog extends Dialog {

    public CommentDialog(Context context) {
        super(context, R.style.mcms_comment_dialog);
        setContentView(R.layout.mcms_dialog_comment);
    }
}
