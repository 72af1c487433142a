/*
 * Holds one recording dialog for the whole process and switches its panels between recording,
 * cancel, too-short and too-long looks. show builds the dialog from its layout on first use or
 * when given a different context; otherwise it only resets the panels on the existing dialog. The
 * state methods act only while the dialog is showing, so show must come first. AudioRecorderButton
 * drives these methods from its touch handling and from its volume handler.
 */
package com.ixdelin.mobile.module.common.audio;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixdelin.mobile.module.common.R;

public class AudioDialogManager {

    /**
     * The views below are looked up from the dialog's layout in show and stay bound to the dialog
     * built there.
     */
    private Dialog dialog;
    private ImageView voiceImage;
    private LinearLayout cancelArea;
    private LinearLayout errorArea;
    private TextView tooShortText;
    private TextView tooLongText;
    /**
     * The context the dialog was built with; show compares against it and updateVolumeIcon uses it
     * for resource lookup.
     */
    private Context context;

    private static AudioDialogManager instance;

    private AudioDialogManager() {
    }

    /**
     * Lazily creates the shared instance, checking again inside the class lock so two threads that
     * both pass the first check build only one.
     */
    public static AudioDialogManager getInstance() {
        if (instance == null) {
            synchronized (AudioDialogManager.class) {
                if (instance == null) {
                    instance = new AudioDialogManager();
                }
            }
        }
        return instance;
    }

    /**
     * 给Dialog设置一些内容，Dialog是用布局替换，布局中又添加了内容
     */
    public void show(Context context) {
        // Contexts are matched by their toString text. A match reuses the dialog, brings back the
        // voice image and hides the cancel and error panels, but leaves the two error texts as
        // they were last set.
        if (dialog != null && this.context != null && this.context.toString().equals(context.toString())) {
            voiceImage.setVisibility(View.VISIBLE);
            cancelArea.setVisibility(View.GONE);
            errorArea.setVisibility(View.GONE);
        } else {
            // A new context gets a fresh dialog in the audio_dialog style, and the reference to
            // any earlier dialog is dropped.
            dialog = new Dialog(context, R.style.audio_dialog);
            this.context = context;

            // 设置布局
            dialog.setContentView(LayoutInflater.from(context).inflate(R.layout.mcommon_audio_dialog, null));

            // 对Layout中控件的引用
            voiceImage = (ImageView) dialog.findViewById(R.id.audio_dialog_voice);

            // Every panel except the voice image starts hidden, so a new dialog opens in the
            // recording look.
            cancelArea = (LinearLayout) dialog.findViewById(R.id.audio_dialog_cancel_area);
            cancelArea.setVisibility(View.GONE);

            errorArea = (LinearLayout) dialog.findViewById(R.id.audio_dialog_error_area);
            errorArea.setVisibility(View.GONE);

            tooShortText = (TextView) dialog.findViewById(R.id.audio_dialog_too_short);
            tooShortText.setVisibility(View.GONE);

            tooLongText = (TextView) dialog.findViewById(R.id.audio_dialog_too_long);
            tooLongText.setVisibility(View.GONE);
        }
        dialog.show();
    }

    public void updateVolumeIcon(int level) {
        if (dialog != null && dialog.isShowing()) {
            // Looks up the mipmap named ic_im_microphone_ plus the level by name at run time. With
            // levels from AudioRecorder.getVolumeLevel(8), an amplitude of 16384 gives level 5 and
            // so ic_im_microphone_5.
            int resId = context.getResources().getIdentifier("ic_im_microphone_" + level, "mipmap",
                    context.getPackageName());
            voiceImage.setImageResource(resId);
        }
    }

    public boolean isDialogShowing() {
        return dialog != null && dialog.isShowing();
    }

    /**
     * The button calls this on release so that the too-short panel is shown only over the
     * recording look.
     */
    public boolean isVoiceVisible() {
        return dialog != null && dialog.isShowing() && voiceImage != null
                && voiceImage.getVisibility() == View.VISIBLE;
    }

    public void showRecording() {
        if (dialog != null && dialog.isShowing() && cancelArea != null && voiceImage != null) {
            voiceImage.setVisibility(View.VISIBLE);
            cancelArea.setVisibility(View.GONE);
            errorArea.setVisibility(View.GONE);
        }
    }

    public void showCancel() {
        if (dialog != null && dialog.isShowing() && cancelArea != null && voiceImage != null) {
            voiceImage.setVisibility(View.GONE);
            cancelArea.setVisibility(View.VISIBLE);
            errorArea.setVisibility(View.GONE);
        }
    }

    /**
     * Shows the error panel with only the too-short text; the button dismisses the dialog half a
     * second later.
     */
    public void showTooShort() {
        if (dialog != null && dialog.isShowing() && cancelArea != null && voiceImage != null) {
            voiceImage.setVisibility(View.GONE);
            cancelArea.setVisibility(View.GONE);
            errorArea.setVisibility(View.VISIBLE);
            tooShortText.setVisibility(View.VISIBLE);
            tooLongText.setVisibility(View.GONE);
        }
    }

    /**
     * Works like showTooShort but shows the too-long text instead.
     */
    public void showTooLong() {
        if (dialog.isShowing() && cancelArea != null && voiceImage != null) {
            voiceImage.setVisibility(View.GONE);
            cancelArea.setVisibility(View.GONE);
            errorArea.setVisibility(View.VISIBLE);
            tooShortText.setVisibility(View.GONE);
            tooLongText.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Hides the dialog but keeps it and its views, so a later show with the same context reuses
     * them.
     */
    public void dismiss() {
        if (dialog.isShowing()) {
            dialog.dismiss();
        }
    }
}
